/*
 * Enqueues a download through the app's DownloadManager and marks it successful in Robolectric's
 * shadow. It records the id in DownloadHelper.downloadIds, then sends the completion broadcast
 * twice. It collects the media-scanner broadcasts the app sent and expects exactly one, carrying
 * the download's destination file.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renrero.next.audio.utils.AudioUtils;
import com.vk.core.util.DownloadHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A download the app asked for that completes is handed to the media scanner, once; the system's
 * broadcast reaches the manifest's receiver.
 */
public class DownloadBroadcastReceiverTest extends ApiServerTest {

    @Test
    public void aCompletedDownloadOfTheAppIsScannedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = AudioUtils.getDownloadManager(app);
        // The destination uri is what the scan broadcast is expected to carry.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://" + server.host() + "/audio1.mp3"))
                .setDestinationUri(Uri.parse("file:///sdcard/Music/audio1.mp3"));
        long id = manager.enqueue(request);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marks the id as one the app requested, the only kind the receiver is expected to scan.
        DownloadHelper.downloadIds.add(id);

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        // The same completion again; only one scan is expected, so the repeat must be ignored.
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> scans = new ArrayList<>();
        // The recorded broadcasts include the two completions as well, so only scan-file intents
        // are counted.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) scans.add(i);
        }
        assertEquals(1, scans.size());
        assertEquals("file:///sdcard/Music/audio1.mp3", scans.get(0).getDataString());
    }
}
