/*
 * Turns the page's JSON parameter string into request parameters. On a parse failure it reports
 * the error to the page and stops. Otherwise it subscribes to the request and delivers the result
 * on the main thread. The subscription is handed to the fragment's addOnDestroy.
 */
package com.renrero.next.fragments;

import com.vk.api.base.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * An API call a game's page made (HtmlGameFragment.JsHandler.callMethod): the method with the page's parameters;
 * the response (HtmlResultConsumer) or the API error (HtmlErrorConsumer) goes to the page's function script.
 */
final class HtmlGameCallback implements Runnable {
    final HtmlGameFragment.JsHandler handler;
    final String method;
    final String params;
    final String script;

    HtmlGameCallback(HtmlGameFragment.JsHandler handler, String method, String params, String script) {
        this.handler = handler;
        this.method = method;
        this.params = params;
        this.script = script;
    }

    @Override
    public void run() {
        ApiRequest<Object> request = new ApiRequest<>(method);
        try {
            // A null or empty params string counts as no parameters. For example, "" is parsed as
            // {}.
            JSONObject values = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString puts every value as text, so numbers and nested objects arrive as
                // their string forms.
                request.putParam(key, values.getString(key));
            }
        } catch (JSONException e) {
            // A malformed params string sends the page's function an error object with code 100
            // and the parser's message quoted as a JSON string. No request is made.
            handler.fragment.callPage(script, "{\"error\":{\"error_code\":100,\"error_msg\":" + JSONObject.quote(e.getMessage()) + "}}");
            return;
        }
        // String.valueOf turns the response into text before it reaches HtmlResultConsumer.
        handler.fragment.addOnDestroy(request.toObservable().map(String::valueOf).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HtmlResultConsumer(this), new HtmlErrorConsumer(this)));
    }
}
