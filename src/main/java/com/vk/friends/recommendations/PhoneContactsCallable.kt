/*
 * Wraps the address book read in a Callable so that loadContacts can run it on the io scheduler.
 */
package com.vk.friends.recommendations

import com.vk.friends.recommendations.FriendsImportFragment.ContactsImportData
import java.util.concurrent.Callable

internal object PhoneContactsCallable : Callable<ContactsImportData> {

    override fun call(): ContactsImportData {
        return FriendsImportFragment.loadPhoneContacts()
    }
}
