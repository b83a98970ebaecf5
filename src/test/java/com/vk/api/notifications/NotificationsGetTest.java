/*
 * Fetches the first notifications page and checks the title, profile id and icon type of the first
 * item that carries only a notification.
 */
package com.vk.api.notifications;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.vk.dto.notifications.NotificationItem;
import com.vk.dto.notifications.NotificationsGetResponse;
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem;

import org.junit.Test;

/** The notifications page (execute.getNotifications, second shape) names who did what, resolved against its profiles. */
public class NotificationsGetTest extends ApiServerTest {

    @Test
    public void listsTheServersNotificationsWithTheirUsers() throws Exception {
        signIn(1);
        NotificationsGetResponse page = new NotificationsGet("0", 30, 0, false, null).executeBlocking();
        NotificationItem first = null;
        // Keeps the first item for which isNotificationItemOnly is true; if there is none, first
        // stays null and the next line throws a NullPointerException.
        for (NotificationsResponseItem item : page.getItems()) if (first == null && item.isNotificationItemOnly()) first = item.getNotificationItem();
        // The expected title is built from the resolved profile's fullName in the [id4|name]
        // mention form, so the check holds for whatever name the server gives user 4.
        assertEquals("[id4|" + first.getMainItem().getProfile().fullName + "] accepted your friend request", first.getTitle());
        assertEquals(4, first.getMainItem().getProfile().uid);
        assertEquals("friend_accepted", first.getIconType());
    }
}
