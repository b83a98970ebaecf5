/*
 * Tests the file picker on Robolectric's external storage. It writes two files of 10 and 1000
 * bytes under Download and opens the picker with a size limit of 100. It then taps its way into
 * the folder and checks the result the activity is left with. The helpers tap, layout and row
 * drive the picker's list, whose rows are found by their text.
 */
package com.renrero.next.fragments.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.attachments.PendingDocumentAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The file picker walks the device's folders, leaves out files over its limit and hands the tapped file back as a document to upload. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerFragmentTest {

    @Test
    public void opensAFolderAndHandsTheTappedFileBack() throws Exception {
        // Created on every run, so the picker's first listing always holds a "Download/" folder
        // row.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), new byte[10]);
        Files.write(new File(folder, "movie.mp4").toPath(), new byte[1000]);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With a limit of 100, notes.txt at 10 bytes is listed and movie.mp4 at 1000 bytes is left
        // out.
        FilePickerFragment picker = (FilePickerFragment) new FilePickerFragment.Builder().setMaxSize(100).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView list = (RecyclerView) picker.getView();

        tap(list, "Download/");
        // Lays the list out again after the tap, so the new folder's rows replace the old ones
        // before row 0 is read.
        layout(list);
        assertEquals("..", row(list, 0).getText().toString());
        // Two rows, ".." and notes.txt, because the 1000-byte file is over the 100 limit.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, "notes.txt");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PendingDocumentAttachment> files = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("files");
        assertEquals("notes.txt", files.get(0).title);
        // The reported size is the file's real length, 10 bytes.
        assertEquals(10, files.get(0).size);
        assertTrue(files.get(0).localFilePath.endsWith("/Download/notes.txt"));
        assertTrue(activity.isFinishing());
    }

    private static void layout(RecyclerView list) {
        // Both specs are 0, which is UNSPECIFIED mode with size 0; the fixed bounds come from
        // layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Lays the list out first, then clicks the first attached row whose text matches exactly. Only
     * rows inside the 480 by 2000 box are searched, and a missing row fails the test.
     */
    private static void tap(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(row(list, i).getText().toString())) {
                row(list, i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Assumes every row view is a TextView and fails with a cast error otherwise.
     */
    private static TextView row(RecyclerView list, int index) {
        return (TextView) list.getChildAt(index);
    }
}
