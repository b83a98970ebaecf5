/*
 * Writes a four-byte file and registers fake metadata and one AVC track for its path with
 * Robolectric's retriever and extractor shadows. VideoMediaConverter therefore sees a 640x360 MP4
 * with whatever bitrate the test chooses. A low bitrate with DEFAULT settings must come out byte
 * for byte as the input, with progress ending at 100. A high bitrate with MESSAGES settings must
 * throw MediaConverterException and leave the output folder empty. canConvert must refuse an http
 * URI.
 */
package com.renrero.next.media.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.renrero.next.media.MediaConverterException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoMediaConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The shadows key their metadata and track by this absolute path, so the Uri handed to the
     * converter must be built from this same file for the fakes to apply.
     */
    private File video(String name, int bitrate) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360), new byte[0]);
        return f;
    }

    @Test
    public void lowBitrateMp4IsCopiedAsItIs() throws Exception {
        File source = video("low.mp4", 800000);
        final List<Integer> progress = new ArrayList<>();
        VideoMediaConverter converter = new VideoMediaConverter(RuntimeEnvironment.getApplication(), VideoEncoderSettings.DEFAULT);
        // The callback receives done and total and stores done * 100 / total in integer
        // arithmetic; for example, 4 of 4 gives 100, and the last stored value must be 100.
        Uri out = converter.convert(Uri.fromFile(source), tmp.newFolder(), (done, total) -> progress.add(done * 100 / total));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(out.getPath()).toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void highBitrateNeedsTheEncoderWhichThisHostLacks() throws Exception {
        // 8,000,000 here, ten times the 800,000 of the copied case.
        File source = video("high.mp4", 8000000);
        File outDir = tmp.newFolder();
        try {
            new VideoMediaConverter(RuntimeEnvironment.getApplication(), VideoEncoderSettings.MESSAGES)
                    .convert(Uri.fromFile(source), outDir, null);
            fail();
        } catch (MediaConverterException expected) {
            // The folder is still empty after the exception, so the failed conversion left no
            // partial output file.
            assertEquals(0, outDir.list().length);
        }
        assertFalse(new VideoMediaConverter(RuntimeEnvironment.getApplication(), VideoEncoderSettings.DEFAULT)
                .canConvert(Uri.parse("http://example.com/v.mp4")));
    }
}
