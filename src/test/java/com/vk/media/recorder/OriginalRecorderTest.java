/*
 * Checks the lifecycle of OriginalRecorder: with a 720p profile, an output folder and a 15-second
 * limit set before prepare, start succeeds and the output file lands in that folder, and release
 * ends recording; with no profile, start returns false and nothing is recorded.
 */
package com.vk.media.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OriginalRecorderTest {

    @Test
    public void recordsIntoANewFileOfTheOutputFolder() throws Exception {
        // A fresh temporary folder, so the output file's parent can be compared with it exactly.
        File dir = Files.createTempDirectory("rec").toFile();
        OriginalRecorder recorder = new OriginalRecorder();
        recorder.setProfile(ShadowCamcorderProfile.createProfile(10, android.media.CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        recorder.setOutputPath(dir.getPath());
        recorder.setMaxDuration(15_000);

        // prepare comes after all the setters, so it runs with the profile, folder and limit
        // already in place.
        recorder.prepare();
        assertTrue(recorder.start());
        assertTrue(recorder.isActive());
        // Compared as File objects, so the output file's parent path must match the path given to
        // setOutputPath exactly.
        assertEquals(dir, recorder.getOutputFile().getParentFile());

        recorder.release();
        assertFalse(recorder.isRecording());
    }

    @Test
    public void withoutAProfileNothingIsRecorded() {
        OriginalRecorder recorder = new OriginalRecorder();
        // The folder is valid, so the missing profile is what makes start fail.
        recorder.setOutputPath(System.getProperty("java.io.tmpdir"));
        recorder.prepare();
        assertFalse(recorder.start());
        assertFalse(recorder.isRecording());
    }
}
