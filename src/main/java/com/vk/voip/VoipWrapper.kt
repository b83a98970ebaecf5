package com.vk.voip

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.renrero.next.R
import org.webrtc.videoengine.RenderView
import ru.pelraro.voip2.Types
import ru.pelraro.voip2.Voip2
import ru.pelraro.voip2.VoipException
import ru.pelraro.voip2.WindowSettings

/**
 * The app's side of the calls engine (ru.pelraro.voip2): made on the first call with the app's binding
 * (VoipAppBindingFactory), it hands the model's commands to the engine and the engine's failures back through the
 * binding. Where the engine can't be made (its native library does not load), the user is told and a call ends at once.
 */
object VoipWrapper {
    enum class SoundEvent {
        IncomingCall, Connecting, WaitingForAccept, WaitingForAcceptConfirmed, Reconnecting, Connected,
        HangupLocal, HangupRemote, HangupRemoteBusy, HangupByError, HangupHandledByAnotherInstance
    }

    private val handler = Handler(Looper.getMainLooper())
    private var binding: VoipAppBinding? = null
    private var engine: Voip2? = null

    fun initialize() {
        if (binding == null) binding = VoipAppBindingFactory.createVoipAppBinding()
    }

    private fun engine(): Voip2? {
        val b = binding ?: return null
        if (engine == null) {
            try {
                engine = Voip2.instance(b.contextProvider(), null, "", "", null)
            } catch (e: VoipException) {
                b.onVoipFailed("VoipWrapper", "the calls engine is not available", e)
                Toast.makeText(b.contextProvider(), R.string.voip_unavailable, Toast.LENGTH_SHORT).show()
                b.onCallEnd()
            }
        }
        return engine
    }

    fun startCall(peerId: Int, video: Boolean) {
        binding?.logVerbose?.invoke("VoipWrapper", "startCall peer=$peerId, video=$video")
        val voip = engine() ?: return
        voip.EnableOutgoingVideo(video)
        voip.CallStart(peerId.toString())
    }

    fun accept(callId: String, video: Boolean) {
        val voip = engine() ?: return
        voip.EnableOutgoingVideo(video)
        voip.CallAccept(callId)
    }

    fun hangup(callId: String, isBusy: Boolean) {
        val voip = engine ?: return
        if (callId.isEmpty()) voip.CallStop() else voip.CallDecline(callId, isBusy)
    }

    fun setMicEnabled(enabled: Boolean) {
        engine?.EnableOutgoingAudio(enabled)
    }

    fun setCameraEnabled(enabled: Boolean) {
        engine?.EnableOutgoingVideo(enabled)
    }

    fun setLoudspeaker(enabled: Boolean) {
        engine?.SetLoudspeakerMode(enabled)
    }

    /** Turns to the next camera of the device. */
    fun switchCamera() {
        val voip = engine ?: return
        val count = voip.GetDevicesNumber(Types.DeviceType.VideoCapturing)
        if (count > 1) {
            camera = (camera + 1) % count
            voip.SetDevice(Types.DeviceType.VideoCapturing, voip.GetDevice(Types.DeviceType.VideoCapturing, camera).uid)
        }
    }

    private var camera = 0

    fun postDelayed(delayMs: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMs)
    }

    fun attachRenderViews(big: RenderView, thumb: RenderView) {
        engine?.WindowAdd(big, WindowSettings())
        engine?.WindowAdd(thumb, WindowSettings())
    }

    fun detachRenderViews(big: RenderView, thumb: RenderView) {
        engine?.WindowRemove(big)
        engine?.WindowRemove(thumb)
    }
}
