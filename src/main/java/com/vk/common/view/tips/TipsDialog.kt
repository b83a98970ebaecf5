package com.vk.common.view.tips

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R

/**
 * A sheet that asks the user one thing: a picture, a title ("arg_title"), a line under it ("arg_subtitle"),
 * and allow and deny buttons; the callback hears the answer, or that the sheet was put away unanswered.
 */
open class TipsDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun onAllow()
        fun onDeny()
        fun onCancel()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Shows the sheet's picture. */
    open fun bindImage(image: VKImageView) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tips_dialog, container, false)
        view.findViewById<TextView>(R.id.title).text = arguments?.getString("arg_title")
        view.findViewById<TextView>(R.id.subtitle).text = arguments?.getString("arg_subtitle")
        bindImage(view.findViewById(R.id.photo))
        view.findViewById<View>(R.id.allow).setOnClickListener {
            dismiss()
            callback?.onAllow()
        }
        view.findViewById<View>(R.id.deny).setOnClickListener {
            dismiss()
            callback?.onDeny()
        }
        return view
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        callback?.onCancel()
    }
}
