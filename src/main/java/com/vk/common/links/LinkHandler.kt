package com.vk.common.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.api.base.ApiRequest
import com.vk.core.util.ContextUtils
import com.vk.dto.common.VideoFile
import com.vk.navigation.NavigationBuilder
import com.vk.profile.ui.ProfileActivities
import com.vk.video.ObserverAdapter
import com.vk.webapp.helpers.AppLauncher
import com.renrero.next.api.video.GetVideoById
import com.renrero.next.api.wall.WallGetById
import com.renrero.next.data.ApiApplication
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.fragments.video.VideosFragment
import com.renrero.next.utils.L
import org.json.JSONObject

/**
 * Opens a link that a screen shows: the app's own addresses (vk.com, m.vk.com, vkontakte://vk.com) in its
 * screens, every other one in the app that views it.
 */
class LinkHandler {

    /** How a link is opened; the plain one takes no settings. */
    class Options

    companion object {
        private val PAGE = Regex("(id|club|public|event|write|videos|wall|video|app)(-?\\d+)(?:_(-?\\d+))?")

        /** The page an address of the app's own names (its kind and ids), or null. */
        private fun page(uri: Uri): MatchResult? {
            val own = (uri.scheme == "http" || uri.scheme == "https") && (uri.host == "vk.com" || uri.host == "m.vk.com") ||
                    uri.scheme == "vkontakte" && uri.host == "vk.com"
            val page = if (own) PAGE.matchEntire(uri.path.orEmpty().trim('/')) else null
            val kind = page?.groupValues?.get(1)
            val withSecond = page?.groupValues?.get(3).orEmpty().isNotEmpty()
            return page?.takeIf { kind == "app" || withSecond == (kind == "wall" || kind == "video") }
        }

        /** Whether this app itself has a screen for the link. */
        @JvmStatic
        fun isInternal(uri: Uri): Boolean = page(uri) != null

        @JvmStatic
        fun handle(context: Context, link: String) = open(context, link)

        /** Opens the link in this app's own screen where it has one, else in the app that views it; one without a scheme is read as https. */
        @JvmStatic
        fun open(context: Context, link: String) {
            val uri = Uri.parse(link).let { if (it.scheme == null) Uri.parse("https://$link") else it }
            val page = page(uri)
            if (page == null) {
                // An address of the app's own scheme that no screen here shows leaves the app as a web address.
                val away = if (uri.scheme == "vkontakte") uri.buildUpon().scheme("https").build() else uri
                val intent = Intent(Intent.ACTION_VIEW, away)
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                return context.startActivity(intent)
            }
            val id = page.groupValues[2].toInt()
            val second = page.groupValues[3].toIntOrNull() ?: 0
            when (page.groupValues[1]) {
                "id" -> ProfileActivities.ProfileBuilder(id).open(context)
                "club", "public", "event" -> ProfileActivities.ProfileBuilder(-Math.abs(id)).open(context)
                "write" -> openDialog(context, id)
                "videos" -> NavigationBuilder(VideosFragment::class.java, Bundle().apply { putInt("uid", id) }).start(context)
                "wall" -> WallGetById(id, second).observe().subscribe(object : ObserverAdapter<Array<com.vk.dto.newsfeed.entries.NewsEntry>>(context) {
                    override fun onNext(entries: Array<com.vk.dto.newsfeed.entries.NewsEntry>) {
                        entries.firstOrNull()?.let { PostViewFragment.PostViewBuilder(it).start(context) }
                    }
                })
                "video" -> GetVideoById.factory.getVideo(id, second, null).observe().subscribe(object : ObserverAdapter<VideoFile>(context) {
                    override fun onNext(video: VideoFile) = PostViewFragment.PostViewBuilder(video).start(context)
                })
                else -> ApiRequest<JSONObject>("apps.get").putParam("app_id", id).observe().subscribe({
                    AppLauncher.openApp(ApiApplication(it.getJSONArray("response").getJSONObject(0)), ContextUtils.findActivity(context) ?: context)
                }, { L.e(it) })
            }
        }

        @JvmStatic
        fun openLink(context: Context, link: String) = open(context, link)

        @JvmStatic
        fun handleLink(context: Context, link: String) = open(context, link)
    }
}
