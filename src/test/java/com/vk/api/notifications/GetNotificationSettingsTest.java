/*
 * Fetches the settings of a single category and checks that the id parsed from the answer is the
 * requested one, comments.
 */
package com.vk.api.notifications;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.vk.dto.notifications.settings.NotificationSettingsCategory;

import org.junit.Test;

/**
 * A notification category's settings come from the server's notifications.getSettings.
 */
public class GetNotificationSettingsTest extends ApiServerTest {

    @Test
    public void readsTheCategoryAsked() throws Exception {
        signIn(1);
        final NotificationSettingsCategory category = new GetNotificationSettings("device", "comments").executeBlocking();
        assertEquals("comments", category.getId());
    }
}
