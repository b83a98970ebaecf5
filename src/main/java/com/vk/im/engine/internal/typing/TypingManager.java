/*
 * Keeps, per dialog, the set of members now composing, and removes each entry TIMEOUT_MS after its
 * latest add. addComposing inserts members and posts an expiry runnable on the main-thread
 * handler, tagged with a pooled token kept under a key built from the dialog and the composing.
 * Any removal, whether by expiry or by addTextComposing, cancels that token's callbacks and
 * returns the token to the pool. Started and stopped events go to the engine. Set and token
 * changes happen under lock, and clear shuts the manager down, so later adds are only logged.
 */
package com.vk.im.engine.internal.typing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v4.util.Pools;
import android.util.SparseArray;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.events.TypingStartedEvent;
import com.vk.im.engine.events.TypingStoppedEvent;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.engine.utils.collection.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Typing manager
 */
public class TypingManager {

    /**
     * Six seconds: an entry with no new add within this time is removed by its expiry runnable.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(6);
    private static final Object TAG = TypingManager.class.getSimpleName();

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Храним связку ключ/токен, чтобы самим убирать отложенные сообщения из handler-а
    @NonNull
    private final Map<TypingKey, Object> tokens = Collections.synchronizedMap(new ArrayMap<TypingKey, Object>());

    // Пул токенов
    @NonNull
    private final Pools.Pool<Object> tokenPool = new Pools.SynchronizedPool<>(20);

    /**
     * Set by clear and never reset, so after clear this instance accepts no more composers.
     */
    private volatile boolean shutDown = false;
    // Lock
    @NonNull
    final Object lock;
    // По каждому диалогу набор набирающих участников
    @NonNull
    private final SparseArray<Set<MemberComposing>> composings;
    @NonNull
    private final ImEngine2 engine;

    public TypingManager(@NonNull ImEngine2 engine) {
        this.engine = engine;
        lock = new Object();
        composings = new SparseArray<>();
    }

    // Удаляем набирающего
    @GuardedBy("lock")
    private void removeComposing(int dialogId, MemberComposing composing) {
        // The key must be built the same way as in addComposing so that cancelExpiry finds the
        // token posted there.
        TypingKey key = new TypingKey(dialogId, composing);
        // Cancelled first so a pending expiry cannot fire later for an entry that is already gone;
        // on the expiry path itself this only releases the token.
        cancelExpiry(key);

        Set<MemberComposing> composings = this.composings.get(dialogId);
        // A stopped event goes out only if the member was really in the dialog's set; a missing
        // set or member does nothing. A set that becomes empty stays in the array.
        boolean dispatchEvent = composings != null && composings.remove(composing);

        if (dispatchEvent) {
            engine.emitEvent(this, new TypingStoppedEvent(TAG, dialogId, composing));
        }
    }

    // Отменяем таймаут
    private void cancelExpiry(TypingKey key) {
        // Called only from paths that hold lock; tokens is also a synchronized map.
        Object token = tokens.get(key);
        if (token == null) {
            return;
        }
        handler.removeCallbacksAndMessages(token);
        tokens.remove(key);
        // The token goes back to the pool only after its callbacks are removed, so a reused token
        // cannot cancel, or be cancelled by, a stale post.
        releaseToken(token);
    }

    // Отпускаем токен
    private void releaseToken(Object token) {
        tokenPool.release(token);
    }

    /**
     * Текущий список набирающих по указанному диалогу
     */
    public final ArrayList<MemberComposing> getComposing(int dialogId) {
        synchronized (lock) {
            // A copy is returned so callers can read it outside lock; a dialog whose set has
            // emptied still yields an empty list.
            if (composings.indexOfKey(dialogId) >= 0) {
                return new ArrayList<>(composings.get(dialogId));
            } else {
                return new ArrayList<>(0);
            }
        }
    }

    /**
     * Очистить всех набирающих
     */
    public final void clear() {
        synchronized (lock) {
            // Each pending expiry is cancelled without a stopped event, so listeners get no notice
            // of the cleared composers.
            for (Object token : tokens.values()) {
                handler.removeCallbacksAndMessages(token);
                releaseToken(token);
            }
            tokens.clear();
            composings.clear();

            // После этого новые записи не принимаются
            shutDown = true;
        }
    }

