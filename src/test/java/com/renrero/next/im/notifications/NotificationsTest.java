/*
 * Drives Notifications.INSTANCE against the test API server. Account 1 signs in and other users
 * send to it; each message is stored in the engine's database and its local id is passed to
 * notifyMemberChanged, while notifyEvent with the server id marks it read. shown() reads the
 * shadow NotificationManager only after an empty task has run on the notification executor. The
 * engine is cleared after each test so state does not carry over.
 */
package com.renrero.next.im.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A message that another account wrote is shown with its sender's name until it is read; one the
 * account has already read shows nothing.
 */
public class NotificationsTest extends ApiServerTest {

    /** The engine outlives the test's app: its stored dialogs and messages go with the server's state. */
    @After
    public void stopEngine() throws Exception {
        // get() waits for the cache clear to finish before the config is dropped.
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    /** Stores a message of the dialog with the given user as one to load anew; returns its local id. */
    private static int storedMessageFrom(int dialogId, int vkId) throws Exception {
        final MsgFromUser msg = new MsgFromUser();
        msg.setVkId(vkId);
        msg.setDialogId(dialogId);
        msg.setPhaseId(-1);
        // executeBlocking returns the command's result, so the local id is read only after put has
        // stored the message.
        return ImEngineHolder.getEngine().executeBlocking(null, new Command2<Integer>() {
            @Override
            public Integer execute(ImEngine2 env) {
                env.getStorageManager().database().msgs().put(msg);
                return msg.getLocalId();
            }
        });
    }

    private static List<Notification> shown() throws Exception {
        ImExecutors.INSTANCE.getNotification2().submit(() -> { }).get();
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static int signInAndReceive() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        // Account 2 writes to account 1; the returned server id is the one both the stored message
        // and notifyEvent use.
        return server.store().sendAs(2, 1, "See you at six");
    }

    @Test
    public void anUnreadMessageIsShownUntilItIsRead() throws Exception {
        final int vkId = signInAndReceive();
        Notifications.INSTANCE.notifyMemberChanged(2, storedMessageFrom(2, vkId));
        final List<Notification> shown = shown();
        assertEquals(1, shown.size());
        // The title is the sender's name as the server holds it for user 2.
        assertEquals("Boris Ivanov", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at six", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Reporting the read by dialog and server id removes that dialog's notification.
        Notifications.INSTANCE.notifyEvent(2, vkId);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void twoDialogsAreGroupedUnderASummaryUntilOneIsRead() throws Exception {
        final int fromBoris = signInAndReceive();
        final int fromClara = server.store().sendAs(3, 1, "Lunch?");
        Notifications.INSTANCE.notifyMemberChanged(2, storedMessageFrom(2, fromBoris));
        Notifications.INSTANCE.notifyMemberChanged(3, storedMessageFrom(3, fromClara));
        List<Notification> shown = shown();
        // Two unread dialogs give three notifications: one per dialog, plus a summary whose text
        // counts them.
        assertEquals(3, shown.size());
        assertTrue(shown.stream().anyMatch(n -> "2 unread dialogs".equals(n.extras.getString(Notification.EXTRA_TEXT))));

        Notifications.INSTANCE.notifyEvent(2, fromBoris);
        shown = shown();
        // With Boris's dialog read only one dialog is left, and the summary goes as well, leaving
        // just Clara's message.
        assertEquals(1, shown.size());
        assertEquals("Lunch?", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Notifications.INSTANCE.notifyEvent(3, fromClara);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void aMessageAlreadyReadShowsNothing() throws Exception {
        final int vkId = signInAndReceive();
        final ImEngine engine = ImEngineHolder.getEngine();
        // The dialog is marked read on the server before the message is stored, so the later
        // notifyMemberChanged has nothing unread to show.
        engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.markAsRead")
                .param("peer_id", "2").version("5.84").build(), r -> r);
        Notifications.INSTANCE.notifyMemberChanged(2, storedMessageFrom(2, vkId));
        assertTrue(shown().isEmpty());
    }
}
