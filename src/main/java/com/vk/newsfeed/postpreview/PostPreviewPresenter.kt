/*
 * Previews a wall post and then publishes it. restoreState reads the request parameters and an app
 * id from the bundle and loads the preview; handleResult picks the post's owner (a group or the
 * current user) and shows the post as feed items. show() then publishes the post through
 * ExecuteWallPost with that owner and reports the new post id. Each of these steps stores its
 * request in loadAction, and finish() runs the one stored last again, so restoreState must run
 * before show().
 */
package com.vk.newsfeed.postpreview

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import com.vk.api.execute2.ExecuteWallPost
import com.vk.api.execute2.PostPreviewWithInfoRequest
import com.vk.dto.common.VerifyInfo
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.PostPreviewWithInfo
import com.vk.dto.newsfeed.entries.Post
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.newsfeed.FeedItemBuilder
import com.renrero.next.auth.AuthManager

class PostPreviewPresenter(private val view: PostPreviewContract.View) : PostPreviewContract.Presenter {
    /**
     * Replaced by each of show() and restoreState(); finish() repeats whichever was stored last.
     */
    private var loadAction: (() -> Unit)? = null
    private var params: String? = null
    /**
     * Set only by handleResult, so it stays null until a preview with an entry arrives.
     */
    private var owner: Owner? = null

    override fun show() {
        view.setRefreshing(false)
        // params is null until restoreState() runs; after that it is at least "", because
        // getString falls back to "".
        val params = this.params ?: return
        val owners = SparseArray<Owner>(1)
        // Keyed by owner id, which is negative for a group. The array stays empty when no owner
        // has been resolved yet.
        owner?.let { owners.append(it.id, it) }

        loadAction = {
            view.addDisposable(view.composeWithProgress(ExecuteWallPost(owners).addUriParams(params).observe())
                    .map { it as Post }
                    .subscribe({ post -> view.showMessage(post.postId) }, {
                        view.setRefreshing(true)
                        if (it is VKApiExecutionException) {
                            // An API error with a positive code goes to a toast. Any other API
                            // error goes to showApiError, and a non-API error clears the view.
                            if (it.code > 0) {
                                view.showToast(it.code, it.message)
                            } else {
                                view.showApiError(it)
                            }
                        } else {
                            view.clear()
                        }
                    }))
        }

        loadAction!!.invoke()

    }

    override fun restoreState(bundle: Bundle) {
        val photo = AuthManager.getCurrentUser().photo
        view.showText(photo ?: "")
        params = bundle.getString("params", "")
        val appId = bundle.getInt("appId", 0)
        // Read as the from_group query parameter of params parsed as a Uri; false when it is
        // absent.
        val isFromGroup = Uri.parse(params).getBooleanQueryParameter("from_group", false)

        loadAction = {
            view.setLoadingVisible(false)
            view.setEnabled(true)
            view.setSendEnabled(false)
            view.addDisposable(PostPreviewWithInfoRequest(appId, params ?: "").observe()
                .subscribe({ handleResult(it, isFromGroup) }, {
                    // A positive API code goes to a toast. Every other failure leaves the controls
                    // in the same state as a preview without an entry.
                    if (it is VKApiExecutionException && it.code > 0) {
                        val message = it.message
                        val msg = if (TextUtils.isEmpty(message)) it.message else message
                        view.showToast(it.code, msg)
                    } else {
                        view.setLoadingVisible(false)
                        view.setEnabled(false)
                        view.setSendEnabled(true)
                    }
                }))
        }

        loadAction!!.invoke()
    }

    override fun hide() {
        view.showToast(null, null)
    }

    override fun finish() {
        loadAction?.invoke()
    }

    private fun handleResult(result: PostPreviewWithInfo, isFromGroup: Boolean) {
        // With no entry, the controls are set as after a failed load, and no owner is resolved.
        if (result.entry == null) {
            view.setLoadingVisible(false)
            view.setEnabled(false)
            view.setSendEnabled(true)
            return
        }
        view.setLoadingVisible(true)
        view.setEnabled(false)
        view.setSendEnabled(false)

        if (result.app != null) {
            val resp = result.app
            val originalText: String = resp?.text ?: ""
            // The photo size is chosen by the width the view reports through getCount(); a missing
            // photo gives "".
            val photoUrl = resp?.photo?.getImageByWidth(view.getCount())?.url ?: ""
            view.showDialog(originalText, photoUrl, isFromGroup)
        }

        val authManager = AuthManager.getCurrentUser()
        // A group owner gets its id negated; for example, group 42 becomes -42, and a missing
        // group gives 0.
        owner = if (isFromGroup) {
            val groupResult = result.group
            Owner(-(groupResult?.id ?: 0), groupResult?.name, groupResult?.photo, groupResult?.verifyInfo)
        } else {
            Owner(authManager.id, authManager.name, authManager.photo, authManager.verifyInfo as VerifyInfo?)
        }

        // For a non-Post entry the owner is still stored, but nothing is shown.
        if (result.entry !is Post) {
            return
        }

        owner?.let {
            val post = result.entry as Post
            post.owner = it

            val entry = result.entry
            val feedItems = FeedItemBuilder.buildFeedItems(entry, "", "single", false)

            view.showItems(feedItems)
            view.setRefreshing(true)
        }
    }
}
