package com.vk.profile.adapter.factory.info_items

import android.content.Context
import com.vk.common.links.LinkHandler
import com.vk.newsfeed.items.posting.item.PostingHeaderFactory
import com.vk.profile.adapter.factory.BaseProfileFactory
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory
import com.vk.profile.adapter.items.HorizontalListItem
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.TextFormatter
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.auth.AuthManager
import com.renrero.next.utils.LinkOpener

/**
 * Abstract class to implements new info blocks for different profile types.
 *
 * @param T user profile type
 * @see [ExtendedUserProfile]
 */
abstract class ProfileInfoItemFactory<T : ExtendedUserProfile>(
        context: Context,
        /**
         * Presenter
         */
        val presenter: BaseProfilePresenter<*>,
        /**
         * Posting view
         * @see [PostingItem]
         */
        private val postingItem: PostingHeaderFactory
) : BaseProfileFactory<T>(context) {

    /**
     * Section which provides to profile screen blocks which provides some information about user.
     */
    abstract val sectionsFactory: ProfileSectionFactory<in T>

    /**
     * Section which holds records some information about user.
     */
    val basicInfo = ItemsProvider { profile ->
        val result = mutableListOf<OverviewInfoItem>()
        // No overview items means no section (null), while an empty list yields an empty section.
        val featuredFields = profile.overviewItems ?: return@ItemsProvider null
        featuredFields.forEach { field ->
            val avatar = OverviewInfoItem.UrlImageBinder(field.imageUrl!!)
            val text = TextFormatter.parseLinks(field.text)
            val details = field.count
            val handler = Runnable {
                // A non-null action takes precedence over the plain url.
                if (field.action == null) {
                    LinkHandler.open(context, field.url)
                } else {
                    LinkOpener.open(context, field.action)
                }
            }
            result.add(OverviewInfoItem(avatar, text, details, handler))
        }
        result
    }

    /**
     * Section which holds different horizontal lists.
     */
    val sectionsInfo = ItemsProvider { profile ->
        sectionsFactory.createItems(profile)
    }

    /**
     * Section which provides extra information about user.
     */
    val extraInfo = Provider { profile ->
        if (sectionsFactory.hasVisibleSections(profile)) {
            // The factory is declared with "in T", so it has to be cast to the ExtendedUserProfile
            // type that HorizontalListItem takes.
            @Suppress("UNCHECKED_CAST")
            HorizontalListItem(sectionsFactory as ProfileSectionFactory<ExtendedUserProfile>, profile, presenter)
        } else null
    }

    /** The rows a page type adds at the end of its header block: the overview items. */
    fun getHeaderExtraProvider(): Source = basicInfo

    /** The page's content: its sections' rows. */
    fun getContentProvider(): Source = sectionsInfo

    /** What closes the content: the strip of the other sections. */
    fun getContentFooterProvider(): Source = extraInfo

    /**
     * Creates new block for Posting view.
     * @see [PostingItem]
     */
    fun createHolder(profile: T): ViewInfoItem? {
        val authLevel = AuthManager.getCurrent().uid
        // A uid of zero or below gets no posting block at all.
        if (authLevel <= 0) return null
        // The profile is bound before the author, hint and options are set on the same item.
        postingItem.bindProfile(profile.user)

        // Only non-user profiles with adminLevel 2 or higher can start out able to post.
        var canPost = !ProfileUtils.isUser(profile) && profile.adminLevel >= 2

        // Wall mode 1 removes posting rights only when isClosed is not 2 and restrictions apply.
        if (profile.isClosed != 2) {
            if (profile.hasRestrictions) {
                canPost = canPost && profile.wallMode != 1
            }
        }

        val container = postingItem.view
        if (!ProfileUtils.isUser(profile) && canPost) {
            val vkUrlPrefix = profile.user.uid
            val setVkUrlPrefix = profile.user.photo
            postingItem.showAuthor(vkUrlPrefix, setVkUrlPrefix)
        } else {
            postingItem.hideAuthor()
        }

        if (!ProfileUtils.isCurrentUser(profile)) {
            postingItem.setHint(context.getString(R.string.profile_add_new_post))
        }

        // Options show for the current user, or for non-user profiles with adminLevel 3 or higher.
        postingItem.setOptionsVisible(ProfileUtils.isCurrentUser(profile) || !ProfileUtils.isUser(profile) && profile.adminLevel >= 3)
        return ViewInfoItem(container)
    }
}
