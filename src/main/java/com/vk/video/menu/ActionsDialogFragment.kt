/*
 * Shows a list of actions in a bottom-sheet dialog and reports which enabled action the user
 * tapped. The nested Builder collects Action items, inserting each new one at the front of its
 * list. It packs that list and an icons flag into the fragment's arguments and shows the fragment
 * under a tag, unless a fragment with that tag already exists. onCreate reads the list back, and
 * onCreateView shows it in a reversed RecyclerView whose row binder and click listener read the
 * fragment's fields. The select listener is held weakly, while the dialog listener is told the
 * fragment's tag on start and on dismiss.
 */
package com.vk.video.menu

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.music.fragment.menu.Action
import com.vk.music.view.adapter.ItemAdapter
import com.vk.music.view.adapter.ItemViewHolder
import com.vk.music.view.adapter.ViewSequence
import com.renrero.next.R
import com.renrero.next.dialog.VkBottomSheetDialog
import com.renrero.next.utils.L
import java.lang.ref.WeakReference

/**
 * Диалоговое окно меню видео

 */
class ActionsDialogFragment : AppCompatDialogFragment() {

    interface DialogListener {
        fun onDialogShown(tag: String?)
        fun onDialogDismissed(tag: String?)
    }

    interface ActionSelectListener {
        fun onActionSelected(actionId: Int)
    }

    /**
     * Rebuilt from the arguments in onCreate and cleared first, so re-creating the fragment never
     * leaves duplicate rows.
     */
    private val actions = ArrayList<Action>()
    /**
     * Weak, so the dialog does not keep the selecting object alive. A fragment the system
     * re-creates gets no setter call, so the reference stays empty and a tap only dismisses.
     */
    private var selectListenerRef: WeakReference<ActionSelectListener> = WeakReference(null)
    private var listener: DialogListener? = null
    /**
     * True whenever the Builder used any icon overload of addAction; it then applies to every row.
     */
    private var showIcons: Boolean = false

    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    /**
     * The width is capped at MAX_WIDTH. On a 360 dp screen the sheet gets dp(360); on an 800 dp
     * screen it gets dp(512). The peek height is the full screen height.
     */
    private fun configureDialog(dialog: VkBottomSheetDialog) {
        // Throws if the fragment is not attached to a context.
        val context = this.context!!
        val screenWidth = context.resources.configuration.screenWidthDp
        dialog.setMaxWidth(Math.min(MAX_WIDTH, Screen.dp(screenWidth)))
        dialog.setPeekHeight(Screen.height())
    }

    /**
     * screenWidthDp changes on rotation, so the width cap is worked out again. The cast holds
     * because onCreateDialog always builds a VkBottomSheetDialog.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = this.dialog as VkBottomSheetDialog
        configureDialog(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actions.clear()
        val args = this.arguments
        if (args != null) {
            // The !! throws if the arguments lack "actions"; Builder.show always puts that key.
            actions.addAll(args.getParcelableArrayList<Action>("actions")!!)
            showIcons = args.getBoolean("icons")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = VkBottomSheetDialog(ContextThemeWrapper(activity, R.style.BaseStyle_Dialog), R.style.VideoBottomSheetDialog)
        configureDialog(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = RecyclerView(activity!!)
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Reverse layout draws position 0 at the bottom. Because the Builder inserts each action
        // at index 0, the rows read top to bottom in the order addAction was called.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        view.layoutManager = layoutManager
        view.setHasFixedSize(true)
        // With an empty list this is -1, which matches no position, so no row gets the top margin.
        val lastIndex = actions.size - 1
        val adapter = ItemAdapter.Builder<Action>(LayoutInflater.from(context))
                .layoutRes(R.layout.video_action_item)
                .binder(ActionItemBinder(this, lastIndex))
                .clickListener(ActionClickListener(this))
                .build()
        adapter.setItems(actions)
        // RecyclerView.Adapter refuses to change stable ids once observers are registered, so this
        // call must come before the adapter is attached below.
        adapter.setHasStableIds(true)
        view.adapter = adapter
        return view
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if(listener != null)
            listener!!.onDialogDismissed(this.tag)
    }

    /**
     * onStart runs on every start, so onDialogShown can fire again, for example after the app
     * returns from the background.
     */
    override fun onStart() {
        super.onStart()
        if(listener != null)
            listener!!.onDialogShown(this.tag)
    }

    class ActionItemBinder(private val fragment: ActionsDialogFragment, private val lastIndex: Int) : ItemViewHolder.ViewBinder<Action> {

        private var defaultTextColors: ColorStateList? = null

        override fun createViewSequence(itemView: View): ViewSequence {
            // Keeps the text colors of the first inflated row, so a recycled row that was greyed
            // as disabled can be restored for an enabled action.
            if (defaultTextColors == null) {
                defaultTextColors = (itemView as TextView).textColors
            }
            return ViewSequence().add(itemView)
        }

