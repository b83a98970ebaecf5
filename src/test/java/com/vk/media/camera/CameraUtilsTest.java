/*
 * Registers a 720p and a 480p camcorder profile for camera 0 and checks that
 * CameraUtils.ProfileSelector picks one by screen size and lowers its bitrate, and that the frame
 * buffer size follows from the profile's picture size.
 */
package com.vk.media.camera;

import static org.junit.Assert.assertEquals;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    /**
     * Every profile starts at 8 Mbit/s video, 30 fps and AAC audio, so any lower bitrate read back
     * was set by the selector.
     */
    private static CamcorderProfile profile(int quality, int width, int height) {
        return ShadowCamcorderProfile.createProfile(10, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8_000_000, 30, width, height, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1);
    }

    @Test
    public void picks720pOnlyForLargeScreensAndLimitsItsBitrate() {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, profile(CamcorderProfile.QUALITY_720P, 1280, 720));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, profile(CamcorderProfile.QUALITY_480P, 640, 480));

        // A 1920x1080 screen gets the 720p profile with its bitrate cut to 2.5 Mbit/s.
        CamcorderProfile large = new CameraUtils.ProfileSelector(1920, 1080).getProfile(0);
        assertEquals(720, large.videoFrameHeight);
        assertEquals(2_500_000, large.videoBitRate);

        // An 800x480 screen gets the 480p profile at 1.2 Mbit/s.
        CamcorderProfile small = new CameraUtils.ProfileSelector(800, 480).getProfile(0);
        assertEquals(480, small.videoFrameHeight);
        assertEquals(1_200_000, small.videoBitRate);
        // 460800 is 640 × 480 × 1.5, so the buffer size follows from the 640x480 size of the
        // chosen profile.
        assertEquals(460_800, CameraUtils.getFrameBufferSize(CameraUtils.getProfileSize(small, false)));
    }
}
