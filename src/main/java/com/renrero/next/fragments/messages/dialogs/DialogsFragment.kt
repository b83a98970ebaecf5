package com.renrero.next.fragments.messages.dialogs

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrero.next.MainActivity
import com.renrero.next.R
import com.vk.core.fragments.BaseFragment2
import com.vk.navigation.NavigationBuilder

/**
 * The dialogs list screen. Opened with DialogPickerBuilder it picks a dialog: the chosen peer goes
 * back to the caller as "peer_id".
 */
class DialogsFragment : BaseFragment2() {

    companion object {
        /**
         * True only between onResume and onPause: while the list is on screen, every dialog counts
         * as seen (DialogVisibility).
         */
        @JvmField
        @Volatile
        var visible = false
    }

    private lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.vkim_fragment, container, false)
        toolbar = v.findViewById(R.id.im_toolbar)
        toolbar.setTitle(R.string.messages)
        return v
    }

    override fun onResume() {
        super.onResume()
        visible = true
    }

    override fun onPause() {
        visible = false
        super.onPause()
    }

    /**
     * Opens the list in MainActivity, as the app's other ways to it do.
     */
    class Builder : NavigationBuilder(DialogsFragment::class.java, MainActivity::class.java)

    class DialogPickerBuilder : NavigationBuilder(DialogsFragment::class.java, MainActivity::class.java) {

        init {
            args.putBoolean("picker", true)
        }

        fun startForResult(activity: Activity, requestCode: Int) {
            launchActivityForResult(activity, requestCode)
        }
    }
}