        override fun bind(viewSequence: ViewSequence, item: Action, position: Int) {
            val action = item
            val v = viewSequence.next() as TextView
            if (fragment.showIcons) {
                // An iconRes of -1 gets a transparent placeholder icon, which keeps the text in
                // line with rows that have icons.
                if (action.iconRes == -1) {
                    DrawableUtils.setDrawable(v, R.drawable.ic_done_24, R.color.transparent)
                } else {
                    DrawableUtils.setDrawable(v, action.iconRes, action.colorRes)
                }
            } else {
                // Zero resource ids remove any drawable left over from a recycled row.
                DrawableUtils.setDrawable(v, 0, 0)
            }

            if (action.hasTitle()) {
                // A titleRes of -1 means the title is a plain string, which may contain a dot to
                // highlight.
                if (action.titleRes == -1) {
                    val title = action.title
                    v.text = highlightDot(fragment, fragment.context, title)
                } else {
                    v.setText(action.titleRes)
                }
                if (!action.enabled) {
                    v.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.cool_grey))
                } else if (defaultTextColors != null) {
                    v.setTextColor(defaultTextColors)
                }
            } else {
                v.text = null
            }
            // The last index is drawn at the top because the layout is reversed, so the top row
            // gets extra space above it. With a single row, both margins apply to the same view.
            if (position == lastIndex) {
                val params = v.layoutParams as RecyclerView.LayoutParams
                params.topMargin = Screen.dp(8)
                v.requestLayout()
            }
            if (position == 0) {
                val params = v.layoutParams as RecyclerView.LayoutParams
                params.bottomMargin = Screen.dp(8)
                v.requestLayout()
            }
        }
    }

    class ActionClickListener(private val fragment: ActionsDialogFragment) : ItemViewHolder.ClickListener<Action> {

        override fun onClick(v: View, item: Action, position: Int) {
            val action = item
            // A tap on a disabled action does nothing and leaves the dialog open. For an enabled
            // one, the listener is called before dismiss.
            if (action.enabled) {
                val listener = fragment.selectListenerRef.get()
                listener?.onActionSelected(action.actionId)
                fragment.dismiss()
            }
        }
    }

    open class Builder {
        private var showIcons: Boolean = false
        private val actions = ArrayList<Action>()
        private var tag: String? = null


        fun show(activity: AppCompatActivity,
                 tag: String,
                 selectListener: ActionSelectListener,
                 dialogListener: DialogListener?): ActionsDialogFragment {
            val fm = activity.supportFragmentManager
            // If a fragment with this tag already exists, it is returned unchanged. Its actions
            // and listeners are not replaced, and this builder's tag is not set.
            var fragment: ActionsDialogFragment? = fm.findFragmentByTag(tag) as? ActionsDialogFragment
            if (fragment == null) {
                fragment = ActionsDialogFragment()
                val args = Bundle()
                args.putParcelableArrayList("actions", actions)
                args.putBoolean("icons", showIcons)
                fragment.arguments = args
                fragment.setSelectListenerRef(WeakReference(selectListener))
                fragment.setListener(dialogListener)
                this.tag = tag

                // An exception from show, such as one raised after the activity saved its state,
                // is only logged, and the unshown fragment is still returned.
                try {
                    fragment.show(fm, tag)
                } catch (ex: Exception) {
                    L.d(ex)
                }

            }
            return fragment
        }

        /**
         * Returns a tag only after this builder has created and shown a new fragment; until then
         * it returns null.
         */
        fun getTag2(): String? {
            return tag
        }

        fun addAction(actionId: Int, @DrawableRes actionIconRes: Int, @ColorRes actionIconResColor: Int, @StringRes actionTitle: Int) {
            // Inserted at the front; the reversed layout restores the order of the calls on
            // screen.
            actions.add(0, Action(actionId, actionIconRes, actionTitle, actionIconResColor))
            showIcons = true
        }

        fun addAction(actionId: Int, @DrawableRes actionIconRes: Int, @ColorRes actionIconResColor: Int, actionTitle: String?) {
            addAction(actionId, actionIconRes, actionIconResColor, actionTitle, true)
        }

        fun addAction(actionId: Int, @DrawableRes actionIconRes: Int, @ColorRes actionIconResColor: Int, actionTitle: String?, visible: Boolean) {
            actions.add(0, Action(actionId, actionIconRes, actionTitle, actionIconResColor, visible))
            showIcons = true
        }

        /**
         * The text-only overload leaves showIcons unchanged.
         */
        fun addAction(actionId: Int, actionTitle: String?) {
            actions.add(0, Action(actionId, actionTitle))
        }
    }

    private fun setSelectListenerRef(selectListenerRef: WeakReference<ActionSelectListener>) {
        this.selectListenerRef = selectListenerRef
    }

    private fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    companion object ActionText {
        /**
         * Stored in pixels and converted once, when the companion object is first used.
         */
        private val MAX_WIDTH: Int = Screen.dp(512)

        fun getMaxWidth(): Int {
            return MAX_WIDTH
        }

        /**
         * For example, "Live" and "2 min" give "Live  ·  2 min". A null or empty second part
         * returns the first part alone.
         */
        fun joinWithDot(partOne: String, partTwo: String?): String {
            return if (partTwo == null || partTwo.isEmpty())
                partOne
            else
                partOne + "  " + '·' + "  " + partTwo
        }

        /**
         * Greys the text from the first dot to the end. In "Live  ·  2 min" the dot is at index 6,
         * so indices 6 to 13 are greyed. Text with no dot, or a null context, is returned as plain
         * text.
         */
        fun highlightDot(fragment: ActionsDialogFragment, context: Context?, text: String): CharSequence {
            val dotPosition = text.indexOf('·')
            if (dotPosition == -1 || context == null) {
                return text
            }
            val spannableString = SpannableString(text)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.cool_grey)), dotPosition, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }
    }
}
