/*
 * Builds and runs the screen for writing a post. onCreate makes a PostingHost presenter over a
 * shared PostingInteractor. It then pairs four view parts (header, text editor, attachments,
 * options panel) with their own presenters, adds a draft presenter and a mention presenter, and
 * registers each sub-presenter on the host. onViewCreated binds every collected part to the
 * inflated layout, passes the fragment arguments to the host and may open the attachment picker;
 * onDestroyView releases the parts. The host reports back through the view methods here, which
 * show toasts, API errors, delayed actions and confirmation dialogs.
 */
package com.vk.newsfeed.posting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiErrors
import com.vk.core.extensions.withLoadingDialog
import com.vk.core.fragments.PresenterFragment
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.mvp.MvpContract.BasePresenter
import com.vk.navigation.NavigationDelegateActivity
import com.vk.navigation.callbacks.NavigationCallbacks
import com.vk.navigation.callbacks.ScreenCallbacks
import com.vk.newsfeed.posting.viewpresenter.PostingDraftPresenter
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsHostView
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingView
import com.vk.newsfeed.posting.viewpresenter.mention.MentionPresenter
import com.vk.newsfeed.posting.viewpresenter.options.PostOptionsCallbacksImpl
import com.vk.newsfeed.posting.viewpresenter.options.PostOptionsPanelImpl
import com.vk.newsfeed.posting.viewpresenter.options.PostOptionsPresenter
import com.vk.newsfeed.posting.viewpresenter.text.PostTextEditor
import com.vk.newsfeed.posting.viewpresenter.text.PostTextPresenter
import com.renrero.next.R
import com.renrero.next.TabletDialogActivity
import com.renrero.next.ViewUtils
import com.renrero.next.VkAlertDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class PostingFragment : PresenterFragment<BasePresenter>(), NavigationCallbacks, ScreenCallbacks, PostingContract.BaseView {

    /**
     * Holds every part created in onCreate, in creation order. onViewCreated binds each one to the
     * root view and onDestroyView releases each one, so a new part must be added here to get both
     * calls.
     */
    private lateinit var postingViews: ArrayList<PostingViewPart<*>>
    /**
     * Holds the static PostingInteractor.instance as it was at creation. onDestroy clears that
     * static slot, so the next fragment starts with a new interactor.
     */
    private lateinit var interactor: PostingInteractor
    /**
     * Nullable, but onCreate sets it before any other callback reads it, and the `!!` calls below
     * rely on that order. setPresenter casts to PostingHost and throws for any other
     * BasePresenter.
     */
    private var presenter: PostingHost? = null
    /**
     * Stays false until the end of onViewCreated, so isActive and onConfigurationChanged treat the
     * screen as a phone until then.
     */
    private var inTabletDialog: Boolean = false
    private var rootView: View? = null
    private var editTextView: View? = null

    /**
     * Used by both exit dialogs: the host discards the post and then the fragment finishes.
     */
    private val exitListener: DialogInterface.OnClickListener by lazy {
        DialogInterface.OnClickListener { _, _ ->
            presenter!!.discardPost()
            finish()
        }
    }

    /**
     * The lazy builders are created on first use with the activity of that moment and are reused
     * for every later show.
     */
    private val exitNewPostAlertDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_close_post)
                .setPositiveButton(R.string.delete, exitListener)
                .setNegativeButton(R.string.cancel, null)
    }

    private val exitEditPostAlertDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.confirm_close_post_edit)
                .setPositiveButton(R.string.reg_continue, exitListener)
                .setNegativeButton(R.string.cancel, null)
    }

    private val publishWithoutChangesDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.posting_confirm_publish_without_changes)
                .setPositiveButton(R.string.publish_suggested) { _, _ -> presenter!!.publishWithoutChanges() }
                .setNegativeButton(R.string.cancel, null)
    }

    /**
     * A null or empty message is dropped without a toast.
     */
    private fun showToastIfNotEmpty(message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        ToastUtils.showToast(message)
    }

    /**
     * Streams the host passes in are wrapped with withLoadingDialog on the hosting activity. Their
     * subscriptions are tracked through addDisposable.
     */
    override fun <T : Any?> bindToLifecycle(source: Observable<T>): Observable<T> {
        return source.withLoadingDialog(activity)
    }

    /**
     * The count is formatted into attachments_limit, so a count of 10 shows that string with 10 in
     * place.
     */
    override fun showToast(count: Int) {
        showToastIfNotEmpty(getString(R.string.attachments_limit, count))
    }

    /**
     * When ApiErrors returns no text for the error, no toast is shown.
     */
    override fun showApiError(e: VKApiExecutionException) {
        showToastIfNotEmpty(ApiErrors.getErrorMessage(activity, e))
    }

    override fun setPresenter(presenter: BasePresenter) {
        this.presenter = presenter as PostingHost
    }

    /**
     * The disposable is tied to the fragment's destroy through addOnDestroy.
     */
    override fun addDisposable(disposable: Disposable) {
        addOnDestroy(disposable)
    }

    /**
     * The guard checks only the formatted result, so a null message still yields a toast from the
     * wall_postponed template.
     */
    override fun showMessage(message: String?) {
        showToastIfNotEmpty(getString(R.string.wall_postponed, message))
    }

    override fun postDelayedAction(action: () -> Unit, delayBeforeActionMs: Long) {
        postDelayed(action, delayBeforeActionMs)
    }

    override fun isActive(): Boolean {
        return if (!inTabletDialog) {
            isRemoving || activity?.isFinishing ?: false
        } else {
            activity?.isFinishing ?: false
        }
    }

    override fun getPresenter(): BasePresenter? {
        return presenter
    }

    override fun hideProgress() {
        exitEditPostAlertDialogBuilder.show()
    }

    /**
     * While the fragment is detached, activity is null, so no string is resolved and nothing is
     * shown.
     */
    override fun showMessageRes(@StringRes messageRes: Int) {
        showToastIfNotEmpty(activity?.getString(messageRes))
    }

    override fun showProgress() {
        publishWithoutChangesDialogBuilder.show()
    }

    fun getPostingPresenter(): PostingHost? {
        return presenter
    }

    override fun refreshView() {
        exitNewPostAlertDialogBuilder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the host, whatever the request code, after the base class has
        // handled it.
        presenter!!.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The cast below depends on inTabletDialog, which is set from an is-check against
        // TabletDialogActivity.
        if (Screen.isTablet(requireContext()) && inTabletDialog) {
            val activity = activity as TabletDialogActivity

            // The dialog height comes from the screen height: on a 2000 px screen, portrait gives
            // 1500 and landscape gives 1800. A null or undefined orientation keeps the old height
            // but still calls updateLayout.
            if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setDialogHeight((Screen.height() * 0.75).toInt())
            } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setDialogHeight((Screen.height() * 0.9).toInt())
            }


            activity.updateLayout()
        }
        // The host is told about every configuration change, tablet or not.
        presenter!!.onConfigurationChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An interactor already stored in the static slot is reused; otherwise a new one is
        // created and stored.
        if (PostingInteractor.instance == null) {
            PostingInteractor.instance = PostingInteractor()
        }

        interactor = PostingInteractor.instance!!

        // The host must exist before the parts, since every sub-presenter below takes it in its
        // constructor.
        presenter = PostingHost(this, interactor)

        postingViews = ArrayList()

        val callbacks = PostOptionsCallbacksImpl(this)

        val headerPostingView = HeaderPostingView()
        postingViews.add(headerPostingView)

        val textEdit = PostTextEditor()
        postingViews.add(textEdit)

        val attachView = AttachmentsHostView(activity!!)
        postingViews.add(attachView)

        val postOptionsView = PostOptionsPanelImpl()
        postingViews.add(postOptionsView)

        // Each pair follows the same steps: the view is made, a presenter is built over the host
        // and that view, the view gets the presenter, and the host keeps a reference to it.
        val pickerPresenter = HeaderPostingPresenter(presenter!!, headerPostingView, interactor)
        headerPostingView.setAuthorSelectListener(pickerPresenter)
        presenter!!.picker = pickerPresenter

        val textPresenter = PostTextPresenter(presenter!!, textEdit)
        textEdit.setPresenter(textPresenter)
        presenter!!.textPresenter = textPresenter

        // The attachments presenter also gets this fragment, so it can use the fragment's view
        // methods.
        val attachPresenter = AttachmentsPresenter(presenter!!, attachView, this)

        attachView.setAttachmentsView(attachPresenter)
        presenter!!.attachmentsView = attachPresenter

        val optionsPresenter = PostOptionsPresenter(presenter!!, postOptionsView, callbacks)

        postOptionsView.setCallbacks(optionsPresenter)
        presenter!!.setPresenterCallbacks(optionsPresenter)

        // The draft and mention presenters act as parts themselves and bind straight to the host,
        // with no separate view.
        val viewPresenter = PostingDraftPresenter()

        postingViews.add(viewPresenter)

        viewPresenter.bind(presenter)

        presenter!!.setViewPresenter(viewPresenter)

        val mentionPresenter = MentionPresenter()
        postingViews.add(mentionPresenter)
        mentionPresenter.bind(presenter)
        presenter!!.setMentionPresenter(mentionPresenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_posting, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the static slot ends the sharing, so a later fragment cannot pick up this
        // interactor's state.
        PostingInteractor.instance = null
    }

    override fun onDestroyView() {
        // The cached views are dropped before the parts are released, so the fragment holds no
        // views of the destroyed layout.
        editTextView = null
        rootView = null

        for (part in postingViews) {
            part.release()
        }
        (activity as? NavigationDelegateActivity)?.setActionModeColor(0)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.let { activity ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Screen.isTablet(activity)) {
                ViewUtils.setStatusBarColor(activity.window, ContextUtils.getColor(activity, R.color.not_placeholder_color))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(R.id.posting_root_layout)
        editTextView = view.findViewById(R.id.posting_edit_text)
        view.findViewById<View>(R.id.posting_attach_button).setOnClickListener { presenter!!.showAttachPicker() }

        // Parts are bound before handleArguments runs, so anything the host sends them from the
        // arguments finds their views already in place.
        for (part in postingViews) {
            part.bindViews(view)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Screen.isTablet(view.context)) {
            val newUiFlag = view.systemUiVisibility + 8192 // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            view.systemUiVisibility = newUiFlag
        }

        presenter!!.handleArguments(arguments)
        // The picker opens only on a fresh start. After a restore, savedInstanceState is non-null
        // and the picker is not opened again.
        if (savedInstanceState == null && arguments?.getBoolean(PostingFragmentBuilder.ATTACH_PICKER) == true) presenter!!.showAttachPicker()

        val activity = activity as? NavigationDelegateActivity

        activity?.setActionModeColor(R.color.not_placeholder_color)

        inTabletDialog = this.activity is TabletDialogActivity

        // Applies the tablet dialog sizing once with the current configuration and gives the host
        // its first onConfigurationChanged call.
        onConfigurationChanged(resources.configuration)
    }
}
