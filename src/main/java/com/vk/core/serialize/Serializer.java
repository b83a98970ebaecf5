/*
 * Wraps an Android Parcel as a flat stream of values. Every read must match the matching write in
 * type and order, because nothing in the data marks where one field ends. A StreamParcelable
 * writes its own fields through serializeTo, and its Creator reads them back through
 * createFromSerializer. Nested objects are tagged with their class name, so the reader can find
 * that class's public static CREATOR by reflection. Lists, arrays and sparse arrays share one
 * layout: a count, -1 for null, then each item.
 */
package com.vk.core.serialize;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads objects field by field over a {@link Parcel}. A {@link StreamParcelable} is
 * written with its class name first, so that it is read back through its class's CREATOR.
 */
public final class Serializer {

    /**
     * The parcel's data position is the only cursor; each read or write advances it.
     */
    private final Parcel parcel;

    private Serializer(Parcel parcel) {
        this.parcel = parcel;
    }

    /**
     * Wraps the given parcel as it is, so reading starts at its current data position.
     */
    public static Serializer of(Parcel parcel) {
        return new Serializer(parcel);
    }

    /**
     * Object written as the sequence of its fields
     */
    public interface StreamParcelable extends Parcelable {
        /**
         * Must write fields in exactly the order the class's createFromSerializer reads them back.
         */
        void serializeTo(Serializer s);

        @Override
        default int describeContents() {
            return 0;
        }

        @Override
        default void writeToParcel(Parcel dest, int flags) {
            // Writes only the fields, with no class name, which matches createFromParcel reading
            // fields straight away; writeStreamParcelable is the path that adds the name.
            serializeTo(of(dest));
        }
    }

