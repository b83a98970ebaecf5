/*
 * Holds a voice message's links, length, waveform and ids, and hands playback to
 * AudioMessagePlayerRegistry. It parcels itself through a Serializer: writeToParcel writes the
 * fields, and the Serializer constructor reads them back in the same order. Only duration and
 * waveform are final, and they are read through getters; every other field is public and can be
 * changed.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.R;
import com.renrero.next.media.audio.AudioMessagePlayerRegistry;

import java.io.File;

/**
 * A voice message: a recording kept as its owner's document, with its length and the waveform its
 * bar draws; played from the device's file while it has one, else from the server's ogg.
 */
public class AudioMessageAttachment extends DefaultAttachment implements PlayableAttachment {
    public static final Serializer.Creator<AudioMessageAttachment> CREATOR = new Serializer.Creator<AudioMessageAttachment>() {
        public AudioMessageAttachment createFromSerializer(@NonNull Serializer s) {
            return new AudioMessageAttachment(s);
        }

        public AudioMessageAttachment[] newArray(int size) {
            return new AudioMessageAttachment[size];
        }
    };

    public String url;
    public String linkMp3;
    private final int duration;
    private final byte[] waveform;
    public String localFilePath;
    public String linkOgg;
    public int id;
    public int ownerId;
    public int uploadId;
    public String accessKey;

    public AudioMessageAttachment(String url, String linkMp3, int duration, byte[] waveform, String localFilePath,
                                  String linkOgg, int id, int ownerId, int uploadId, String accessKey) {
        this.url = url;
        this.linkMp3 = linkMp3;
        this.duration = duration;
        this.waveform = waveform;
        this.localFilePath = localFilePath;
        this.linkOgg = linkOgg;
        this.id = id;
        this.ownerId = ownerId;
        this.uploadId = uploadId;
        this.accessKey = accessKey;
    }

    public AudioMessageAttachment(Serializer s) {
        // The reads follow writeToParcel's order: url, linkMp3, duration, waveform, localFilePath,
        // linkOgg, id, ownerId, uploadId, accessKey. Arguments are evaluated left to right, so any
        // change to the order must be made on both sides.
        this(s.readString(), s.readString(), s.readInt(), s.readByteArray(), s.readString(), s.readString(),
                s.readInt(), s.readInt(), s.readInt(), s.readString());
    }

    @Override
    public void writeToParcel(Serializer s) {
        s.writeString(url);
        s.writeString(linkMp3);
        s.writeInt(duration);
        s.writeByteArray(waveform);
        s.writeString(localFilePath);
        s.writeString(linkOgg);
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeInt(uploadId);
        s.writeString(accessKey);
    }

    public final int getDuration() {
        return duration;
    }

    public final byte[] getWaveform() {
        // The array itself is returned, not a copy, so a change made by the caller also changes
        // this attachment's waveform.
        return waveform;
    }

    /**
     * Where a recording of this owner's upload is kept on the device.
     */
    public File getLocalFile(int ownerId, int uploadId) {
        // The path comes only from the arguments, not from this object's own fields: owner 3 and
        // upload 9 give audio_msg_3_9.ogg in the app's cache directory.
        return new File(AppContextHolder.context.getCacheDir(), "audio_msg_" + ownerId + "_" + uploadId + ".ogg");
    }

    @Override
    public String getTitle() {
        return AppContextHolder.context.getString(R.string.attach_audio_message);
    }

    public void play() {
        // A null local path or a null ogg link is passed as an empty string. The first argument is
        // a constant 0, and the label records where playback was started.
        AudioMessagePlayerRegistry.play(new AudioMsgTrack(0, id, ownerId, localFilePath == null ? "" : localFilePath,
                linkOgg == null ? "" : linkOgg, duration), "play from attachment");
    }

    public void stop() {
        // Stop and pause pass nothing about this message to the registry.
        AudioMessagePlayerRegistry.stop();
    }

    public void pause() {
        AudioMessagePlayerRegistry.pause();
    }
}
