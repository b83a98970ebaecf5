package com.vk.voip

import android.content.Context
import com.renrero.next.UserProfile
import org.json.JSONObject

/**
 * What the calls engine's wrapper takes from the app: its context, the sending of call messages, ringtones, the
 * current user, logging, and where each of the engine's events goes. VoipAppBindingFactory fills it.
 */
class VoipAppBinding {
    lateinit var contextProvider: () -> Context
    lateinit var sendVoipMsg: (Int, JSONObject, Boolean) -> Unit
    lateinit var ringtoneProvider: (Any) -> String
    lateinit var onIncomingCall: (String, Int, String?, Boolean?) -> Unit
    lateinit var onRemoteDeclinedOrHanged: (String, Boolean?, Boolean?) -> Unit
    lateinit var onRemoteAccepted: (String, Boolean?) -> Unit
    lateinit var onRemoteCamStateChanged: (Boolean?) -> Unit
    lateinit var onConnectionChanged: (String, Boolean?) -> Unit
    lateinit var setMuted: (Boolean?) -> Unit
    lateinit var setAudioRecording: (Boolean?) -> Unit
    lateinit var setSessionGuid: (String, String?, Boolean?) -> Unit
    lateinit var getCurrentUser: () -> UserProfile
    lateinit var reportError: (String) -> Unit
    lateinit var onRelayConnected: (String, Boolean?) -> Unit
    lateinit var onCallEnd: () -> Unit
    lateinit var onCallReset: () -> Unit
    lateinit var onVoipFailed: (String, String, Throwable) -> Unit
    lateinit var logWarning: (String, String) -> Unit
    lateinit var logVerbose: (String, String) -> Unit
    lateinit var onSessionIdReported: (String, String) -> Unit
    lateinit var onPreferredAudioReported: (String, String) -> Unit
    lateinit var getStatusBarState: () -> Int
    lateinit var onPeerOrientationReported: (String, String, Int) -> Unit
    lateinit var onPeerRotationReported: (String, String, Int) -> Unit
}
