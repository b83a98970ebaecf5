package com.vk.im.ui.components.msg_send;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.attaches.Attach;

import java.util.List;

public interface MsgToSend extends Serializer.StreamParcelable {
    CharSequence getText();

    List<Attach> getAttaches();

    List<Integer> getFwdIds();

    long getTime();

    final class DefaultImpls {
        public static void writeToParcel(MsgToSend msg, Parcel dest, int flags) {
            msg.serializeTo(Serializer.of(dest));
        }

        public static void writeToSerializer(MsgToSend msg, Serializer s) {
            // getText() must be non-null. The fields are written in the order text, attaches,
            // fwdIds, time, so reading them back must use the same order.
            s.writeString(msg.getText().toString());
            s.writeList(msg.getAttaches());
            s.writeIntList(msg.getFwdIds());
            s.writeLong(msg.getTime());
        }
    }
}
