/*
 * Runs the long poll on its own thread. In run, an outer loop fetches a server and key and retries
 * with a growing delay after any failure, and an inner loop polls with that key and hands each
 * batch to apply. apply stores the changes through the engine's storage and API, fills a
 * ChangeTracker and passes it to the listener. Another thread ends the loop through interrupt,
 * which sets stopped and cancels the call that poll keeps. The listener, working, call and stopped
 * fields are volatile, as both threads write and read them.
 */
package com.vk.im.engine.internal.sync;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.LongPollConfig;
import com.vk.im.api.LongPollMode;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.dialogs.DialogGetCmd;
import com.vk.im.engine.commands.dialogs.GetUnreadCounterCommand;
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCommand;
import com.vk.im.engine.internal.merge.messages.MessagesMergeCommand;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage;
import com.vk.im.engine.internal.storage.delegates.utils.EntityStorage;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.models.PeerType;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.utils.PeerUtils;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The long poll: takes a server and key (messages.getLongPollServer), then asks the server for the
 * updates after its ts, again and again, and stores what they change: new and edited messages are
 * loaded by id and merged, deleted ones removed, reads counted. Each new key starts a new phase, as
 * the updates in between are lost. The listener hears of the thread's state and of each batch.
 */
final class SyncThread extends Thread {
    private static final Logger LOG = LogFactory.getLogger("SyncThread");
    /**
     * Sent as the poll's wait; the client's read timeout is built 15 seconds above it.
     */
    private static final int WAIT_SECONDS = 25;
    /**
     * Flag bits of a type 2 update; either deletion bit makes apply remove the message.
     */
    private static final int FLAG_DELETED = 128;
    private static final int FLAG_DELETED_FOR_ALL = 131072;
    private static final int FLAG_OUTBOX = 2;

    private final ImEngine engine;
    private final String reason;
    @Nullable
    private volatile SyncListener listener;
    /**
     * True only while apply handles a non-empty batch; isWorking reads it from other threads.
     */
    private volatile boolean working;
    @Nullable
    private volatile Call call;
    /** Set by interrupt: unlike the interrupt flag, no wait inside a poll or an update clears it. */
    private volatile boolean stopped;

    SyncThread(ImEngine engine, String reason) {
        super("im-sync-thread");
        this.engine = engine;
        this.reason = reason;
    }

