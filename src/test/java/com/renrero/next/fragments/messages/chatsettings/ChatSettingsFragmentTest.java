/*
 * Tests the chat settings screen against the test IM server. signInWithTrip signs user 1 in, hands
 * the credentials to the engine and creates a three-member chat, returning its peer id. Each test
 * then opens ChatSettingsFragment, either in a bare activity or through the app's own navigation
 * in openSettings, and drives its views. It then polls the main looper and the server, through
 * conversation, until the change shows. The engine answers on background threads and delivers on
 * the main looper, so every wait sleeps and idles that looper in a bounded loop instead of
 * asserting at once.
 */
package com.renrero.next.fragments.messages.chatsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.audio.player.PlayerService;
import com.renrero.next.data.Friends;
import com.renrero.next.im.ImEngineHolder;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat settings show the chat with its members, and a title typed there is saved on the server with the
 * toolbar's done button, an emptied one shows an error; a friend checked in its "Add members" picker and saved becomes
 * a member on the server.
 */
public class ChatSettingsFragmentTest extends ImServerTest {

    /**
     * Fetches messages.getConversationsById for one peer through the engine's own API call
     * context; the mapper r -> r returns the response text unchanged, and the tests search that
     * raw text for titles and member ids instead of parsing it.
     */
    private static String conversation(int peer) throws Exception {
        return ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                .method("messages.getConversationsById").param("peer_ids", peer).version("5.84").build(), r -> r);
    }

    /** Signed in as user 1, who makes the chat "Trip" with users 2 and 3 on the server; its peer id. */
    private static int signInWithTrip() throws Exception {
        final AuthConfig account = signIn(1);
        // The engine needs these credentials before any request can go through its API call
        // context, including the createChat call below.
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // Runs whatever the credential update queued on the main looper before the first request
        // is made.
        shadowOf(Looper.getMainLooper()).idle();
        // Every non-digit character of the createChat response is stripped, leaving the chat id;
        // adding 2000000000 turns it into the peer id, so chat id 5 gives peer 2000000005.
        return 2000000000 + Integer.parseInt(ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(
                new ApiExtendedRequest.Builder().method("messages.createChat").param("user_ids", "2,3").param("title", "Trip")
                        .version("5.84").build(), r -> r).replaceAll("\\D", ""));
    }

    @Test
    public void showsTheChatAndSavesItsTitle() throws Exception {
        final int peer = signInWithTrip();

        // A bare AppCompatActivity hosts the fragment, so nothing but the fragment's own views is
        // on screen.
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatSettingsFragment fragment = (ChatSettingsFragment) new ChatSettingsFragment.ChatSettingsBuilder().setDialogId(peer).createFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.list);
        // Polls up to 100 times 50 ms, about five seconds, until the chat has loaded into the
        // adapter.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The RecyclerView has no bound children until it is measured and laid out; an exact 480
        // by 2000 area gives every row room, so the view holder at position 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        final EditText title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Trip", title.getText().toString());
        // Expects ten rows in all, written as 1 + 6 + 3; the chat has three members, users 1, 2
        // and 3.
        assertEquals(1 + 6 + 3, list.getAdapter().getItemCount());

        title.requestFocus();
        title.setText("Trip to the sea");
        final Toolbar toolbar = fragment.getView().findViewById(R.id.im_toolbar);
        // performIdentifierAction returns true only if the toolbar menu has the done item and its
        // action ran.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.vkim_done, 0));
        // Starts empty so the loop runs at least once; each pass idles the looper and refetches
        // the conversation, up to about five seconds, and the assertion prints the last response
        // if the title never arrived.
        String chat = "";
        for (int i = 0; i < 100 && !chat.contains("Trip to the sea"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chat = conversation(peer);
        }
        assertTrue(chat, chat.contains("Trip to the sea"));
    }

    /** A chat that fails to load shows the error; its retry button loads it again. */
    @Test
    public void theRetryButtonLoadsAChatThatFailedToLoad() throws Exception {
        final int peer = signInWithTrip() + 1;
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatSettingsFragment fragment = (ChatSettingsFragment) new ChatSettingsFragment.ChatSettingsBuilder().setDialogId(peer).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits until the fragment has shown its error container for the failed load.
        waitUntil(() -> fragment.getView().findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // Creates a second chat as user 1 directly on the server, before the retry is pressed.
        api(1, "messages.createChat", "user_ids=2&title=Sea");
        fragment.getView().findViewById(R.id.error_retry).performClick();
        final RecyclerView list = fragment.getView().findViewById(R.id.list);
        // The retry counts as working only once the list is visible again and holds rows.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
    }

    /** Messages tab → the chat "Trip" → its header → Chat settings: the settings, once they show the chat. */
    private static Activity openSettings() {
        // Robolectric's declareComponentUnbindable makes bindService fail for both player
        // services, so MainActivity and the chat screen start without a bound player.
        for (Class<?> player : new Class<?>[]{PlayerService.class, AudioMessagePlayerService.class}) {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), player));
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to the Messages section, then waits until the dialogs list shows
        // the chat's title.
        DefaultNavigationDelegateTest.tap(main, "Messages");
        waitUntil(() -> DefaultNavigationDelegateTest.shows(main, "Trip"));
        tap(main.getNavigationDelegate().getCurrentFragment().getView(), "Trip");
        // Robolectric only records started activities, so the chat screen is built by hand from
        // the intent MainActivity just started.
        final Activity chat = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A click on the header's toolbar opens a popup window of actions; idling lets it appear
        // before its list is read.
        chat.findViewById(R.id.dialog_header_info_container).findViewById(R.id.toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_actions_list_content)).getChildAt(0).performClick();
        // The first popup action opens the settings, which is again built from the recorded
        // intent; the wait on "Add members" after layout means the chat has loaded.
        final Activity settings = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        waitUntil(() -> findText(layOut(settings.getWindow().getDecorView()), "Add members") != null);
        return settings;
    }

    /** An emptied title saved with the done button shows the error of a failed change; the chat keeps its title. */
    @Test
    public void anEmptiedTitleShowsAnErrorAndTheChatKeepsItsTitle() throws Exception {
        // The peer is kept only to read the chat back from the server at the end.
        final int peer = signInWithTrip();
        final Activity settings = openSettings();
        final EditText title = settings.findViewById(R.id.title);
        title.requestFocus();
        title.setText("");
        assertTrue(((Toolbar) settings.findViewById(R.id.im_toolbar)).getMenu().performIdentifierAction(R.id.vkim_done, 0));
        // ShadowToast records the latest toast, so the test waits until it holds the app's common
        // error string.
        waitUntil(() -> settings.getString(R.string.vkim_error_common).equals(ShadowToast.getTextOfLatestToast()));
        // The exact JSON fragment proves the server title is still "Trip" after the failed change.
        assertTrue(conversation(peer).contains("\"title\":\"Trip\""));
    }

    /** Chat settings → Add members: the picker offers the friends not in the chat; Denis, checked and saved there, is a
     * member on the server. */
    @Test
    public void aFriendPickedInAddMembersJoinsTheChat() throws Exception {
        final int peer = signInWithTrip();
        final Activity settings = openSettings();
        // Waits until user 4 is in the Friends cache, so the picker has that friend to offer.
        waitUntil(() -> Friends.getUser(4) != null);
        // The tap starts the picker for a result, which Robolectric records instead of launching.
        tap(settings.getWindow().getDecorView(), "Add members");

        final ShadowActivity.IntentForResult picked = shadowOf(settings).getNextStartedActivityForResult();
        final Activity picker = Robolectric.buildActivity(FragmentWrapperActivity.class, picked.intent).setup().get();
        waitUntil(() -> findText(layOut(picker.getWindow().getDecorView()), "Denis Orlov") != null);
        // A name of a current member must be absent from the picker, checked without layout right
        // after the picker has shown its rows.
        assertNull(findText(picker.getWindow().getDecorView(), "Boris Ivanov"));
        tap(picker.getWindow().getDecorView(), "Denis Orlov");
        tap(layOut(picker.getWindow().getDecorView()), "Save");
        // Robolectric does not pass results between activities itself; receiveResult hands the
        // picker's result code and intent to the settings as its activity result.
        shadowOf(settings).receiveResult(picked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String members = "";
        // Polls the server until the member list reads exactly 1,2,3,4, in that order and without
        // spaces, up to about five seconds.
        for (int i = 0; i < 100 && !members.contains("\"active_ids\":[1,2,3,4]"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            members = conversation(peer);
        }
        assertTrue(members, members.contains("\"active_ids\":[1,2,3,4]"));
    }

    /** A tap on the text's clickable row. */
    private static void tap(View screen, String text) {
        // findText must find the text; the loop then climbs from that view through its parents to
        // the first clickable one, the row that handles the tap.
        View row = findText(screen, text);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Idles so that the work the click posts to the main looper runs before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
