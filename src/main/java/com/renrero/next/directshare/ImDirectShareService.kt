/*
 * Answers the system share sheet with direct-share targets, or with none when direct share is
 * turned off in settings. It synchronously loads up to five friends and turns each into a target
 * that opens the navigation's target activity with recipient extras. When wall sharing is enabled
 * in the engine config, it adds one more target that opens SendActivity and forces a wall post.
 * The scores place the wall-post target between the first three contacts and the rest, and the
 * list is sorted by score before it is returned.
 */
package com.renrero.next.directshare

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Bundle
import android.service.chooser.ChooserTarget
import android.service.chooser.ChooserTargetService
import com.vk.core.util.Screen
import com.renrero.next.im.ImEngineHolder
import com.vk.im.engine.models.Iterables
import com.vk.im.engine.models.Source
import com.vk.im.ui.bridges.ImUiBridgesProvider
import com.vk.im.engine.commands.contacts.LoadContactsModelCmd
import com.vk.im.engine.models.friends.FriendsList
import com.vk.im.ui.views.avatars.AvatarBitmapProvider
import com.vk.navigation.NavigationBase
import com.renrero.next.R
import com.renrero.next.SendActivity
import java.util.concurrent.atomic.AtomicInteger

@TargetApi(23)
class ImDirectShareService : ChooserTargetService() {
    /**
     * These are the score levels: 1f is used for contacts 1 to 3, 0.99f for the wall-post target
     * and 0.98f for contact 4 onward.
     */
    private val topScore = 1f
    private val secondScore = 0.99f
    private val lowScore = 0.98f

    private val engine = ImEngineHolder.getEngine()
    private val uiHelper = ImUiBridgesProvider.get()

    override fun onGetChooserTargets(targetActivityName: ComponentName, matchedFilter: IntentFilter): List<ChooserTarget> {
        if (!uiHelper.getSettings().isDirectShareEnabled()) return emptyList()
        val canSendNews = engine.config.isWallShareEnabled()

        // Runs synchronously on the calling thread: the first five friends, loaded from the server when not kept.
        val contacts = engine.executeBlocking("DirectShare", LoadContactsModelCmd(5, Source.ACTUAL)) as FriendsList?
        val contactsList = contacts?.list.orEmpty()

        // Every contact target opens the same activity, the one named by the navigation bridge.
        // Only the extras tell the targets apart.
        val componentName = ComponentName(packageName, ImUiBridgesProvider.get().getNavigation().getTargetActivityClass().canonicalName)

        // incrementAndGet returns 1 for the first contact, so the check "< 4" is true for contacts
        // 1, 2 and 3. The fourth contact gets 4, which gives it lowScore.
        val index = AtomicInteger()
        val targetList = mutableListOf<ChooserTarget>()
        targetList.addAll(contactsList.map { profile ->
            val title = profile.fullName
            // The avatar is drawn into a 48dp bitmap by binding the profile to the avatar drawer.
            val icon = Icon.createWithBitmap(AvatarBitmapProvider.createBitmap(Screen.dp(48)) { it.bind(profile) })
            // the first three contacts rank above the wall post target, the rest below it
            val score = if (index.incrementAndGet() < 4) topScore else lowScore
            val extras = Bundle()
            extras.putInt(NavigationBase.USER_ID, profile.id)
            extras.putString("com.vkontakte.android.EXTRA_RECIPIENT_FULL_NAME", profile.fullName)
            extras.putString("com.vkontakte.android.EXTRA_RECIPIENT_PHOTO", Iterables.pickImage(profile.avatar.images)?.url.orEmpty())
            extras.putBoolean("com.vkontakte.android.EXTRA_FROM_DIRECT_SHARE", true)
            ChooserTarget(title, icon, score, componentName, extras)
        })
        // The wall-post target is only added when the config flag read earlier allows wall
        // sharing.
        if (canSendNews) {
            val sendTitle = baseContext.getString(R.string.sharing_action_button_label1)
            val sendIcon = Icon.createWithResource(baseContext, R.drawable.ic_repost_circle)
            val componentSendName = ComponentName(packageName, SendActivity::class.java.canonicalName)
            val sendExtraData = Bundle()
            sendExtraData.putBoolean("com.vkontakte.android.EXTRA_FORCE_WALL_POST", true)
            sendExtraData.putBoolean("com.vkontakte.android.EXTRA_FROM_DIRECT_SHARE", true)
            targetList += ChooserTarget(sendTitle, sendIcon, secondScore, componentSendName, sendExtraData)
        }
        // The sort is ascending by score, so 0.98 targets come first, then 0.99, then 1.0.
        // sortedWith is stable, so contacts with equal scores keep their load order.
        return targetList.sortedWith(ScoreComparator<ChooserTarget>()).toMutableList()
    }

    /**
     * The compare method casts both arguments to ChooserTarget, so using it with any other element
     * type throws ClassCastException.
     */
    class ScoreComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as ChooserTarget).score, (o2 as ChooserTarget).score)
        }
    }

}
