package com.renrero.next;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.facebook.soloader.SoLoader;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;
import com.vk.auth.AuthConfig;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests whose jobs call the API: starts the server's stand-in (stubs/server, apiserver.ApiServer) on a
 * free 127.0.0.1 port and points the app at it through its own setting, the apiHost preference, written before the
 * app's Application class starts, so ImEngineHolder and the API request base both read it. The server starts once
 * per Robolectric sandbox (the engine the app keeps across tests stays pointed at it) and each test begins from
 * its first state, the tokens given before staying good. Use server.store() to set a purchase paid, get a token or
 * write as another account, and signIn(id) to start as a signed-in account (user 1 is anna@example.com, password
 * secret1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiServerTest.ServerApp.class)
public abstract class ApiServerTest {
    protected static ApiServer server;

    /**
     * Keeps an account of the server as the signed-in one, with a token the server gave it, as the sign-in screen does;
     * another account than the last starts without its friends and communities, as after a Log out.
     */
    protected static AuthConfig signIn(int userId) {
        if (AuthManager.getCurrent().getUserId() != userId) {
            Friends.reset();
            Groups.reset();
        }
        AuthConfig config = new AuthConfig(userId, server.store().tokenFor(userId), "secret" + userId, 0);
        AuthManager.setCurrent(config);
        return config;
    }

    /** Calls an API method of the server as an account, as another person's app would (params: "key=value&..."); its answer. */
    protected static String api(int userId, String method, String params) throws IOException {
        try (InputStream in = new URL("http://" + server.host() + "/method/" + method + "?access_token="
                + server.store().tokenFor(userId) + "&" + params).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Collects the app's broadcasts of an action, from now on. */
    protected static List<Intent> broadcastsOf(String action) {
        final List<Intent> received = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** The first of them, waiting up to 5 s for it while the main looper runs. */
    protected static Intent first(List<Intent> received) throws InterruptedException {
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get(0);
    }

    /** Runs the main looper until done holds, 10 s at the most (asserted). */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Appends each text the view shows, a line each. */
    protected static void appendTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Measures the view and lays it out 1080 px wide and 4000 px high, as a screen would show it; the view. */
    protected static View layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The view that shows the text, or null. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs what the main looper still holds before the next test's app clears it: a subscriber that outlives the
     * test (the message notifier) would wait for a lost delivery ever after.
     */
    @After
    public void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's own Application class, with the setting written first. */
    public static class ServerApp extends App {
        @Override
        public void onCreate() {
            try {
                if (server == null) server = ApiServer.start(0);
                else server.reset();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("apiHost", server.host()).commit();
            SoLoader.setInTestMode(); // no native libraries on this host: the image pipeline's loader loads none
            super.onCreate();
        }
    }
}
