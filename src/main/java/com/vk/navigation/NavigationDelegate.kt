package com.vk.navigation

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.annotation.MenuRes
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentHost
import com.vk.stories.CreateStoryActivity
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.helpers.FragmentHelper
import com.renrero.next.mods.SOVA
import java.lang.ref.WeakReference

@Suppress("LeakingThis", "UNCHECKED_CAST")
abstract class NavigationDelegate<out T>(activity: T, private val storySwipeEnabled: Boolean) where T : Activity, T : FragmentHost {
    private val activity = activity
    /**
     * Weak references, so this list does not keep registered dialogs alive. Collected entries stay
     * until removeDialog or dismissAllDialogs.
     */
    private val listeners = ArrayList<WeakReference<Dismissible>>()

    fun getActivity() = this.activity

    /** After a sign-out: the app starts over from its first screen, which asks for a sign-in. */
    /**
     * Leaves the screens of a signed-out account: the app starts over from its first screen.
     */
    open fun close() = showLoginScreen()

    open fun showLoginScreen() {
        activity.startActivity(Intent(activity, com.renrero.next.MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Closes one of the activity's fragments, as its own navigation does.
     */
    fun closeFragment(fragment: BaseFragment2) = activity.getFragmentNavigator().closeFragment(fragment)

    // true when this activity is the top-level one, no dialog is alive and the target (if any) is the default activity
    protected fun isSameActivity(intentToLaunch: ComponentName?): Boolean {
        if (NavigationBuilder.getDelegate().getMainActivityClass() != activity::class.java) return false

        // Collected references do not count as open dialogs.
        val dismissible = listeners.firstOrNull { it.get() != null }
        if (dismissible != null) return false

        return when {
            intentToLaunch == null -> true
            intentToLaunch.packageName != activity.packageName -> false
            else -> intentToLaunch.className == NavigationBuilder.getDelegate().getWrapperActivityClass().canonicalName
        }
    }

    open fun getCurrentFragment(): BaseFragment2? = activity.getFragmentNavigator().getCurrentFragment()

    protected fun isStorySwipeEnabled() : Boolean{
        // The SOVA switch overrides the constructor flag. onNewIntent reads the raw flag instead.
        return if(SOVA.disableStorySwipe()) false else storySwipeEnabled
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun onPostResume() {
    }

    open fun onNewIntent(intent: Intent?) {
        // Forwarded only while story swipe is off, and only to a current fragment that implements
        // IntentConsumer.
        if (!storySwipeEnabled) {
            val currentFragment = getCurrentFragment()
            (currentFragment as? IntentConsumer)?.onNewIntent(intent)
        }
    }

    open fun onNewIntentReceived(intent: Intent?) {

    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

    }

    open fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    open fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    open fun onCreate(savedInstanceState: Bundle?) {}

    /** Opens the story camera, as the stories row's own entry does when it has no stories. */
    open fun openStoryCamera() {
        activity.startActivity(Intent(activity, CreateStoryActivity::class.java).putExtra("open_from", "news_tap_camera_icon"))
    }

    open fun onSaveInstanceState(outState: Bundle?) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}

    open fun getContentLayoutId(): Int = 0

    /** How far the activity's own bars cover its screens' top: none here. */
    open val topOffset: Int
        get() = 0

    open fun onResume() {}

    open fun onPause() {}

    /**
     * Boolean hooks return false for "not handled", letting the host or NavigationBuilder take the
     * default action.
     */
    open fun onBackPressed(): Boolean = false

    open fun onDestroy() {}

    /**
     * The activity's root view holds the fragment container.
     */
    open fun attachRootView(view: View) {
        setContentView(view)
    }

    open fun onLogin() {}

    /**
     * True means the delegate handled the intent, and NavigationBuilder then skips startActivity.
     */
    open fun interceptStartActivity(intent: Intent): Boolean = false

    open fun onBackPressedAfterFragment(): Boolean = false

    open fun onFragmentShown(fragment: BaseFragment2): Boolean = false

    open fun onNavigateUp(fragment: BaseFragment2?): Boolean = false

    open fun onStartFragmentForResult(fragment: BaseFragment2, intent: Intent, requestCode: Int): Boolean = false

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {}

    open fun onKeyEvent(event: KeyEvent): Boolean = false

    open fun setContentView(view: View) {
        getActivity().setContentView(view)
    }

    fun inflateMenu(@MenuRes menuRes: Int, menu: Menu) {
        getActivity().menuInflater.inflate(menuRes, menu)
    }

    /** A screen's toolbar: the back arrow where the screen was opened over another one. */
    open fun attachToolbar(fragment: BaseFragment2, toolbar: Toolbar) {
        if (FragmentHelper.shouldShowBackButton(fragment)) ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24)
    }

    open fun onPrepareOptionsMenu(menu: Menu?) {

    }

    abstract fun openFragment(fragmentClass: Class<out BaseFragment2>, args: Bundle?)

    fun addDialog(dialog: Dismissible) {
        listeners.add(WeakReference(dialog))
    }

    /**
     * Matches the referent with ==, removing every matching entry. The iterator allows removal
     * while walking the list.
     */
    fun removeDialog(dialog: Dismissible) {
        val iter = listeners.iterator()
        while(iter.hasNext()) {
            if (iter.next().get() == dialog) iter.remove()
        }
    }

    fun dismissAllDialogs() {
        // Each live dialog is dismissed, then every reference is dropped, collected ones included.
        listeners.forEach { it.get()?.dismiss() }
        listeners.clear()
    }
}
