/*
 * Experiment of type ANONYMOUS_POSTS that also carries a switcher title and text and adds them to
 * the JSON built by Experiment.toJson. The no-argument constructor yields an experiment whose
 * value, title and text are all null.
 */
package com.vk.dto.account.experiment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnonymousPostsExperiment extends Experiment {

    public static final Companion Companion = new Companion((byte) 0);
    private final String switcherText;
    private final String switcherTitle;

    public AnonymousPostsExperiment(String value, String switcherTitle, String switcherText) {
        super(Type.ANONYMOUS_POSTS, value);
        this.switcherTitle = switcherTitle;
        this.switcherText = switcherText;
    }

    private AnonymousPostsExperiment(String value, String switcherTitle, String switcherText, int mask) {
        this(null, null, null);
    }

    public AnonymousPostsExperiment() {
        this(null, null, null, 7);
    }

    @Override
    public final JSONObject toJson() {
        // If the base JSON could not be built, this returns null. On a JSONException the object is
        // returned as filled so far.
        JSONObject jsonValue = super.toJson();
        try {
            if (jsonValue != null) {
                jsonValue.put("switcher_title", this.switcherTitle);
            }
            if (jsonValue != null) {
                jsonValue.put("switcher_text", this.switcherText);
            }
            return jsonValue;
        } catch (JSONException e) {
            return jsonValue;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
