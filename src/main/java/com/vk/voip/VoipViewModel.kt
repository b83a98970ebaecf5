/*
 * Keeps a single call's state machine. startCall or onIncomingCall opens it, acceptCall and the
 * engine's accept and connect events move it through Connecting to InCall, and onCallEnd returns
 * it to Idle. Toggles flip their flag, tell VoipWrapper and post the event, and the views then
 * read everything back through the getters.
 */
package com.vk.voip

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Build
import android.provider.Settings
import com.vk.core.util.AppContextHolder
import com.vk.reactive.EventBus
import com.renrero.next.R
import com.renrero.next.UserProfile

/**
 * The calls screen's model: the state of the one call there is, its peer and its switches. The engine's events reach
 * it through VoipAppBindingFactory's binding; each change of state is posted on the EventBus (CallStateChanged) for
 * the call views.
 */
object VoipViewModel {
    /**
     * Order matters: StatusBarHelper reports these ordinals, and Idle is 0.
     */
    enum class State { Idle, CallingPeer, ReceivingCallFromPeer, Connecting, InCall }

    /** The peer's big (cropped) photo, where the peer's profile has one. */
    class BigPhotoInfo(val photo: com.vk.dto.photo.Photo, val cropRect: android.graphics.RectF)

    private var state = State.Idle
    private var previousState = State.Idle
    private var peer: UserProfile? = null
    private var callId = ""
    private var videoCall = false
    private var incoming = false
    private var peerBusy = false
    private var finishedAfterReceiving = false
    private var micOn = true
    private var localCamOn = false
    private var remoteCamOn = false
    private var loudspeakerOn = false
    private var peerRequestingVideo = false
    private var remoteRotation = 0
    private var sessionGuid = ""
    private var bigPhotoInfo: BigPhotoInfo? = null

    /**
     * Resets only the state pair, without posting; the peer, callId and the switches keep their
     * last values until the next call sets them.
     */
    fun initialize() {
        state = State.Idle
        previousState = State.Idle
    }

    private fun setState(newState: State) {
        previousState = state
        state = newState
        // True only when the state goes straight from ReceivingCallFromPeer to Idle, that is, a
        // ringing call ended without being accepted; the next setState clears it.
        finishedAfterReceiving = newState == State.Idle && previousState == State.ReceivingCallFromPeer
        EventBus.instance().post(CallStateChanged)
    }

    /**
     * Posts without changing state, for changes of a switch or of the peer's data.
     */
    private fun changed() = EventBus.instance().post(CallStateChanged)

    fun startCall(user: UserProfile, source: String, video: Boolean) {
        VoipWrapper.initialize()
        peer = user
        videoCall = video
        incoming = false
        peerBusy = false
        localCamOn = video
        callId = user.uid.toString()
        setState(State.CallingPeer)
        // The state is already CallingPeer when the screen opens, so the screen shows the calling
        // status.
        showCallUIOnScreen(AppContextHolder.context, true)
        VoipWrapper.startCall(user.uid, video)
    }

    fun onIncomingCall(callIndex: String, peerId: Int, hash: String, incoming: Boolean) {
        // Only incoming calls are taken; anything else is dropped without posting.
        if (!incoming) return
        this.incoming = true
        peerBusy = false
        videoCall = false
        callId = callIndex
        sessionGuid = hash
        // Only the peer's uid is known here.
        peer = UserProfile().also { it.uid = peerId }
        setState(State.ReceivingCallFromPeer)
        showCallUIOnScreen(AppContextHolder.context, true)
    }

    fun acceptIncoming() = acceptCall(false)

    fun acceptCall(video: Boolean) {
        localCamOn = video
        VoipWrapper.accept(callId, video)
        // Moves to Connecting without waiting for the engine; onConnected later moves it to
        // InCall.
        setState(State.Connecting)
    }

    fun declineOrHang() = declineOrHang(0, false)

    /** Declines the incoming call (as busy if isBusy) or hangs up the running one; delayMs waits before the screen goes. */
    fun declineOrHang(delayMs: Int, isBusy: Boolean) {
        VoipWrapper.hangup(callId, isBusy)
        // The hangup goes out first and the local end follows after the delay; onCallEnd returns
        // early once Idle, so a second end has no effect.
        postDelayedAction(delayMs)
    }

    /** Ends the call on this side after delayMs (0: now), which closes its views. */
    fun postDelayedAction(delayMs: Int) {
        VoipWrapper.postDelayed(delayMs.toLong()) { onCallEnd() }
    }

    fun onRemoteDeclinedOrHanged(callID: String, isBusy: Boolean, hasIosPN: Boolean) {
        peerBusy = isBusy
        // A busy peer leaves the state as it is so the busy status shows; any other decline or
        // hangup ends the call at once.
        if (isBusy) changed() else onCallEnd()
    }

    fun onRemoteAccepted(callID: String, hasVideo: Boolean) {
        remoteCamOn = hasVideo
        // After a local acceptCall this sets Connecting a second time, which posts again.
        setState(State.Connecting)
    }

    fun onRemoteCamStateChanged(hasVideo: Boolean) {
        remoteCamOn = hasVideo
        changed()
    }

    fun onConnected(callID: String) = setState(State.InCall)

    /**
     * A dropped connection goes back to Connecting and does not end the call.
     */
    fun onDisconnected(callID: String) = setState(State.Connecting)

    fun onRelayConnected(callID: String) = onConnected(callID)

