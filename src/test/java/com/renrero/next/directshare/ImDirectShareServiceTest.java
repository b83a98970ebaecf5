/*
 * Creates the direct share service with the messaging engine's cache cleared, so friend targets
 * must come from the server. It then checks the targets' count, title and component. The first
 * target's extras, added to a send intent, make SendActivity open that friend's chat. A separate
 * test compares the target's icon with the friend's downloaded photo.
 */
package com.renrero.next.directshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.service.chooser.ChooserTarget;

import com.renrero.next.ImServerTest;
import com.renrero.next.SendActivity;
import com.vk.im.ui.chat.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The share sheet asks the direct share service for targets: the user's first friends, loaded from the server when
 * the engine keeps none, each opening that friend's chat with what is shared.
 */
public class ImDirectShareServiceTest extends ImServerTest {

    @Test
    public void offersTheFriendsAndOneOpensTheirChat() throws Exception {
        // Clearing the engine's cache before the service asks for targets makes it load friends
        // from the server.
        startEngine().clearCache().get();
        ImDirectShareService service = Robolectric.buildService(ImDirectShareService.class).create().get();
        ComponentName send = new ComponentName(service, SendActivity.class);
        List<ChooserTarget> targets = service.onGetChooserTargets(send, new IntentFilter());
        assertEquals(3, targets.size());
        ChooserTarget first = targets.get(0);
        assertEquals(send, first.getComponentName());
        assertEquals("Boris Ivanov", first.getTitle().toString());

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you")
                .setComponent(first.getComponentName()).putExtras(first.getIntentExtras());
        SendActivity activity = Robolectric.buildActivity(SendActivity.class, share).setup().get();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFragment.class, chat.getSerializableExtra("class"));
        // Peer id 2 is the first target, "Boris Ivanov", so the chat opened is his.
        assertEquals(2, chat.getBundleExtra("args").getInt("peer_id"));
    }

    /** A friend's target shows their photo, not the circle drawn while one loads. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFriendsTargetShowsTheirPhoto() throws Exception {
        startEngine().clearCache().get();
        ImDirectShareService service = Robolectric.buildService(ImDirectShareService.class).create().get();
        ChooserTarget first = service.onGetChooserTargets(new ComponentName(service, SendActivity.class), new IntentFilter()).get(0);
        Bitmap icon = ((BitmapDrawable) first.getIcon().loadDrawable(service)).getBitmap();
        Bitmap photo;
        // The target's extras carry the photo's URL; the photo is downloaded and decoded for
        // comparison.
        try (InputStream in = new URL(first.getIntentExtras().getString("com.vkontakte.android.EXTRA_RECIPIENT_PHOTO")).openStream()) {
            photo = BitmapFactory.decodeStream(in);
        }
        // The photo's pixel at (32, 32) must match the icon's centre pixel. Hex strings make a
        // mismatch readable.
        assertEquals(Integer.toHexString(photo.getPixel(32, 32)), Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
    }
}
