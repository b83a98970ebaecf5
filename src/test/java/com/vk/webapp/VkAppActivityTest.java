/*
 * Drives a web app screen's JavaScript bridge the way a page would and reads each reply from the
 * last URL the shadow web view loaded, a script carrying a JSON event. The tests cover an e-mail
 * request granted on a permission sheet, an API call that succeeds only with an explicit access
 * token, and opening the screen while the API host can't be reached. Work finishes on background
 * threads, so each wait loops over short sleeps and main-looper runs up to a bound.
 */
package com.vk.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;
import com.vk.api.apps.GetPermissionsRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/** A web app's page asks for the account's e-mail: the user allows it on the sheet, and the page gets the address. */
public class VkAppActivityTest extends ApiServerTest {

    @Test
    public void thePageGetsTheEmailOnceTheUserAllowsIt() throws Exception {
        signIn(1);
        ApiApplication app = new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes"));
        VkAppActivity screen = (VkAppActivity) new VkAppActivity.Builder(app, "http://" + server.host() + "/app1", "menu").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        WebView page = screen.getSender().getWebView();

        ((VkAppActivity.VkAppBridge) screen.getSender()).VKWebAppGetEmail(null);
        DialogFragment sheet = null;
        // Polls up to 200 rounds, about five seconds of sleeps, for the permission sheet the
        // request shows; if it never appears, sheet stays null and the click below throws.
        for (int i = 0; i < 200 && sheet == null; i++) {
            idle();
            sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        }
        sheet.getView().findViewById(R.id.allow).performClick();

        String script = shadowOf(page).getLastLoadedUrl();
        // Other scripts may have loaded into the page meanwhile, so this waits until the last one
        // names the request being answered.
        for (int i = 0; i < 200 && (script == null || !script.contains("VKWebAppGetEmail")); i++) {
            idle();
            script = shadowOf(page).getLastLoadedUrl();
        }
        JSONObject event = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getJSONObject("detail");
        assertEquals("VKWebAppGetEmailResult", event.getString("type"));
        assertEquals("anna@example.com", event.getJSONObject("data").getString("email"));
        // The grant is also stored on the server: the app's permissions now list email.
        assertTrue(new GetPermissionsRequest(1).executeBlocking().contains("email"));
    }

    @Test
    public void thePageCallsTheApiWithItsOwnTokenOnly() throws Exception {
        signIn(1);
        ApiApplication app = new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes"));
        VkAppActivity screen = (VkAppActivity) new VkAppActivity.Builder(app, "http://" + server.host() + "/app1", "menu").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        WebView page = screen.getSender().getWebView();
        VkAppActivity.VkAppBridge bridge = (VkAppActivity.VkAppBridge) screen.getSender();

        // Without an access_token in its params the call is answered with the failed event, though
        // an account is signed in.
        bridge.VKWebAppCallAPIMethod(new JSONObject().put("method", "users.get").put("params", new JSONObject()).toString());
        assertEquals("VKWebAppCallAPIMethodFailed", eventOf(page, "VKWebAppCallAPIMethod").getString("type"));

        // With user 1's token from the server's store passed in params, the same method answers
        // with user 1's record.
        JSONObject params = new JSONObject().put("user_ids", "1").put("access_token", server.store().tokenFor(1));
        bridge.VKWebAppCallAPIMethod(new JSONObject().put("method", "users.get").put("params", params).toString());
        assertEquals(1, eventOf(page, "VKWebAppCallAPIMethodResult").getJSONObject("data").getJSONArray("response").getJSONObject(0).getInt("id"));
    }

    @Test
    public void theAppOpensWithNoConnectionWithoutCrashing() throws Exception {
        signIn(1);
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava can't deliver go to this list rather than to the default handler, which
        // would hand them to the thread's uncaught-exception handler; the finally block restores
        // the default for other tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Points the API host at port 1 on the local machine, so the screen's requests fail to
            // connect.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("apiHost", "127.0.0.1:1").commit();
            ApiApplication app = new ApiApplication(new JSONObject().put("id", 1).put("title", "Recipes"));
            VkAppActivity screen = (VkAppActivity) new VkAppActivity.Builder(app, "http://127.0.0.1:1/app1", "menu").createFragment();
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
            // About two seconds of rounds for the failing requests to finish.
            for (int i = 0; i < 80; i++) idle();
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** The page's last event, once its script names the text. */
    private static JSONObject eventOf(WebView page, String text) throws Exception {
        // Waits up to 200 rounds for the last loaded script to name text, then returns the detail
        // member of the JSON object between its first '{' and last '}'.
        String script = shadowOf(page).getLastLoadedUrl();
        for (int i = 0; i < 200 && (script == null || !script.contains(text)); i++) {
            idle();
            script = shadowOf(page).getLastLoadedUrl();
        }
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getJSONObject("detail");
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to post their results before the main looper
        // runs them.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
