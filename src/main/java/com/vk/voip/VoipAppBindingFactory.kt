/*
 * Builds the VoipAppBinding that links the call engine to the app: outgoing call-message sending,
 * ringtone lookup, logging and analytics, and a set of engine callbacks forwarded to
 * VoipViewModel. Most callbacks are reposted through one shared main-looper Handler, so
 * VoipViewModel gets them on the UI thread. The same handler schedules retries of failed call
 * messages. VoipViewModel.initialize() runs once per binding, before any callback is assigned.
 */
package com.vk.voip

import android.os.Handler
import android.os.Looper
import com.vk.analytics.eventtracking.VkTracker
import com.vk.api.base.ApiCallback
import com.vk.api.crop.ApiErrorCodes
import com.vk.core.util.AppContextHolder
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.reactive.EventBus
import com.renrero.next.Message
import com.renrero.next.UserProfile
import com.renrero.next.auth.AuthManager
import com.renrero.next.live.api.requests.UsersGetRequest
import com.renrero.next.mods.VoipMod
import com.renrero.next.utils.L
import io.reactivex.functions.Consumer
import org.json.JSONObject

object VoipAppBindingFactory {

    /**
     * Wraps an engine failure so that the tracker gets the tag and message together with the
     * original cause.
     */
    class VoipException constructor(message: String, cause: Throwable) :
        Exception(message, cause)

    /**
     * Posted on EventBus when a call message fails and the callee's profile was loaded, so the
     * error can be shown together with that profile.
     */
    class ErrorWithProfile constructor(val error: VKApiExecutionException, val profile: UserProfile)

    /**
     * Bound to the main looper, so both the forwarded callbacks and the delayed retries run on the
     * UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sends one call message to user id. On failure it either loads the callee's profile or
     * retries, but never both. attempt counts the retries already made and starts at 0.
     */
    private fun sendVoipMsg(id: Int,
                            obj: JSONObject,
                            needGetProfile: Boolean,
                            attempt: Int = 0) {
        L.logVerbose("VoipAppBindingFactory", "doSendVoipMsg attempt=$attempt, obj=$obj")
        val mainAttempt = attempt
        /**
         * Each attempt, retries included, asks Message.newRandomId(id) for a fresh random id.
         */
        ApiErrorCodes(id, obj, Message.newRandomId(id))
            .buildCall(object : ApiCallback<Int> {
                override fun onError(e: VKApiExecutionException) {
                    L.logVerbose("VoipAppBindingFactory", "doSendVoipMsg attempt=$attempt, FAILED")
                    // With needGetProfile there is no retry. If the profile lookup fails, or
                    // returns an empty list, nothing is posted.
                    if (needGetProfile) {
                        // Load the callee's profile so the error can be shown with their name
                        UsersGetRequest(intArrayOf(id), arrayOf("first_name_dat,sex"))
                            .observe()
                            .subscribe(Consumer<List<UserProfile>> { userProfiles ->
                                if (userProfiles.size > 0) {
                                    val info = userProfiles[0]
                                    EventBus.instance().post(ErrorWithProfile(e, info))
                                }
                            }, Consumer<Throwable> { })
                    } else if (attempt < 3) {
                        // Retries only while attempt < 3, 2000 ms apart. Sends at attempts 0, 1
                        // and 2 are retried, and a failure at attempt 3 ends the chain, so there
                        // are at most four sends in all.
                        mainHandler.postDelayed({
                            sendVoipMsg(id, obj, needGetProfile, attempt + 1)
                        }, 2000)
                    }
                }

                // Marks the current session as having sent a call message. Nothing here clears the
                // flag.
                override fun onSuccess(result: Int) {
                    L.logVerbose("VoipAppBindingFactory", "doSendVoipMsg attempt=$mainAttempt, SUCCECEDED")
                    AuthManager.getCurrent().setVoipMsgSent(true)
                }
            })
            .exec()
    }

