/*
 * Sets the current account, queries the IM state provider through the app's content resolver and
 * checks the row it returns; a separate test checks that inserts throw.
 */
package com.renrero.next.im.bridge.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renrero.next.auth.AuthManager;
import com.vk.auth.AuthConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImContentProviderTest {
    /**
     * The query reaches the provider only if this authority matches the one it is registered
     * under.
     */
    private static final Uri STATE = Uri.parse("content://com.vk.im.providers.im/state");

    @Test
    public void stateGivesTheSignedInUserId() {
        // The first constructor argument is the user id, and 42 should come back unchanged in the
        // user_id column.
        AuthManager.setCurrent(new AuthConfig(42, "token", "secret", 0));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = resolver.query(STATE, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void writesAreRefused() {
        RuntimeEnvironment.getApplication().getContentResolver().insert(STATE, new ContentValues());
    }
}
