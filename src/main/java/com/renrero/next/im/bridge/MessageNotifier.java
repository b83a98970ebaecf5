package com.renrero.next.im.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.SystemPrefs;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogGetCmd;
import com.vk.im.engine.commands.dialogs.DialogGetRequest;
import com.vk.im.engine.commands.dialogs.GetUnreadCounterCommand;
import com.vk.im.engine.commands.messages.MsgGetByIdCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.events.ImErrorEvent;
import com.vk.im.engine.internal.causation.Causation;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.renrero.next.AppInfo;
import com.renrero.next.NotificationUtils;
import com.renrero.next.R;
import com.renrero.next.auth.AuthChecker;
import com.renrero.next.im.DialogVisibility;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.im.notifications.Notifications;
import com.renrero.next.utils.L;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

/**
 * Links the IM engine to app-level notifications: it plays a sound for new messages, sets the
 * launcher badge, and refreshes the user cache. All of this is live only between start() and
 * stop().
 */
class MessageNotifier {
    private static final String TAG = "b";

    private Context appContext;
    @Nullable
    ImEngine engine;
    @NonNull
    private UiProvider uiProvider;
    @Nullable
    private SystemPrefs utilHolder;
    @Nullable
    private CompositeDisposable compositeDisposable;
    @Nullable
    private CompositeDisposable messagesDisposable;
    @Nullable
    private Disposable engineDisposable;

    int soundId;
    @Nullable
    SoundPool soundPool;

