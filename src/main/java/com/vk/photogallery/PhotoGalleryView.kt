/*
 * Shows a grid of gallery cells backed by GalleryAdapter, with a progress wheel until data
 * arrives. Attributes are read in init before the adapter, layout manager and presenter are built,
 * but child views are inflated only in onFinishInflate, so recycler and progress are usable only
 * after that. setData fills the grid and fades it in on first display, while selection and
 * photoViewer are read through the presenter, which is given this view.
 */
package com.vk.photogallery

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.lists.spacing.SpacingDecoration
import com.vk.mediastore.MediaStoreEntry
import com.vk.photoviewer.PhotoViewer
import kotlin.math.roundToInt
import com.renrero.next.R as ResourceIds

class PhotoGalleryView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var accentColor = Color.WHITE
    private var checkColor = Color.BLACK

    private var itemPadding = 0
    private var preferredItemSize = 0

    interface ViewProvider {
        fun createItemView(parent: ViewGroup): View? = null
        fun formatLabel(position: Int, count: Int): String? = null
        fun getLayoutParams(): WindowManager.LayoutParams? = null
    }

    private val adapter: GalleryAdapter

    private val layoutManager: GridLayoutManager

    private val selectionController: PhotoGalleryPresenter

    lateinit var recycler: RecyclerView
    lateinit var progress: ProgressWheel

    val photoViewer: PhotoViewer?
        get() = selectionController.viewer

    val selection: List<MediaStoreEntry>
        get() = selectionController.getSelectedEntries()

    /**
     * The copy shares its selection map with the adapter's state but starts with an empty
     * selection order.
     */
    val state: GalleryState
        get() = adapter.state.copy() // Returns a copy of the adapter's state

    init {

        var mediaTypeFlags: Int = 111

        if (attrs != null) {
            context.obtainStyledAttributes(attrs, ResourceIds.styleable.PhotoGalleryView).apply {
                itemPadding = getDimensionPixelSize(ResourceIds.styleable.PhotoGalleryView_itemPadding, 0)
                // Without this attribute the item size defaults to 120 dp, e.g. 240 px at density
                // 2; when attrs is null nothing is read and the fields keep their initial values.
                preferredItemSize = getDimensionPixelSize(
                        ResourceIds.styleable.PhotoGalleryView_preferredItemSize,
                        (context.resources.displayMetrics.density * 120).roundToInt())

                accentColor = getColor(ResourceIds.styleable.PhotoGalleryView_accentColor, accentColor)
                checkColor = getColor(ResourceIds.styleable.PhotoGalleryView_checkColor, checkColor)

                mediaTypeFlags = getInt(ResourceIds.styleable.PhotoGalleryView_mediaType, 111)

                recycle()
            }
        }

        // checkColor becomes the adapter's text colour, and preferredItemSize the base of its
        // decode sizes.
        adapter = GalleryAdapter(context, accentColor, checkColor, preferredItemSize)
        // One column until the first onMeasure sets the real span count.
        layoutManager = GridLayoutManager(context, 1)

        selectionController = PhotoGalleryPresenter(this, preferredItemSize, mediaTypeFlags)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        LayoutInflater.from(context).inflate(ResourceIds.layout.lg_layout, this, true)

        recycler = findViewById(ResourceIds.id.lg_recycler)
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        // With no item animator, notifyItemChanged rebinds a cell in place without the default
        // change animation.
        recycler.itemAnimator = null
        recycler.clipToPadding = false

        recycler.addItemDecoration(SpacingDecoration(itemPadding / 2))

        // The padding is the negative of the value given to the decoration; with clipToPadding
        // off, cells may draw into that area.
        recycler.setPadding(
                -itemPadding / 2,
                -itemPadding / 2,
                -itemPadding / 2,
                -itemPadding / 2)

        progress = findViewById(ResourceIds.id.lg_progress)
        progress.setBarColor(accentColor)
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun notifyItemChangedAt(position: Int) {
        adapter.notifyItemChanged(position)
    }

    internal fun setAdapterListener(listener: GalleryAdapter.SelectionListener) {
        adapter.setListener(listener)
    }

    fun setCallback(callback: ViewProvider) {
        selectionController.setCallbacks(callback)
    }

    /**
     * Example: 1000 px wide with 240 px items gives 4.17, so 4 columns; a width under half an item
     * rounds to 0 and is raised to 1.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Span count follows the measured width and the preferred item size
        layoutManager.setSpanCount(
                (View.MeasureSpec.getSize(widthMeasureSpec).toFloat() / preferredItemSize).roundToInt().coerceAtLeast(1))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    internal fun setData(data: GalleryState) {
        adapter.setState(data)

        // Read before the recycler is made visible, so only the call that first shows it fades it
        // in over 200 ms; later calls just rebind.
        val animateAppearance = recycler.visibility != View.VISIBLE

        progress.visibility = View.INVISIBLE
        recycler.visibility = View.VISIBLE

        if (animateAppearance) {
            recycler.alpha = 0f
            recycler.animate().alpha(1f).setDuration(200).start()
        }
    }
}
