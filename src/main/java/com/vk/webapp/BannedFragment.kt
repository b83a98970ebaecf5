/*
 * Shows a blocking screen for a banned account, built from a BanInfo and a VKAuthState that start
 * puts into the fragment arguments. start opens the fragment in a reused or cleared activity stack
 * and, when called from MainActivity, fires a logout event and finishes that activity.
 * onCreateView inflates the layout, disables navigation through the host delegate, and wires the
 * large button to one of two actions: exitToMain when the ban has no restore URL, or otherwise a
 * restore call through the lazily built authHelper, which also gets first refusal of activity
 * results. On phones, orientation changes move the content between a scrolling and a fixed
 * container, using view fields that onDestroyView mostly clears.
 */
package com.vk.webapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.dto.account.BanInfo
import com.vk.extensions.findView
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigationHost
import com.renrero.next.MainActivity
import com.renrero.next.R
import com.renrero.next.auth.AuthChecker
import com.renrero.next.auth.AuthEvent
import com.renrero.next.auth.AuthManager
import com.renrero.next.auth.VKAuthHelper
import com.renrero.next.auth.VKAuthState
import com.renrero.next.ui.navigation.NavigationBackHandler
import me.brasavel.appkit.utils.DensityUtils as V

class BannedFragment : BaseFragment() {

    companion object {

        /**
         * Bundle keys for the fragment arguments; the AUTH_HELPER entry holds the VKAuthState and
         * is read back through getAuthHelperKey.
         */
        private const val BAN_INFO = "ban_info"
        private const val AUTH_HELPER = "auth_helper"

        fun start(context: Context, info: BanInfo, state: VKAuthState) {
            val args = Bundle().apply {
                putParcelable(BAN_INFO, info)
                putParcelable(AUTH_HELPER, state)
            }

            val intent = NavigationBuilder(BannedFragment::class.java, args)
                    .withoutBottomNavigation(true)
                    .createIntent(context).apply {
                // CLEAR_TOP with SINGLE_TOP means that if the target activity is already in the
                // task, the activities above it are removed and the existing instance receives
                // this intent instead of a new one being created.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }

            context.startActivity(intent)

            // Logout is signalled and the caller finished only when the context is MainActivity;
            // from any other context the calling activity is left running.
            if (context is MainActivity) AuthChecker.handleEvent(AuthEvent.logout).also { context.finish() }
        }

        /**
         * Does nothing unless the host activity implements NavigationHost; otherwise it logs out,
         * closes the navigation delegate and finishes the activity, in that order.
         */
        fun exitToMain(b1: BannedFragment) {
            if (b1.activity is NavigationHost) {
                AuthChecker.handleEvent(AuthEvent.logout)
                (b1.activity as NavigationHost).navigationDelegate.close()
                b1.activity?.finish()
            }
        }

        /**
         * Gives the click blocks access to the private authHelper; the first call builds it.
         */
        fun addOnPause(b1: BannedFragment): VKAuthHelper = b1.authHelper
        
        fun getAuthHelperKey() = AUTH_HELPER
    }

    /**
     * Built on first access from the current activity, so it must not be touched while the
     * fragment is detached, because the cast throws on a null activity. The overridden callbacks
     * do nothing.
     */
    private val authHelper: VKAuthHelper by lazy {
        object : VKAuthHelper(activity as Activity) {
            override fun onAuthStart() {}

            override fun onAuthResult(code: Int, checker: AuthChecker.Result?, state: VKAuthState?) {}

            override fun onAuthEnd() {}
        }
    }

    private var mainContainer: FrameLayout? = null
    private var scrollContainer: ScrollView? = null
    private var bannedContainer: LinearLayout? = null
    private var infoContainer: LinearLayout? = null
    private var bigButton: TextView? = null

    /**
     * Landscape arrangement: on phones it moves bannedContainer from mainContainer into
     * scrollContainer with wrapped height and fixes infoContainer at 260 dp so the content can
     * scroll. On every screen, the big button becomes 400 by 44 dp.
     */
    private fun updateLayout() {
        val isLarge = activity!!.let { Screen.isTablet(it) }
        if (!isLarge) {
            mainContainer?.removeView(bannedContainer)
            scrollContainer?.addView(bannedContainer)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bannedContainer?.layoutParams = lp
            val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, V.dp(260f))
            infoContainer?.layoutParams = lp2
        }
        val lp2 = LinearLayout.LayoutParams(V.dp(400f), V.dp(44f))
        bigButton?.layoutParams = lp2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result means authHelper consumed the result, so the default handling is skipped.
        if (authHelper.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayout()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Reverses updateLayout on phones: bannedContainer goes back into mainContainer and
            // fills it, and infoContainer gets zero height with weight 1, so it takes the
            // remaining vertical space.
            val isLarge = activity!!.let { Screen.isTablet(it) }
            if (!isLarge) {
                scrollContainer?.removeView(bannedContainer)
                mainContainer?.addView(bannedContainer)
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                bannedContainer?.layoutParams = lp
                val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                infoContainer?.layoutParams = lp2
            }
            // In portrait the big button spans the width at 44 dp, with 16 dp side margins and an
            // 8 dp bottom margin, tablets included.
            val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, V.dp(44f))
            lp2.setMargins(V.dp(16f), 0, V.dp(16f), V.dp(8f))
            bigButton?.layoutParams = lp2
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val content = inflater.inflate(R.layout.banned_fragment, group, false)
        mainContainer = content?.findView(R.id.main_container)
        bannedContainer = content?.findView(R.id.banned_container)
        infoContainer = content?.findView(R.id.info_container)
        scrollContainer = content?.findView(R.id.scroll_container)
        bigButton = content?.findView(R.id.button_banned_big)
        // Only landscape is adjusted at creation; portrait keeps the params from the inflated
        // layout.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayout()
        }

