/*
 * Syncs a defaults map with a server map that turns the podcasts switch off. It checks that the
 * switches report initialised and that podcasts reads disabled, because the server's "false" wins
 * over the default "true". It also checks that the story animation stickers switch, which neither
 * map names, reads enabled.
 */
package com.vk.toggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The server's feature switches are stored over the local defaults; a switch it does not send stays on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureTogglesTest {

    @Test
    public void theServersSwitchesWinOverTheDefaults() {
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put(Features.Type.PODCASTS.getKey(), "true");
        HashMap<String, String> server = new HashMap<>();
        server.put(Features.Type.PODCASTS.getKey(), "false");
        FeatureToggles.sync(defaults, server);
        assertTrue(FeatureToggles.isInitialized());
        assertFalse(FeatureToggles.isEnabled(Features.Type.PODCASTS));
        assertTrue(FeatureToggles.isEnabled(Features.Type.STORY_ANIMATION_STICKERS));
    }
}