    void setListener(@Nullable SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Also cancels the poll that waits for the server, so the thread ends at once
     */
    @Override
    public void interrupt() {
        // stopped is set before call is read here, and poll sets call before it reads stopped, so
        // a poll started at the same moment is cancelled either here or in poll.
        stopped = true;
        super.interrupt();
        final Call c = call;
        if (c != null) c.cancel();
    }

    /**
     * Applying a batch of updates
     */
    boolean isWorking() {
        return working;
    }

    @Override
    public void run() {
        LOG.debug("long poll started: " + reason);
        final ImEngine2 env = engine.getEnvironment();
        final ApiCallContext api = env.getApiContext();
        // A read timeout of 40 seconds (25 + 15) lies above the wait sent to the server, so a poll
        // the server holds for its full wait does not time out on the client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(WAIT_SECONDS + 15, TimeUnit.SECONDS)
                .build();
        // Retry delay in milliseconds: 1 s after the first failure, then doubled after each one
        // and capped at 60 s (1, 2, 4, ... 32, then 60). It goes back to 1 s once a server is
        // fetched.
        long retryDelay = 1000L;
        while (!stopped) {
            try {
                event(SyncEvent.CONNECTING);
                LongPollConfig config = fetchServer(api);
                final StorageManager sm = env.getStorageManager();
                // Each fetched key starts a new storage phase, including a retry after a failure.
                sm.system().setPhase(sm.system().getPhase() + 1);
                event(SyncEvent.CONNECTED);
                retryDelay = 1000L;
                while (!stopped) {
                    final JSONObject answer = poll(client, config);
                    // optInt gives 0 when the answer has no failed field, so a normal answer
                    // reaches the last branch.
                    final int failed = answer.optInt("failed");
                    if (failed == 1) {
                        // The history from ts is lost: go on from the server's ts in a new phase.
                        sm.system().setPhase(sm.system().getPhase() + 1);
                        config = next(config, answer.getLong("ts"));
                    } else if (failed != 0) {
                        // Any other failure code leaves the inner loop, so the outer loop fetches
                        // a fresh server and key and starts another phase.
                        break;
                    } else {
                        apply(env, answer.getJSONArray("updates"));
                        config = next(config, answer.getLong("ts"));
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread instead of retrying.
                break;
            } catch (Exception e) {
                // Cancelling the call in interrupt makes execute throw; with stopped set, the loop
                // ends here without a warning or a DISCONNECTED event.
                if (stopped) break;
                LOG.warning("long poll failed, retrying in " + retryDelay + " ms: " + e);
                event(SyncEvent.DISCONNECTED);
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ie) {
                    break;
                }
                retryDelay = Math.min(retryDelay * 2, TimeUnit.MINUTES.toMillis(1));
            }
        }
        working = false;
        LOG.debug("long poll stopped");
    }

    private static LongPollConfig fetchServer(ApiCallContext api) throws Exception {
        // These modes are ORed into the poll's mode parameter in poll.
        final List<LongPollMode> modes = Arrays.asList(LongPollMode.ATTACHMENTS, LongPollMode.EXTENDED_EVENTS,
                LongPollMode.PTS, LongPollMode.RANDOM_ID);
        return api.execute(new ApiExtendedRequest.Builder()
                .method("messages.getLongPollServer")
                .param("lp_version", "3")
                .version("5.84")
                .build(), response -> {
            try {
                final JSONObject json = new JSONObject(response).getJSONObject("response");
                return new LongPollConfig.Builder()
                        .setUrl(json.getString("server"))
                        .setKey(json.getString("key"))
                        .setTs(json.getLong("ts"))
                        .setTimeout(WAIT_SECONDS)
                        .setModes(modes)
                        .setVersion("3")
                        .setWait(true)
                        .build();
            } catch (JSONException e) {
                // A response without the expected fields surfaces as
                // VKApiIllegalResponseException, which run treats like any failure and retries.
                throw new com.vk.im.api.exceptions.VKApiIllegalResponseException(e);
            }
        });
    }

    /**
     * Keeps the server, key and settings and moves only ts on, so the next poll asks for the
     * updates after it.
     */
    private static LongPollConfig next(LongPollConfig config, long ts) {
        return new LongPollConfig.Builder().setUrl(config.getUrl()).setKey(config.getKey()).setTs(ts)
                .setTimeout(config.getTimeout()).setModes(config.getModes()).setVersion(config.getVersion())
                .setWait(config.isWait()).build();
    }

    private JSONObject poll(OkHttpClient client, LongPollConfig config) throws IOException, JSONException {
        int mode = 0;
        for (LongPollMode m : config.getModes()) mode |= m.getValue();
        final String server = config.getUrl();
        // The server string comes without a scheme: one containing a colon is reached over http,
        // any other over https.
        final HttpUrl url = HttpUrl.get((server.contains(":") ? "http://" : "https://") + server).newBuilder()
                .addQueryParameter("act", "a_check")
                .addQueryParameter("key", config.getKey())
                .addQueryParameter("ts", String.valueOf(config.getTs()))
                .addQueryParameter("wait", String.valueOf(config.getTimeout()))
                .addQueryParameter("mode", String.valueOf(mode))
                .addQueryParameter("version", config.getVersion())
                .build();
        final Call c = client.newCall(new Request.Builder().url(url).build());
        call = c;
        if (stopped) c.cancel();
        try (Response response = c.execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Stores what the updates change and tells the listener of the changes
     */
    private void apply(ImEngine2 env, JSONArray updates) throws Exception {
        // An empty batch changes nothing and sends no events.
        if (updates.length() == 0) return;
        working = true;
        try {
            event(SyncEvent.REFRESHING);
            final ChangeTracker tracker = new ChangeTracker();
            final IntArraySet newIds = new IntArraySet();
            final IntArraySet editedIds = new IntArraySet();
            final SparseArray<IntSet> typing = new SparseArray<>();
            // Each update is an array whose first element is its type; types not listed are
            // skipped but still count toward the progress.
            for (int i = 0; i < updates.length(); i++) {
                final JSONArray u = updates.getJSONArray(i);
                switch (u.getInt(0)) {
                    case 4:
                        newIds.add(u.getInt(1));
                        break;
                    case 5:
                        editedIds.add(u.getInt(1));
                        break;
                    case 2:
                        // Flags of 128, 131072 or both delete the message; flags without either
                        // bit, such as 2 alone, are ignored.
                        if ((u.getInt(2) & (FLAG_DELETED | FLAG_DELETED_FOR_ALL)) != 0) {
                            delete(env, u.getInt(1), u.getInt(3), tracker);
                        }
                        break;
                    case 6:
                        // The read mark is recorded even when the dialog is not stored, in which
                        // case readDialog returns without a change.
                        tracker.putInReadTill(u.getInt(1), u.getInt(2));
                        readDialog(env, u.getInt(1), u.getInt(2), tracker);
                        break;
                    case 7:
                        tracker.putOutReadTill(u.getInt(1), u.getInt(2));
                        break;
                    case 61:
                        // Keyed by the update's second element, which is also the one composing
                        // member; a later typing update for the same key replaces this one within
                        // the batch.
                        typing.put(u.getInt(1), IntArraySet.of(new int[]{u.getInt(1)}));
                        break;
                    case 62:
                        // Keyed by the dialog id that PeerUtils builds as a chat from the third
                        // element, with the member taken from the second.
                        typing.put(PeerUtils.getDialogId(u.getInt(2), PeerType.CHAT), IntArraySet.of(new int[]{u.getInt(1)}));
                        break;
                    case 80:
                        // The count of dialogs with unread messages: stored, and the dialogs' listeners reload it
                        env.getStorageManager().system().putInt(GetUnreadCounterCommand.KEY, u.getInt(1));
                        tracker.markFlagA(true);
                        break;
                    default:
                        break;
                }
                final SyncListener l = listener;
                // Progress after each update, e.g. 1 of 3, 2 of 3 and 3 of 3 for a batch of three.
                if (l != null) l.dispatchEventWith(SyncEvent.REFRESHING, new SyncProgress(i + 1, updates.length()));
            }
            final IntArrayList load = new IntArrayList();
            load.addAll(newIds);
            // New and edited ids are loaded in one API call and merged into storage, and the
            // messages the merge returns drive the loop below.
            load.addAll(editedIds);
            if (!load.isEmpty()) {
                final SparseArray<Msg> loaded = new MessagesGetByIdApiCommand(load, false).call(env.getApiContext());
                final List<Msg> stored = new MessagesMergeCommand(
                        com.vk.core.extensions.SparseArrayExtensionsKt.valuesList(loaded)).execute(env);
                for (Msg msg : stored) {
                    if (newIds.contains(msg.getVkId()) && msg.isIncoming()) {
                        // The author of a new message is no longer composing it
                        final SparseArray<IntSet> wrote = new SparseArray<>();
                        wrote.put(msg.getDialogId(), IntArraySet.of(new int[]{msg.getFrom().getId()}));
                        env.getComposingManager().addTextComposing(wrote);
                    }
                    // An id that is both new and edited in the same batch is handled as new only.
                    if (newIds.contains(msg.getVkId())) {
                        raiseDialog(env, msg, tracker);
                        tracker.addNewMsgId(msg.getDialogId(), msg.getLocalId());
                        // The flags of the dialog's PeerListAction: the messages to notify of
                        if (msg.isIncoming() && !msg.isHidden()) tracker.addNotifyId(msg.getLocalId());
                    } else {
                        // Messages loaded only as edited are marked edited and do not move their
                        // dialog.
                        tracker.addEditedMsgId(msg.getDialogId(), msg.getLocalId());
                    }
                }
            }
            // Typing collected over the whole batch is passed on once, after the messages are
            // stored.
            if (typing.size() > 0) env.getComposingManager().addComposing(typing, ComposingType.TEXT);
            final SyncListener l = listener;
            // The listener gets the tracker only after every update of the batch is stored, and
            // then the state returns to CONNECTED.
            if (l != null) l.dispatchChange(tracker);
            event(SyncEvent.CONNECTED);
        } finally {
            // Cleared in finally, so a failed batch does not leave isWorking true while run
            // retries.
            working = false;
        }
    }

    /**
     * A new message moves its dialog to the top of the stored list and, when incoming, adds to its unread count; a
     * dialog not stored yet is loaded
     */
    private static void raiseDialog(ImEngine2 env, Msg msg, ChangeTracker tracker) throws Exception {
        final EntityStorage<Dialog> dialogs = env.getStorageManager().database().dialogs();
        final Dialog dialog = dialogs.getByIds(IntArrayList.of(msg.getDialogId())).get(msg.getDialogId());
        if (dialog == null) {
            // A dialog that is not stored is fetched fresh through DialogGetCmd instead of being
            // edited here.
            new DialogGetCmd(msg.getDialogId(), Source.ACTUAL).execute(env);
        } else if (msg.getVkId() > dialog.getWeight().getValue()) {
            dialog.setWeight(new Weight(msg.getVkId()));
            if (msg.isIncoming()) dialog.setCountUnread(dialog.getCountUnread() + 1);
            dialogs.put(dialog.getId(), dialog);
        }
        // The dialog is marked changed in every branch, even when nothing was written.
        tracker.addChangedDialogId(msg.getDialogId());
    }

    /**
     * The account read its dialog up to the message given: none are unread once the latest is read
     */
    private static void readDialog(ImEngine2 env, int dialogId, int upTo, ChangeTracker tracker) {
        final EntityStorage<Dialog> dialogs = env.getStorageManager().database().dialogs();
        final Dialog dialog = dialogs.getByIds(IntArrayList.of(dialogId)).get(dialogId);
        // A dialog that is not stored is left as is and not marked changed.
        if (dialog == null) return;
        dialog.setReadTillInMsgVkId(upTo);
        // With weight 105, reading up to 105 clears the unread count, while reading up to 103
        // keeps it.
        if (upTo >= dialog.getWeight().getValue()) dialog.setCountUnread(0);
        dialogs.put(dialogId, dialog);
        tracker.addChangedDialogId(dialogId);
    }

    private static void delete(ImEngine2 env, int vkId, int dialogId, ChangeTracker tracker) {
        final MessagesEntryStorage msgs = env.getStorageManager().database().msgs();
        // The update gives a server id, so the stored message is found by vkId; a message that is
        // not stored is skipped and not reported.
        final Msg msg = msgs.getByVkIds(IntArrayList.of(vkId)).get(vkId);
        if (msg != null) {
            msgs.delete(msg.getLocalId());
            // Reported under the dialog id from the update, not the one in the stored message.
            tracker.addDeletedMsgId(dialogId, msg.getLocalId());
        }
    }

    private void event(SyncEvent event) {
        // The volatile listener is read once, so a listener cleared by another thread between the
        // test and the call is still the one called.
        final SyncListener l = listener;
        if (l != null) l.dispatchEvent(event);
    }
}
