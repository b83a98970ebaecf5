/*
 * Sends a message to dialog 2 with media attachments through a raw messages.send request,
 * registers a freshly created PlayerService for binding so that taps in the UI reach it, then
 * opens AttachesHistoryFragment on that dialog. lists gathers every RecyclerView in the laid-out
 * fragment, keyed by adapter class, and that key is how the audio and video tabs are told apart.
 * row binds one view holder by hand so its text can be read without scrolling. The first test
 * checks the tab count, one audio and one video, and that a tap plays the audio; the second sends
 * two audios and taps each in turn.
 */
package com.renrero.next.fragments.messages.attaches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ImServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.player.PlayerService;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.ui.components.attaches_history.attaches.adapter.AudioAttachesAdapter;
import com.vk.im.ui.components.attaches_history.attaches.adapter.VideoAttachesAdapter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The attachments history opens on a dialog with a tab for each kind of media; its audio and video tabs list
 * what was sent there, and a tap on an audio plays it in the music player.
 */
public class AttachesHistoryFragmentTest extends ImServerTest {

    /**
     * Collects every RecyclerView in the tree, keyed by its adapter's class; two lists with the
     * same adapter class keep only the last one found, and each RecyclerView reached must already
     * have an adapter.
     */
    private static void lists(View view, Map<Class<?>, RecyclerView> out) {
        if (view instanceof RecyclerView) out.put(((RecyclerView) view).getAdapter().getClass(), (RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static TextView row(RecyclerView list, int id) {
        // Creates and binds a holder for position 0 through the adapter itself, so the row can be
        // read even when that tab's list is off screen and has no children.
        final RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        return holder.itemView.findViewById(id);
    }

    @Test
    public void listsTheDialogsAudioAndVideosAndPlaysAnAudio() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.send")
                .param("peer_id", "2").param("attachment", "audio1_1,video2_1").param("random_id", "7").version("5.84").build(), r -> r);

        // Registering this instance for bindService means the app's binding to PlayerService
        // receives it, so the test can read the same service's controller after the tap.
        final PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final AttachesHistoryFragment fragment = (AttachesHistoryFragment) new AttachesHistoryFragment.AttachesHistoryBuilder().setDialogId(2).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        // Measuring and laying out at 480 by 800 gives the tabs and pages real sizes before the
        // tab count and the lists are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(5, ((TabLayout) root.findViewById(R.id.vkim_tab_layout)).getTabCount());

        final Map<Class<?>, RecyclerView> lists = new HashMap<>();
        lists(root, lists);
        final RecyclerView audio = lists.get(AudioAttachesAdapter.class);
        final RecyclerView videos = lists.get(VideoAttachesAdapter.class);
        // Waits up to 200 rounds of 25 ms, about 5 seconds, until both the audio list and the
        // video list hold at least one item.
        for (int i = 0; i < 200 && (audio.getAdapter().getItemCount() == 0 || videos.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, audio.getAdapter().getItemCount());
        final TextView track = row(audio, R.id.vkim_title);
        assertEquals("Morning", track.getText().toString());
        ((View) track.getParent().getParent()).performClick();
        // Idling lets the click's posted work reach the bound service before its current track is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning", service.getController().getCurrentTrack().title);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("Sunset timelapse", row(videos, R.id.title).getText().toString());
    }

    /** With one of the dialog's audios playing, a tap on another plays that one. */
    @Test
    public void aTapOnAnotherAudioPlaysIt() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.send")
                .param("peer_id", "2").param("attachment", "audio1_1,audio1_2").param("random_id", "7").version("5.84").build(), r -> r);

        final PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final AttachesHistoryFragment fragment = (AttachesHistoryFragment) new AttachesHistoryFragment.AttachesHistoryBuilder().setDialogId(2).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        final Map<Class<?>, RecyclerView> lists = new HashMap<>();
        lists(root, lists);
        final RecyclerView audio = lists.get(AudioAttachesAdapter.class);
        // Both audios must be in the adapter before tapping, because each round below searches
        // every position for its title.
        for (int i = 0; i < 200 && audio.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Taps Morning and then Evening; after the second tap the current track has to change,
        // which shows that the player switches instead of keeping the first track.
        for (String title : new String[]{"Morning", "Evening"}) {
            for (int position = 0; position < audio.getAdapter().getItemCount(); position++) {
                // Each position gets a freshly bound holder, so titles are read without the list
                // laying out rows, and only the holder whose title matches is clicked.
                final RecyclerView.ViewHolder holder = audio.getAdapter().createViewHolder(audio, audio.getAdapter().getItemViewType(position));
                audio.getAdapter().bindViewHolder(holder, position);
                final TextView track = holder.itemView.findViewById(R.id.vkim_title);
                if (title.equals(track.getText().toString())) ((View) track.getParent().getParent()).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title, service.getController().getCurrentTrack().title);
        }
    }
}
