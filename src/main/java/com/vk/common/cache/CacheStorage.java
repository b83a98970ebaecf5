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
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists of serializable objects kept under a key, one file a key in the app's cache folder.
 * A key that was never saved loads as an empty list.
 */
public final class CacheStorage {

    private static final Scheduler DISK = Schedulers.from(Executors.newSingleThreadExecutor());

    private CacheStorage() {
    }

    private static File file(String key) {
        File dir = new File(AppContextHolder.context.getCacheDir(), "cache_storage");
        dir.mkdirs();
        return new File(dir, key);
    }

    /**
     * Reads the list on the cache's disk thread, after any save called before it.
     */
    public static <T extends Serializer.StreamParcelable> Observable<List<T>> load(final String key) {
        return Observable.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                return read(key);
            }
        }).subscribeOn(DISK);
    }

    static synchronized <T extends Serializer.StreamParcelable> List<T> read(String key) throws IOException {
        File f = file(key);
        if (!f.exists()) {
            return new ArrayList<>();
        }
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return Serializer.of(parcel).readArrayList(CacheStorage.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Writes a copy of the list on the cache's disk thread; a later load of the key gets it.
     */
    public static void save(final String key, List<? extends Serializer.StreamParcelable> list) {
        final List<Serializer.StreamParcelable> copy = new ArrayList<Serializer.StreamParcelable>(list);
        DISK.scheduleDirect(new Runnable() {
            @Override
            public void run() {
                write(key, copy);
            }
        });
    }

    static synchronized void write(String key, List<? extends Serializer.StreamParcelable> list) {
        Parcel parcel = Parcel.obtain();
        try {
            Serializer.of(parcel).writeList(list);
            try (FileOutputStream out = new FileOutputStream(file(key))) {
                out.write(parcel.marshall());
            }
        } catch (IOException e) {
            file(key).delete();
        } finally {
            parcel.recycle();
        }
    }

    /** load, under the name the feed's callers use; they show what it gives, so it comes on the main thread. */
    public static <T extends Serializer.StreamParcelable> Observable<List<T>> get(String key) {
        return CacheStorage.<T>load(key).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The one object that put(key, value) keeps; nothing comes when the key holds none. It comes on
     * the main thread when onMainThread says so, else on the cache's disk thread.
     */
    public static <T extends Serializer.StreamParcelable> Observable<T> get(String key, boolean onMainThread) {
        Observable<T> value = CacheStorage.<T>load(key).flatMapIterable(list -> list).take(1);
        return onMainThread ? value.observeOn(AndroidSchedulers.mainThread()) : value;
    }

    /** save, under the name the feed's callers use. */
    public static void put(String key, List<? extends Serializer.StreamParcelable> list) {
        save(key, list);
    }

    /** Keeps one object under the key: get gives it as a list of one. */
    public static void put(String key, Serializer.StreamParcelable value) {
        save(key, java.util.Collections.singletonList(value));
    }

    public static synchronized void remove(String key) {
        file(key).delete();
    }
}
