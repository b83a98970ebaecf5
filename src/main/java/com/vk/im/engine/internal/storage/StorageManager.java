package com.vk.im.engine.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.EngineConfig;
import com.vk.im.engine.internal.storage.delegates.key_value.KeyValueDelegate;
import com.vk.im.engine.internal.storage.delegates.misc.MiscStateDelegate;
import com.vk.im.engine.internal.storage.delegates.queue.QueueStorageDelegate;
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage;
import com.vk.im.engine.internal.storage.delegates.bg_tasks.BgTasksStorage;
import com.vk.im.engine.internal.storage.delegates.groups.GroupsStorage;
import com.vk.im.engine.internal.storage.delegates.users.UserStorageDelegate;
import com.vk.im.engine.internal.storage.delegates.dialogs.entry.DialogEntryDelegate;
import com.vk.im.engine.internal.storage.delegates.utils.EntityStorage;
import com.vk.im.engine.models.conversations.PushSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.utils.collection.IntCollectionUtils;
import com.vk.im.engine.models.emails.Email;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggers;
import com.vk.im.engine.models.Member;

import java.util.Collection;
import java.util.Locale;

/**
 * The engine's database of one user
 */
public final class StorageManager {

    private static final int VERSION = 1;

    private final Context context;
    private final String databaseName;
    private final Member member;
    private final SQLiteOpenHelper helper;

