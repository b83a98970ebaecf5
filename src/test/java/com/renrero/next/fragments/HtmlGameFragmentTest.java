/*
 * Hosts an HtmlGameFragment for app 1 ("Recipes"), whose page and icon URLs point at the test
 * server, in a bare activity. It calls the JavaScript bridge object registered as AndroidBridge
 * directly, as the page would. Each reply the fragment gives is a javascript: URL loaded into the
 * WebView, which answer() picks up from the WebView shadow while skipping the one it returned
 * last. Dialogs and activities the fragment opens are found through the fragment manager or the
 * activity shadow, then driven, and their results are handed back. idle() alternates short sleeps
 * with draining the main looper, so server replies from other threads get delivered.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.data.ApiApplication;
import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** An HTML5 game's page calls the API, buys, shares, sends requests and is put in or out of the side menu through the game screen. */
public class HtmlGameFragmentTest extends ApiServerTest {

    private HtmlGameFragment open() throws Exception {
        signIn(1);
        // The game's data is given as a JSON object with id, title and icon, the icon URL on the
        // test server's host.
        ApiApplication app = new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes").put("icon_150", "http://" + server.host() + "/img/app1.png"));
        Bundle args = new Bundle();
        args.putParcelable("app", app);
        args.putString("url", "http://" + server.host() + "/app1");
        HtmlGameFragment fragment = new HtmlGameFragment();
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static HtmlGameFragment.JsHandler page(HtmlGameFragment fragment) {
        // The fragment's bridge is taken from the WebView shadow under the name AndroidBridge, so
        // its methods can be called in place of the page's script.
        return (HtmlGameFragment.JsHandler) shadowOf(fragment.webView).getJavascriptInterface("AndroidBridge");
    }

    /**
     * Holds the last javascript: URL that answer returned. JUnit makes a new instance per test, so
     * this starts empty in each one, and each answer call waits for a URL different from the
     * previous one.
     */
    private String answered = "";

    /** What the screen gave the page next, waiting up to 5 s for it. */
    private String answer(WebView webView) throws InterruptedException {
        // Idles up to 200 times (about 5 s) while the last loaded URL is not a javascript: call or
        // is still the one answered before. A reply identical to the previous one would not be
        // seen as new. After the limit the current URL is returned as is, so the assertion that
        // follows reports it.
        for (int i = 0; i < 200 && (!shadowOf(webView).getLastLoadedUrl().startsWith("javascript:")
                || shadowOf(webView).getLastLoadedUrl().equals(answered)); i++) idle();
        answered = shadowOf(webView).getLastLoadedUrl();
        return answered;
    }

    @Test
    public void thePagesApiCallsAnswerItsCallbackWithTheResponseOrTheError() throws Exception {
        HtmlGameFragment fragment = open();
        // users.get for user 2 must answer onUsers with a response. The JSON between
        // "javascript:onUsers(" and the closing parenthesis is parsed to check the id.
        page(fragment).callMethod("users.get", "{\"user_ids\":\"2\"}", "onUsers");
        String answer = answer(fragment.webView);
        assertTrue(answer, answer.startsWith("javascript:onUsers({\"response\":[{"));
        assertEquals(2, new JSONObject(answer.substring("javascript:onUsers(".length(), answer.length() - 1))
                .getJSONArray("response").getJSONObject(0).getInt("id"));

        // The server is expected to lack post 5_999, so the callback must receive an error object
        // rather than a response.
        page(fragment).callMethod("wall.getById", "{\"posts\":\"5_999\"}", "onPost");
        answer = answer(fragment.webView);
        assertTrue(answer, answer.startsWith("javascript:onPost({\"error\":{\"error_code\":"));
    }

    @Test
    public void theOrderBoxAnswersFailAsNothingIsPaid() throws Exception {
        HtmlGameFragment fragment = open();
        page(fragment).showOrderBox("item", "coins");
        assertEquals("javascript:onOrderResult(\"fail\")", answer(fragment.webView));
    }

    @Test
    public void theMenuTakesTheGameOutOfTheSideMenuAndPutsItBack() throws Exception {
        HtmlGameFragment fragment = open();
        // inMenu is set asynchronously after the screen opens, so this waits up to about 5 s for
        // it before the menu is used.
        for (int i = 0; i < 200 && !fragment.inMenu; i++) idle();
        assertTrue(fragment.inMenu);
        // Opens the game menu with the more button; the item clicks below are passed to
        // onMenuItemClick directly as RoboMenuItems.
        fragment.getView().findViewById(R.id.more).performClick();

        fragment.onMenuItemClick(new RoboMenuItem(R.id.game_remove_from_menu));
        for (int i = 0; i < 200 && fragment.inMenu; i++) idle();
        assertFalse(fragment.inMenu);
        assertEquals(fragment.getString(R.string.game_removed_from_menu), ShadowToast.getTextOfLatestToast());
        // apps.getFromMenu, read straight from the server, confirms the removal there and not only
        // in the fragment's field.
        assertEquals(0, ((JSONObject) new ApiRequest<>("apps.getFromMenu").executeBlocking()).getJSONObject("response").getInt("count"));

        fragment.onMenuItemClick(new RoboMenuItem(R.id.game_add_to_menu));
        for (int i = 0; i < 200 && !fragment.inMenu; i++) idle();
        assertEquals(fragment.getString(R.string.game_added_to_menu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThePageUploadedIsSharedToTheWall() throws Exception {
        HtmlGameFragment fragment = open();
        // Does the page's part: it asks for a wall upload URL, posts a picture there and passes
        // the returned server, photo and hash to share.
        JSONObject uploaded = uploadPicture(((JSONObject) new ApiRequest<>("photos.getWallUploadServer").executeBlocking())
                .getJSONObject("response").getString("upload_url"));
        page(fragment).share("wall", "1", "My score: 120", uploaded.getString("server"), uploaded.getString("photo"), uploaded.getString("hash"));
        assertEquals("javascript:onShareResult(\"success\")", answer(fragment.webView));
        // The newest post on user 1's wall must be the shared one, with its text and one
        // attachment.
        Post post = (Post) new WallGet(1, 0, 1, null, null).executeBlocking().get(0);
        assertEquals("My score: 120", post.getText().toString());
        assertEquals(1, post.getAttachments().size());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void theRequestBoxSendsTheGamesRequestToTheUser() throws Exception {
        HtmlGameFragment fragment = open();
        // The request goes to user 2, whom the box must name as Boris Ivanov.
        page(fragment).showRequestBox(2, "Beat my score", "invite");
        ShadowActivity host = shadowOf(fragment.getActivity());
        for (int i = 0; i < 200 && host.peekNextStartedActivityForResult() == null; i++) idle();
        Intent box = host.getNextStartedActivityForResult().intent;
        FragmentDialogActivity dialog = Robolectric.buildActivity(FragmentDialogActivity.class, box).setup().get();
        assertEquals(fragment.getString(R.string.htmlgame_somebody_will_receive_notification, "Boris Ivanov"),
                ((TextView) dialog.findViewById(R.id.tv_game_to)).getText().toString());
        // Confirming in the box must finish it with RESULT_OK.
        dialog.findViewById(R.id.positive).performClick();
        for (int i = 0; i < 200 && !dialog.isFinishing(); i++) idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The box and its host were built separately, so the OK result is passed to the host by
        // hand; only then does the page get onRequestResult.
        host.receiveResult(box, Activity.RESULT_OK, null);
        assertEquals("javascript:onRequestResult(\"success\")", answer(fragment.webView));
        // The server's store must hold the request sent to user 2, checked by its text.
        assertEquals("Beat my score", server.store().gameRequests(2).get(0).get("text").getAsString());
    }

    @Test
    public void theLeaderboardBoxShowsTheFriendsScoresAndTellsThePageWhenClosed() throws Exception {
        HtmlGameFragment fragment = open();
        page(fragment).showLeaderboardBox(3);
        LeaderboardDialogFragment box = null;
        // The leaderboard dialog is added after the call returns, so this polls the activity's
        // fragment manager for it under the empty tag.
        for (int i = 0; i < 200 && box == null; i++) {
            idle();
            box = (LeaderboardDialogFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("");
        }
        StringBuilder shown = new StringBuilder();
        // The dialog's texts are collected anew each round until "Level 7" appears. The name and
        // the level must then be consecutive texts.
        for (int i = 0; i < 200 && shown.indexOf("Level 7") < 0; i++) {
            idle();
            shown.setLength(0);
            collectText(box.getDialog().getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Boris Ivanov\nLevel 7") >= 0);
        assertTrue(shown.toString(), shown.indexOf(fragment.getString(R.string.game_zero_level)) >= 0);
        // Cancelling the dialog is what must make the page receive onLeaderboardResult with
        // success.
        box.getDialog().cancel();
        assertEquals("javascript:onLeaderboardResult(\"success\")", answer(fragment.webView));
    }

    /**
     * Walks the view tree depth first, appending each TextView's text and a newline. A TextView's
     * own subclasses, such as buttons and edit fields, are included too.
     */
    private static void collectText(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectText(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The page's own upload of its picture to the upload server. */
    private static JSONObject uploadPicture(String url) throws Exception {
        // setDoOutput makes the connection send a POST body, here 100 zero bytes; the reply is
        // read as UTF-8 JSON.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new byte[100]);
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }

    /**
     * Sleeping first gives background threads time to post their results before the looper is
     * drained; 200 calls make about 5 s.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
