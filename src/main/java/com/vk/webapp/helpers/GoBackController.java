/*
 * Decides how a back action is handled for a web view. When the page has enabled back handling, a
 * VKWebAppGoBack event is sent to the page's script; otherwise the web view steps back through its
 * own history. State changes and script back events call an optional onChanged callback.
 */
package com.vk.webapp.helpers;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoBackController {
	private WebView webView;
	private Function0<Unit> onChanged;
	private boolean goBackEnabled;
	private boolean historyEnabled;
	private boolean flag;

	public final void setFlag(boolean value) {
		Function0<Unit> onChanged = this.onChanged;
		if (onChanged != null) {
			onChanged.invoke();
		}
		// The callback runs before flag is updated, so a callback reading flag sees the previous
		// value.
		this.flag = value;
	}

	public final void setGoBackState(boolean goBackEnabled, boolean historyEnabled) {
		this.goBackEnabled = goBackEnabled;
		this.historyEnabled = historyEnabled;
		Function0<Unit> onChanged = this.onChanged;
		if (onChanged != null) {
			onChanged.invoke();
		}
	}

	public final boolean isGoBackEnabled() {
		return this.goBackEnabled;
	}

	public final void goBack() {
		// When enabled, webView.goBack is not called and the page handles the back action itself.
		if (this.goBackEnabled) {
			WebView webView = this.webView;
			if (webView != null) {
				JSONObject jSONObject = new JSONObject();
				try {
					jSONObject.put("type", "VKWebAppGoBack");
				} catch (JSONException e) {
					// The key and value are fixed non-null strings, so this is not expected to
					// run.
					throw GoBackController.<RuntimeException>rethrow(e);
				}
				WebViewJsEvents.sendEvent(webView, jSONObject);
			}
			// Runs even when webView is null and no event was sent.
			Function0<Unit> onChanged = this.onChanged;
			if (onChanged != null) {
				onChanged.invoke();
			}
		} else {
			WebView webView = this.webView;
			if (webView != null) {
				webView.goBack();
			}
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
