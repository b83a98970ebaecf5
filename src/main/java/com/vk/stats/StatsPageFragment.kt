/*
 * Shows one tab of statistics cards in a RecyclerView and reloads a single card when the user
 * picks another interval on it. StatsFragment hands over the cards through setItems, which can
 * happen before or after the view exists. The list is therefore kept in items and given to the
 * adapter again in onCreateView. Spacing depends on whether the device is a tablet and is rebuilt
 * on configuration changes. onIntervalSelected requests the chosen interval for the owner and type
 * taken from the arguments, and replaces the matching card's data in place.
 */
package com.vk.stats

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.stats.StatsRequest
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.stats.ChartItem
import com.vk.dto.stats.ChartItemCursor
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.stats.chart.StatsChartHolder
import com.renrero.next.R
import com.renrero.next.auth.AuthManager
import com.renrero.next.ui.recyclerview.GridLayoutBuilder
import java.util.ArrayList

class StatsPageFragment : BaseFragment(), StatsChartHolder.OnIntervalSelectedListener {
  /**
   * The adapter outlives the view, so a recreated view shows the same cards.
   */
  private val adapter = StatsChartAdapter()
  private val topDecoration = StatsPageFragment.TopSpaceDecoration(8.0f)
  private var ownerId = AuthManager.getCurrentUser().getUid()
  private var type = StatsFragment.Type.PROFILE
  private var recyclerView: RecyclerView? = null
  private var emptyView: View? = null
  private var items: ArrayList<ChartItemCursor>? = null
  /**
   * Kept so that onConfigurationChanged can remove it before adding a new one.
   */
  private var cardDecoration: GridLayoutBuilder? = null

  /**
   * On a tablet 1200 dp wide, 1200 − 924 = 276, and half of that gives 138 dp of padding on each
   * side. At 940 dp, half of 16 is 8, so the minimum of 16 dp applies. Phones get no side padding
   * and use the top decoration instead.
   */
  private fun setupDecorations() {
    var screenWidthDp = resources.configuration.screenWidthDp
    val isTablet = Screen.isTablet()
    // On tablets the content is centered with side padding
    val sideIndent = if (isTablet) {
      screenWidthDp -= 924
      resources.dpToPx(Math.max(16, screenWidthDp / 2))
    } else {
      0
    }
    val topIndent = if (isTablet) resources.dpToPx(8.0f) else 0
    val recycler = recyclerView
    if (recycler != null) {
      val gridLayoutBuilder = GridLayoutBuilder(adapter, !isTablet).setSpacing(resources.dpToPx(8.0f))
      cardDecoration = gridLayoutBuilder
      recycler.addItemDecoration(gridLayoutBuilder)
      if (!isTablet) recycler.addItemDecoration(topDecoration)
      recycler.setPadding(sideIndent, topIndent, sideIndent, 0)
    }
  }

  private fun updateEmptyView() {
    // Does nothing before the view is created or after it is destroyed.
    val view: View = emptyView ?: return
    // Shows the empty text only when the adapter has no cards.
    val visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    view.visibility = visibility
  }

  /**
   * Reads the keys written by StatsFragment.Builder and passed on by StatsFragment.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val args = arguments
    if (args != null) {
      ownerId = args.getInt("args_id")
      type = StatsFragment.Type.values()[args.getInt("args_type")]
    }
  }

  override fun onIntervalSelected(cursor: ChartItemCursor, position: Int) {
    // Maps the card's tag to the breakdown name for the request. Tags with no breakdown send null.
    val source: String? = when (cursor.tag) {
      ChartItem.Tag.cities, ChartItem.Tag.reach_cities -> "cities"
      ChartItem.Tag.countries, ChartItem.Tag.reach_countries -> "countries"
      ChartItem.Tag.sex_age, ChartItem.Tag.reach_sex_age -> "sex_age"
      else -> null
    }
    // A linear chart switched to any interval other than all sends 10. Other chart types, and the
    // all interval, send 1.
    val size = if (cursor.type == ChartItem.Type.LINEAR && cursor.interval != ChartItem.Interval.all) 10 else 1
    val statsRequest = when (type) {
      StatsFragment.Type.PROFILE -> StatsRequest(null, null, ownerId, null, null, cursor.interval, size, source)
      StatsFragment.Type.GROUP -> StatsRequest(null, null, null, ownerId, null, cursor.interval, size, source)
      StatsFragment.Type.APP -> StatsRequest(null, null, null, null, ownerId, cursor.interval, size, source)
    }
    statsRequest.observe().subscribe({ list ->
      val item = list.firstOrNull { chartItem -> (chartItem as ChartItem).tag == cursor.tag }
      if (item != null) {
        item.interval = cursor.interval
        cursor.set(item)
        adapter.notifyItemChanged(position)
      } else {
        ToastUtils.show(R.string.stats_no_data)
      }
    }, NoDataConsumer)
  }

  /**
   * Can be called before the view exists. The list is then only stored, and the empty view updates
   * once onCreateView runs.
   */
  fun setItems(items: ArrayList<ChartItemCursor>) {
    this.items = items
    adapter.setItems(items)
    updateEmptyView()
  }

  override fun onConfigurationChanged(configuration: Configuration) {
    super.onConfigurationChanged(configuration)
    val recycler = recyclerView
    if (recycler != null) {
      // Decorations add up their offsets, so the old ones are removed before setupDecorations adds
      // new ones for the new width.
      recycler.removeItemDecoration(topDecoration)
      cardDecoration?.let { recycler.removeItemDecoration(it) }
      setupDecorations()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val rootView = inflater.inflate(R.layout.stats_page_fragment, container, false)
    recyclerView = rootView.findViewNoClick(R.id.recycler) as RecyclerView?
    emptyView = rootView.findViewNoClick(R.id.empty_text)
    val recycler = recyclerView
    if (recycler != null) {
      recycler.setLayoutManager(LinearLayoutManager(activity))
      recycler.setHasFixedSize(true)
      // With no animator, the card replaced through notifyItemChanged is redrawn without a change
      // animation.
      recycler.setItemAnimator(null)
      recycler.setAdapter(adapter)
      setupDecorations()
    }
    // Restores cards that were set while there was no view, or that were kept from a previous
    // view.
    val savedItems = items
    if (savedItems != null) {
      adapter.setItems(savedItems)
    }
    updateEmptyView()
    // Routes interval taps on the cards to onIntervalSelected.
    adapter.setListener(this)
    return rootView
  }

  override fun onDestroyView() {
    // Only the view references are dropped. Items and the adapter stay for the next view.
    recyclerView = null
    emptyView = null
    super.onDestroyView()
  }

  /**
   * Gives only the item at layout position 0 a top offset of 8 dp, computed with the system
   * resources' density.
   */
  class TopSpaceDecoration(dp: Float) : RecyclerView.ItemDecoration() {
    private val mOffset = Resources.getSystem().dpToPx(8.0f)

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(rect, view, parent, state)
      rect.top = if (parent.getChildLayoutPosition(view) == 0) mOffset else 0
    }
  }
}
