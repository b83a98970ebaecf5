package com.vk.newsfeed.posting.viewpresenter.options

import android.view.View
import com.vk.newsfeed.posting.PostingPresenter
import com.vk.newsfeed.posting.PostingViewPart
import java.util.Date

/**
 * The post's options as the options presenter sets them: place, comments, friends only, the
 * checked mark and the date; no view of the app shows it, so it keeps their state, and
 * the requests to open a choice go back to the presenter.
 */
class PostOptionsPanelImpl : PostingViewPart<PostingPresenter.PresenterCallbacks>, PostingPresenter.PresenterPanel {
    private var callbacks: PostingPresenter.PresenterCallbacks? = null
    private var date: Date? = null
    private var geoEnabled = false
    private var commentsEnabled = false
    private var friendsOnly = false
    private var checked = false
    private var optionsActive = false

    fun setCallbacks(callbacks: PostingPresenter.PresenterCallbacks) {
        this.callbacks = callbacks
    }

    override fun bindViews(root: View) {
        callbacks?.refreshActions()
    }

    override fun release() {}

    override fun setDate(date: Date?) {
        this.date = date
    }

    /** A date is asked for, from the one set. */
    override fun openSchedule() {
        callbacks?.openLocation()
    }

    override fun openOptions() {
        callbacks?.refreshActions()
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    override fun openAudience() {
        callbacks?.setFriendsOnly(!friendsOnly)
    }

    override fun openSignature() {
        callbacks?.toggleSigned()
    }

    override fun setGeoEnabled(enabled: Boolean) {
        geoEnabled = enabled
    }

    /** A set date is dropped here, the choice of a new one being the other way. */
    override fun showDateActions() {
        callbacks?.clearDate()
    }

    override fun setCommentsEnabled(enabled: Boolean) {
        commentsEnabled = enabled
    }

    override fun setFriendsOnly(enabled: Boolean) {
        friendsOnly = enabled
    }

    override fun setOptionsActive(active: Boolean) {
        optionsActive = active
    }

    override fun isCommentsEnabled() = commentsEnabled

    override fun isFriendsOnly() = friendsOnly

    override fun isChecked() = checked

    override fun applyChanges() {}
}