    /**
     * A {@link StreamParcelable} that is also an android {@link Parcelable}
     */
    public abstract static class StreamParcelableAdapter implements StreamParcelable, Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            serializeTo(of(dest));
        }
    }

    /**
     * Reads an object written by its {@link StreamParcelable#serializeTo}
     */
    public interface Creator<T> extends Parcelable.Creator<T> {
        /**
         * Called once the parcel is already past any class name, so the first read here is the
         * first field.
         */
        T createFromSerializer(Serializer s);

        @Override
        default T createFromParcel(Parcel source) {
            return createFromSerializer(of(source));
        }
    }

    /**
     * Thrown when the data can't be read back into an object
     */
    public static final class DeserializationError extends RuntimeException {
        /**
         * Raised by creatorOf when the class named in the data can't be loaded or has no usable
         * CREATOR.
         */
        public DeserializationError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The bytes begin with the value's class name, so unmarshall can rebuild it without knowing
     * its type; the pooled parcel is recycled in finally, after marshall has taken its contents
     * out.
     */
    public static byte[] marshall(StreamParcelable value) {
        final Parcel p = Parcel.obtain();
        try {
            of(p).writeStreamParcelable(value);
            return p.marshall();
        } finally {
            p.recycle();
        }
    }

    public static StreamParcelable unmarshall(byte[] data, ClassLoader loader) {
        final Parcel p = Parcel.obtain();
        try {
            p.unmarshall(data, 0, data.length);
            // Parcel.unmarshall leaves the data position at the end of the copied bytes, so it is
            // rewound to 0 before reading.
            p.setDataPosition(0);
            return of(p).readStreamParcelable(loader);
        } finally {
            p.recycle();
        }
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public int readInt() {
        return parcel.readInt();
    }

    public void writeLong(long value) {
        parcel.writeLong(value);
    }

    public long readLong() {
        return parcel.readLong();
    }

    public void writeFloat(float value) {
        parcel.writeFloat(value);
    }

    public float readFloat() {
        return parcel.readFloat();
    }

    public void writeDouble(double value) {
        parcel.writeDouble(value);
    }

    public double readDouble() {
        return parcel.readDouble();
    }

    public void writeByte(byte value) {
        parcel.writeByte(value);
    }

    public byte readByte() {
        return parcel.readByte();
    }

    /**
     * Stored as a full int, 1 or 0, not as a byte.
     */
    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Any non-zero int reads as true, so both 1 and 5 give true.
     */
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public String readString() {
        return parcel.readString();
    }

    public void writeStringArray(String[] value) {
        parcel.writeStringArray(value);
    }

    public String[] readStringArray() {
        return parcel.createStringArray();
    }

    public void writeByteArray(byte[] value) {
        parcel.writeByteArray(value);
    }

    public byte[] readByteArray() {
        return parcel.createByteArray();
    }

    public void writeIntArray(int[] value) {
        parcel.writeIntArray(value);
    }

    public int[] readIntArray() {
        return parcel.createIntArray();
    }

    /**
     * Layout is the size, then each element as an int; for example [7, 9] writes 2, 7, 9, and null
     * writes only -1.
     */
    public void writeIntList(List<Integer> value) {
        if (value == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(value.size());
        for (Integer item : value) {
            parcel.writeInt(item);
        }
    }

    /**
     * A negative size means the list was null; a size of 0 comes back as an empty list, not null.
     */
    public ArrayList<Integer> readIntArrayList() {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final ArrayList<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(parcel.readInt());
        }
        return list;
    }

    public void writeSerializable(Serializable value) {
        parcel.writeSerializable(value);
    }

    public Serializable readSerializable() {
        return parcel.readSerializable();
    }

    /**
     * A null value is written as a null string with nothing after it, which readStreamParcelable
     * checks before anything else.
     */
    public void writeStreamParcelable(StreamParcelable value) {
        if (value == null) {
            parcel.writeString(null);
            return;
        }
        // getClass gives the runtime class, so a subclass is read back through its own CREATOR;
        // nested classes get their binary name with '$', which Class.forName accepts.
        parcel.writeString(value.getClass().getName());
        value.serializeTo(this);
    }

    /**
     * The cast to T is unchecked, so if the named class isn't T, the failure shows at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends StreamParcelable> T readStreamParcelable(ClassLoader loader) {
        final String name = parcel.readString();
        if (name == null) {
            return null;
        }
        // The creator reads the fields that follow the name from this same parcel, continuing at
        // its current position.
        return (T) creatorOf(name, loader).createFromSerializer(this);
    }

    /**
     * This method and the three after it are aliases for the class-name-tagged layout of
     * writeStreamParcelable and readStreamParcelable.
     */
    public void writeParcelable(StreamParcelable value) {
        writeStreamParcelable(value);
    }

    public <T extends StreamParcelable> T readParcelable(ClassLoader loader) {
        return readStreamParcelable(loader);
    }

    public void writeSerializable(StreamParcelable value) {
        writeStreamParcelable(value);
    }

    public <T extends StreamParcelable> T readSerializable(ClassLoader loader) {
        return readStreamParcelable(loader);
    }

    public void writeStreamParcelableList(List<? extends StreamParcelable> list) {
        writeList(list);
    }

    /**
     * Because each item carries its own class name, items may be of different classes; a null item
     * is written as a null name.
     */
    public void writeList(List<? extends StreamParcelable> list) {
        if (list == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(list.size());
        for (StreamParcelable item : list) {
            writeStreamParcelable(item);
        }
    }

    /**
     * Reads the layout of writeList or writeStreamParcelableArray, looking up each item's class by
     * its stored name.
     */
    public <T extends StreamParcelable> ArrayList<T> readArrayList(ClassLoader loader) {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(this.<T>readStreamParcelable(loader));
        }
        return list;
    }

    /**
     * Builds every non-null item with the one given creator, whatever class name was stored before
     * it.
     */
    public <T> ArrayList<T> readArrayList(Creator<T> creator) {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // the class name is known from the creator
            list.add(parcel.readString() == null ? null : creator.createFromSerializer(this));
        }
        return list;
    }

    /**
     * Same layout as writeList: the length (-1 for null), then each tagged item.
     */
    public void writeStreamParcelableArray(StreamParcelable[] array) {
        if (array == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(array.length);
        for (StreamParcelable item : array) {
            writeStreamParcelable(item);
        }
    }

    /**
     * Reads an array written by {@link #writeStreamParcelableArray}, null items kept.
     */
    public <T> T[] readArray(Creator<T> creator) {
        // creator.newArray gives an array of the right element type and size, which toArray fills
        // in place; a count of -1 returns null.
        final ArrayList<T> list = readArrayList(creator);
        return list == null ? null : list.toArray(creator.newArray(list.size()));
    }

    /**
     * Alias of readArrayList(Creator), as is readList below.
     */
    public <T> ArrayList<T> readStreamParcelableList(Creator<T> creator) {
        return readArrayList(creator);
    }

    public void writeBundle(Bundle value) {
        parcel.writeBundle(value);
    }

    public Bundle readBundle(ClassLoader loader) {
        return parcel.readBundle(loader);
    }

    public <T> ArrayList<T> readList(Creator<T> creator) {
        return readArrayList(creator);
    }

    /**
     * For each entry, the int key comes before the tagged value; for example {3: a} writes 1, 3,
     * then a's name and fields.
     */
    public <T extends StreamParcelable> void writeSparseArray(SparseArray<T> array) {
        if (array == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(array.size());
        for (int i = 0; i < array.size(); i++) {
            parcel.writeInt(array.keyAt(i));
            writeStreamParcelable(array.valueAt(i));
        }
    }

    /**
     * Entries are put back one by one; SparseArray keeps its keys sorted, so the order written by
     * keyAt is restored.
     */
    public <T extends StreamParcelable> SparseArray<T> readSparseArray(ClassLoader loader) {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final SparseArray<T> array = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            final int key = parcel.readInt();
            array.put(key, this.<T>readStreamParcelable(loader));
        }
        return array;
    }

    /**
     * Class.forName is called with initialize set to true, so the class's static initialiser runs,
     * and that is what assigns CREATOR before it is read.
     */
    private static Creator<?> creatorOf(String name, ClassLoader loader) {
        try {
            // A null loader falls back to the loader that loaded Serializer.
            final Class<?> cls = Class.forName(name, true, loader != null ? loader : Serializer.class.getClassLoader());
            // get(null) reads the static field; a CREATOR that is only a Parcelable.Creator, not a
            // Serializer.Creator, fails this cast.
            return (Creator<?>) cls.getField("CREATOR").get(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A missing class, a missing or non-public field and a wrong creator type all become
            // one unchecked error that carries the class name.
            throw new DeserializationError("Unable to read " + name, e);
        }
    }
}
