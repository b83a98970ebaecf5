/*
 * Turns an API execution error into JSON of the form {"error":{"error_code":…,"error_msg":…}} and
 * passes its text to the page script named by the callback, through the fragment's callPage. Other
 * throwables are ignored, and a JSON failure is only logged.
 */
package com.renrero.next.fragments;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.utils.L;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class HtmlErrorConsumer implements Consumer {
    final HtmlGameCallback callback;

    HtmlErrorConsumer(HtmlGameCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object o) throws Exception {
        if (o instanceof VKApiExecutionException) {
            VKApiExecutionException e = (VKApiExecutionException) o;
            try {
                JSONObject error = new JSONObject();
                error.put("error_code", e.getCode());
                // For example, code 5 with message "Denied" gives
                // {"error":{"error_code":5,"error_msg":"Denied"}}. With org.json, a null message
                // makes put drop the error_msg key.
                error.put("error_msg", e.getMessage());
                JSONObject response = new JSONObject();
                response.put("error", error);
                this.callback.handler.fragment.callPage(this.callback.script, response.toString());
            } catch (JSONException e2) {
                L.e("HtmlGameFragment", e2.getMessage(), e2);
            }
        }
    }
}
