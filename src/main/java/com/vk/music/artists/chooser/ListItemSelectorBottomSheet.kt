/*
 * Provides a generic bottom sheet that lists parcelable items and reports the one picked. Builder
 * creates a sheet through its factory, stores the items in the fragment arguments and sets the
 * selection callback before showing the sheet under a fixed tag. onCreate reads the items back
 * from the arguments, and onCreateView then builds a reversed vertical list around the adapter the
 * subclass supplies. Subclasses reach the items and the callback through the protected getters.
 */
package com.vk.music.artists.chooser

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.core.serialize.Serializer
import com.vk.core.util.Screen
import com.vk.music.view.adapter.ItemAdapter
import com.renrero.next.R

/**
 * Arguments key for the item list; Builder.show writes it and onCreate reads it, so both must use
 * this same key.
 */
private const val BUNDLE_ITEMS = "ListItemSelectorBottomSheet_ITEMS"

abstract class ListItemSelectorBottomSheet<T : Serializer.StreamParcelable> : BottomSheetDialogFragment() {

    companion object

    /**
     * The factory is called only when no sheet with the tag is attached, so a new fragment is
     * created only when one will be shown.
     */
    class Builder<T : Serializer.StreamParcelable>(
            private val tag: String,
            private val factory: () -> ListItemSelectorBottomSheet<T>
    ) {
        private var items: List<T> = emptyList()
        /**
         * Defaults to a no-op, so a builder without withOnSelected still shows a list whose clicks
         * only close the sheet.
         */
        private var onSelected: (T) -> Unit = {}

        fun withItems(items: List<T>) = apply {
            this.items = items
        }

        fun withOnSelected(onSelected: (T) -> Unit) = apply {
            this.onSelected = onSelected
        }

        fun show(activity: AppCompatActivity) {
            val fm = activity.supportFragmentManager
            // Only one sheet at a time: skip if it is already attached
            var sheet: ListItemSelectorBottomSheet<*>? = fm.findFragmentByTag(ArtistChooserBottomSheet.className)
                    as? ListItemSelectorBottomSheet<*>
            if (sheet == null) {
                sheet = factory.invoke()
                sheet.arguments = Bundle().apply {
                    // Copied into an ArrayList because the bundle method takes that type; the
                    // items travel as parcelables inside the arguments.
                    putParcelableArrayList(BUNDLE_ITEMS, ArrayList(items))
                }
                // The callback is kept only in a field and is not written into the arguments.
                sheet.setOnItemSelected(onSelected)
                @Suppress("UNCHECKED_CAST")
                (sheet as ListItemSelectorBottomSheet<T>).show(fm, ArtistChooserBottomSheet.className)
            }
        }
    }

    /**
     * Null until onCreate runs, and stays null if no arguments were set.
     */
    private var items: ArrayList<T>? = null
    private var onItemSelected: ((T) -> Unit)? = null
    protected fun getItems() = items
    protected fun getOnItemSelected() = onItemSelected
    protected abstract fun createAdapter(viewType: Int): ItemAdapter<T>

    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = arguments?.getParcelableArrayList(BUNDLE_ITEMS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = RecyclerView(activity!!)
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With reverseLayout set to true, position 0 is drawn at the bottom, which the subclass's
        // edge-margin logic depends on.
        v.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        v.setHasFixedSize(true)
        val adapter = me.brasavel.appkit.c.MergeRecyclerAdapter()
        val artistAdapter = createAdapter(1)
        // items was filled in onCreate, which the fragment lifecycle runs before onCreateView.
        artistAdapter.setItems(items)
        adapter.setHasStableIds(true)
        adapter.addAdapter(artistAdapter)
        v.adapter = adapter
        // Adds 8dp of padding above and below the list.
        v.setPadding(0, Screen.dpToPx(8f), 0, Screen.dpToPx(8f))
        return v
    }

    protected fun setOnItemSelected(onSelected: ((T) -> Unit)?) {
        onItemSelected = onSelected
    }
}
