/*
 * Helps the media package adapt data between the app and the player library: it converts a
 * VideoFile into the player's VideoInfo, maps numeric video error types to string resources, and
 * listens for audio focus changes. Focus gains are reported to a callback 1.5 s late and are
 * cancelled by a newer gain or by a loss, so only the latest change reaches the callback.
 */
package com.renrero.next.media;

import android.media.AudioManager;
import android.support.annotation.StringRes;

import com.vk.dto.common.VideoFile;
import com.vk.media.player.BasePlayer;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;

public final class VideoUtils
{
    /**
     * Copies seven fields one by one, so info must be non-null or the first read throws.
     */
    public static BasePlayer.VideoInfo toPlayerModel(VideoFile info)
    {
        BasePlayer.VideoInfo res = new BasePlayer.VideoInfo();
        res.trackCode = info.trackCode;
        res.duration = info.duration;
        res.dashUrl = info.dashUrl;
        res.hlsUrl = info.hlsUrl;
        res.liveUrl = info.liveUrl;
        res.ownerId = info.ownerId;
        res.videoId = info.videoId;
        return res;
    }

    @StringRes
    public static int getErrorMessageRes(int errorType)
    {
        // Only eight codes are mapped; any other value, such as 0 or 3, returns 0, which is not a
        // resource id.
        switch (errorType)
        {
            case 7:
                return R.string.video_not_supported_flv;
            case 6:
                return R.string.video_restricted_withdrawn;
            case 8:
                return R.string.video_not_supported_resolution;
            case -1:
                return R.string.video_err_network;
            case 2:
                return R.string.err_internal;
            case 5:
                return R.string.video_err_live_not_ready;
            case 4:
                return R.string.err_video_not_processed;
            case 1:
                return R.string.video_err_decode;
            default:
                return 0;
        }
    }

    public static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {
        public interface FocusCallback
        {
            void onFocusLost();
            void onFocusGained();
        }

        private FocusCallback callback;

        /**
         * Holds the most recently scheduled gain runnable and acts as its token; null means
         * nothing is waiting to fire.
         */
        private Runnable pendingGain;

        public AudioFocusListener(FocusCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public final void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                // A later loss within those 1.5 s drops the delayed call, so onFocusGained
                // does not arrive after onFocusLost.
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                    // regained focus is reported to the callback after a short delay
                    Runnable gain = new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            // A stale runnable does nothing: with two gains 1 s apart, the first
                            // runnable finds pendingGain replaced and returns, so onFocusGained
                            // fires once, 1.5 s after the second gain.
                            if (pendingGain != this)
                                return;
                            pendingGain = null;
                            callback.onFocusGained();
                        }
                    };
                    pendingGain = gain;
                    ViewUtils.postDelayed(gain, 1500L);

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Clearing the token here is what cancels any gain that is still waiting.
                    pendingGain = null;
                    callback.onFocusLost();
                // The loss cases fall through to here after notifying; a duck loss neither
                // notifies nor clears a pending gain.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                default:
                    break;
            }
        }
    }
}
