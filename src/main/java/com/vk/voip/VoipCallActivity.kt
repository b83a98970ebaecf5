package com.vk.voip

import android.app.Activity
import android.os.Bundle

/** The screen of the running call: a full VoipCallView, closed when the call ends or the user goes back. */
class VoipCallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = VoipCallView(this, false)
        view.closeCallback = { finish() }
        view.pipCallback = { finish() }
        setContentView(view)
    }
}
