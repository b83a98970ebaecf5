/*
 * Hosts the account-restore web page and performs phone verification and user search for it
 * through a JavaScript bridge. The page calls the bridge to request verification, check an SMS
 * code or search users. Each call reaches a private method of the fragment, which either drives a
 * lazily created VerificationHelper or launches a search screen for a result. Verification
 * callbacks arrive through the VerificationListener methods and become
 * VKWebAppLibverifyOnConfirmed or VKWebAppLibverifyOnError events, and a picked user returns
 * through onActivityResult as VKWebAppUserFound. A progress dialog created in onViewCreated is
 * shown and hidden as verification reports progress.
 */
package com.vk.webapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import com.vk.auth.verification.VerificationHelper
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.host.NavigationHost
import com.vk.permission.PermissionHelper
import com.vk.search.fragment.SearchFragment
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.ViewUtils
import com.renrero.next.utils.L
import org.json.JSONObject
import ru.pelraro.libverify.api.VerificationApi
import ru.pelraro.libverify.controls.VerificationController
import ru.pelraro.libverify.controls.VerificationListener

class RestoreFragment : BaseWebAppFragment(), NavigationHost, VerificationListener {

    companion object {
        /**
         * The phone argument is parsed as a URI and only its query parameters are copied after
         * lang; its scheme, host and path are dropped. Because getQueryParameter returns the first
         * value, a repeated key such as ?a=1&a=2 is copied once as a=1. A null or empty argument
         * adds nothing.
         */
        private fun buildUrl(phone: String?): String {
            var uri = Uri.Builder()
                    .scheme("https")
                    .authority(ResponseBuilder.getHost())
                    .appendPath("restore")
                    .appendQueryParameter("lang", LanguageUtils.getLanguage())
            if (!TextUtils.isEmpty(phone)) {
                // Carry over the query parameters of the given url
                val parsed = Uri.parse(phone)
                parsed.queryParameterNames.forEach {
                    uri = uri.appendQueryParameter(it, parsed.getQueryParameter(it))
                }
            }
            return uri.build().toString()
        }

        /**
         * Wraps the picked profile's id, name, photo and home place as the payload of a
         * VKWebAppUserFound response.
         */
        private fun buildUserFoundJson(profile: UserProfile): JSONObject {
            val profileObject = JSONObject()
            profileObject.put("id", profile.uid)
            profileObject.put("full_name", profile.fullName)
            profileObject.put("photo", profile.photo)
            profileObject.put("home_place", profile.getHomePlace())
            return ResponseBuilder.buildResponse("VKWebAppUserFound", profileObject)
        }
    }

    private val androidBridge = RestoreBridge()
    private var progressDialog: ProgressDialog? = null
    private var verificationHelper: VerificationHelper? = null

