/*
 * Base activity that hands navigation to a NavigationDelegate chosen in onCreate. That is the SOVA
 * drawer when it is enabled, a NavigationBackHandler on tablets, and otherwise a
 * DefaultNavigationDelegate. Most lifecycle, result and menu callbacks call super and forward to
 * that delegate through a non-null assertion, so they need onCreate to have run first. It also
 * reads a theme and action-mode colour from the launch extras and tints the status bar while an
 * action mode is shown. Permission results go to the delegate and then to any PermissionFragment.
 */
package com.vk.navigation

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.fragments.FragmentEntry
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.permission.PermissionFragment
import com.renrero.next.VKActivity
import com.renrero.next.mods.SOVA
import com.renrero.next.ui.navigation.NavigationBackHandler
import pub.devrel.easypermissions.EasyPermissions

abstract class NavigationDelegateActivity : VKActivity(), NavigationHost2, EasyPermissions.PermissionCallbacks {

    companion object {

        /**
         * The delegate is built with isNavigationEnabled(), which is false unless a subclass
         * overrides it.
         */
        protected fun createLeftMenuDelegate(activity: NavigationDelegateActivity): NavigationBackHandler<NavigationDelegateActivity> {
            return NavigationBackHandler(activity, activity.isNavigationEnabled())
        }

        protected fun createDefaultDelegate(activity: NavigationDelegateActivity): DefaultNavigationDelegate<NavigationDelegateActivity> {
            return DefaultNavigationDelegate(activity, activity.isNavigationEnabled())
        }
    }

    /**
     * Null until onCreate assigns it; only this class can set it.
     */
    var delegate : NavigationDelegate<*>? = null
        private set

    /**
     * 0 means no tint. It is set by setActionModeColor or by the "actionModeStatusBarColor" extra.
     */
    @ColorRes
    private var actionModeColor = 0

    /**
     * 0 means nothing was saved. Below API 23 onActionModeStarted never saves, so
     * onActionModeFinished leaves the bar alone.
     */
    private var savedStatusBarColor : Int = 0

    override fun getResources(): Resources = super.getResources().let {
        it.takeIf { delegate != null } ?: it
    }

    fun setActionModeColor(@ColorRes colorActionMode : Int) {
        actionModeColor = colorActionMode
    }

    override fun onActionModeFinished(mode: ActionMode) {
        if (savedStatusBarColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = savedStatusBarColor
        }

        super.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        super.onActionModeStarted(mode)
        // Saves the current bar colour before replacing it with the resolved colour resource, so
        // onActionModeFinished can put it back.
        if (actionModeColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            savedStatusBarColor = window.statusBarColor
            window.statusBarColor = ContextUtils.getColor(this, actionModeColor)
        }
    }

    /**
     * The same object as delegate; reading it before onCreate throws from getDelegateBase.
     */
    final override val navigationDelegate : NavigationDelegate<*>
        get() = getDelegateBase() as NavigationDelegate<*>

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The delegate sees each key event first; true consumes it and the default dispatch is
        // skipped.
        return navigationDelegate.onKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    protected open fun isNavigationEnabled() = false

    /**
     * Told true when the screen comes to the front (onResume) and false when it leaves it
     * (onPause), so each entering is matched by a leaving.
     */
    protected open fun onNavigationStateChanged(entering: Boolean) {}

    /**
     * Whether this activity is a root screen of the app's navigation; screens that wrap one
     * fragment say no.
     */
    protected open fun isRootScreen() = true

    /** The bottom navigation's tabs, where the delegate has them. */
    override fun getStackHeads(): List<FragmentEntry>? = (delegate as? DefaultNavigationDelegate<*>)?.stackHeads

    @Suppress("UNCHECKED_CAST")
    final override fun getDelegateBase(): NavigationDelegate<NavigationDelegateActivity> {
        return this.delegate!! as NavigationDelegate<NavigationDelegateActivity>
    }

    /**
     * Acts only when the delegate is a NavigationBackHandler, which onCreate picks on tablets.
     */
    fun refreshDrawer() {
        if(delegate is NavigationBackHandler<*>)
            (delegate as NavigationBackHandler<*>).refreshDrawer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back order: delegate, then current fragment, then onBackPressedAfterFragment, then the
     * default. The fragment is asked only when the delegate declines, and a fragment that consumes
     * ends handling here. A delegate that consumes also ends handling here.
     */
    override fun onBackPressed() {
        if (!delegate!!.onBackPressed()) {
            val currentFragment = delegate!!.getCurrentFragment()
            if (currentFragment != null && currentFragment.onBackPressed()) {
                return
            }
        } else {
            return
        }

        // Reached only when the delegate declined and the fragment was absent or declined; the
        // delegate gets one last chance before the default handling.
        if (!delegate!!.onBackPressedAfterFragment()) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SOVA's drawer check comes first, so it wins over the tablet check on any screen.
        delegate = when {
            SOVA.enableDrawer() -> SOVA.createDrawer(this) as NavigationDelegate<*>
            Screen.isTablet(this) -> createLeftMenuDelegate(this)
            else -> createDefaultDelegate(this)
        }
        delegate!!.onCreate(savedInstanceState)

        // Extras are null when the activity is launched without any. A theme of 0 keeps the
        // manifest theme.
        val intent = intent.extras
        if (intent != null) {
            val themeId = intent.getInt("theme", 0)
            if (themeId != 0) {
                setTheme(themeId)
            }

            // Replaces any colour set earlier by setActionModeColor; an absent extra gives 0,
            // which turns the tint off.
            actionModeColor = intent.getInt("actionModeStatusBarColor", 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate!!.onDestroy()
    }

    override fun onNavigateUp(): Boolean {
        // The current fragment may be null; the delegate decides what up means either way.
        return getDelegateBase().onNavigateUp(delegate!!.getCurrentFragment())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        delegate!!.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        return false
    }

    override fun onPause() {
        super.onPause()
        delegate!!.onPause()
        // Called after the delegate's onPause, mirroring onResume, which notifies after the
        // delegate's onResume.
        onNavigationStateChanged(false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        delegate!!.onPrepareOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        delegate!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        delegate!!.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        delegate!!.onResume()
        onNavigationStateChanged(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // An exception from the framework's state saving is logged and swallowed, so the delegate
        // still saves its own state.
        try {
            super.onSaveInstanceState(outState)
        } catch (e: Exception) {
            VkTracker.logException(e)
        }

        delegate!!.onSaveInstanceState(outState)
    }

    final override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The delegate hears the result first. PermissionFragment.find may return null, and then
        // only the delegate is told.
        delegate!!.onPermissionsGranted(requestCode, perms)

        PermissionFragment.find(this)?.onPermissionsGranted(requestCode, perms)
    }

    final override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        delegate!!.onPermissionsDenied(requestCode, perms)

        PermissionFragment.find(this)?.onPermissionsDenied(requestCode, perms)
    }
}
