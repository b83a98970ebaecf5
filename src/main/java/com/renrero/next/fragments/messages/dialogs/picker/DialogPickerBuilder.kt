package com.renrero.next.fragments.messages.dialogs.picker

import android.app.Activity
import android.os.Bundle
import com.renrero.next.MainActivity
import com.renrero.next.fragments.messages.dialogs.DialogsFragment
import com.vk.core.fragments.BaseFragment2
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigatorKeys

/**
 * Opens the dialogs list to pick a dialog: the chosen peer goes back to the caller as "peer_id",
 * with the arguments given to withArgs as "args".
 */
open class DialogPickerBuilder : NavigationBuilder(DialogsFragment::class.java, MainActivity::class.java) {

    init {
        args.putBoolean("picker", true)
    }

    fun withArgs(pickerArgs: Bundle?): DialogPickerBuilder {
        args.putBundle(NavigatorKeys.ARGS, pickerArgs)
        return this
    }

    fun show(fragment: BaseFragment2, requestCode: Int) {
        launchFragmentForResult(fragment, requestCode)
    }

    fun startForResult(activity: Activity, requestCode: Int) {
        launchActivityForResult(activity, requestCode)
    }
}
