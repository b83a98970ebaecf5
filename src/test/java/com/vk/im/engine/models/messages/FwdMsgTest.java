/*
 * Checks how a forwarded message searches its attaches. The outer message holds a sticker with
 * local id 1 and forwards a message holding an image with local id 2. Each lookup is run with deep
 * search on and off.
 */
package com.vk.im.engine.models.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Forwarded messages nest; lookups with deep search them all, without it only the message itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FwdMsgTest {

    @Test
    public void findsAttachesOfATypeInNestedForwards() {
        final AttachImage inner = new AttachImage();
        inner.setLocalId(2);
        final FwdMsg nested = new FwdMsg();
        nested.getAttaches().add(inner);

        final AttachSticker sticker = new AttachSticker(1, 1, new Sticker(), "keyboard");
        sticker.setLocalId(1);
        final FwdMsg msg = new FwdMsg();
        msg.getAttaches().add(sticker);
        msg.getFwdMessages().add(nested);

        // Deep search reaches the nested image; shallow search sees only the sticker, so it finds
        // no image.
        assertEquals(Arrays.asList(inner), msg.getAttachesOfType(AttachImage.class, true));
        assertTrue(msg.getAttachesOfType(AttachImage.class, false).isEmpty());
        assertTrue(msg.hasAttachWithId(2, true));
        assertFalse(msg.hasAttachWithId(2, false));
        // With deep search, the message's own attaches come before those of its forwards: the
        // sticker, then the image.
        assertEquals(Arrays.asList(sticker, inner), msg.getAttachCollection(true));
        assertEquals(Arrays.asList(sticker), msg.getAttachCollection(false));
    }
}
