package com.vk.webapp.commands

import android.support.v4.app.FragmentActivity
import com.vk.media.camera.qr.QrCodec
import com.vk.webapp.helpers.BarcodeDialog
import org.json.JSONObject

/**
 * The page asks for a QR code: the code dialog opens, and the code it reads goes to the page.
 */
class OpenQrCommand : BaseCommand() {

    override fun handleEvent(eventData: String?) {
        val activity = context as? FragmentActivity ?: return
        val dialog = BarcodeDialog()
        dialog.setListener(QrCodec.ResultListener { listener?.sendEvent("VKWebAppOpenQRResult", JSONObject().put("qr_data", it)) })
        dialog.show(activity.supportFragmentManager, "")
    }
}
