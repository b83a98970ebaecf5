package com.renrero.next.fragments.messages.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.RepostActivity;
import com.renrero.next.attachments.NoteAttachment;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The dialogs list as a picker: the repost screen opens it to ask for a dialog, and a click on one hands its peer
 * back.
 */
public class DialogsFragmentTest extends ApiServerTest {

    @After
    public void stopEngine() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    @Test
    public void thePickedDialogGoesBackToTheRepost() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "See you at six");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class)
                .putExtra("attachments", new Parcelable[]{new NoteAttachment("Shopping list", 12, 3)});
        RepostActivity activity = Robolectric.buildActivity(RepostActivity.class, share).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, picker.intent).setup().get();
        RecyclerView list = main.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(2, shadowOf(main).getResultIntent().getIntExtra("peer_id", 0));
    }
}
