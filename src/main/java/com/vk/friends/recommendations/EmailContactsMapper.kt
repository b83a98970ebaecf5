/*
 * Turns the contact list from the Gmail contacts request into import data tagged "email", using
 * the account name from the fragment arguments, or an empty string when that name is missing.
 */
package com.vk.friends.recommendations

import com.vk.dto.common.ContactEntry
import com.vk.friends.recommendations.FriendsImportFragment.ContactsImportData
import io.reactivex.functions.Function

internal class EmailContactsMapper(private val fragment: FriendsImportFragment) : Function<List<ContactEntry>, ContactsImportData> {

    override fun apply(contacts: List<ContactEntry>): ContactsImportData {
        return ContactsImportData("email", fragment.arguments!!.getString(FriendsImportFragment.getAccountNameKey()) ?: "", contacts)
    }

}
