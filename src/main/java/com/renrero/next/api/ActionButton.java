package com.renrero.next.api;

import org.json.JSONObject;

/**
 * A community's call-to-action button: its title and what it opens, a link, a phone number or an
 * e-mail address (null when the button has no such target).
 */
public final class ActionButton {
    public final String title;
    public final String url;
    public final String phone;
    public final String email;

    public ActionButton(JSONObject json) {
        title = json.optString("title");
        JSONObject target = json.optJSONObject("target");
        url = target != null ? target.optString("url", null) : null;
        phone = target != null ? target.optString("phone", null) : null;
        email = target != null ? target.optString("email", null) : null;
    }
}
