/*
 * Supplies OK imports with the device's mobile phone contacts, the same data the address book
 * import reads.
 */
package com.vk.friends.recommendations

import com.vk.friends.recommendations.FriendsImportFragment.ContactsImportData
import java.util.concurrent.Callable

internal object OkFriendsCallable : Callable<ContactsImportData> {

    override fun call(): ContactsImportData {
        return FriendsImportFragment.loadPhoneContacts()
    }
}