    override fun getAndroidBridge(): WebAppBridge {
        return androidBridge
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 20 is the code VKWebAppUsersSearch launches the search with. A missing
        // user_profile extra makes the !! throw.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            val profile: UserProfile = data.getParcelableExtra("user_profile")!!
            androidBridge.dispatchEvent(buildUserFoundJson(profile))
        }
    }

    override fun onIvrTimeoutUpdated() {
    }

    override fun onIvrCallCompleted() {
    }

    override fun onPhoneNumberSearchResult(phone: String?) {
    }

    override fun onStateChanged(state: VerificationController.State?) {
        L.e(state.toString())
    }

    override fun onCompleted(source: String?, validateSession: String?, validateToken: String?) {
        // onConfirmed runs before the state is read, so the reported source is the state after
        // confirmation. With no helper the source is null, and org.json's put drops a null value,
        // so validate_source is then absent from the event.
        verificationHelper?.onConfirmed()
        val state = verificationHelper?.verificationState
        val verificationSource = state?.source?.name
        androidBridge.dispatchEvent(ResponseBuilder.buildResponse("VKWebAppLibverifyOnConfirmed", JSONObject().apply {
            put("validate_session", validateSession)
            put("validate_token", validateToken)
            put("validate_source", verificationSource)
        }))
    }

    override fun onProgress(showProgress: Boolean) {
        if (showProgress)
            ViewUtils.showDialog(progressDialog)
        else
            ViewUtils.hideDialog(progressDialog)
    }

    override fun onSmsCodeReceived(code: String?) {
        L.e("SMS code received")
    }

    override fun onError(error: VerificationApi.FailReason?) {
        // A null reason is ignored; any other reason is forwarded to the page as an error event.
        if (error != null)
            reportFailure(error)
    }

    override fun onIvrCallError(error: VerificationApi.FailReason?) {
        if (error != null)
            reportFailure(error)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setTitle(R.string.vk_ui_restore)
        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage(getString(R.string.loading))
    }

    private fun requestVerification(fragment: RestoreFragment, phone: String?) {
        // The same startVerification call is passed as both callbacks, so verification starts
        // whether or not the phone-state permissions are granted.
        PermissionHelper.requestPermissionsWithCallbacks(fragment.activity,
                PermissionHelper.phoneStatePermissions,
                R.string.permissions_2fa_phone, R.string.permissions_2fa_phone_settings,
                { startVerification(fragment, phone) }, { startVerification(fragment, phone) })
    }

    private fun startVerification(fragment: RestoreFragment, phone: String?) {
        // The helper is created once per fragment and reused by later requests and by
        // checkSmsCode. context!! throws if the fragment is detached.
        if (fragment.verificationHelper == null) {
            fragment.verificationHelper = VerificationHelper(fragment.context!!, "vk_fast_restore")
            fragment.verificationHelper?.setListener(fragment)
        }
        fragment.verificationHelper?.onStart(phone)
    }

    private fun checkSmsCode(fragment: RestoreFragment, code: String?) {
        try {
            // Without a prior request there is no helper, so the page receives INCORRECT_SMS_CODE,
            // the same result as a code that fails isValidSmsCode.
            if (fragment.verificationHelper != null &&
                    fragment.verificationHelper!!.isValidSmsCode(code))
                fragment.verificationHelper?.onEnterSmsCode(code)
            else {
                fragment.onError(VerificationApi.FailReason.INCORRECT_SMS_CODE)
            }
        } catch (exception: Exception) {
            // Exceptions from the helper are only logged, so the page gets no event for them.
            L.d(exception)
        }
    }

    private fun reportFailure(error: VerificationApi.FailReason) {
        val errorCode = error.name
        val errorDescription = error.description
        androidBridge.dispatchEvent(ResponseBuilder.buildResponse("VKWebAppLibverifyOnError", JSONObject().apply {
            put("code", errorCode)
            put("description", errorDescription)
        }))
    }

    class RestoreFragmentBuilder(phone: String? = null) : NavigationBuilder(RestoreFragment::class.java) {

        init {
            // With no phone, the URL is the plain restore address with only lang.
            args.putString(BaseWebAppFragment.getUrlKey(), buildUrl(phone))
        }

        fun open(context: Context) = start(context)
    }

    private inner class RestoreBridge : BaseWebAppFragment.BaseJsBridge() {


        @JavascriptInterface
        fun VKWebAppLibverifyRequest(json: String?) {
            // JSONObject throws on null or malformed input. optString yields an empty string for a
            // missing phone, and that string is passed on as is.
            val jsonData = JSONObject(json)
            requestVerification(this@RestoreFragment, jsonData.optString("phone"))
        }

        @JavascriptInterface
        fun VKWebAppLibverifyCheck(json: String?) {
            val jsonData = JSONObject(json)
            checkSmsCode(this@RestoreFragment, jsonData.optString("code"))
        }

        @JavascriptInterface
        fun VKWebAppUsersSearch(json: String?) {
            val jsonData = JSONObject(json)
            // Bridge methods run on a WebView background thread, so the search launch is handed to
            // ViewUtils.post. Its result comes back to onActivityResult under code 20.
            ViewUtils.post {
                val token = jsonData.optString("access_token")
                SearchFragment.Builder(token).launchFragmentForResult(this@RestoreFragment, 20)
            }
        }
    }
}
