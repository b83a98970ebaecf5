/*
 * Turns a CommunityProfile into the rows of a community's details section. Each row is built by a
 * Provider, which yields one DetailsItem2 or null, or by an ItemsProvider, which yields a list
 * headed by a SubheadItem or null. A provider returns null when its source field is missing or
 * empty. createBlocks groups the providers into four ItemsBlocks with fixed dp spacing. Click
 * handlers share openLink and errorHandler, and accentColor marks the text that reacts to taps.
 */
package com.vk.profile.adapter.factory.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.vk.common.links.LinkHandler
import com.vk.common.links.LinkRouter
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.core.util.Separators
import com.vk.core.util.ToastUtils
import com.vk.dto.profile.Address
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.BaseProfileFactory
import com.vk.profile.adapter.items.SubheadItem
import com.vk.profile.adapter.items.details.DetailsItem2
import com.vk.profile.adapter.items.details.ProfileContactItemBuilder
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.ui.community.adresses.AddressesRouter
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.api.CommunityProfile
import com.renrero.next.fragments.PreviewFragment
import io.reactivex.functions.Consumer
import java.net.URLEncoder

class DetailsFactory(context: Context) : BaseProfileFactory<CommunityProfile>(context) {

  /**
   * Resolved once, when the factory is built. Separators.highlight and the author span both use it
   * to color the tappable part of a row.
   */
  val accentColor = ContextUtils.getColor(context, R.color.accent_blue)

  /**
   * Null and empty status both give null. The row has no click action and only allows selecting
   * text and showing emoji.
   */
  private val statusItem = Provider { profile ->
    val status = profile.status?.takeIf { it.isNotEmpty() } ?: return@Provider null
    DetailsItem2().apply {
      text = status
      textColor = ContextUtils.getColor(context, R.color.almost_black)
      iconRes = R.drawable.ic_status_20
      iconColorRes = R.color.light_gray
      setSelectable(true)
      enableEmoji(true)
    }
  }

  private val aboutItem = Provider { profile ->
    val about = profile.about?.takeIf { it.isNotEmpty() } ?: return@Provider null
    DetailsItem2().apply {
      text = about
      textColor = ContextUtils.getColor(context, R.color.almost_black)
      iconRes = R.drawable.ic_about_20
      iconColorRes = R.color.light_gray
      enableEmoji(true)
      setSelectable(true)
    }
  }

  /**
   * Needs both ProfileUtils.hasEvent and a positive start time, so a community with hasEvent true
   * but eventStartTime 0 gets no row.
   */
  private val eventItem = Provider { profile ->
    if (ProfileUtils.hasEvent(profile) && profile.eventStartTime > 0) {
      DetailsItem2().apply {
        // A future event shows "start - end", or only the start when endDate is 0. A past event
        // shows only its start, inside the past-event string.
        if (profile.eventStartTime > TimeUtils.getServerTimeSeconds()) {
          val str = StringBuilder()
          if (profile.eventStartTime > 0) {
            str.append(TimeUtils.formatDate(profile.eventStartTime))
          }
          if (profile.endDate > 0) {
            str.append(" - ").append(TimeUtils.formatDate(profile.endDate))
          }
          text = str.toString()
        } else {
          text = context.getString(R.string.profile_event_past, TimeUtils.formatDate(profile.eventStartTime))
        }
        iconRes = R.drawable.ic_date_20
        iconColorRes = R.color.light_gray
        setSelectable(true)
      }
    } else null
  }