    fun createVoipAppBinding(): VoipAppBinding {
        val binding = VoipAppBinding()
        // Runs before the lambdas below are wired, so the view model is ready before the engine
        // can call into it.
        VoipViewModel.initialize()

        // Context
        binding.contextProvider = { AppContextHolder.context }

        // Sending messages
        binding.sendVoipMsg = { id, obj, needGetProfile -> sendVoipMsg(id, obj, needGetProfile) }
        // A ringtone from VoipMod comes first. Only when that is null does the per-event default
        // apply. The cast throws if sound is not a VoipWrapper.SoundEvent, and events not listed
        // get an empty string.
        binding.ringtoneProvider = { sound ->
            VoipMod.getRingtone(sound) ?: when (sound as VoipWrapper.SoundEvent) {
                VoipWrapper.SoundEvent.IncomingCall -> "android.resource://com.renrero.next/raw/call_incoming_new"
                VoipWrapper.SoundEvent.Connecting, VoipWrapper.SoundEvent.WaitingForAcceptConfirmed -> "2131755033"
                VoipWrapper.SoundEvent.Reconnecting, VoipWrapper.SoundEvent.WaitingForAccept -> "2131755030"
                VoipWrapper.SoundEvent.HangupByError, VoipWrapper.SoundEvent.HangupLocal, VoipWrapper.SoundEvent.HangupHandledByAnotherInstance, VoipWrapper.SoundEvent.HangupRemote, VoipWrapper.SoundEvent.HangupRemoteBusy -> "2131755031"
                VoipWrapper.SoundEvent.Connected -> "2131755029"
                else -> ""
            }
        }

        // Events from callbacks
        binding.onIncomingCall = { callIndex, callInfo, hash, incoming -> mainHandler.post { VoipViewModel.onIncomingCall(callIndex, callInfo, hash.orEmpty(), incoming == true) } }
        // The engine passes nullable flags. "== true" turns null into false, for example isBusy =
        // null gives onRemoteDeclinedOrHanged(callID, false, ...).
        binding.onRemoteDeclinedOrHanged = { callID, isBusy, hasIosPN -> mainHandler.post { VoipViewModel.onRemoteDeclinedOrHanged(callID, isBusy == true, hasIosPN == true) } }
        binding.onRemoteAccepted = { callID, hasVideo -> mainHandler.post { VoipViewModel.onRemoteAccepted(callID, hasVideo == true) } }
        binding.onRemoteCamStateChanged = { hasVideo -> mainHandler.post { VoipViewModel.onRemoteCamStateChanged(hasVideo == true) } }
        binding.onConnectionChanged = { callID, connected -> mainHandler.post { if (connected == true) VoipViewModel.onConnected(callID) else VoipViewModel.onDisconnected(callID) } }
        binding.setMuted = { es_mic_muted -> mainHandler.post { VoipViewModel.setMuted(es_mic_muted == true) } }
        binding.setAudioRecording = { es_recording_audio -> mainHandler.post { VoipViewModel.setAudioRecording(es_recording_audio == true) } }
        // Only the hash is used, and a null hash becomes an empty string. The other two arguments
        // are ignored.
        binding.setSessionGuid = { _, hash, _ -> mainHandler.post { VoipViewModel.setSessionGuid(hash.orEmpty()) } }
        binding.getCurrentUser = { AuthManager.getCurrent().getUser() }
        // Wraps the plain message in a Throwable, so the tracker gets an exception object.
        binding.reportError = { message -> VkTracker.logException(Throwable(message)) }
        binding.onRelayConnected = { callID, _ -> mainHandler.post { VoipViewModel.onRelayConnected(callID) } }
        binding.onCallEnd = { mainHandler.post { VoipViewModel.onCallEnd() } }
        binding.onCallReset = { mainHandler.post { VoipViewModel.onCallReset() } }

        // Logging
        binding.onVoipFailed = { tag, message, e ->
            L.logError(e, tag, message)
            VkTracker.logException(VoipException("Voip failed with info: tag=$tag, message = $message", e))
        }
        // Both log callbacks go straight to L, with no thread switch.
        binding.logWarning = { tag, message -> L.logWarning(tag, message) }
        binding.logVerbose = { tag, message -> L.logVerbose(tag, message) }

        binding.onSessionIdReported = { callID, hash -> mainHandler.post { VoipViewModel.onSessionIdReported(callID, hash) } }
        binding.onPreferredAudioReported = { callID, hash -> mainHandler.post { VoipViewModel.onPreferredAudioReported(callID, hash) } }
        binding.getStatusBarState = { StatusBarHelper.getState() }
        // Unlike the view-model callbacks above, these two call VoipViewModel directly on whatever
        // thread the engine uses, without posting to mainHandler.
        binding.onPeerOrientationReported = { instanceId, guid, result -> VoipViewModel.onPeerOrientationReported(instanceId, guid, result) }
        binding.onPeerRotationReported = { instanceId, guid, deviceRotation -> VoipViewModel.onPeerRotationReported(instanceId, guid, deviceRotation) }
        return binding
    }
}
