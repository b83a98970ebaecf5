/*
 * Hosts the account security web page for a given security issue and handles password change and
 * logout requests from it. The builder puts the issue into the page URL and, when the issue is
 * suspicious_login, sets a flag that onBackPressed reads so back cannot close the screen. A
 * change-password request disables back and opens ChangePasswordActivity for result 101, and a
 * successful result finishes the fragment. A logout request asks for confirmation, then logs out
 * on a background executor behind a non-cancelable progress dialog and returns to the login
 * screen.
 */
package com.vk.webapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import com.vk.core.concurrent.ExecutorHolder
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.host.NavigationHost
import com.renrero.next.ChangePasswordActivity
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.ViewUtils
import com.renrero.next.auth.AuthChecker
import com.renrero.next.auth.AuthEvent

class SecurityFragment : BaseWebAppFragment(), NavigationHost {

    companion object {
        private fun buildUrl(issue: String?): String {
            // The query follows a literal '#' path segment, so lang and security_issue end up
            // after the hash in the final URL.
            return Uri.Builder()
                    .scheme("https")
                    .authority(ResponseBuilder.getHost())
                    .appendPath("security")
                    .appendEncodedPath("#")
                    .appendQueryParameter("lang", LanguageUtils.getLanguage())
                    .appendQueryParameter("security_issue", issue)
                    .build().toString()
        }
    }

    private val androidBridge = SecurityBridge()

    override fun getAndroidBridge(): WebAppBridge {
        return androidBridge
    }

    override fun onBackPressed(): Boolean {
        // When key_no_close is set, returning true consumes the back press without calling super.
        // A missing flag, or missing arguments, counts as false.
        val noClose = arguments?.getBoolean("key_no_close") ?: false
        return noClose || super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    class SecurityFragmentBuilder(securityIssue: String?) : NavigationBuilder(SecurityFragment::class.java) {

        init {
            args.putString(BaseWebAppFragment.getUrlKey(), buildUrl(securityIssue))
            // Only the exact string suspicious_login locks back; a null or different issue leaves
            // the screen closable.
            args.putBoolean("key_no_close", securityIssue == "suspicious_login")
        }
    }

    private inner class SecurityBridge : BaseJsBridge() {

        @JavascriptInterface
        @Suppress("UNUSED_PARAMETER")
        fun VKWebAppChangePassword(json: String) {
            // Back is turned off before the password screen opens. A RESULT_OK under request 101
            // then finishes the fragment in onActivityResult.
            setBackEnabled(false)
            ViewUtils.post {
                val intent = Intent(context, ChangePasswordActivity::class.java)
                startActivityForResult(intent, 101)
            }
        }

        @JavascriptInterface
        @Suppress("UNUSED_PARAMETER")
        fun VKWebAppLogout(json: String) {
            ViewUtils.post {
            TooltipDialog.TooltipBuilder(activity)
                    .setMessage(R.string.log_out_warning)
                    .setTitle(R.string.log_out)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        val dialog = ProgressDialog(activity)
                        dialog.setMessage(getString(R.string.loading))
                        dialog.show()
                        // Below Lollipop the dialog window gets a transparent background; window!!
                        // relies on show() having run just before.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            dialog.window!!.setBackgroundDrawableResource(R.drawable.transparent)
                        }
                        dialog.setCancelable(false)
                        // Logout runs off the UI thread, and hiding the dialog and navigating are
                        // posted back afterwards. Navigation happens only when the activity
                        // implements com.vk.navigation.NavigationHost, which is a different type
                        // from the host interface this fragment implements.
                        ExecutorHolder.getExecutor().submit(Runnable {
                            AuthChecker.handleEvent(AuthEvent.logout)
                            ViewUtils.post {
                                ViewUtils.hideDialog(dialog)
                                if (activity is com.vk.navigation.NavigationHost)
                                    (activity as com.vk.navigation.NavigationHost).navigationDelegate.showLoginScreen()
                            }
                        })
                    })
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
        }
    }
}
