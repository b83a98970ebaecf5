package com.vk.webapp.helpers;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an event to the page the way the web app bridge does: a 'VKWebAppEvent' CustomEvent whose detail is the
 * given object.
 */
public final class WebViewJsEvents {
    private WebViewJsEvents() {
    }

    public static void sendEvent(final WebView webView, JSONObject event) {
        JSONObject detail = new JSONObject();
        try {
            detail.put("detail", event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String script = "window.dispatchEvent(new CustomEvent('VKWebAppEvent', " + detail + "));";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + script);
            }
        });
    }
}
