/*
 * Opens a game's card from a plain host activity, as the app would, and reads what the card shows
 * by polling the laid-out views for text. The first test checks a request and level line, then
 * taps Decline and waits for the request to go both from the screen and from the server's store.
 * The second removes the game from the user's menu first and checks the friends block.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.data.ApiApplication;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A game's card (apps.getGameCard): the game's request to the user, and Decline deletes it (apps.deleteAppRequests). */
public class GameCardActivityTest extends ApiServerTest {

    @Test
    public void showsTheGamesRequestAndDeclineDeletesIt() throws Exception {
        signIn(1);
        // A bare host whose started-activity intent is captured and replayed.
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Game id 1 must match the game the server's store has requests and friends for.
        GameCardActivity.open(from, "direct", "catalog", new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes").put("type", "html5_app")));
        Intent intent = shadowOf(from).getNextStartedActivity();
        GameCardActivity activity = Robolectric.buildActivity(GameCardActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.fragment_wrapper);
        // The collected text is returned so the next assertion can show everything on screen when
        // it fails.
        String shown = waitFor(root, "Boris Ivanov invites you to play", true);
        assertTrue(shown, shown.contains("Boris Ivanov reached level 7"));
        findText(root, "Decline").performClick();
        shown = waitFor(root, "Boris Ivanov invites you to play", false);
        // The empty list shows Decline reached the server, not only the screen.
        assertTrue(shown, server.store().gameRequests(1).isEmpty());
    }

    @Test
    public void showsTheOneFriendWhoPlaysAGameNotInTheMenu() throws Exception {
        signIn(1);
        // Blocking call, so the game is out of the menu before the card loads.
        new ApiRequest<Object>("apps.remove").param("app_id", 1).executeBlocking();
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GameCardActivity.open(from, "direct", "catalog", new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes").put("type", "html5_app")));
        GameCardActivity activity = Robolectric.buildActivity(GameCardActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = activity.findViewById(R.id.fragment_wrapper);
        waitFor(root, "1 friend played", true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.friends_block).getVisibility());
    }

    /**
     * Polls for up to 10 s. Each pass runs main-thread tasks, sleeps so background requests can
     * answer, lays out the tree and gathers all its text. shownOrGone true waits for the text to
     * appear and false for it to disappear. The final assertion fails with the collected text if
     * time runs out.
     */
    private static String waitFor(View root, String text, boolean shownOrGone) throws InterruptedException {
        StringBuilder shown = new StringBuilder();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // No window draws these views, so an exact 1080x4000 measure and layout is what makes
            // lists create and bind their rows.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            // Rebuilt from scratch each pass, so text that has gone no longer matches.
            shown.setLength(0);
            appendTexts(root, shown.append('\n'));
            if ((shown.indexOf(text) >= 0) == shownOrGone) break;
        }
        assertTrue(shown.toString(), (shown.indexOf(text) >= 0) == shownOrGone);
        return shown.toString();
    }
}
