/*
 * Builds a comment push notification on top of the URL push notification by adding reply and like
 * actions. The public constructor parses the payload into CommentParams, and the action getters
 * copy its ids and type into intents from createIntent, wrapped by createPendingIntent. Each read
 * of an action property builds a fresh action. The phone shows reply only from Android N up, while
 * the wearable always gets both actions, plus the bitmap as its background when one is present.
 */
package com.vk.pushes.messages.url

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.RemoteInput
import com.vk.pushes.messages.base.BaseNotification.BaseParams.PayloadParser
import com.renrero.next.R
import org.json.JSONException
import java.io.Serializable

class CommentPushNotification private constructor(context: Context, private val params: CommentParams, bitmap: Bitmap?) : UrlPushNotification(context, params, bitmap) {
    /**
     * Parsing the payload into CommentParams can throw JSONException, so the notification cannot
     * be built from a malformed payload.
     */
    @Throws(JSONException::class)
    constructor(context: Context, map: Map<String, String>, bitmap: Bitmap?) : this(context, CommentParams(map), bitmap)

    private val replyAction: NotificationCompat.Action
        get() {
            // The typed reply text reaches the receiving intent in the RemoteInput results under
            // this key.
            val key = "message"
            val label = context.getString(R.string.reply_to)
            val remoteInput = RemoteInput.Builder(key)
                .setLabel(label)
                .build()

            val intent = createIntent("comment_send")
            // The casts to Serializable? choose the Serializable overload of putExtra, since the
            // ids are nullable Ints.
            intent.putExtra("owner_id", params.ownerId as Serializable?)
            intent.putExtra("item_id", params.itemId as Serializable?)
            intent.putExtra("reply_id", params.replyId as Serializable?)
            intent.putExtra("type", params.type)
            intent.putExtra("url", params.url)

            val wearableExtender = NotificationCompat.Action.WearableExtender()
                .setHintLaunchesActivity(false)
                .setHintDisplayActionInline(true)
            return NotificationCompat.Action.Builder(R.drawable.ic_reply_24, context.getString(R.string.reply_to), createPendingIntent(intent))
                .addRemoteInput(remoteInput)
                .extend(wearableExtender)
                .build()
        }

    private val likeAction: NotificationCompat.Action
        get() {
            // The like targets the comment itself, so its reply id is sent as the item id
            val intent = createIntent("like")
            intent.putExtra("owner_id", params.ownerId as Serializable?)
            intent.putExtra("item_id", params.replyId as Serializable?)
            intent.putExtra("type", params.type)

            val wearableExtender = NotificationCompat.Action.WearableExtender()
                .setHintLaunchesActivity(false)
            return NotificationCompat.Action.Builder(R.drawable.ic_like_24, context.getString(R.string.like), createPendingIntent(intent))
                .extend(wearableExtender)
                .build()
        }

    override fun extendWearable(extender: NotificationCompat.WearableExtender) {
        // The property is copied into a local value so that the null check smart-casts it before
        // it is passed to setBackground.
        val picture = bitmap
        if (picture != null) {
            extender.setBackground(picture)
        }
        extender.addActions(listOf(replyAction, likeAction))
    }

    override val actions: Collection<NotificationCompat.Action>
        get() = when {
            // Inline reply through RemoteInput in the notification shade needs API 24, so older
            // devices get only the like action.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> listOf(replyAction, likeAction)
            else -> listOf(likeAction)
        }

    class CommentParams @Throws(JSONException::class) constructor(map: Map<String, String>) : UrlParams(map) {
        val ownerId: Int?
        val itemId: Int?
        val replyId: Int?
        val type: String?

        init {
            val json = PayloadParser.parsePayload(map)
            // optInt returns 0 when the key is missing or not numeric, so these ids are never null
            // despite their Int? type; likewise, optString gives an empty string for a missing
            // type.
            ownerId = json.optInt("owner_id")
            itemId = json.optInt("item_id")
            replyId = json.optInt("reply_id")
            type = json.optString("type")
        }
    }

    companion object
}
