/*
 * Records how long the app and each of its sections stay open and reports the finished spans as
 * one analytics event. openSection stores a start time per section in the times map, and
 * closeSection turns it into a log entry with target, open and close times, then drops the key.
 * The app session uses the same map under Section.app through the lifecycle callbacks. onAppOpened
 * starts it only if none is running. onAppClosed appends the app entry, sends the whole collected
 * log as "app_use_time" and starts an empty log, so section entries wait there until the next app
 * close.
 */
package com.vk.stats

import com.vk.common.CurrentActivityHolder
import com.renrero.next.data.Analytics
import com.renrero.next.utils.L
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

object AppUseTime : CurrentActivityHolder.AppLifecycleListener {
  private val self: AppUseTime = this

  /**
   * Both this field and getInstance give Java callers the single object.
   */
  @JvmField
  val instance: AppUseTime = this

  // Opening time of every section that is currently open
  private val times = HashMap<Section, Long>()

  // Finished sessions, sent together when the app is closed
  private var log = JSONArray()

  @JvmStatic
  fun getInstance(): AppUseTime {
    return self
  }

  /**
   * A section that was never opened, or is already closed, has no start time, so a repeated close
   * adds no entry.
   */
  @JvmStatic
  fun closeSection(section: Section) {
    val currentTimeMillis = System.currentTimeMillis()
    val openTime = times[section]
    if (openTime != null) {
      addEntry(section, openTime, currentTimeMillis)
      times.remove(section)
      L.d("close", section.name, currentTimeMillis)
    }
  }

  private fun addEntry(section: Section, openTime: Long, closeTime: Long) {
    log.put(JSONObject().put("target", section.name).put("time_open", openTime).put("time_close", closeTime))
  }

  /**
   * Reopening a section that is still open overwrites its start time, and the earlier span
   * produces no entry.
   */
  @JvmStatic
  fun openSection(section: Section) {
    val currentTimeMillis = System.currentTimeMillis()
    times[section] = currentTimeMillis
    L.d("open", section.name, System.currentTimeMillis())
  }

  /**
   * A second open call while the app session runs keeps the first start time.
   */
  override fun onAppOpened(currentTimeMillis: Long) {
    if (!times.containsKey(Section.app))
    {
      times[Section.app] = currentTimeMillis
      L.d("open_app", currentTimeMillis)
    }
  }

  override fun onAppClosed(currentTimeMillis: Long) {
    val openTime = times[Section.app]
    if (openTime != null) {
      addEntry(Section.app, openTime, currentTimeMillis)
      times.remove(Section.app)
      Analytics.create("app_use_time").put("times", log).send()
      // The sent array is not touched afterwards; the next session collects into a new one.
      log = JSONArray()
      L.d("close_app", currentTimeMillis)
    }
  }

  /**
   * The constant names are written as they are into the "target" field, so renaming one changes
   * the reported value.
   */
  enum class Section {
    app,
    feed,
    feed_post,
    discover,
    discover_full,
    discover_post,
    im,
    notifications,
    menu,
    friends,
    groups,
    photos,
    audio,
    video,
    games,
    fave,
    docs,
    money_transfers,
    support,
    settings,
    profile,
    club,
    friends_search,
    friends_import_address_book,
    friends_import_odnoklassniki,
    friends_import_facebook,
    friends_import_twitter,
    friends_import_google,
    friends_nearby,
    search_all,
    search_people,
    search_groups,
    search_news,
    search_music,
    story_list,
    story_snippet,
    story_profile,
    story_replies_list,
    story_reply_story,
    story_discover,
    story
  }
}
