/*
 * Builds one newsfeed entry from a JSON object by switching on a type string and handing the
 * object to the matching entry class's parser or constructor. fromJson reads the object's own
 * "type" field and passes it to parseByType. The users map is passed to the parsers that resolve
 * authors. Unknown types, and ads whose first element has an unhandled or missing type, produce
 * null. Any entry that is built gets its keepOffline flag from the same JSON before it is
 * returned.
 */
package com.vk.dto.newsfeed.entries

import android.util.SparseArray
import com.vk.dto.common.Action
import com.vk.dto.common.Good
import com.vk.dto.common.Image
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.widget.Widget
import com.renrero.next.TimeUtils
import com.renrero.next.UserProfile
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.statistics.StatisticUrl
import org.json.JSONException
import org.json.JSONObject

/**
 * Парсер новостей
 */
internal object NewsEntryParser {
    /**
     * Разобрать по типу
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseByType(types: String, json: JSONObject, users: SparseArray<Owner>?, type:String? = null):NewsEntry? {
        var entry: NewsEntry? = null
        when (types) {
            /**
             *  Post
             */
            "post" -> entry = Post.fromJson(json, users,type)

            "topic" -> {
                // The type is written into the caller's JSON as "post_type" before Post.fromJson
                // reads it, so the object passed in is changed.
                json.put("post_type", types)
                entry = Post.fromJson(json, users,type)
            }

            "photo_tag" -> entry = PhotoTags.fromJson(json, users)

            "wall_photo" -> entry = Photos.fromJson(json, users)

            "photo" -> entry = Photos.fromJson(json, users)

            "market" -> {
                json.put("post_type", types)
                // The same JSON is read twice: first as a post, then as a Good, which is appended
                // as a market attachment to that post.
                val post_market = Post.fromJson(json, users,type)
                post_market.attachmentList.add(MarketAttachment(Good(json)))
                entry = post_market
            }

            "video" ->
                entry = Videos.fromJson(json, users)


            "ads" ->
                when (json.getJSONArray("ads").optJSONObject(0)?.optString("type") ?: return null) {
                    "post" -> {
                        val ads = json.getJSONArray("ads")
                        val promoPost = if (ads.length() == 0) null else {
                            // getInt throws JSONException when ads_id1 or ads_id2 is missing, so
                            // the whole parse fails rather than returning null.
                            val adsId1 = json.getInt("ads_id1")
                            val adsId2 = json.getInt("ads_id2")
                            PromoPost(
                                    adsId1,
                                    adsId2,
                                    json.optString("ads_title"),
                                    ads.getJSONObject(0).optString("ad_data"),
                                    ads.getJSONObject(0).optInt("time_to_live").let { id ->
                                        // short lifetimes are relative to the server time, 0 means unlimited
                                        if (id != 0 && id <= 60 * 60 * 24 * 30)
                                            // The cutoff is 2,592,000 seconds (30 days). For
                                            // example, 3600 becomes the current server time plus
                                            // 3600, while 3,000,000 is kept as an absolute time.
                                            id + TimeUtils.getServerTimeSeconds()
                                        else if (id == 0)
                                            // A time_to_live of 0 becomes the largest Int, so the
                                            // ad does not expire.
                                            Integer.MAX_VALUE
                                        else
                                            id
                                    },
                                    Post.fromJson(ads.getJSONObject(0).getJSONObject("post"), users,type),
                                    ads.getJSONObject(0).optString("age_restriction"),
                                    ads.getJSONObject(0).optString("disclaimer"),
                                    json.optString("ads_debug")
                            ).let { ad ->
                                ShitAttachment.parseStatistics(json.optJSONArray("ads_statistics"), ad, adsId1, adsId2)

                                // Statistics from the top-level "ads_statistics" and from the ad's
                                // own "statistics" are attached to the same PromoPost, then an
                                // "impression" URL is added last.
                                ShitAttachment.parseStatistics(ads.getJSONObject(0).optJSONArray("statistics"), ad, adsId1, adsId2)

                                ad.add(StatisticUrl(ads.getJSONObject(0).optString("ad_data_impression"), "impression", adsId1, adsId2, -1, ad))

                                ad
                            }
                        }
                        // Both promo posts and the other ad kinds are prepared before they are
                        // returned.
                        promoPost?.prepare()
                        entry = promoPost
                    }
                    "site", "app", "app_slider", "app_video" -> entry = ShitAttachment.fromJson(json)?.also { it.prepare() }
                    else -> {
                    }
                }

            "promo_button" ->
                entry = PromoButton(
                        json?.optString("title"),
                        json?.optString("text"),
                        Image(json?.optJSONArray("images")),
                        Action.fromJson(json?.optJSONObject("action")),
                        json?.optString("track_code")
                )

            "friends_recomm" ->
                entry = FriendsRecommendations(json.optInt("account_import_block_pos", -1), json.optLong("date"), json.optString("next_from"),
                        json.getJSONArray("profiles").let { jsonArray ->
                            (0 until jsonArray.length()).fold(ArrayList<UserProfile>(), { p, i ->
                                p.let{
                                    // Each element of "profiles" must be an object. getJSONArray
                                    // and getJSONObject throw when the array is missing or an
                                    // element is not an object.
                                    p.add( UserProfile(jsonArray.getJSONObject(i)))
                                }.let {
                                    // The fold passes the same list on, so the result holds all
                                    // profiles in array order.
                                    p
                                }
                            })})

            "grouped_news" ->
                entry = LatestNews.fromJson(json)

            "app_widget" ->
                entry = Widget.fromJson(json.getJSONObject("app_widget"))

            else -> {
            }
        }
        // This only runs when an entry was built. A missing key gives true.
        entry?.keepOffline = json.optBoolean("keep_offline", true)
        return entry
    }

    /**
     * A JSON object without a "type" field matches no branch in parseByType, so the result is
     * null.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun fromJson(json: JSONObject, users: SparseArray<Owner>?, type:String?): NewsEntry?
    {
        val json_type=json.optString("type");
        return NewsEntryParser.parseByType(json_type,json,users,type);
    }
}
