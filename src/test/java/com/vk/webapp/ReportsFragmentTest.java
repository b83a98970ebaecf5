/*
 * Opens the reports fragment as user 1 for a wall item and checks the URL its web view loads. It
 * then asks the fragment's JavaScript bridge for the auth token and reads the reply the bridge
 * loads back into the page.
 */
package com.vk.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.renrero.next.ApiServerTest;
import com.vk.auth.AuthConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The reports page opens on the app's web host with the reported item, and the page gets the account's token. */
public class ReportsFragmentTest extends ApiServerTest {

    @Test
    public void theReportsPageGetsTheSignedInAccountsToken() throws Exception {
        AuthConfig account = signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReportsFragment reports = (ReportsFragment) new ReportsFragment.ReportsFragmentBuilder()
                .withType("wall").withOwnerId(2).withItemId(7).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reports).commitNow();

        WebView page = (WebView) reports.getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The language value between lang= and the item's parameters is left unchecked, so only
        // the URL's start and end are matched.
        assertTrue(url, url.startsWith("https://127.0.0.1/reports/#?lang=")
                && url.endsWith("&type=wall&owner_id=2&item_id=7"));

        reports.getAndroidBridge().VKWebAppGetAuthToken(null);
        // The reply is posted to the main thread, so the looper runs first.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(page).getLastLoadedUrl();
        // The reply is a script whose argument is a JSON object: the text from its first '{' to
        // its last '}' is cut out, and its detail member holds the event.
        String detail = script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1);
        JSONObject event = new JSONObject(detail).getJSONObject("detail");
        assertEquals("VKWebAppAccessTokenReceived", event.getString("type"));
        assertEquals(account.getAccessToken(), event.getJSONObject("data").getString("access_token"));
        assertEquals(account.getSecret(), event.getJSONObject("data").getString("secret"));
    }
}
