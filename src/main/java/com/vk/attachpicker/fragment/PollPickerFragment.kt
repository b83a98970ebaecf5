/*
 * Shows a screen whose button opens the poll editor for the current account, and passes the
 * editor's successful result straight to the hosting activity, which then finishes. The ref value
 * comes from the arguments set by PollPickerBuilder.withRef and defaults to "poll"; it is
 * forwarded to the editor. The toolbar is inflated lazily and dropped when the view is destroyed.
 */
package com.vk.attachpicker.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.attachpicker.AttachPickerCallback
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setClickActionSafe
import com.vk.navigation.NavigationBuilder
import com.vk.poll.fragments.PollEditorFragment
import com.renrero.next.R
import com.renrero.next.auth.AuthManager

class PollPickerFragment : BaseFragment(), AttachPickerCallback {

    private var toolbarContainer: ViewGroup? = null
    private var ref: String = "poll"


    /**
     * Inflates the toolbar once and reuses it until onDestroyView clears it; the next call after
     * that inflates a new one.
     */
    override fun getToolbarView(ctx: Context): ViewGroup? {
        if (toolbarContainer == null)
            toolbarContainer = LayoutInflater.from(ctx).inflate(R.layout.picker_toolbar_poll, null) as ViewGroup

        return toolbarContainer
    }

    /**
     * Any result other than RESULT_OK is ignored. Only the poll request is handled, and its
     * intent, which may be null, goes to the activity unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_CREATE_POLL) {
            val act = activity
            if (act != null) {
                act.setResult(Activity.RESULT_OK, data)
                act.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both give "poll".
        ref = arguments?.getString("ref", "poll") ?: "poll"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.poll_picker_fragment, container, false)
        view.findViewById<View>(R.id.poll_picker_create_btn)?.setClickActionSafe {
            // The request code ties this launch to the check in onActivityResult.
            val builder = PollEditorFragment.PollEditorBuilder.create(AuthManager.getCurrentAccount().getUid(), ref)
            builder.launchFragmentForResult(this@PollPickerFragment, REQUEST_CODE_CREATE_POLL)
        }
        return view
    }

    override fun onDestroyView() {
        // Cleared so the toolbar from the old view is not reused by a later view.
        toolbarContainer = null
        super.onDestroyView()
    }

    class PollPickerBuilder: NavigationBuilder(PollPickerFragment::class.java) {

        /**
         * Stores under "ref", the key onCreate reads.
         */
        fun withRef(ref: String): PollPickerBuilder {
            args.putString("ref", ref)
            return this
        }

        companion object {

        }
    }

    companion object {
        private const val REQUEST_CODE_CREATE_POLL = 31
    }
}
