package com.renrero.next.fragments.money

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment

/** Opens a money page of the payment service (adding a card); the fragment hears back in onActivityResult. */
object MoneyHelper {
    fun openUrl(fragment: Fragment, url: String) = fragment.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_ADD_CARD)

    private const val REQUEST_ADD_CARD = 1
}
