/*
 * Hosts the VK Pay web page in a portrait fragment with a toolbar, keeps navigation inside the
 * vkpay.io domain and hands other links to LinkHandler. Its JavaScript bridge forwards QR and
 * geodata requests to native commands, returns a finished action as the fragment's result and runs
 * contact picking. Contact picking is a chain. VKWebAppOpenContacts asks for the contacts
 * permission and starts a picker with request code 21. onActivityResult asks again and calls
 * sendContactResult, which reads the contact's mobile number and name and answers
 * VKWebAppContactsDone or VKWebAppContactsClosed.
 */
package com.vk.webapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.webkit.JavascriptInterface
import com.vk.common.links.LinkHandler
import com.vk.core.util.Screen
import com.vk.navigation.NavigationBuilder
import com.vk.permission.PermissionHelper
import com.vk.webapp.ResponseBuilder.buildResponse
import com.vk.webapp.commands.VkUiCommandsController
import com.renrero.next.R
import com.renrero.next.ViewUtils
import org.json.JSONObject

class VkPayFragment : BaseWebAppFragment() {
    private val sender = JsBridge()
    override val showToolbar = true
    override fun getOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    /**
     * Returns false, keeping the page in the WebView, only for vkpay.io or its subdomains,
     * compared case-insensitively. A host ending in .vkpay.io stays; notvkpay.io fails both tests
     * and goes to LinkHandler, as does a url with no host.
     */
    override fun shouldOverrideUrl(url: String?): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase()
        return if (host != null && (host == "vkpay.io" || host.endsWith(".vkpay.io"))) {
            false
        } else {
            LinkHandler.handle(context!!, url!!)
            true
        }
    }

    override fun getSender() = sender
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 21 is the request code VKWebAppOpenContacts uses when it starts the contact picker.
        if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The contact is read only inside the grant callback, so nothing is sent if the
                // permission is not granted.
                PermissionHelper.requestPermissionsWithCallbacks(activity, PermissionHelper.contactsPermissions, R.string.permissions_contacts_vkpay, R.string.permissions_contacts_vkpay_settings, grantCallback = { sendContactResult(data.data!!) })
            } else {
                // A cancelled picker or a result without data tells the page the picker closed
                // with "Cancelled".
                sendContactsClosed("Cancelled")
            }
        }
    }

    private fun sendContactsClosed(error: String) {
        sender.dispatchEvent(buildResponse("VKWebAppContactsClosed", JSONObject().put("error_description", error)))
    }

    override fun onResume() {
        super.onResume()
        // When the base class's shouldUpdateInfo is set, the page is asked to refresh on every
        // resume.
        if (shouldUpdateInfo) sender.sendEvent("VKWebAppUpdateInfo", JSONObject())
    }

    override fun onStart() {
        super.onStart()
        // On tablets the activity is locked to portrait while this fragment is started and is
        // released again in onStop.
        if (Screen.isTablet(context!!)) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    override fun onStop() {
        super.onStop()
        if (Screen.isTablet(context!!)) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.title = getString(R.string.vk_pay)
    }

    // Reads the picked contact's mobile number and name and sends them to the web app
    private fun sendContactResult(contract: Uri) {
        // First query gets the contact id of the picked row, or null when the cursor is empty.
        val cursor = activity!!.contentResolver.query(contract, arrayOf(ContactsContract.Contacts._ID), null, null, null)!!
        val hasResults = cursor.moveToFirst()
        val id = if (hasResults) cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)) else null
        cursor.close()
        // Second query gets the first mobile-type number of that contact; other phone types are
        // ignored.
        val cur2 = activity!!.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ? AND ${ContactsContract.CommonDataKinds.Phone.TYPE} = ${ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE}", arrayOf(id), null)!!
        val has = cur2.moveToFirst()
        val number = if (has) cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) else null
        cur2.close()
        val name = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id)
        // Third query gets the contact's structured-name rows sorted by given name; only the first
        // row's given and family names are used.
        val curName = activity!!.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                "${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                name,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)!!
        var first: String? = null
        var last: String? = null
        if (curName.moveToFirst()) {
            first = curName.getString(curName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
            last = curName.getString(curName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
        }
        curName.close()
        // A missing mobile number answers "Empty data" even if a name was found. A missing first
        // name becomes an empty string, while a null last name is left out because org.json's put
        // with null removes the key.
        if (number != null) {
            sender.dispatchEvent(buildResponse("VKWebAppContactsDone", JSONObject().put("phone", number).put("first_name", first.orEmpty()).put("last_name", last)))
        } else {
            sendContactsClosed("Empty data")
        }
    }

    /**
     * Bridge for the pay page; its calls arrive off the UI thread, so each one posts its UI work
     * through ViewUtils.post.
     */
    inner class JsBridge : BaseWebAppFragment.BaseJsBridge() {
        @JavascriptInterface
        fun VKWebAppOpenQR(data: String) {
            // The QR and geodata handlers get the marker "from_vk_pay" rather than the page's
            // data.
            ViewUtils.post { commandsController?.let { it.getHandler(VkUiCommandsController.Commands.OPEN_QR)?.handleEvent("from_vk_pay") } }
        }

        @JavascriptInterface
        fun VKWebAppGetGeodata(data: String) {
            ViewUtils.post { commandsController?.let { it.getHandler(VkUiCommandsController.Commands.GEO)?.handleEvent("from_vk_pay") } }
        }

        @JavascriptInterface
        fun VKWebAppActionDone(data: String) {
            // The page's data goes back unparsed under vk_pay_result, with RESULT_OK.
            val intent = Intent()
            intent.putExtra("vk_pay_result", data)
            ViewUtils.post { setResult(Activity.RESULT_OK, intent) }
        }

        @JavascriptInterface
        fun VKWebAppOpenContacts(data: String) {
            // The picker starts only after the contacts permission is granted; a denial is ignored
            // and the page gets no event.
            PermissionHelper.requestPermissionsWithCallbacks(activity, PermissionHelper.contactsPermissions,
                    R.string.permissions_contacts_vkpay, R.string.permissions_contacts_vkpay_settings,
                    grantCallback = {
                        ViewUtils.post {
                            startActivityForResult(Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI), 21)
                        }
                    }, denyCallback = {})
        }
    }

    /**
     * A null url opens the default page. A url starting with vkpay has that prefix replaced by the
     * default address, so vkpay/transfer gives the default address followed by /transfer. Any
     * other url is kept as given.
     */
    class VkPayFragmentBuilder @JvmOverloads constructor(url: String? = null) : NavigationBuilder(VkPayFragment::class.java) {
        override fun prepareIntent(context: Context) {
            // Adds a portrait orientation argument when the intent is prepared.
            args.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        init {
            args.putString(getUrlKey(), when {
                url == null -> "https://web-view.vkpay.io"
                url.startsWith("vkpay") -> "https://web-view.vkpay.io" + url.removePrefix("vkpay")
                else -> url
            })
        }
    }

    companion object
}
