/*
 * Static helpers for Android Parcels and the stream Serializer that write a list as its size
 * followed by each element. The read methods first read that count and then the elements. Each
 * read method must consume data written by its matching write method, and it appends to outList
 * without clearing it.
 */
package com.vk.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import java.util.List;

public final class ParcelableListUtils {

    public static void writeParcelableList(Parcel dest, List<? extends Parcelable> list) {
        // The count goes first so the reader knows how many elements follow. An empty list writes
        // only 0.
        dest.writeInt(list.size());

        for (Parcelable parcelable : list) {
            dest.writeParcelable(parcelable, 0);
        }
    }

    public static <T extends Parcelable> void readParcelableList(Parcel source, List<T> outList, Class<T> clazz) {
        int count = source.readInt();
        for (int i = 0; i < count; ++i) {
            // Class.cast passes null through but throws ClassCastException for an element of
            // another type.
            T parcelable = clazz.cast(source.readParcelable(clazz.getClassLoader()));
            outList.add(parcelable);
        }
    }

    public static void writeStreamParcelableList(Serializer s, List<? extends Serializer.StreamParcelable> list) {
        s.writeInt(list.size());

        for (Serializer.StreamParcelable parcelable : list) {
            s.writeStreamParcelable(parcelable);
        }
    }

    public static <T extends Parcelable> void readStreamParcelableList(Serializer s, List<T> outList, Class<T> clazz) {
        int count = s.readInt();
        for (int i = 0; i < count; ++i) {
            T parcelable = clazz.cast(s.readStreamParcelable(clazz.getClassLoader()));
            outList.add(parcelable);
        }
    }

    @Nullable
    public static int[] toIntArray(@Nullable List<Integer> list) {
        // A null list returns null. For [3, 5] the result is {3, 5}, and a null element fails on
        // unboxing.
        int[] out = null;
        if (list != null) {
            out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = list.get(i);
            }
        }
        return out;
    }
}
