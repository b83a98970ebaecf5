package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;

import com.renrero.next.attachments.NoteAttachment;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing attachments to a dialog: the repost screen asks the dialogs list, opened as a picker, for the dialog.
 */
public class RepostActivityTest extends ApiServerTest {

    @Test
    public void sharingOpensTheDialogPicker() {
        signIn(1);
        Intent share = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class)
                .putExtra("attachments", new Parcelable[]{new NoteAttachment("Shopping list", 12, 3)});
        RepostActivity activity = Robolectric.buildActivity(RepostActivity.class, share).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        assertTrue(main.getNavigationDelegate().getCurrentFragment() instanceof DialogsFragment);
        assertTrue(main.getNavigationDelegate().getCurrentFragment().getArguments().getBoolean("picker"));
    }
}