  /**
   * With a structured address the row shows it and opens the address list. Without one, it falls
   * back to the plain city string. With neither, it returns null.
   */
  private val addressItem = Provider { profile ->
    val mainAddress = profile.address
    if (mainAddress != null) {

      DetailsItem2().apply {
        // The !! requires getMainAddressText to return non-null whenever profile.address is set. A
        // null here throws NullPointerException while the row is built.
        val title = ProfileUtils.getMainAddressText(profile, context)?.toString()!!
        // With addressesCount 3, the text becomes the unhighlighted title, a blank line, and the
        // highlighted plural "all addresses" string. With 0 or 1, the whole title is highlighted.
        val spannable = if (profile.addressesCount > 1) {
          val str = context.resources.getQuantityString(R.plurals.show_all_addresses, profile.addressesCount, profile.addressesCount)
          val link = Separators.highlight(str, accentColor)
          SpannableStringBuilder().append(title).append('\n').append('\n').append(link)
        } else {
          Separators.highlight(title, accentColor)
        }
        text = spannable

        iconRes = R.drawable.ic_place_20
        iconColorRes = R.color.light_gray
        setOnClickListener {
          // The community's uid is negated before it is passed to the router, so uid 42 becomes
          // -42.
          val id = -profile.user.uid
          val photo = profile.bigPhoto
          // profile.address is read again when the row is clicked, not taken from mainAddress.
          AddressesRouter.Builder(id, photo, profile.address!!)
            .setShowOnMap(false)
            .show(AppContextHolder.context)
        }

        // The copied text joins the address and its details with ", ". Details that are null or
        // empty are left out.
        val copyText = StringBuilder(mainAddress.address)
        if (!mainAddress.details.isNullOrEmpty()) {
          copyText.append(", ").append(mainAddress.details)
        }
        setCopyText(copyText.toString())
      }
    } else {

      val city = profile.city
      if (!city.isNullOrEmpty()) {
        DetailsItem2().apply {
          text = Separators.highlight(city, accentColor)
          iconRes = R.drawable.ic_place_20
          iconColorRes = R.color.light_gray
          // -9000 marks a community without coordinates
          if (profile.latitude != -9000.0) {
            setOnClickListener {
              val id = -profile.user.uid
              val photo = profile.bigPhoto
              // Builds a one-off Address from the community's name, the city and the raw
              // coordinates, and asks the router to open the map view.
              val address = Address(profile.user.fullName, city, profile.latitude, profile.longitude)
              AddressesRouter.Builder(id, photo, address)
                .setShowOnMap(true)
                .show(AppContextHolder.context)
            }
          }
          setCopyText(city)
        }
      } else null
    }
  }

