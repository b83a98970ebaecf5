package com.vk.auth.verification

import android.content.Context
import ru.pelraro.libverify.api.VerificationApi
import ru.pelraro.libverify.controls.VerificationController
import ru.pelraro.libverify.controls.VerificationListener

/**
 * Confirms a phone number for a service of the app (the access restore) through the verification SDK:
 * started with the number, it hears of the SMS code the user types and tells its listener how it went.
 */
class VerificationHelper(context: Context, service: String) {

    private val controller = VerificationController(context, service)

    /** Where the verification stands; how the number was confirmed once it is. */
    val verificationState: VerificationApi.VerificationStateDescriptor?
        get() = controller.state

    fun setListener(listener: VerificationListener?) = controller.setListener(listener)

    fun onStart(phone: String?) = controller.start(phone)

    /** An SMS code is digits only, four at least. */
    fun isValidSmsCode(code: String?): Boolean = code != null && code.length >= 4 && code.all { it.isDigit() }

    fun onEnterSmsCode(code: String?) = controller.enterSmsCode(code)

    fun onResendSms() = controller.resendSms()

    /** Gives up the verification under way; false when there was none to give up. */
    fun onCancel(reason: VerificationApi.CancelReason): Boolean = controller.cancel(reason)

    /** The number is confirmed: the verification has nothing more to tell. */
    fun onConfirmed() = controller.setListener(null)

    companion object {
        /** The sign-up's verification of the new account's number. */
        @JvmStatic
        fun create(context: Context) = VerificationHelper(context, "registration")
    }
}
