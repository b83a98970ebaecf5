/*
 * Keeps a short list of recently used masks, most recent first, with a position for each mask
 * keyed by mask key, and persists both to the cache under one key. The constructor fills the list
 * and map from the cache. add inserts or repositions, update swaps in a newer copy and moveToFront
 * reorders. remove and eviction also delete the mask's files on a background executor. Each change
 * ends in save, which rebuilds the cached list from the list and map, so every listed mask needs a
 * position entry.
 */
package com.vk.masks;

import com.vk.common.cache.CacheStorage;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.storage.AppStorage;
import com.vk.core.preference.Preference;
import com.vk.dto.masks.CachedMask;
import com.vk.dto.masks.Mask;
import com.vk.media.camera.MaskStorage;
import com.renrero.next.data.VKList;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class RecentMasks {
    private static final ExecutorService executor = ExecutorHolder.BackgroundExecutor;
    private final List<Mask> masks = new ArrayList<>();
    private final HashMap<String, Integer> positions = new HashMap<>();

    /**
     * The value is stored as a long and read back with an int cast.
     */
    public static void setEngineModelVersion(int i) {
        Preference.putLong("masks", "engine_model_version", i);
    }

    public static void setEngineModelFilesCount(int i) {
        Preference.putLong("masks", "engine_model_files_count", i);
    }

    public static int getEngineModelVersion() {
        return (int) Preference.getLong("masks", "engine_model_version");
    }

    public static int getEngineModelFilesCount() {
        return (int) Preference.getLong("masks", "engine_model_files_count");
    }

    public RecentMasks() {
        // The empty error consumer swallows load failures, leaving the list and map empty.
        CacheStorage.load("masks_list_v2").subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) throws Exception {
                for (CachedMask cachedMask : (List<CachedMask>) obj) {
                    RecentMasks.this.masks.add(cachedMask.getMask());
                    RecentMasks.this.positions.put(cachedMask.getMask().getKey(), Integer.valueOf(cachedMask.getPosition()));
                }
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) throws Exception {
            }
        });
    }

    private final void save() {
        // Unboxes the position of each mask, so a listed mask without a map entry would throw
        // here. add and update keep both in step.
        ArrayList<CachedMask> arrayList = new ArrayList<>();
        for (Mask mask : this.masks) {
            arrayList.add(new CachedMask(mask, this.positions.get(mask.getKey()).intValue()));
        }
        CacheStorage.save("masks_list_v2", arrayList);
    }

    private final void removeMask(final Mask mask) {
        this.masks.remove(mask);
        this.positions.remove(mask.getKey());
        // The directory is deleted on the background executor, so the files may still exist
        // briefly after this returns.
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                AppStorage.delete(MaskStorage.getMaskDir(mask.getKey()));
            }
        });
    }

    public final synchronized void add(Mask mask, int position) {
        // Matching uses isSame rather than equals.
        int index = -1;
        for (int i = 0; i < this.masks.size(); i++) {
            if (this.masks.get(i).isSame(mask)) {
                index = i;
                break;
            }
        }
        // An existing mask keeps its place in the list and only gets the new position, while a new
        // one goes to the front as copyWithFlag(true).
        if (index >= 0) {
            this.positions.put(mask.getKey(), Integer.valueOf(position));
        } else {
            this.masks.add(0, mask.copyWithFlag(true));
            this.positions.put(mask.getKey(), Integer.valueOf(position));
            // only the five most recent masks are kept
            if (this.masks.size() > 5) {
                // Trimming drops the last entry, which is the oldest. For example, with five
                // masks, adding a sixth makes six and evicts index 5.
                removeMask(this.masks.get(this.masks.size() - 1));
            }
        }
        save();
    }

    public final boolean isEmpty() {
        return this.masks.isEmpty();
    }

    public final boolean isNotEmpty() {
        return this.masks.size() > 0;
    }

    public final boolean contains(Mask mask) {
        return this.positions.containsKey(mask.getKey());
    }

    public final int getPosition(Mask mask) {
        Integer position = this.positions.get(mask.getKey());
        return position != null ? position.intValue() : -1;
    }

    /**
     * Returns a fresh list whose total is its own size, so adding to it does not change the stored
     * masks.
     */
    public final VKList<Mask> getMasks() {
        VKList<Mask> vKList = new VKList<>();
        vKList.addAll(this.masks);
        vKList.setTotal(vKList.size());
        return vKList;
    }

    /**
     * Besides dropping the cached list, this deletes the engine data file and the whole masks
     * directory directly, not on the executor.
     */
    public final void clear() {
        this.masks.clear();
        this.positions.clear();
        CacheStorage.remove("masks_list_v2");
        AppStorage.delete(MaskStorage.getEngineDataFile());
        AppStorage.delete(MaskStorage.getMasksDir());
    }

    public final synchronized void update(Mask mask) {
        int index = -1;
        for (int i = 0; i < this.masks.size(); i++) {
            if (this.masks.get(i).isSame(mask)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // The position moves from the old mask's key to the new one's, since the two keys may
            // differ. An unknown mask changes nothing and skips the save.
            Integer position = this.positions.remove(this.masks.get(index).getKey());
            this.positions.put(mask.getKey(), position);
            this.masks.set(index, mask);
            save();
        }
    }

    public final void moveToFront(Mask mask) {
        if (this.masks.size() < 2) {
            return;
        }
        int index = -1;
        for (int i = 0; i < this.masks.size(); i++) {
            if (this.masks.get(i).isSame(mask)) {
                index = i;
                break;
            }
        }
        // A swap, not a shift: with [A, B, C], moving C gives [C, B, A]. An unknown mask, or one
        // already first, changes nothing, yet save still runs.
        if (index > 0) {
            Collections.swap(this.masks, 0, index);
        }
        save();
    }

    public final void remove(Mask mask) {
        removeMask(mask);
        save();
    }
}
