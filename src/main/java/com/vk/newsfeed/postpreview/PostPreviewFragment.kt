/*
 * Shows a preview of a post before it is published, and returns the outcome to the calling
 * activity as a result. The presenter and adapter are created in onCreate, view references live
 * from onViewCreated to onDestroyView, and the fragment arguments are passed to the presenter's
 * restoreState. The presenter drives the screen through the PostPreviewContract.View methods,
 * which toggle views, load avatars, fill the NewsfeedAdapter and finish the screen with a result
 * code and extras. Publish and close clicks call presenter.show and presenter.hide, and the error
 * view's retry calls presenter.finish. Presenter disposables are registered with addOnPause, and
 * requests can be wrapped in a loading dialog.
 */
package com.vk.newsfeed.postpreview

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ApiErrors
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.extensions.setVisible
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.imageloader.view.VKImageView
import com.vk.lists.DefaultErrorView
import com.vk.newsfeed.adapters.NewsfeedAdapter
import com.renrero.next.R
import com.renrero.next.ui.entries.AttachmentState
import java.io.Serializable

class PostPreviewFragment : BaseFragment(), View.OnClickListener, PostPreviewContract.View {

    private var presenter: PostPreviewContract.Presenter? = null
    private var adapter: NewsfeedAdapter? = null
    private var recyclerView: RecyclerView? = null

    private var contentLayout: ViewGroup? = null
    private var userAvatar: VKImageView? = null
    private var appAvatar: VKImageView? = null
    private var appTitle: TextView? = null
    private var progressBar: View? = null
    private var errorView: DefaultErrorView? = null
    private var publishButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than with the view, so both survive view recreation; onDestroyView
        // drops only view references.
        presenter = PostPreviewPresenter(this)
        adapter = NewsfeedAdapter(AvatarHelper())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.postpreview_fragment, container, false)
    }

    /**
     * Once these are null, presenter callbacks that arrive after the view is gone become no-ops
     * through the safe calls.
     */
    override fun onDestroyView() {
        progressBar = null
        errorView = null
        publishButton = null
        recyclerView = null
        userAvatar = null
        appAvatar = null
        appTitle = null
        contentLayout = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentLayout = view.findViewById(R.id.postpreview_content_layout)
        userAvatar = view.findViewById(R.id.postpreview_user_avatar)
        appAvatar = view.findViewById(R.id.postpreview_app_avatar_image)
        appTitle = view.findViewById(R.id.postpreview_app_title_text)
        progressBar = view.findViewById(R.id.postpreview_progressbar)
        errorView = view.findViewById(R.id.postpreview_error_view)
        errorView?.setRetryClickListener { presenter?.finish() }

        publishButton = view.findViewById(R.id.postpreview_publish_button)
        publishButton?.setOnClickListener(this)

        view.findViewById<View>(R.id.postpreview_close_button)?.setOnClickListener(this)

        recyclerView = view.findViewById(R.id.postpreview_recycler_view)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        // The arguments must be set, which PostPreviewBuilder does with "appId" and "params"; null
        // arguments throw here.
        presenter?.restoreState(arguments!!)
    }

    /**
     * The app avatar size dimension in pixels, or 0 when the fragment is not attached.
     */
    override fun getCount() = activity?.resources?.getDimensionPixelSize(R.dimen.newsfeed_post_preview_app_avatar_size) ?: 0

    override fun setLoadingVisible(visible: Boolean) {
        // Shows or hides the content layout; the progress bar is switched separately by
        // setEnabled.
        contentLayout?.setVisible(visible)
    }

    override fun showItems(items: List<AttachmentState>) {
        adapter?.addAll(items)
    }

    override fun showMessage(postId: Int) {
        // Finishes with result -1, the value of Activity.RESULT_OK, and the published post id
        // under "postId".
        finishWithResult(-1, Intent().putExtra("postId", postId))
    }

    override fun showText(userUrl: String) {
        userAvatar?.load(userUrl)
    }

    override fun showDialog(title: String, appUrl: String, isCurrentUserPage: Boolean) {
        appAvatar?.load(appUrl)

        // True picks the community-wall title format and false picks the user-wall format; both
        // get the title filled in.
        val titleString: String? = when (isCurrentUserPage) {
            true -> activity?.getString(R.string.postpreview_title_community_wall, title)
            false -> activity?.getString(R.string.postpreview_title_user_wall, title)
        }
        val spannableTitle = SpannableString(titleString)
        val longestFormat = activity?.getString(R.string.postpreview_title_community_wall)
        // The bold span starts where %s sits in the community-wall format and covers title.length
        // characters. For example, a format "Post to %s" with title "Foo" bolds the range 8 to 11.
        val startPos = longestFormat?.indexOf("%s")

        // No span is applied when activity is null, because startPos is then null.
        if(startPos != null) {
            spannableTitle.setSpan(StyleSpan(Typeface.BOLD), startPos, startPos + title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        appTitle?.setText(spannableTitle)
    }

    override fun clear() {
        // Shows the generic error string as a toast; nothing is shown when the fragment is
        // detached.
        activity?.getString(R.string.error)?.let { ToastUtils.show(it) }
    }

    override fun setSendEnabled(enabled: Boolean) {
        // This setter switches the error view's visibility.
        errorView?.setVisible(enabled)
    }

    override fun setEnabled(enabled: Boolean) {
        progressBar?.setVisible(enabled)
    }

    override fun setRefreshing(refreshing: Boolean) {
        // This setter enables or disables the publish button.
        publishButton?.isEnabled = refreshing
    }

    override fun showApiError(ex: VKApiExecutionException) {
        val toastMessage: String = ApiErrors.getErrorMessage(activity, ex)
        ToastUtils.show(toastMessage)
    }

    override fun showToast(errorCode: Int?, errorMessage: String?) {
        // If both are null, the result is 0, the value of RESULT_CANCELED, with no data. Otherwise
        // the result is 10 with "code" and "description" extras; the Serializable cast selects the
        // putExtra overload that accepts a nullable Int.
        if (errorCode == null && errorMessage == null) {
            finishWithResult(0)
        } else {
            finishWithResult(10, Intent()
                    .putExtra("code", errorCode as Serializable?)
                    .putExtra("description", errorMessage))
        }
    }

    override fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        // Ties the subscription's lifetime to this fragment's pause.
        addOnPause(disposable)
    }

    override fun <T : Any?> composeWithProgress(request: io.reactivex.Observable<T>): io.reactivex.Observable<T> {
        return request.withLoadingDialogDefaults(activity)
    }

    override fun onClick(view: View?) {
        // The Elvis return exits when view is null, which lets the else branch use view.id without
        // a null check.
        if (view?.id ?: return == R.id.postpreview_publish_button) {
            presenter?.show()
        } else if (view.id == R.id.postpreview_close_button) {
            presenter?.hide()
        }
    }

    override fun onBackPressed(): Boolean {
        // The result is set to cancelled before the default back handling runs.
        activity?.setResult(Activity.RESULT_CANCELED)
        return super.onBackPressed()
    }

    companion object
}