    public StorageManager(@NonNull Context context, @NonNull EngineConfig.StorageConfig config,
                          @NonNull Member member, @NonNull final StorageTriggers triggers) {
        this.context = context.getApplicationContext();
        this.databaseName = config.getDatabaseName();
        this.member = member;
        this.helper = new SQLiteOpenHelper(this.context, databaseName, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE key_value (key TEXT PRIMARY KEY, value TEXT)");
                db.execSQL("CREATE TABLE integer_generator (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE messages (local_id INTEGER PRIMARY KEY AUTOINCREMENT, vk_id INTEGER, dialog_id INTEGER, data BLOB)");
                db.execSQL("CREATE INDEX messages_vk_id ON messages(vk_id)");
                db.execSQL("CREATE TABLE entities (kind TEXT, id INTEGER, data BLOB, PRIMARY KEY(kind, id))");
                db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, domain TEXT, sex INTEGER, avatar BLOB, "
                        + "blocked INTEGER, deactivated INTEGER, verified INTEGER, online INTEGER, last_seen INTEGER, "
                        + "first_name_nom TEXT, last_name_nom TEXT, first_name_acc TEXT, last_name_acc TEXT, "
                        + "can_call INTEGER, is_service INTEGER, sync_time INTEGER, friend_status INTEGER, mobile_phone TEXT)");
                db.execSQL("CREATE TABLE peers_search (peer_id INTEGER, peer_type INTEGER, hint_position INTEGER, "
                        + "PRIMARY KEY(peer_id, peer_type))");
                db.execSQL("CREATE TABLE bg_tasks (seq INTEGER PRIMARY KEY, created_at INTEGER, type TEXT, data TEXT)");
                db.execSQL("CREATE TABLE queue_access (queue_id TEXT PRIMARY KEY, key TEXT, ts INTEGER, update_time INTEGER)");
                db.execSQL("CREATE TABLE resumable_upload (attach_local_id INTEGER PRIMARY KEY, target_file TEXT, "
                        + "target_file_removable INTEGER, is_prepared INTEGER, content_filename TEXT, content_type TEXT, "
                        + "session_id TEXT, bytes_uploaded INTEGER, bytes_total INTEGER)");
                triggers.install(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The delegates' view of the open database; made anew when the database is reopened or cleared */
    private StorageImpl env;
    private KeyValueDelegate keyValue;
    private MiscStateDelegate misc;
    private QueueStorageDelegate queue;
    private UserStorageDelegate users;
    private final UserChangeTracker userChangeTracker = new UserChangeTracker();

    @NonNull
    public synchronized EngineStorage getEnv() {
        if (env == null) {
            env = new StorageImpl(this, helper.getWritableDatabase(), new EntityStoreFactory() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> EntityStore<T> create(Class<T> type) {
                    return new EntityStorage(StorageManager.this, type.getSimpleName().toLowerCase(Locale.US));
                }
            });
            keyValue = new KeyValueDelegate(env);
            misc = new MiscStateDelegate(env);
            queue = new QueueStorageDelegate(env);
            users = new UserStorageDelegate(env);
        }
        return env;
    }

    @NonNull
    public synchronized KeyValueDelegate getKeyValue() {
        getEnv();
        return keyValue;
    }

    @NonNull
    public synchronized MiscStateDelegate getMisc() {
        getEnv();
        return misc;
    }

    @NonNull
    public synchronized QueueStorageDelegate getQueue() {
        getEnv();
        return queue;
    }

    private synchronized void dropEnv() {
        env = null;
    }

    @NonNull
    public Member getMember() {
        return member;
    }

    @NonNull
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Runs the work in one transaction of the database
     */
    public <T> T execTransaction(@NonNull StorageTransaction<T> transaction) {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            final T result = transaction.execute(this);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    public Database database() {
        return new Database();
    }

    @NonNull
    public GroupsStorage getGroups() {
        return database().groups();
    }

    @NonNull
    public BgTasksStorage bgTasks() {
        return new BgTasksStorage(this);
    }

    @NonNull
    public DialogsStorage getDialogs() {
        return new DialogsStorage();
    }

    @NonNull
    public EntityStorage<Email> getEmails() {
        return database().emails();
    }

    @NonNull
    public UserStorageDelegate getUsers() {
        return database().users();
    }

    @NonNull
    public UserChangeTracker getUserChangeTracker() {
        return userChangeTracker;
    }

    /**
     * Gives ids that never repeat in this database
     */
    @NonNull
    public Sequence getSequence() {
        return new Sequence();
    }

    @NonNull
    public SystemState system() {
        return new SystemState();
    }

    @NonNull
    public Integrity getIntegrity() {
        return new Integrity();
    }

    /**
     * Deletes the database with all it holds; the next use makes it anew
     */
    public synchronized void clear() {
        dropEnv();
        helper.close();
        context.deleteDatabase(databaseName);
    }

    public synchronized void close() {
        dropEnv();
        helper.close();
    }

    /**
     * Told of each write of users to the database. Nothing in the engine listens to the storage's writes: the
     * commands that store users tell the engine's listeners themselves (ChangeNotifier.notifyUsers).
     */
    public final class UserChangeTracker {
        public void onUsersSaved(@NonNull Collection<User> users) {
        }
    }

    /**
     * Whether the data can be trusted; an invalid database is cleared at the next start
     */
    public final class Integrity {
        public boolean isInvalid() {
            return getMisc().isDbInvalid();
        }

        public void invalidate() {
            getMisc().markDbInvalid();
        }
    }

    public final class Sequence {
        public int next() {
            return getMisc().generateId();
        }
    }

    /**
     * The stored entities: messages, dialogs, users and groups
     */
    public final class Database {
        public MessagesEntryStorage msgs() {
            return new MessagesEntryStorage(StorageManager.this);
        }

        public EntityStorage<Dialog> dialogs() {
            return new EntityStorage<>(StorageManager.this, "dialog");
        }

        public UserStorageDelegate users() {
            synchronized (StorageManager.this) {
                getEnv();
                return users;
            }
        }

        public GroupsStorage groups() {
            return new GroupsStorage(StorageManager.this);
        }

        public EntityStorage<Email> emails() {
            return new EntityStorage<>(StorageManager.this, "email");
        }
    }

    /**
     * What is kept about the dialogs beside the dialogs themselves
     */
    public final class DialogsStorage {
        /**
         * Whether messages are deleted for all by default; unset until chosen
         */
        @NonNull
        public StoredFlag getDeleteForAllFlag() {
            return new StoredFlag("delete_for_all");
        }

        /**
         * The stored dialogs as entries: their chat settings and members
         */
        @NonNull
        public DialogEntryDelegate getEntries() {
            return new DialogEntryDelegate(database().dialogs());
        }

        @NonNull
        public ReadState readState() {
            return new ReadState();
        }

        @NonNull
        public PushSettingsStorage getPushSettingsStorage() {
            return new PushSettingsStorage();
        }

        @NonNull
        public Counters getCounters() {
            return new Counters();
        }
    }

    /**
     * The dialogs' counters by key, each with an on or off state, and the dialogs' flags by id
     */
    public final class Counters {
        @Nullable
        public Integer getCount(int key) {
            return getKeyValue().getInt("counter_" + key);
        }

        public void setState(int key, boolean state) {
            getKeyValue().putBoolean("counter_state_" + key, state);
        }

        public void setFlag(int id, boolean flag) {
            getKeyValue().putBoolean("dialog_flag_" + id, flag);
        }
    }

    /**
     * The dialogs' notification settings: the ones the server has, kept in the stored dialogs, and the ones the
     * account set that the server is yet to take
     */
    public final class PushSettingsStorage {
        public void put(int dialogId, @NonNull PushSettings settings) {
            final Dialog dialog = database().dialogs().getByIds(IntCollectionUtils.single(dialogId)).get(dialogId);
            if (dialog == null) return;
            dialog.setNotificationsDisabledUntil(settings.getDisabledUntil());
            dialog.notificationsIsUseSound = settings.isUseSound();
            database().dialogs().put(dialogId, dialog);
        }

        public void putPending(int dialogId, @Nullable PushSettings settings) {
            getKeyValue().putString("push_pending_" + dialogId,
                    settings == null ? null : settings.isUseSound() + ":" + settings.getDisabledUntil());
        }
    }

    /**
     * How far the account read each dialog: a read the account made that the server is yet to take is kept as
     * pending until it does
     */
    public final class ReadState {
        public void clearPending(int dialogId) {
            getKeyValue().putString("read_pending_" + dialogId, null);
        }

        /**
         * The stored dialog takes the read state the server now has
         */
        public void applyPending(int dialogId, int tillMsgVkId, int countUnread) {
            final Dialog dialog = database().dialogs().getByIds(IntCollectionUtils.single(dialogId)).get(dialogId);
            if (dialog == null) return;
            dialog.setReadTillInMsgVkId(tillMsgVkId);
            dialog.setCountUnread(countUnread);
            database().dialogs().put(dialogId, dialog);
        }
    }

    /**
     * A yes or no kept under a key
     */
    public final class StoredFlag {
        private final String key;

        StoredFlag(String key) {
            this.key = key;
        }

        @Nullable
        public Boolean get() {
            return getKeyValue().getBoolean(key);
        }
    }

    /**
     * The phase of the data: it moves on when the long poll lost the updates between two states, so
     * the entities stored in an older phase may be out of date
     */
    public final class SystemState {
        public int getPhase() {
            return getMisc().getPhase();
        }

        public void setPhase(int phase) {
            getMisc().setPhase(phase);
        }

        /**
         * The value stored under the key, or null
         */
        @Nullable
        public Integer getInt(String key) {
            return getKeyValue().getInt(key);
        }

        public void putInt(String key, int value) {
            getKeyValue().putInt(key, value);
        }
    }
}
