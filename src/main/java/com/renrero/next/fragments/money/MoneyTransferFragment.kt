package com.renrero.next.fragments.money

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.Screen
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.ExtendedUserProfile

/**
 * Stand-in for the money transfer screen: transfers go through a payment service, and this build
 * has none, so the screen only says that no money can be sent.
 */
class MoneyTransferFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pad = Screen.dp(16)
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            setText(R.string.money_transfer_unavailable)
        }
    }

    /** A transfer to a user or community, with a suggested amount and comment. */
    class Builder(toId: Int, to: UserProfile?, amount: String, comment: String) : NavigationBuilder(MoneyTransferFragment::class.java) {
        init {
            args.putInt("to_id", toId)
            args.putParcelable("to", to)
            args.putString("amount", amount)
            args.putString("comment", comment)
        }

        fun setTransferSettings(settings: ExtendedUserProfile.MoneyTransferSettings?) = apply {
            args.putBoolean("available", settings?.isAvailable() == true)
        }
    }
}
