package com.vk.newsfeed.postpreview

import android.os.Bundle
import com.vk.im.api.exceptions.VKApiExecutionException
import com.renrero.next.ui.entries.AttachmentState
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The post preview screen: an app's post drawn as it will stand on the wall, published or
 * dismissed by the user.
 */
interface PostPreviewContract {

    interface View {
        /** The app avatar's size in pixels, for picking its photo. */
        fun getCount(): Int
        fun setLoadingVisible(visible: Boolean)
        fun showItems(items: List<AttachmentState>)
        fun showMessage(postId: Int)
        fun showText(userUrl: String)
        fun showDialog(title: String, appUrl: String, isCurrentUserPage: Boolean)
        fun clear()
        fun setSendEnabled(enabled: Boolean)
        fun setEnabled(enabled: Boolean)
        fun setRefreshing(refreshing: Boolean)
        fun showApiError(ex: VKApiExecutionException)
        fun showToast(errorCode: Int?, errorMessage: String?)
        fun addDisposable(disposable: Disposable)
        fun <T : Any?> composeWithProgress(request: Observable<T>): Observable<T>
    }

    interface Presenter {
        fun show()
        fun restoreState(bundle: Bundle)
        fun hide()
        fun finish()
    }
}
