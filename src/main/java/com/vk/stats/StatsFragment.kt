/*
 * Shows statistics for a profile, group or app over a chosen date range, split into three tabs:
 * reach, visitors and activity. onViewCreated clamps the range, builds the date picker dialog and
 * the three StatsPageFragment tabs, then starts a load. doLoadData requests the charts for the
 * period and owner, and onItemsLoaded sorts the returned charts by tag into the tabs. The menu
 * item opens the picker: choosing a range stores it and reloads, while cancelling resets the
 * picker to the stored dates. Owner and type come from the arguments written by Builder, and these
 * same arguments are handed to every page.
 */
package com.vk.stats

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.squareup.timessquare.CalendarPickerView
import com.vk.api.stats.StatsRequest
import com.vk.common.datepicker.DatePickerDialogBuilder
import com.vk.dto.stats.ChartItem
import com.vk.dto.stats.ChartItemCursor
import com.vk.extensions.findViewNoClick
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.auth.AuthManager
import com.renrero.next.fragments.BaseFragment
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class StatsFragment : BaseFragment() {
  /**
   * Maps tab index 0 to 2 to its page. It is filled in onViewCreated and cleared in onDestroyView,
   * so results that arrive without a view reach no page.
   */
  private val pages = SparseArray<StatsPageFragment>(3)
  /**
   * Formats the period bounds for the request in the default time zone, the same zone the Calendar
   * used to build the dates.
   */
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
  private var ownerId = AuthManager.getCurrentUser().getUid()
  private var type: StatsFragment.Type = Type.PROFILE
  /**
   * Internal so DateRangeResetListener can read the current period when it resets the picker.
   */
  internal var startDate: Date
  internal var endDate: Date
  /**
   * Created in onViewCreated; until then the date menu item shows nothing.
   */
  private var dialog: Dialog? = null
  /**
   * Holds the running load so that a new load or view destruction can cancel it.
   */
  private var loadDisposable: Disposable? = null

  init
  {
    // The default period is the last seven days up to today's midnight
    val calendar = Calendar.getInstance()
    // At 15:40 today the end becomes today 00:00 and the start seven days earlier at 00:00.
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    endDate = calendar.time
    calendar.add(Calendar.DAY_OF_MONTH, -7)
    startDate = calendar.time
  }

  /**
   * Reach, reach_sex_age and reach_devices charts go to page 0, and the reach geography charts are
   * merged there too. Feedback goes to page 2, and every other tag goes to page 1.
   */
  private fun onItemsLoaded(items: ArrayList<ChartItem>) {
    val reachItems = ArrayList<ChartItemCursor>()
    val visitorItems = ArrayList<ChartItemCursor>()
    val activityItems = ArrayList<ChartItemCursor>()

    // Cities and countries are shown together in one chart
    var geoCursor: ChartItemCursor? = null

    // Works like geoCursor, but for the reach geography tags, and its card is placed on the reach
    // tab.
    var reachGeoCursor: ChartItemCursor? = null

    for (item in items)
      when (item.tag)
      {
        ChartItem.Tag.reach, ChartItem.Tag.reach_sex_age, ChartItem.Tag.reach_devices ->
          reachItems.add(ChartItemCursor(item))
        // The first cities or countries chart creates the card at its place in the visitors list,
        // and later ones join it. For example, a cities chart followed by a countries chart gives
        // a single card.
        ChartItem.Tag.cities, ChartItem.Tag.countries ->
          if (geoCursor == null) {
            val cursor = ChartItemCursor(item)
            geoCursor = cursor
            visitorItems.add(cursor)
          } else {
            geoCursor.add(item)
          }
        ChartItem.Tag.reach_cities, ChartItem.Tag.reach_countries ->
          if (reachGeoCursor == null) {
            val cursor = ChartItemCursor(item)
            reachGeoCursor = cursor
            reachItems.add(cursor)
          } else {
            reachGeoCursor.add(item)
          }
        ChartItem.Tag.feedback ->
          activityItems.add(ChartItemCursor(item))
        else -> visitorItems.add(ChartItemCursor(item))
      }
    // Pages missing from the array return null and are skipped.
    pages.get(0)?.setItems(reachItems)
    pages.get(1)?.setItems(visitorItems)
    pages.get(2)?.setItems(activityItems)
    showContent()
    // The menu is rebuilt so that onCreateOptionsMenu, which adds the date item only when loaded
    // is true, can show it after the data arrives.
    refreshOptionsMenu()
  }

  /**
   * For code 7, the error view gets the no-permission text, its retry button and the tabs are
   * hidden. Any other error keeps the default error view. In both cases the error view is shown
   * and the progress is hidden.
   */
  private fun onLoadFailed(throwable: Throwable) {
    // Error 7: the user may not see these statistics
    if ((throwable is VKApiExecutionException) && (throwable.code == 7)) {
      val errorText = errorView?.findViewNoClick(R.id.error_text) as TextView?
      if (errorText != null) {
        errorText.text = getString(R.string.stats_no_permission)
      }
      val retryView = errorView?.findViewNoClick<View>(R.id.error_retry)
      if (retryView != null) {
        retryView.visibility = View.GONE
      }
      getTabsView()?.visibility = View.GONE
    }
    ViewUtils.setVisibility(errorView, View.VISIBLE)
    ViewUtils.setVisibility(progressView, View.GONE)
  }

  /**
   * The owner id is passed in the third, fourth or fifth position depending on type. The two
   * formatted period bounds come first and the breakdown list comes last.
   */
  override fun doLoadData() {
    val request = when (type) {
      Type.PROFILE -> StatsRequest(dateFormat.format(startDate), dateFormat.format(endDate), ownerId, null, null, null, null, "cities,countries,sex_age")
      Type.GROUP -> StatsRequest(dateFormat.format(startDate), dateFormat.format(endDate), null, ownerId, null, null, null, "cities,countries,sex_age")
      Type.APP -> StatsRequest(dateFormat.format(startDate), dateFormat.format(endDate), null, null, ownerId, null, null, "cities,countries,sex_age")
    }
    // Cancelling the previous subscription first keeps an older, slower result from overwriting
    // the result for a newly picked range.
    loadDisposable?.dispose()
    loadDisposable = request.observe()
      .subscribe({ items -> onItemsLoaded(items) }, { throwable -> onLoadFailed(throwable) })
  }

  /**
   * Type travels in the arguments as its ordinal, so reordering these constants changes how stored
   * arguments are read.
   */
  enum class Type {
    PROFILE,
    GROUP,
    APP
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.profile_statistics)
    val args = arguments
    if (args != null) {
      val id = args.getInt("args_id")
      // Without a positive args_id, the defaults stay: the current user's id and PROFILE.
      // args_type must then be a valid ordinal, or the lookup throws.
      if (id > 0) {
        ownerId = id
        type = Type.values()[args.getInt("args_type")]
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // The date item appears only after data has loaded once.
    if (loaded)
      inflater.inflate(R.menu.stats, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onDestroyView() {
    // Cancelling the load keeps its callbacks from updating tabs and error views that no longer
    // exist.
    loadDisposable?.dispose()
    loadDisposable = null
    pages.clear()
    super.onDestroyView()
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    if (item?.itemId != R.id.stats_date) {
      return super.onOptionsItemSelected(item)
    }
    // Null before onViewCreated has built the dialog, in which case the tap does nothing.
    dialog?.show()
    return true
  }

  override fun onRefresh() {
    loadData()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setHasOptionsMenu(true)
    val tabs = getTabsView() as? TabLayout
    tabs?.setTabMode(TabLayout.MODE_SCROLLABLE)
    // Periods can be picked from two years back up to tomorrow
    val calendar = Calendar.getInstance()
    // The maximum is tomorrow at 00:00, the minimum the same moment two years earlier.
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    val maxDate = calendar.time
    calendar.add(Calendar.YEAR, -2)
    val minDate = calendar.time
    // A stored period outside the limits is moved onto them by changing the existing Date objects
    // in place. For example, a start three years back becomes minDate.
    if (startDate.before(minDate))
      startDate.time = minDate.time
    if (endDate.after(maxDate))
      endDate.time = maxDate.time
    // Requires the fragment to be attached at this point.
    val builder = DatePickerDialogBuilder(activity!!)
      .setDateRange(minDate, maxDate)
      .setSelectionMode(CalendarPickerView.SelectionMode.RANGE)
      .setSelectedDates(startDate, endDate)
      .setListener(DateRangeSelectListener())
    val cancel = resources.getString(R.string.cancel).uppercase()
    dialog = builder.setNegativeButton(cancel, DateRangeResetListener(this))
      .setTitle(R.string.select_period)
      .create()
    // Each page receives the same arguments, so it reads the same args_id and args_type as this
    // fragment.
    for (i in 0..2) {
      val page = StatsPageFragment()
      page.arguments = arguments
      val title = when (i) {
        0 -> getString(R.string.stats_reach)
        1 -> getString(R.string.stats_visitors)
        else -> getString(R.string.stats_activity)
      }
      addTab(i, page, title)
      pages.put(i, page)
    }
    loadData()
  }

  /**
   * Inner class so it can overwrite the enclosing fragment's dates before reloading.
   */
  inner class DateRangeSelectListener
    : DatePickerDialogBuilder.Listener
  {
    override fun onDateSelected(start: Date, end: Date) {
      startDate = start
      endDate = end
      loadData()
    }
  }

  /**
   * Writes the id and the Type ordinal under the keys that onCreate of this fragment and of
   * StatsPageFragment read.
   */
  class Builder : NavigationBuilder(StatsFragment::class.java)
  {
    fun forProfile(id: Int): StatsFragment.Builder {
      args.putInt("args_id", id)
      args.putInt("args_type", StatsFragment.Type.PROFILE.ordinal)
      return this
    }

    fun forGroup(id: Int): StatsFragment.Builder {
      args.putInt("args_id", id)
      args.putInt("args_type", StatsFragment.Type.GROUP.ordinal)
      return this
    }
  }
}
