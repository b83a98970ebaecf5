/*
 * Fetches the Facebook friends of the account whose access token is stored in the fragment
 * arguments, and packs them as import data tagged "facebook" with that token's user id. The Graph
 * request runs synchronously through executeAndWait, so call must run off the main thread. The
 * callback fills a list, and call returns that list afterwards.
 */
package com.vk.friends.recommendations

import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.vk.dto.common.ContactEntry
import com.vk.friends.recommendations.FriendsImportFragment.ContactsImportData
import com.renrero.next.R
import com.renrero.next.ViewUtils
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.Callable

internal class FacebookFriendsCallable(private val fragment: FriendsImportFragment) : Callable<ContactsImportData> {

    override fun call(): ContactsImportData {
        // One-slot holder for the list that the callback fills; it is read after executeAndWait
        // returns.
        var result = arrayOf(mutableListOf<ContactEntry>())
        GraphRequest.newMyFriendsRequest(fragment.arguments!!.getParcelable<AccessToken>(FriendsImportFragment.getSessionKey()), object : GraphRequest.GraphJSONArrayCallback {
            override fun onCompleted(array: JSONArray?, response: GraphResponse) {
                // On a Graph error nothing is added, and a short toast is posted on the UI thread,
                // but only if the fragment still has an activity. The call still returns, with an
                // empty list.
                if (response.error != null) {
                    ViewUtils.runOnUiThread {
                        fragment.activity?.let {
                            Toast.makeText(it, R.string.error, Toast.LENGTH_SHORT).show()
                        }
                    }
                } else if (array != null) {
                    // Each friend becomes an entry with the name as its label and the Facebook id
                    // as its only identifier. A JSONException stops the loop and keeps the entries
                    // already added.
                    try {
                        (0 until array.length()).forEach {
                            val obj = array.getJSONObject(it)
                            result[0].add(ContactEntry(obj.getString("name"), mutableListOf(obj.getString("id"))))
                        }
                    } catch (e: JSONException) {

                    }
                }
            }
        }).executeAndWait()
        return ContactsImportData("facebook", fragment.arguments!!.getParcelable<AccessToken>(FriendsImportFragment.getSessionKey()).userId, result[0])
    }
}
