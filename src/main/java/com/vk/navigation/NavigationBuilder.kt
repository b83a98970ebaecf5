/*
 * Builds intents that open a fragment class inside a host activity and launches them from an
 * activity, fragment or plain context. The fragment class and its arguments are packed into the
 * extras under "class" and "args", with a random "id" kept in a process-wide set, so
 * getFragmentEntry later rebuilds a FragmentEntry only for ids this process issued. createIntent
 * picks the fragment and the activity. The launch methods check the main thread and ask
 * isLaunchAllowed. They let a NavigationHost intercept, start the intent, then call onLaunched.
 * setDelegate must run before any intent is built.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.annotation.StyleRes
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentEntry
import com.vk.core.util.ContextUtils
import java.util.UUID

@Suppress("UNCHECKED_CAST")
open class NavigationBuilder(private var fragmentClass: Class<out BaseFragment2>, private var activityClass: Class<out Activity>?, args: Bundle?) : NavigationBase() {

    constructor(fragmentClass: Class<out BaseFragment2>) : this(fragmentClass, null, null)
    constructor(fragmentClass: Class<out BaseFragment2>, args: Bundle?) : this(fragmentClass, null, args)
    constructor(fragmentClass: Class<out BaseFragment2>, activityClass: Class<out Activity>?) : this(fragmentClass, activityClass, null)

    private var topLevel : Boolean = false
    private var activityTarget: ActivityTarget? = null

    @JvmField
    protected val args = args ?: Bundle()

    companion object {

        // lateinit: getDelegate and createIntent throw UninitializedPropertyAccessException until
        // setDelegate has been called.
        private lateinit var delegate: NavigationConfig

        @JvmStatic
        fun getFragmentEntry(args: Bundle?): FragmentEntry? {
            val entry = null
            if (pendingIds.contains(args?.getString("id"))) {
                val fragmentClass = args?.getSerializable("class") as Class<out BaseFragment2>?
                val fauiFragArgs = args?.getBundle("args")
                return fragmentClass?.let {
                    fauiFragArgs?.let { FragmentEntry(fragmentClass, fauiFragArgs) }
                }
            }

            return entry
        }

        fun setDelegate(delegate: NavigationConfig) {
            this.delegate = delegate
        }
        fun getDelegate() = delegate

        const val TOP_LEVEL_KEY = "key_top_level"
        const val NEW_TASK_KEY = "key_new_task"

        // идентификаторы открытых фрагментов, нужны для того, чтобы по getIntent() можно было узнать есть ли такой фрагмент
        private val pendingIds = HashSet<String>()

        // check throws IllegalStateException when called from any thread but the main one; every
        // launch method calls it first.
        private fun assertMainThread() {
            check(Looper.getMainLooper() == Looper.myLooper()) { "You must call this method only from UI thread!" }
        }

        // Each call draws a fresh UUID, so two intents built from one builder carry different ids.
        // The caller's args are nested whole under "args", not merged.
        private fun buildArgs(fragmentClass : Class<*>, args : Bundle?) : Bundle {
            val out = Bundle()
            out.putSerializable("class", fragmentClass)
            out.putBundle("args", args)

            val id = UUID.randomUUID().toString()
            out.putString("id", id)
            pendingIds.add(id)

            return out
        }
    }

    open fun createIntent(context: Context): Intent {
        // Example: asTopLevel() while the delegate reports not authorized gives the newsfeed
        // fragment and, with no explicit activity, the main activity.
        var mustBeWrapped = topLevel && !NavigationBuilder.getDelegate().isAuthorized()
        val fragmentClass = if(mustBeWrapped) { getDelegate().getNewsfeedFragmentClass() } else this.fragmentClass
        val arguments = buildArgs(fragmentClass, this.args)

        // The target's args land at the top level of the extras, beside "class", "args" and "id",
        // not inside the nested fragment args.
        activityTarget?.run {
            val activityTargetArgs = args
            activityTargetArgs?.run {
                arguments.putAll(activityTargetArgs)
            }
        }

        // Activity order: the constructor's activityClass, then the target's class, then the main
        // activity when wrapped, else the wrapper activity.
        var targetActivityClass = activityClass
        if(targetActivityClass == null){
            targetActivityClass = activityTarget?.getActivityClass()
        }
        if(targetActivityClass == null)
            targetActivityClass = if (mustBeWrapped) {
                getDelegate().getMainActivityClass()
            } else {
                getDelegate().getWrapperActivityClass()
            }

        val intent = Intent(context, targetActivityClass).putExtras(arguments)
        // A NavigationHost context hears of every intent built here, including ones from
        // buildIntent that are never started.
        if(context is NavigationHost){
            val navigationDelegate = context.navigationDelegate
            navigationDelegate.onNewIntentReceived(intent)
        }
        return intent
    }

    /**
     * Replaces any earlier target; the builder is returned for chaining.
     */
    fun withTarget(target: ActivityTarget): NavigationBuilder {
        this.activityTarget = target
        return this
    }

    /** The dialog window the screen opens in on tablets (NavigatorExtensions.withTabletDialog). */
    internal var dialogTarget: ActivityTarget? = null

    /** In dialog mode the screen opens in that window of its own on any screen. */
    fun setDialogMode(dialogMode: Boolean): NavigationBuilder {
        // Applies only when dialogTarget is set; passing false does not clear a target set
        // earlier.
        if (dialogMode) dialogTarget?.let { withTarget(it) }
        return this
    }

    /**
     * Same as createIntent, so it also registers a new id and notifies a NavigationHost context.
     */
    fun buildIntent(context: Context): Intent = createIntent(context)

    open fun show(context: Context) = start(context)

    /**
     * Called only by launchActivityForResult, before the intent is built.
     */
    protected open fun prepareIntent(context : Context){

    }

    protected open fun onLaunched(){
    }

    protected open fun isLaunchAllowed() : Boolean = true

    fun launchActivityForResult(activity: Activity, requestCode: Int) {
        assertMainThread()
        if (!isLaunchAllowed()) {
            return
        }
        prepareIntent(activity)
        activity.startActivityForResult(createIntent(activity), requestCode)
        onLaunched()
    }

    /**
     * fragment.activity!! throws when the fragment is not attached. onLaunched runs even when the
     * host intercepts the intent.
     */
    fun launchFragment(fragment: BaseFragment2) {
        assertMainThread()
        if (!isLaunchAllowed()) {
            return
        }
        val activity = fragment.activity!!
        val intent = createIntent(activity)

        if (activity !is NavigationHost || !activity.navigationDelegate.interceptStartActivity(intent)) {
            fragment.startActivity(intent)
            // "no_animation" is read from the nested args, where withoutAnimation stored it.
            if (intent.getBundleExtra("args")?.getBoolean("no_animation", false) == true) {
                activity.overridePendingTransition(0, 0)
            }
        }
        onLaunched()
    }

    fun launchFragmentForResult(fragment: BaseFragment2, requestCode: Int) {
        assertMainThread()
        if (!isLaunchAllowed()) {
            return
        }
        val activity = fragment.activity!!
        val intent = createIntent(activity)

        // A host that returns true from onStartFragmentForResult has handled the launch itself.
        if (activity !is NavigationHost || !activity.navigationDelegate.onStartFragmentForResult(fragment, intent, requestCode)) {
                fragment.startActivityForResult(intent, requestCode)
        }
        onLaunched()
    }

    fun start(context: Context?) {
        assertMainThread()
        // Without an activity, the intent gets FLAG_ACTIVITY_NEW_TASK, which starting from a
        // non-activity context requires. A null context does nothing and skips onLaunched.
        val activity = if (context != null) ContextUtils.findActivity(context) else null
        if (activity == null) {
            context?.run {
                if (!isLaunchAllowed()) {
                    return
                }
                startActivity(createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                onLaunched()
            }

        } else {
            if (!isLaunchAllowed()) {
                return
            }
            val intent = createIntent(activity)

            if (activity !is NavigationHost || !activity.navigationDelegate.interceptStartActivity(intent)) {
                activity.startActivity(intent)

                if (intent.getBundleExtra("args")?.getBoolean("no_animation", false) == true) activity.overridePendingTransition(0, 0)
            }

            onLaunched()
        }
    }

    /**
     * Builds the fragment directly from class and args, without createIntent, so topLevel, targets
     * and pending ids play no part.
     */
    fun createFragment(): BaseFragment2 {
        val entry = FragmentEntry(fragmentClass, args)
        return entry.createFragment()
    }

    fun asTopLevel() : NavigationBuilder{
        topLevel = true
        return this
    }

    fun withBackgroundColor(backgroundColorRes: Int): NavigationBuilder {
        args.putInt("background_color", backgroundColorRes)
        return this
    }

    fun withTheme(@StyleRes themeId: Int): NavigationBuilder {
        args.putInt("theme", themeId)
        return this
    }

    fun withoutAnimation(isLiftOnScrollMode: Boolean): NavigationBuilder {
        args.putBoolean("no_animation", isLiftOnScrollMode)
        return this
    }

    fun withoutBottomNavigation(isLiftOnScrollMode: Boolean): NavigationBuilder {
        args.putBoolean("no_bottom_navigation", isLiftOnScrollMode)
        return this
    }

    /**
     * Its args start empty. Its withTheme value is copied by createIntent to the top-level extras,
     * where NavigationDelegateActivity.onCreate reads "theme".
     */
    abstract class ActivityTarget private constructor(private val activityClass: Class<out Activity>, val args: Bundle) {

        constructor(activityClass: Class<out Activity>) : this(activityClass, Bundle())

        fun getActivityClass() = this.activityClass


        fun withTheme(@StyleRes themeRes: Int) : ActivityTarget{
            args.putInt("theme", themeRes)
            return this
        }
    }
}