  private val phoneItem = Provider { profile ->
    val phone = profile.phone?.takeIf { it.isNotEmpty() } ?: return@Provider null
    DetailsItem2().apply {
      text = Separators.highlight(phone, accentColor)
      iconRes = R.drawable.ic_phone_20
      iconColorRes = R.color.light_gray
      // startActivitySafe reports failures, such as no app handling tel:, to errorHandler, which
      // shows a toast.
      setOnClickListener { ContextUtils.startActivitySafe(context, Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone)), errorHandler) }
      setCopyText(phone)
    }
  }

  /**
   * Null or empty site gives null. The row is kept to a single line, and tapping it goes through
   * openLink.
   */
  private val websiteItem = Provider { profile ->
    val website = profile.site?.takeIf { it.isNotEmpty() } ?: return@Provider null
    DetailsItem2().apply {
      text = Separators.highlight(website, accentColor)
      iconRes = R.drawable.ic_globe_20
      iconColorRes = R.color.light_gray
      setOnClickListener { openLink(website) }
      enableSingleLine(true)
      setCopyText(website)
    }
  }

  /**
   * This provider never returns null, so the mention row is built for every profile. The copied
   * text is the screen name appended to the site prefix.
   */
  private val mentionItem = Provider { profile ->
    DetailsItem2().apply {
      text = profile.screenName.toString()
      iconRes = R.drawable.ic_mention_20
      iconColorRes = R.color.light_gray
      setCopyText("https://vk.com/" + profile.screenName)
    }
  }

  /**
   * Produces a subhead whose count is the number of contacts, then one builder per contact in list
   * order.
   */
  private val contactsItem = ItemsProvider { profile ->
    val contacts = profile.contacts?.takeIf { it.isNotEmpty() } ?: return@ItemsProvider null

    mutableListOf<BaseInfoItem>().apply {

      add(SubheadItem().apply {
        title = context.getString(R.string.group_contacts)
        count = contacts.size
      })

      contacts.forEach { contact ->
        val profile = contact.user
        add(ProfileContactItemBuilder().apply {
          if (profile != null) {
            title = profile.fullName
            status = profile.status
          } else {
            title = contact.description
          }

          subtitle = contact.description
          email = contact.email
          phone = contact.phone

          iconRes = R.drawable.ic_mention_24

          // Tapping tries the linked user's profile first, then mailto:, then tel:. A contact with
          // none of these does nothing on tap.
          setOnClickListener {
            when {
              profile != null -> ProfileActivities.ProfileBuilder(profile.uid).open(AppContextHolder.context)
              contact.email?.isNotEmpty() == true -> ContextUtils.startActivitySafe(context, Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + contact.email)), errorHandler)
              contact.phone?.isNotEmpty() == true -> ContextUtils.startActivitySafe(context, Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + contact.phone)), errorHandler)
            }
          }

          val details = StringBuilder()
          if (profile != null) {
            if (details.isNotEmpty()) {
              details.append("\n")
            }
            details.append("https://vk.com/id" + profile.uid)
          }
          if (contact.email?.isNotEmpty() == true) {
            if (details.isNotEmpty()) {
              details.append("\n")
            }
            details.append(contact.email)
          }
          if (contact.phone?.isNotEmpty() == true) {
            if (details.isNotEmpty()) {
              details.append("\n")
            }
            details.append(contact.phone)
          }
          setDetails(details.toString())
        })
      }
    }
  }

  /**
   * Same layout as the contacts list. Each link's URL is used as the subtitle, the tap target and
   * the details text.
   */
  private val linksItem = ItemsProvider { profile ->
    val links = profile.links?.takeIf { it.isNotEmpty() } ?: return@ItemsProvider null

    mutableListOf<BaseInfoItem>().apply {

      add(SubheadItem().apply {
        title = context.getString(R.string.group_links)
        count = links.size
      })

      links.forEach { link ->
        add(ProfileContactItemBuilder().apply {
          title = link.name
          subtitle = link.url
          status = link.description

          iconRes = R.drawable.ic_link_24
          setOnClickListener { openLink(link.url) }
          setDetails(link.url)
        })
      }
    }
  }

  /**
   * Only a positive birthday value produces a row.
   */
  private val birthdayItem = Provider { profile ->
    if (profile.birthday > 0) {
      DetailsItem2().apply {
        text = TimeUtils.formatShortDate(profile.birthday, true, false)
        iconRes = R.drawable.ic_calendar_20
        iconColorRes = R.color.light_gray
        setSelectable(true)
      }
    } else null
  }

  /**
   * Reads profile.wikiPage. Tapping opens a PreviewFragment titled with that value for the
   * community's uid.
   */
  private val mobilePhoneItem = Provider { profile ->
    val mobilePhone = profile.wikiPage
    if (!TextUtils.isEmpty(mobilePhone)) {
      DetailsItem2().apply {
        text = Separators.highlight(mobilePhone, accentColor)
        iconRes = R.drawable.ic_wiki_20
        iconColorRes = R.color.light_gray
        setOnClickListener {
          PreviewFragment.PreviewBuilder().setOwnerId(profile.user.uid).setTitle(mobilePhone).show(AppContextHolder.context)
        }
        // URLEncoder turns spaces into '+' and escapes other reserved characters, so the title "My
        // Page" is copied as p=My+Page.
        setCopyText("https://vk.com/pages?oid=" + profile.user.uid + "&p=" + URLEncoder.encode(mobilePhone, "UTF-8"))
      }
    } else null
  }

  private val authorItem = Provider { profile ->
    val author = profile.author ?: return@Provider null
    DetailsItem2().apply {
      // The span is placed at the first occurrence of the author's name in the formatted string.
      // The string resource must contain the name, because indexOf returns -1 otherwise and
      // setSpan would get an invalid range.
      text = SpannableString(context.getString(R.string.community_author, author.fullName)).apply {
        val start = indexOf(author.fullName)
        setSpan(ForegroundColorSpan(accentColor), start, start + author.fullName.length, 0)
      }
      iconRes = R.drawable.ic_author_20
      iconColorRes = R.color.light_gray
      setOnClickListener { ProfileActivities.ProfileBuilder(author.uid).open(AppContextHolder.context) }
      setCopyText("https://vk.com/id" + author.uid)
    }
  }

  /**
   * Shared by the phone and contact intents. Every failure shows the same toast, and the Throwable
   * is not inspected. It is declared after the providers but is read only inside their click
   * listeners, when a row is tapped.
   */
  private val errorHandler: Consumer<Throwable> = Consumer {
    ToastUtils.showToast(R.string.error_open_app)
  }

  /**
   * The first two blocks get 8dp above and below. The links and contacts blocks get only 8dp
   * below. Blocks receive providers rather than items, and profile is not read here.
   */
  override fun createBlocks(profile: CommunityProfile): Array<Block> {
    return arrayOf<Block>(
      ItemsBlock(statusItem, aboutItem).apply { topOffset = Screen.dp(8); bottomOffset = Screen.dp(8) },
      ItemsBlock(phoneItem, mentionItem, websiteItem, birthdayItem, mobilePhoneItem, addressItem, eventItem, authorItem).apply { topOffset = Screen.dp(8); bottomOffset = Screen.dp(8) },
      ItemsBlock(linksItem).apply { bottomOffset = Screen.dp(8) },
      ItemsBlock(contactsItem).apply { bottomOffset = Screen.dp(8) }
    )
  }

  // Internal links are handled in-app, everything else goes through the router
  private fun openLink(link: String?) {
    // A null link is ignored, with no toast or error.
    if (null != link) {
      val uri = Uri.parse(link)
      // The link is parsed once only to classify it. Both branches receive the original string.
      // Internal handling uses the application context, while the router uses the factory's
      // context.
      if (LinkHandler.isInternal(uri)) {
        LinkHandler.handle(AppContextHolder.context, link)
      } else {
        LinkRouter.open(context, link, LinkHandler.Options())
      }
    }
  }
}
