package com.vk.im.ui.components.msg_send;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.attaches.AttachAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * A message to share reads back from a parcel as it was written (its shared fields in MsgToSend's order).
 */
@RunWith(RobolectricTestRunner.class)
public class MsgShareTest {

    @Test
    public void readsBackAsWritten() {
        final AttachAudio audio = new AttachAudio();
        audio.setTitle("Song");
        final MsgShare share = new MsgShare(Arrays.asList(3, 5), "hi", Collections.singletonList(audio), 1000L, 7, true);
        final Parcel parcel = Parcel.obtain();
        share.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(share, MsgShare.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