    /**
     * Refetches the dialog for the profile uid from the network. A uid of 0, which is also the
     * value when the extra is absent, is ignored. The broadcast is also ignored when the notifier
     * is stopped or there is no current user, because engine is null outside start()/stop().
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final int intExtra;
            if ((intExtra = intent.getIntExtra("uid", 0)) != 0 && started && uiProvider.featureFlags().hasCurrentUser()) {
                engine.fireCommand(new DialogGetRequest(intExtra, Source.NETWORK));
            }
        }
    };

    private boolean started = false;

    public MessageNotifier(final Context appContext) {
        this.appContext = appContext;
        this.engine = null;
        this.uiProvider = UiProviders.get();
        this.utilHolder = null;
        this.compositeDisposable = null;
        this.messagesDisposable = null;
        this.engineDisposable = null;
        this.soundId = 0;
        this.soundPool = null;
    }

    static void setBadgeCount(final int count) {
        AppInfo.setBadgeCount(count);
    }

    static void notifyMessageCount(final int peerId, final int count) {
        Notifications.INSTANCE.notifyDialogUpdated(peerId, count);
    }

    static void resetSession() {
        AuthChecker.resetSession();
    }

    /**
     * Calling this again is a no-op. The engine is taken here, so every engine-dependent method is
     * only valid after start().
     */
    public final void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.engine = ImEngineHolder.getEngine();
        this.utilHolder = new SystemPrefs();
        this.compositeDisposable = new CompositeDisposable();
        this.messagesDisposable = new CompositeDisposable();
        this.engineDisposable = this.engine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(new ImEventHandler(this));
        // Registered with a permission, so only senders that hold it can deliver this broadcast.
        this.appContext.registerReceiver(this.profileReceiver, new IntentFilter("com.vkontakte.android.ACTION_PROFILE_UPDATED"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    /**
     * Filtered notifications are posted for every batch. The sound path below runs only when
     * DialogVisibility.isDialogVisible is true for this peer.
     */
    final void onNewMessages(final int peerId, final IntCollection msgIds, final IntCollection changedIds) {
        Notifications.INSTANCE.notifyEachFiltered(peerId, msgIds, changedIds);
        if (!DialogVisibility.isDialogVisible(peerId)) {
            return;
        }
        final NotificationUtils.Type type;
        // peer ids from 2000000000 upwards belong to group chats
        if (peerId >= 2000000000) {
            type = NotificationUtils.Type.ChatMessages;
        } else {
            type = NotificationUtils.Type.PrivateMessages;
        }
        // Reads the dialog and the messages from cache and only then decides on a sound, so no
        // network request is made here.
        if (NotificationUtils.isNotificationEnabled(AppContextHolder.context, type) && NotificationUtils.isSoundEnabled(AppContextHolder.context, type)) {
            final DialogGetRequest dialogGetRequest = new DialogGetRequest(new DialogGetCmd(peerId, Source.CACHE));
            final MsgGetByIdCmd msgGetByIdCmd = new MsgGetByIdCmd(msgIds, Source.CACHE, false, null);
            Single.zip(this.engine.executeAsync(this, dialogGetRequest), this.engine.executeAsync(this, msgGetByIdCmd), new BiFunction<Object, Object, Boolean>() {
                @Override
                public final Boolean apply(final Object dialogs, final Object msgs) throws Exception {
                    final EntityIntMap dialogsMap = (EntityIntMap) dialogs;
                    final EntityIntMap msgsMap = (EntityIntMap) msgs;
                    boolean playSound = false;
                    final boolean noSound = false;
                    final Dialog dialog = (Dialog) dialogsMap.getCached(peerId);
                    boolean soundEnabled = noSound;
                    if (dialog != null) {
                        soundEnabled = noSound;
                        if (dialog.areNotificationsEnabledAt(System.currentTimeMillis())) {
                            soundEnabled = noSound;
                            if (dialog.notificationsIsUseSound) {
                                soundEnabled = true;
                            }
                        }
                    }
                    int index = 0;
                    boolean hasForeignMsg;
                    while (true) {
                        hasForeignMsg = playSound;
                        if (index >= msgsMap.cached.size()) {
                            break;
                        }
                        if (!((Msg) msgsMap.cached.valueAt(index)).matchesMember(engine.getOwnMember())) {
                            hasForeignMsg = true;
                            break;
                        }
                        ++index;
                    }
                    if (soundEnabled && (playSound = hasForeignMsg)) {
                        playSound = true;
                    }
                    return playSound;
                }
            }).subscribeOn(ImExecutors.INSTANCE.getScheduler2()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public final void accept(final Boolean shouldPlay) throws Exception {
                    if (!shouldPlay) {
                        return;
                    }
                    // The first sound creates the pool and starts an asynchronous load. The
                    // one-time listener plays the sample once it is loaded, then removes itself,
                    // so later messages play soundId directly.
                    if (soundPool == null) {
                        final SoundPool soundPool = new SoundPool(1, 5, 0);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public final void onLoadComplete(final SoundPool pool, final int sampleId, final int status) {
                                soundPool.play(sampleId, 0.5f, 0.5f, 0, 0, 1.0f);
                                soundPool.setOnLoadCompleteListener(null);
                            }
                        });
                        MessageNotifier.this.soundPool = soundPool;
                        MessageNotifier.this.soundId = MessageNotifier.this.soundPool.load(AppContextHolder.context, R.raw.message, 1);
                    } else {
                        MessageNotifier.this.soundPool.play(MessageNotifier.this.soundId, 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(final Throwable error) throws Exception {
                    L.d(error, new Object[0]);
                }
            });
        }
    }

    final void onUsersUpdated(final SparseArray<User> sparseArray) {
        this.uiProvider.usersCache().updateUsers(sparseArray);
    }

    /**
     * Clears the whole engine cache on every error event. The throwable is only reported when the
     * event carries a causation.
     */
    public final void onCausationReceived(final ImErrorEvent imErrorEvent) {
        this.engine.clearCache();
        final Causation causation = imErrorEvent.getCausation();
        if (causation != null) {
            VkTracker.INSTANCE.logException(causation.getThrowable());
        }
    }

    /**
     * The started guard makes repeated calls safe. Without it, unregisterReceiver would throw for
     * a receiver that is not registered.
     */
    public final void stop() {
        if (!this.started) {
            return;
        }
        this.soundId = 0;
        this.soundPool = null;
        this.compositeDisposable.dispose();
        this.messagesDisposable.dispose();
        this.engineDisposable.dispose();
        this.started = false;
        this.engine = null;
        this.appContext.unregisterReceiver(this.profileReceiver);
    }

    /**
     * Sets the badge to the cached unread count. If the value is missing, the badge is left as it
     * is. Errors are only logged.
     */
    final void syncDialogs() {
        final GetUnreadCounterCommand getUnreadCounterCmd = new GetUnreadCounterCommand(Source.CACHE, false);
        this.messagesDisposable.add(this.engine.executeAsync(this, getUnreadCounterCmd).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<Object, Throwable>() {
            @Override
            public final void accept(final Object value, final Throwable error) throws Exception {
                final EntityValue entityValue = (EntityValue) value;
                if (error != null) {
                    Log.e(MessageNotifier.TAG, "", error);
                } else if (!entityValue.isMissing()) {
                    MessageNotifier.setBadgeCount((Integer) entityValue.getValue());
                }
            }
        }));
    }

    final void clearCache() {
        this.uiProvider.usersCache().clear();
    }
}
