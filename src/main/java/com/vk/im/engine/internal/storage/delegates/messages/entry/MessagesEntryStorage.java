package com.vk.im.engine.internal.storage.delegates.messages.entry;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntCollection;

/**
 * The stored messages, by their local id; a message sent to the server also has its vkId
 */
public final class MessagesEntryStorage {

    private final StorageManager sm;

    public MessagesEntryStorage(StorageManager sm) {
        this.sm = sm;
    }

    /**
     * The stored messages of the given local ids, keyed by local id; ids without a message are left out
     */
    public SparseArray<Msg> getByIds(IntCollection localIds) {
        return query("local_id", localIds);
    }

    /**
     * The stored messages of the given server ids, keyed by vkId
     */
    public SparseArray<Msg> getByVkIds(IntCollection vkIds) {
        final SparseArray<Msg> byLocal = query("vk_id", vkIds);
        final SparseArray<Msg> byVk = new SparseArray<>(byLocal.size());
        for (int i = 0; i < byLocal.size(); i++) {
            byVk.put(byLocal.valueAt(i).getVkId(), byLocal.valueAt(i));
        }
        return byVk;
    }

    @Nullable
    public Msg getByLocalId(int localId) {
        try (Cursor c = sm.getDatabase().rawQuery("SELECT data FROM messages WHERE local_id = ?",
                new String[]{String.valueOf(localId)})) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /**
     * Stores the message, giving a new one (localId 0) the next local id
     */
    public void put(Msg msg) {
        final SQLiteDatabase db = sm.getDatabase();
        if (msg.getLocalId() == 0) {
            final ContentValues v = new ContentValues();
            v.put("vk_id", msg.getVkId());
            v.put("dialog_id", msg.getDialogId());
            msg.setLocalId((int) db.insertOrThrow("messages", null, v));
        }
        final ContentValues v = new ContentValues();
        v.put("vk_id", msg.getVkId());
        v.put("dialog_id", msg.getDialogId());
        v.put("data", Serializer.marshall(msg));
        db.update("messages", v, "local_id = ?", new String[]{String.valueOf(msg.getLocalId())});
    }

    /**
     * The message not sent yet that holds the attach of this local id, or null
     */
    @Nullable
    public Msg findByAttachLocalId(int attachLocalId) {
        try (Cursor c = sm.getDatabase().rawQuery("SELECT data FROM messages WHERE vk_id = 0", null)) {
            while (c.moveToNext()) {
                final Msg msg = read(c);
                if (msg instanceof MsgFromUser && indexOf((MsgFromUser) msg, attachLocalId) >= 0) return msg;
            }
        }
        return null;
    }

    /**
     * Puts the attach in place of the one of its local id in the message not sent yet that holds it
     */
    public void updateAttach(Attach attach) {
        final Msg msg = findByAttachLocalId(attach.getLocalId());
        if (msg == null) return;
        final List<Attach> attaches = ((MsgFromUser) msg).getAttachList();
        attaches.set(indexOf((MsgFromUser) msg, attach.getLocalId()), attach);
        put(msg);
    }

    private static int indexOf(MsgFromUser msg, int attachLocalId) {
        for (int i = 0; i < msg.getAttachList().size(); i++) {
            if (msg.getAttachList().get(i).getLocalId() == attachLocalId) return i;
        }
        return -1;
    }

    /**
     * The stored messages, latest first
     */
    public List<Msg> getAll() {
        final List<Msg> result = new ArrayList<>();
        try (Cursor c = sm.getDatabase().rawQuery("SELECT data FROM messages ORDER BY vk_id DESC", null)) {
            while (c.moveToNext()) result.add(read(c));
        }
        return result;
    }

    public void delete(int localId) {
        sm.getDatabase().delete("messages", "local_id = ?", new String[]{String.valueOf(localId)});
    }

    private SparseArray<Msg> query(String column, IntCollection ids) {
        final SparseArray<Msg> result = new SparseArray<>(ids.size());
        if (ids.isEmpty()) return result;
        try (Cursor c = sm.getDatabase().rawQuery("SELECT data FROM messages WHERE " + column
                + " IN (" + ids.toDescription(",") + ")", null)) {
            while (c.moveToNext()) {
                final Msg msg = read(c);
                result.put(msg.getLocalId(), msg);
            }
        }
        return result;
    }

    private static Msg read(Cursor c) {
        return (Msg) Serializer.unmarshall(c.getBlob(0), Msg.class.getClassLoader());
    }
}
