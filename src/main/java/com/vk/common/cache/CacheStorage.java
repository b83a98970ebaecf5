package com.vk.common.cache;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Lists of objects kept on disk under a key: one file a key in the app's cache folder, written and
 * read back through Serializer. A key with nothing stored, or with data that can't be read back,
 * loads as an empty list.
 */
public final class CacheStorage {
    public static final CacheStorage instance = new CacheStorage();

    private CacheStorage() {
    }

    public static <T extends Serializer.StreamParcelable> Observable<List<T>> load(final String key) {
        return Observable.fromCallable(() -> CacheStorage.<T>read(key));
    }

    public static synchronized void save(String key, List<? extends Serializer.StreamParcelable> list) {
        final Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            Serializer.of(parcel).writeList(list);
            out.write(parcel.marshall());
        } catch (IOException e) {
            file(key).delete();
        } finally {
            parcel.recycle();
        }
    }

    public static synchronized void remove(String key) {
        file(key).delete();
    }

    private static synchronized <T extends Serializer.StreamParcelable> List<T> read(String key) {
        final File file = file(key);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        final Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            final byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            final List<T> list = Serializer.of(parcel).readArrayList(CacheStorage.class.getClassLoader());
            return list != null ? list : new ArrayList<T>();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return new ArrayList<>();
        } finally {
            parcel.recycle();
        }
    }

    private static File file(String key) {
        final File dir = new File(AppContextHolder.context.getCacheDir(), "cache_storage");
        dir.mkdirs();
        return new File(dir, key);
    }
}
