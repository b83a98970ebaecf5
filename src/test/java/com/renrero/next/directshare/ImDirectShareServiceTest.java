package com.renrero.next.directshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.chooser.ChooserTarget;

import com.renrero.next.ImServerTest;
import com.renrero.next.SendActivity;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.commands.contacts.LoadContactsModelCmd;
import com.vk.im.engine.models.Source;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The share sheet asks the direct share service for targets: the user's first friends, each opening the share
 * screen with its id and name.
 */
public class ImDirectShareServiceTest extends ImServerTest {

    @Test
    public void offersTheFriendsAsShareTargets() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        ImDirectShareService service = Robolectric.buildService(ImDirectShareService.class).create().get();
        ComponentName send = new ComponentName(service, SendActivity.class);
        assertEquals(0, service.onGetChooserTargets(send, new IntentFilter()).size());

        ImEngineHolder.getEngine().executeBlocking(this, new LoadContactsModelCmd(5, Source.NETWORK));
        List<ChooserTarget> targets = service.onGetChooserTargets(send, new IntentFilter());
        assertEquals(3, targets.size());
        ChooserTarget first = targets.get(0);
        assertEquals(send, first.getComponentName());
        assertEquals("Boris Ivanov", first.getTitle().toString());
        assertEquals(2, first.getIntentExtras().getInt("user_id"));
    }
}