        if (activity is NavigationHost) {
            val delegate = (activity as NavigationHost).navigationDelegate
            if (delegate is NavigationBackHandler) {
                delegate.disableNavigation()
            }
        }
        // Both non-null assertions throw when the arguments or the ban info are missing, so the
        // fragment has to be opened through start.
        val info = arguments!!.getParcelable<BanInfo>(BAN_INFO)!!
        // TextUtils.isEmpty also treats null as empty. Without a restore URL the logout button is
        // hidden, and the big button is relabelled and exits instead.
        if (TextUtils.isEmpty(info.restoreUrl)) {
            val logoutBtn = content?.findView<TextView>(R.id.button_logout)

            logoutBtn?.visibility = View.GONE
            val bigButton = content?.findView<TextView>(R.id.button_banned_big) {
                exitToMain(this)
            }
            bigButton?.setText(getString(R.string.log_out))
        } else {
            // Restore path: the big button passes the URL, the stored auth state and the ban info
            // to restore, and does nothing when no state was stored; the logout button exits.
            val url = info.restoreUrl
            val info1 = arguments!!.getParcelable<BanInfo>(BAN_INFO)!!
            content?.findView<TextView>(R.id.button_banned_big) {
                val state = arguments!!.getParcelable<VKAuthState>(getAuthHelperKey())
                if (state !== null) {
                    addOnPause(this).restore(url, state, info1)
                }
            }

            val supportBtn = content?.findView<TextView>(R.id.button_support)
            supportBtn?.visibility = View.GONE
            content?.findView<TextView>(R.id.button_logout) {
                exitToMain(this)
            }

        }
        // The support button is hidden in both branches.
        val supportBtn = content?.findView<TextView>(R.id.button_support)
        supportBtn?.visibility = View.GONE

        val header = content?.findView<TextView>(R.id.header)
        // The two parts are joined only when both are present, so "Ann" and "account blocked" give
        // "Ann, account blocked"; otherwise a formatted string with the current account's display
        // name is used.
        if (!TextUtils.isEmpty(info.memberName) && !TextUtils.isEmpty(info.message)) {
            header?.text = info.memberName + ", " + info.message
        } else {
            header?.text = getString(R.string.banned_you_were_banned, AuthManager.current().displayName())
        }


        return content
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bannedContainer = null
        infoContainer = null
        mainContainer = null
        scrollContainer = null
    }
}
