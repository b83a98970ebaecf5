/*
 * Sends a message stored on the device through messages.send. It first uploads the message's local
 * attaches with MsgAttachUploader, then reloads the message and builds its attachment string.
 * After the call, it stores the server id together with the DONE state. onRejected marks the
 * stored message ERROR. Both outcomes go through setSyncState, which saves the message and
 * notifies listeners. Every task for a dialog gets the same name, derived from the dialog id.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.messages.send;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.internal.TaskKeys;
import com.vk.im.engine.internal.bg_tasks.BgTask;
import com.vk.im.engine.internal.bg_tasks.tasks.attachupload.MsgAttachUploader;
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.attaches.AttachWall;
import com.vk.im.engine.models.attaches.AttachWithId;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSyncState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Sends a stored message that is not on the server yet, in its dialog's queue; once sent the stored message takes
 * its server id, and a message that can't be sent is marked failed
 */
public final class MsgSendBgTask extends BgTask {

    /**
     * Used as the source of change notifications, and exposed through getTag.
     */
    private static final Object TAG = MsgSendBgTask.class.getSimpleName();

    private int dialogId;
    /**
     * This local id identifies the message in storage and is also sent as random_id.
     */
    private int msgLocalId;
    private boolean keepFwds;
    private boolean keepSnippets;

    /**
     * Private, so outside this class a task is built only through Builder.
     */
    private MsgSendBgTask() {
    }

    public static Object getTag() {
        return TAG;
    }

    @Override
    protected void onExecute(@NonNull ImEngine2 env) throws Exception {
        final MessagesEntryStorage msgs = env.getStorageManager().database().msgs();
        Msg msg = msgs.getByLocalId(msgLocalId);
        // A missing message fails the instanceof check as well. Both that case and an already-sent
        // message end the task with no request, so running the same task again does not send
        // twice.
        if (!(msg instanceof MsgFromUser) || msg.isSent()) return;
        // Attaches still on the device go to the server first; the stored message then holds them as saved
        new MsgAttachUploader(env, dialogId, msgLocalId).uploadAttaches((MsgFromUser) msg);
        // The message is read again so the text and attaches come from the copy stored after the
        // upload, not the one read before it.
        msg = msgs.getByLocalId(msgLocalId);
        final String text = ((MsgFromUser) msg).getText();
        final String attachment = attachment(((MsgFromUser) msg).getAttachList());
        // A one-off ApiRequest runs the send on the engine's api context and returns the new
        // server id.
        final int vkId = new ApiRequest<Integer>() {
            @Override
            protected Integer execute(@NonNull ApiCallContext context) throws InterruptedException, IOException, VKApiException {
                // random_id is the message's local id, so every attempt for the same message
                // carries the same value.
                return context.execute(new ApiExtendedRequest.Builder()
                        .method("messages.send")
                        .param("peer_id", String.valueOf(dialogId))
                        .param("message", text)
                        .param("attachment", attachment)
                        .param("random_id", String.valueOf(msgLocalId))
                        .version("5.84")
                        .build(), response -> {
                    try {
                        // The response is a bare integer, the new message's id. Any other body
                        // becomes VKApiIllegalResponseException.
                        return new JSONObject(response).getInt("response");
                    } catch (JSONException e) {
                        throw new VKApiIllegalResponseException(e);
                    }
                });
            }
        }.call(env.getApiContext());
        // The id is set on the reloaded message, and setSyncState then saves it together with
        // DONE.
        msg.setVkId(vkId);
        setSyncState(env, msg, MsgSyncState.DONE);
    }

    /**
     * Attaches as messages.send names them: type, owner and id, as photo1_2,doc1_3
     */
    public static String attachment(Collection<? extends Attach> attaches) {
        // Only known types are included. A photo owned by 5 with id 7, followed by a wall post
        // owned by -3 with post id 9, gives photo5_7,wall-3_9. Docs, audio messages and graffiti
        // are all written as doc.
        final StringBuilder sb = new StringBuilder();
        for (Attach attach : attaches) {
            final String type = attach instanceof AttachImage ? "photo"
                    : attach instanceof AttachDoc || attach instanceof AttachAudioMsg || attach instanceof AttachGraffiti ? "doc"
                    : attach instanceof AttachVideo ? "video"
                    : attach instanceof AttachStory ? "story" : attach instanceof AttachWall ? "wall" : null;
            // An attach of any other type is skipped, and skipped attaches leave no comma behind.
            if (type == null) continue;
            if (sb.length() > 0) sb.append(',');
            // Wall posts use their post id. Every other included type is read as AttachWithId.
            sb.append(type).append(attach.getOwnerId()).append('_').append(attach instanceof AttachWall ? ((AttachWall) attach).getPostId() : ((AttachWithId) attach).getId());
        }
        return sb.toString();
    }

    @Override
    protected void onRejected(@NonNull ImEngine2 env, Throwable error) {
        final Msg msg = env.getStorageManager().database().msgs().getByLocalId(msgLocalId);
        // If the message is no longer stored there is nothing to mark.
        if (msg != null) setSyncState(env, msg, MsgSyncState.ERROR);
    }

    /**
     * The state is saved before the notification goes out, so the change being announced is
     * already in the database.
     */
    private static void setSyncState(ImEngine2 env, Msg msg, MsgSyncState state) {
        msg.setSyncState(state);
        env.getStorageManager().database().msgs().put(msg);
        env.getChangeNotifier().notifyMessages(TAG, Collections.singletonList(msg));
    }

    @NonNull
    @Override
    public String getTaskName() {
        // The name depends only on the dialog id, so every send to one dialog has an equal name,
        // whichever message it carries.
        return TaskKeys.msgSendNetworkKey(dialogId);
    }

    public int getDialogId() {
        return dialogId;
    }

    public int getMsgLocalId() {
        return msgLocalId;
    }

    public boolean isKeepFwds() {
        return keepFwds;
    }

    public boolean isKeepSnippets() {
        return keepSnippets;
    }

    @Override
    public String toString() {
        return "MsgSendBgTask{dialogId=" + dialogId + ", msgLocalId=" + msgLocalId + '}';
    }

    public static final class Builder {
        /**
         * Every setter fills this one instance, and build returns it. Calling a setter after build
         * changes the task that was already built.
         */
        private final MsgSendBgTask task = new MsgSendBgTask();

        public Builder setDialogId(int dialogId) {
            task.dialogId = dialogId;
            return this;
        }

        public Builder setMsgLocalId(int msgLocalId) {
            task.msgLocalId = msgLocalId;
            return this;
        }

        public Builder setKeepFwds(boolean keepFwds) {
            task.keepFwds = keepFwds;
            return this;
        }

        public Builder setKeepSnippets(boolean keepSnippets) {
            task.keepSnippets = keepSnippets;
            return this;
        }

        public MsgSendBgTask build() {
            // Only dialogId is validated. msgLocalId and both flags keep whatever was set, or
            // their defaults.
            if (!GroupIds.isValidDialogId(task.dialogId)) {
                throw new IllegalArgumentException("Illegal dialogId value: " + task.dialogId);
            }
            return task;
        }
    }
}
