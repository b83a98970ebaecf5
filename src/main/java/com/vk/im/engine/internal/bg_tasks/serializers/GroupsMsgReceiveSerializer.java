/*
 * Converts a group message receive change task to and from JSON with group_id, is_enabled and
 * version keys, under the id groups-msg-receive-enabled-change.
 */
package com.vk.im.engine.internal.bg_tasks.serializers;

import android.support.annotation.NonNull;

import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer;
import com.vk.im.engine.internal.bg_tasks.tasks.groups.GroupMsgReceiveEnabledChangeTask;

import org.json.JSONObject;

public final class GroupsMsgReceiveSerializer extends BgTaskSerializer<GroupMsgReceiveEnabledChangeTask> {

    public GroupsMsgReceiveSerializer() {
        super(GroupMsgReceiveEnabledChangeTask.class, "groups-msg-receive-enabled-change");
    }

    @Override
    protected final GroupMsgReceiveEnabledChangeTask doDeserialize(String json) throws Exception {
        // The is_enabled key carries the allow-messages flag, so renaming either side breaks
        // reading of strings already written. Every key is required: getInt and getBoolean throw
        // when one is absent.
        JSONObject obj = new JSONObject(json);
        return new GroupMsgReceiveEnabledChangeTask.Builder()
                .setGroupId(obj.getInt("group_id"))
                .setAllowMessages(obj.getBoolean("is_enabled"))
                .setVersion(obj.getInt("version"))
                .build();
    }

    @NonNull
    @Override
    protected final String doSerialize(GroupMsgReceiveEnabledChangeTask task) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("group_id", task.getGroupId());
        obj.put("is_enabled", task.getAllowMessages());
        obj.put("version", task.getVersion());
        return obj.toString();
    }
}