    /**
     * Убирает из composing записи с типом TEXT для указанных участников.
     *
     * @param dialogIds id диалога -> id участников, которых нужно убрать
     */
    public final void addTextComposing(SparseArray<IntSet> dialogIds) {
        // Removes the TEXT entry of each listed member. For example, {5: [10, 11]} removes users
        // 10 and 11 from dialog 5, cancels their expiries and emits stopped events.
        synchronized (lock) {
            for (int i = 0; i < dialogIds.size(); i++) {
                final int dialogId = dialogIds.keyAt(i);
                final IntSet memberIds = dialogIds.valueAt(i);
                for (int j = 0; j < memberIds.size(); j++) {
                    removeComposing(dialogId, new MemberComposing(Member.ofUser(memberIds.get(j)), ComposingType.TEXT));
                }
            }
        }
    }

    /**
     * Добавляет набирающих участников и запускает для каждого таймаут
     */
    public final void addComposing(SparseArray<IntSet> dialogIds, ComposingType composingType) {
        synchronized (lock) {
            for (int i = 0; i < dialogIds.size(); i++) {

                final int dialogId = dialogIds.keyAt(i);
                final IntSet memberIds = dialogIds.valueAt(i);

                for (int j = 0; j < memberIds.size(); j++) {

                    // The current account's own user id is skipped before the shutdown check, so
                    // it is neither stored nor logged.
                    final int peerId = memberIds.get(j);

                    // Не хотим принимать набор от себя
                    if (peerId == engine.getAccount().getUserId()) {
                        continue;
                    }

                    final MemberComposing composing = new MemberComposing(Member.ofUser(peerId), composingType);

                    // Не сохраняем после shutdown
                    if (shutDown) {
                        // After clear, each remaining member is logged as an exception and not
                        // stored, and the loop goes on.
                        VkTracker.INSTANCE.logException(new IllegalStateException("ComposingManager is already shuted down"));
                    } else {

                        // Re-adding the same member first cancels its previous expiry, so the
                        // timeout restarts from now and no two runnables are pending for one key.
                        final TypingKey key = new TypingKey(dialogId, composing);

                        // Убираем активное значение из handler-а, если оно есть
                        cancelExpiry(key);

                        // Sets are created lazily per dialog and are never removed.
                        Set<MemberComposing> composings = this.composings.get(dialogId);
                        if (composings == null) {
                            composings = new ArraySet<>();
                            this.composings.put(dialogId, composings);
                        }

                        // True both when the member is already present and when it is newly added,
                        // so a started event goes out on every accepted add, timeout refreshes
                        // included.
                        final boolean dispatchEvent = composings.contains(composing) || composings.add(composing);
                        final Runnable expiredNotify = new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread and takes lock itself, as
                                // removeComposing expects it to be held.
                                synchronized (lock) {
                                    removeComposing(dialogId, composing);
                                }
                            }
                        };

                        // Reuses a free pooled token or else allocates one; the token marks this
                        // post so it can be cancelled later.
                        Object token = tokenPool.acquire();
                        if (token == null) {
                            token = new Object();
                        }
                        // The expiry fires at uptime now plus 6000 ms: posted at uptime 100000, it
                        // fires at 106000 unless cancelled first.
                        handler.postAtTime(expiredNotify, token, SystemClock.uptimeMillis() + TIMEOUT_MS);
                        tokens.put(key, token);

                        if (dispatchEvent) {
                            engine.emitEvent(this, new TypingStartedEvent(TAG, dialogId, composing));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each dialog's set into a new list under lock, dialogs with empty sets included.
     */
    public final SparseArray<List<MemberComposing>> getAll() {
        synchronized (lock) {
            SparseArray<List<MemberComposing>> result = new SparseArray<>();
            for (int i = 0; i < composings.size(); i++) {
                result.put(composings.keyAt(i), new ArrayList<>(composings.valueAt(i)));
            }
            return result;
        }
    }
}