    fun setMuted(muted: Boolean) {
        // This writes the same flag as setAudioRecording with the opposite meaning: muted true or
        // recording false both turn micOn off.
        micOn = !muted
        changed()
    }

    fun setAudioRecording(recording: Boolean) {
        micOn = recording
        changed()
    }

    fun setSessionGuid(hash: String) {
        sessionGuid = hash
    }

    fun onSessionIdReported(callID: String, hash: String) {
        sessionGuid = hash
    }

    fun onPreferredAudioReported(callID: String, hash: String) {
        VoipLogger.log("VoipViewModel", "preferred audio of $callID: $hash")
    }

    fun onPeerOrientationReported(instanceId: String, guid: String, result: Int) {
        // Both peer reports write the same rotation field.
        remoteRotation = result
        changed()
    }

    fun onPeerRotationReported(instanceId: String, guid: String, deviceRotation: Int) {
        remoteRotation = deviceRotation
        changed()
    }

    fun onCallEnd() {
        // Repeated ends do nothing and post nothing.
        if (state == State.Idle) return
        // Only the camera flags and the pending video request are cleared; micOn, loudspeakerOn
        // and peerBusy keep their values, so the busy status outlives the call.
        peerRequestingVideo = false
        remoteCamOn = false
        localCamOn = false
        setState(State.Idle)
    }

    fun onCallReset() {
        // Only this path clears callId, although getActiveCallId already reads empty while Idle.
        callId = ""
        onCallEnd()
    }

    fun toggleMute() {
        micOn = !micOn
        VoipWrapper.setMicEnabled(micOn)
        changed()
    }

    fun toggleCamera() {
        localCamOn = !localCamOn
        VoipWrapper.setCameraEnabled(localCamOn)
        changed()
    }

    fun toggleSpeakerphone() {
        loudspeakerOn = !loudspeakerOn
        VoipWrapper.setLoudspeaker(loudspeakerOn)
        changed()
    }

    fun switchCamera() = VoipWrapper.switchCamera()

    fun acceptPeerVideoRequest() {
        peerRequestingVideo = false
        localCamOn = true
        VoipWrapper.setCameraEnabled(true)
        changed()
    }

    fun declinePeerVideoRequest() {
        peerRequestingVideo = false
        changed()
    }

    /** Opens the call's screen over the app (fullscreen: from its minimized view). */
    fun showCallUIOnScreen(context: Context, fullscreen: Boolean) {
        // FLAG_ACTIVITY_NEW_TASK lets the application context, which the callers here pass, start
        // an activity.
        context.startActivity(Intent(context, VoipCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun getCurrentState() = state
    fun getPreviousState() = previousState
    fun getCurrentPeer() = peer
    /**
     * While Idle this reads empty even if callId still holds the last call's id.
     */
    fun getActiveCallId() = if (state == State.Idle) "" else callId
    fun isVideoCall() = videoCall
    fun isIncomingCall() = incoming && state == State.ReceivingCallFromPeer
    fun isPeerBusy() = peerBusy
    fun isCallInProgress() = state != State.Idle
    fun isInCallActive() = state == State.InCall
    /**
     * Needs both InCall and a guid from setSessionGuid, onSessionIdReported or onIncomingCall.
     */
    fun isSessionActive() = state == State.InCall && sessionGuid.isNotEmpty()
    fun isFinishedAfterReceiving() = finishedAfterReceiving
    fun isPeerRequestingVideo() = peerRequestingVideo
    fun isMicOn() = micOn
    fun isLoudspeakerOn() = loudspeakerOn
    fun isLocalCamActive() = localCamOn
    fun isRemoteCamActive() = remoteCamOn
    fun isNoCamActive() = !localCamOn && !remoteCamOn
    /**
     * The local preview waits for InCall even when the camera is on.
     */
    fun isLocalPreviewReady() = localCamOn && state == State.InCall
    fun getRemoteRotation() = remoteRotation
    fun hasMultipleCameras() = Camera.getNumberOfCameras() > 1
    /**
     * Below API 23 this is false; from 23 on, the system setting decides.
     */
    fun hasOverlayPermission() = Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(AppContextHolder.context)
    fun getBigPhotoInfo() = bigPhotoInfo
    fun getPeerPhotoUrl(): String? = peer?.photo
    /**
     * A non-null fullName wins; otherwise the names that are not null are joined, so a first name
     * X with no last name gives X, and no peer gives an empty string.
     */
    fun getPeerFullName(): String = peer?.fullName ?: listOfNotNull(peer?.firstName, peer?.lastName).joinToString(" ")
    fun getPeerFirstName(): String = peer?.firstName.orEmpty()
    fun getVideoRequestText(): String =
            if (peerRequestingVideo) AppContextHolder.context.getString(R.string.voip_video_request, getPeerFirstName()) else ""

    /**
     * peerBusy is checked before the state, so a busy decline shows busy in any state; Idle
     * without busy falls through to ended.
     */
    fun getStatusText(): String = AppContextHolder.context.getString(when {
        peerBusy -> R.string.voip_status_busy
        state == State.CallingPeer -> R.string.voip_status_calling
        state == State.ReceivingCallFromPeer -> R.string.voip_status_incoming
        state == State.Connecting -> R.string.voip_status_connecting
        state == State.InCall -> R.string.voip_status_in_call
        else -> R.string.voip_status_ended
    })
}
