/*
 * Feeds three URLs to the OAuth web view client and checks which it intercepts and what reaches
 * the listener. The authorize page loads normally, while the blank.html redirect hands over the
 * access_token or the error_description from its fragment.
 */
package com.vk.webapp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OAuth page's redirect: the token or the error it carries reaches the listener, other pages load. */
@RunWith(RobolectricTestRunner.class)
public class OAuthWebViewClientTest {
    /**
     * Set by the listener below, so each assertion sees what the last intercepted redirect
     * delivered.
     */
    private String token;
    private String error;

    private final AccessTokenListener listener = new AccessTokenListener() {
        @Override
        public void onAccessToken(String t) {
            token = t;
        }

        @Override
        public void onError(String description, String e, String reason) {
            error = description;
        }
    };

    @Test
    public void redirectGivesTokenOrError() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        OAuthWebViewClient client = new OAuthWebViewClient(false, null, webView, listener, null);

        // false means the web view goes on to load the page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://oauth.vk.com/authorize?client_id=1"));
        assertNull(token);

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://oauth.vk.com/blank.html#access_token=T1&expires_in=0"));
        assertEquals("T1", token);
        assertNull(error);

        // Cleared so the error redirect is shown to deliver no token of its own.
        token = null;
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://oauth.vk.com/blank.html#error=access_denied&error_description=denied"));
        assertNull(token);
        assertEquals("denied", error);
    }
}
