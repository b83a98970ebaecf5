/*
 * Converts dialog notification change tasks to and from a flat JSON object with dialog_id,
 * disabled_until and is_use_sound keys. It is registered under the id
 * dialogs-notifications-change.
 */
package com.vk.im.engine.internal.bg_tasks.serializers;

import android.support.annotation.NonNull;

import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer;
import com.vk.im.engine.internal.bg_tasks.tasks.dialogs.DialogsNotificationsChangeBgTask;

import org.json.JSONObject;

public final class DialogsNotificationsChangeSerializer extends BgTaskSerializer<DialogsNotificationsChangeBgTask> {

    public DialogsNotificationsChangeSerializer() {
        super(DialogsNotificationsChangeBgTask.class, "dialogs-notifications-change");
    }

    @Override
    protected final DialogsNotificationsChangeBgTask doDeserialize(String json) throws Exception {
        // All three keys are read with the strict getters, so a missing or mistyped key throws
        // JSONException. The builder then rejects an invalid dialog id. Either way deserialize
        // fails rather than yielding a partial task.
        JSONObject obj = new JSONObject(json);
        return new DialogsNotificationsChangeBgTask.Builder()
                .setDialogId(obj.getInt("dialog_id"))
                .setDisabledUntil(obj.getLong("disabled_until"))
                .setUseSound(obj.getBoolean("is_use_sound"))
                .build();
    }

    @NonNull
    @Override
    protected final String doSerialize(DialogsNotificationsChangeBgTask task) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("dialog_id", task.getDialogId());
        obj.put("disabled_until", task.getDisabledUntil());
        obj.put("is_use_sound", task.isUseSound());
        return obj.toString();
    }
}
