/*
 * Singleton that serves the masks catalog and downloads masks together with the engine model they
 * need. loadCatalog reads the cached catalog, then optionally the remote one, passing each through
 * catalogFilter and then catalogToAdapterItems. catalogFilter fills in or drops the recent section
 * from RecentMasks, and catalogToAdapterItems flattens sections into entries. downloadMask
 * combines one mask's download with the shared, replayed model download from loadMasksModel and
 * reports the lower progress. State shared across calls includes the recent-masks cache, the
 * selected, blocked and geo-unlocked sets, and the cached model stream with its disposable, which
 * the synchronized methods update.
 */
package com.vk.masks;

import com.vk.api.masks.CheckMaskAvailability;
import com.vk.api.masks.MasksGetCatalog;
import com.vk.common.cache.CacheStorage;
import com.vk.core.network.RxFileDownloader;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MaskCatalogEntry;
import com.vk.dto.masks.MasksCatalogItem;
import com.vk.media.camera.CameraRender;
import com.vk.media.camera.CameraUtils;
import com.vk.media.camera.MaskStorage;
import com.renrero.next.api.masks.GetMasksById;
import com.renrero.next.api.masks.MasksGetModel;
import com.renrero.next.api.masks.MasksResponse;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.VKList;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MasksRepository {
   // Treats a download past 95% as complete.
   static final Function<RxFileDownloader.Progress, RxFileDownloader.Progress> progressNormalizer = new Function() {
      @Override
      public final Object apply(Object value) throws Exception {
         RxFileDownloader.Progress progress = (RxFileDownloader.Progress)value;
         // Invalid progress passes through unchanged; e.g. a valid 0.96 becomes 1.0, while exactly
         // 0.95 stays 0.95.
         if(progress.isValid() && progress.value > 0.95F) {
            value = RxFileDownloader.Progress.of(1.0F);
         } else {
            value = progress;
         }

         return value;
      }
   };
   /**
    * Shared model-download stream: null until the first loadMasksModel call, and reset to null on
    * error, cancelLoading or clearCache so the next call builds a fresh request.
    */
   private Observable<RxFileDownloader.Progress> cachedObservable;
   /**
    * Recent masks; its getPosition value is compared with the file count on disk to judge whether
    * a mask's files are complete.
    */
   final RecentMasks maskCache;
   /**
    * Masks in this set are reported as not selectable by isSelectable.
    */
   final HashSet<Mask> blockedMasks;
   /**
    * Connection of the replayed model stream, set when autoConnect connects and cleared when the
    * stream ends, so cancelLoading can stop the download.
    */
   private Disposable disposable;
   /**
    * CameraRender's engine version, or Integer.MAX_VALUE when rendering is unsupported, so this
    * bound then rejects no mask.
    */
   private int maxSupportedLevel;
   /**
    * isAccessible matches restricted masks against this set by id.
    */
   private final HashSet<Mask> selectedMasks;
   private final HashSet<Mask> unlockedGeoMasks = new HashSet<>();
   private final Function<List<MasksCatalogItem>, ArrayList<MaskCatalogEntry>> catalogToAdapterItems;
   private final Function<List<MasksCatalogItem>, ArrayList<MasksCatalogItem>> catalogFilter;
   private final Function<MasksGetModel.MasksGetModelResponse, ObservableSource<RxFileDownloader.Progress>> modelToDownloads;
   /**
    * volatile so the double-checked creation in getInstance publishes a fully built repository to
    * other threads.
    */
   private static volatile MasksRepository instance;

   private MasksRepository() {
      this.modelToDownloads = new ModelDownloadFunction(this);
      this.catalogFilter = new Function() {
         @Override
         public final Object apply(Object value) throws Exception {
            List items = (List)value;
            // A null result makes RxJava 2's map signal an error; in loadCatalog the cached branch
            // turns that error into an empty stream.
            if(items.size() == 0 && MasksRepository.this.maskCache.isEmpty()) {
               return null;
            }

            // With no recent masks, the first recent section is removed, so no empty recent row is
            // shown.
            if(MasksRepository.this.maskCache.isEmpty()) {
               Iterator iterator = items.iterator();

               while(iterator.hasNext()) {
                  MasksCatalogItem item = (MasksCatalogItem)iterator.next();
                  if(item.getSection() != null && item.getSection().isRecent()) {
                     iterator.remove();
                     break;
                  }
               }

               return new ArrayList(items);
            }

            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               MasksCatalogItem item = (MasksCatalogItem)iterator.next();
               // With recent masks, the first recent section gets a fresh list holding them and a
               // matching count; e.g. 4 recent masks give count 4.
               if(item.getSection() != null && item.getSection().isRecent()) {
                  VKList recentMasks = MasksRepository.this.maskCache.getMasks();
                  item.setMasks(new ArrayList());
                  item.getMasks().addAll(recentMasks);
                  item.getSection().setCount(item.getMasks().size());
                  break;
               }
            }

            return new ArrayList(items);
         }
      };
      this.catalogToAdapterItems = new Function() {
         @Override
         public final Object apply(Object value) throws Exception {
            List items = (List)value;
            ArrayList entries = new ArrayList();

            for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
               MasksCatalogItem item = (MasksCatalogItem)items.get(itemIndex);
               // Items with a null mask list add no entries, so their section header is not shown
               // either.
               if(item.getMasks() != null) {
                  for(int maskIndex = 0; maskIndex < item.getMasks().size(); ++maskIndex) {
                     Mask mask = item.getMasks().get(maskIndex);
                     MaskCatalogEntry entry;
                     // Only the first mask of a section carries the section header.
                     if(maskIndex == 0) {
                        entry = new MaskCatalogEntry(mask, item.getSection());
                     } else {
                        entry = new MaskCatalogEntry(mask, null);
                     }

                     entries.add(entry);
                  }
               }
            }

            return entries;
         }
      };
      CameraUtils.init(AppContextHolder.context);
      this.maskCache = new RecentMasks();
      this.blockedMasks = new HashSet();
      if(CameraRender.isSupported()) {
         this.maxSupportedLevel = CameraRender.getEngineVersion();
      } else {
         this.maxSupportedLevel = Integer.MAX_VALUE;
      }

      this.selectedMasks = new HashSet();
   }

   public static MasksRepository getInstance() {
      // Double-checked locking: the lock is taken only while instance is still null.
      if(instance == null) {
         synchronized(MasksRepository.class) {
            if(instance == null) {
               instance = new MasksRepository();
            }
         }
      }

      return instance;
   }

   static Function unzipFunction(File targetDir) {
      return new UnzipFunction(targetDir);
   }

   private synchronized void setDisposable(Disposable disposable) {
      this.disposable = disposable;
   }

   public static boolean isAvailable(Mask mask) {
      // Available only if the mask's minimum engine version is within both this device's level and
      // Mask.getSupportedEngineVersion(); e.g. minimum 3 with device 4 and supported 2 gives
      // false.
      return getInstance().maxSupportedLevel >= mask.getMinEngineVersion()?Mask.getSupportedEngineVersion() >= mask.getMinEngineVersion():false;
   }

   public static boolean canUseMasks() {
      return CameraRender.isSupported() && AuthManager.getCurrent().isMasksEnabled();
   }

   boolean isModelReady() {
      int filesCount = MaskStorage.countEngineFiles();
      // Ready only when engine files exist, engine data exists and the file count equals the count
      // stored by RecentMasks; e.g. 5 files against a stored 6 means not ready.
      return filesCount > 0 && MaskStorage.hasEngineData() && filesCount == RecentMasks.getEngineModelFilesCount();
   }

   private synchronized Observable<RxFileDownloader.Progress> loadMasksModel() {
      if(this.cachedObservable == null) {
         // Fetches model info for the current engine version and maps it to downloads.
         // replay(1).autoConnect(1) shares one download among all callers, and late subscribers
         // first get the latest progress. The connection starts with the first subscriber, and its
         // disposable is stored through setDisposable.
         this.cachedObservable = (new MasksGetModel(CameraRender.getEngineVersion())).toObservable().map(MasksGetModel.RESPONSE_MAPPER).flatMap(this.modelToDownloads).map(progressNormalizer).replay(1).autoConnect(1, new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
               Disposable subscription = (Disposable)value;
               MasksRepository.this.setDisposable(subscription);
            }
         }).doOnError(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
               // Dropping the cached stream on error lets the next call retry instead of replaying
               // the failure.
               MasksRepository.this.cachedObservable = null;
               MasksRepository.this.setDisposable((Disposable)null);
            }
         }).doOnComplete(new Action() {
            @Override
            public final void run() throws Exception {
               MasksRepository.this.setDisposable((Disposable)null);
            }
         }).doOnDispose(new Action() {
            @Override
            public final void run() throws Exception {
               MasksRepository.this.setDisposable((Disposable)null);
            }
         }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      }

      return this.cachedObservable;
   }

   /**
    * With cachedOnly only the stored catalog is read; otherwise cached entries come first, then
    * the remote catalog, which is saved to the cache before it is filtered.
    */
   public final Observable<ArrayList<MaskCatalogEntry>> loadCatalog(boolean cachedOnly) {
      // The list is rebuilt from item.copy() results before catalogFilter, which removes items and
      // replaces mask lists in place.
      Observable cached = CacheStorage.load("masks_catalog").map(new Function() {
         @Override
         public final Object apply(Object value) throws Exception {
            List items = (List)value;
            ArrayList copies = new ArrayList(items.size());
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               MasksCatalogItem item = (MasksCatalogItem)iterator.next();
               copies.add(item.copy());
            }

            return copies;
         }
      }).map(this.catalogFilter).map(this.catalogToAdapterItems).map(new Function() {
         @Override
         public final Object apply(Object value) throws Exception {
            ArrayList entries = (ArrayList)value;
            // An empty entry list is mapped to null, which RxJava 2's map reports as an error
            // rather than an emission.
            if(entries == null || entries.size() == 0) {
               entries = null;
            }

            return entries;
         }
      });
      if(cachedOnly) {
         return cached.observeOn(AndroidSchedulers.mainThread());
      }

      Observable remote = (new MasksGetCatalog()).toObservable().subscribeOn(Schedulers.io()).doOnNext(new Consumer() {
         @Override
         public final void accept(Object value) throws Exception {
            ArrayList items = (ArrayList)value;
            CacheStorage.save("masks_catalog", items);
         }
      }).map(this.catalogFilter).map(this.catalogToAdapterItems);
      // A failing cache read becomes an empty stream so the remote catalog still loads; concat
      // subscribes to the remote request only after the cached part ends.
      return Observable.concat(cached.onErrorResumeNext(Observable.empty()), remote).observeOn(AndroidSchedulers.mainThread());
   }

   public final boolean isSelectable(Mask mask) {
      boolean selectable;
      // Selectable only when the mask is neither among the recent masks nor blocked.
      if(!this.maskCache.contains(mask) && !this.blockedMasks.contains(mask)) {
         selectable = true;
      } else {
         selectable = false;
      }

      return selectable;
   }

   /**
    * Disposing the connection stops the shared model download; the cached stream is dropped only
    * when a connection existed.
    */
   public final synchronized void cancelLoading() {
      if(this.disposable != null) {
         this.disposable.dispose();
         this.cachedObservable = null;
      }

   }

   public final boolean isAccessible(Mask mask) {
      boolean accessible;
      // Unrestricted masks are accessible; restricted ones only when a selected mask has the same
      // id, compared by id rather than equals.
      if(!mask.isRestricted()) {
         accessible = true;
      } else {
         Iterator iterator = this.selectedMasks.iterator();

         while(true) {
            if(!iterator.hasNext()) {
               accessible = false;
               break;
            }

            Mask selected = (Mask)iterator.next();
            if(mask.getId() == selected.getId()) {
               accessible = true;
               break;
            }
         }
      }

      return accessible;
   }

   /**
    * Removes the stored catalog, empties recent masks and stops the model download;
    * cachedObservable is reset even when no connection was active.
    */
   public final synchronized void clearCache() {
      CacheStorage.remove("masks_catalog");
      this.maskCache.clear();
      this.cancelLoading();
      this.cachedObservable = null;
   }

   /**
    * Whether putting the mask on needs a download: it isn't among the recent masks with all its
    * files, or the engine model isn't in place.
    */
   public final boolean isDownloadRequired(Mask mask) {
      int filesCount = MaskStorage.countMasks(mask.getFullId());
      // E.g. a recent mask whose cache position is 2, with 2 files on disk, needs no download if
      // the model is ready; 0 or 3 files would need one.
      return !this.maskCache.contains(mask) || filesCount == 0 || filesCount != this.maskCache.getPosition(mask) || !this.isModelReady();
   }

   /** A geo mask unlocks, for as long as the repository lives, once the user was seen in its area. */
   public final boolean isGeoUnlocked(Mask mask) {
      return this.unlockedGeoMasks.contains(mask);
   }

   public final void unlockGeo(Mask mask) {
      this.unlockedGeoMasks.add(mask);
   }

   public final void markSelected(Mask mask) {
      this.selectedMasks.add(mask);
   }

   public final void cacheMask(Mask mask) {
      // Null is ignored; otherwise the mask moves to the front of the recent list.
      if(mask != null) {
         RecentMasks recentMasks = this.maskCache;
         recentMasks.moveToFront(mask);
      }

   }

   /**
    * Masks not flagged new give true at once. Otherwise the server check runs; on success the
    * matching cached mask loses its new flag and the catalog is saved again. The result is true
    * only if the cached catalog had items, and a failed check yields an empty list and so false.
    */
   public final Observable<Boolean> clearNewFlag(final Mask mask) {
      Observable result;
      if(!mask.isNew()) {
         result = Observable.just(Boolean.valueOf(true));
      } else {
         CheckMaskAvailability request = new CheckMaskAvailability(mask.getFullId());
         result = request.toObservable().subscribeOn(Schedulers.io()).flatMap(new Function() {
            @Override
            public final Object apply(Object value) throws Exception {
               Boolean success = (Boolean)value;
               if(success != null && success.booleanValue()) {
                  return CacheStorage.load("masks_catalog");
               } else {
                  return Observable.just(new ArrayList());
               }
            }
         }).doOnNext(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
               List items = (List)value;
               // An empty catalog is not saved back.
               if(items.size() > 0) {
                  for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                     ArrayList masks = ((MasksCatalogItem)items.get(itemIndex)).getMasks();
                     if(masks != null) {
                        for(int maskIndex = 0; maskIndex < masks.size(); ++maskIndex) {
                           Mask cachedMask = (Mask)masks.get(maskIndex);
                           // Only the first match within each section is changed, but a match in
                           // every section is updated.
                           if(cachedMask.getId() == mask.getId()) {
                              cachedMask.setNew(false);
                              break;
                           }
                        }
                     }
                  }

                  CacheStorage.save("masks_catalog", items);
               }

            }
         }).map(new Function() {
            @Override
            public final Object apply(Object value) throws Exception {
               boolean hasItems;
               if(((List)value).size() > 0) {
                  hasItems = true;
               } else {
                  hasItems = false;
               }

               return Boolean.valueOf(hasItems);
            }
         }).observeOn(AndroidSchedulers.mainThread());
      }

      return result;
   }

   public final Observable<Mask> fetchMask(final Mask mask) {
      // Returns null, not an Observable, when the mask is null or not among the recent masks.
      return mask != null && this.maskCache.contains(mask)?(new GetMasksById(mask.getFullId())).toObservable().map(new Function() {
         @Override
         public final Object apply(Object value) throws Exception {
            // Only the first mask of the response is used.
            return ((MasksResponse)value).masks.get(0);
         }
      }).doOnNext(new Consumer() {
         @Override
         public final void accept(Object value) throws Exception {
            // The recent entry is replaced only by a strictly newer version, e.g. server 5 over
            // local 4, not by an equal one.
            if(((Mask)value).getVersion() > mask.getVersion()) {
               MasksRepository.this.maskCache.update((Mask)value);
            }

         }
      }).observeOn(AndroidSchedulers.mainThread()):null;
   }

   public final Observable<RxFileDownloader.Progress> downloadMask(Mask mask) {
      Observable source = Observable.just(mask);
      // The mask download runs on the io scheduler and is combined with the shared model stream;
      // combineLatest emits only after both have emitted once.
      return Observable.combineLatest(source.subscribeOn(Schedulers.io()).flatMap(new MaskDownloadFunction(this, mask)), this.loadMasksModel(), new BiFunction() {
         @Override
         public final Object apply(Object first, Object second) throws Exception {
            RxFileDownloader.Progress maskProgress = (RxFileDownloader.Progress)first;
            RxFileDownloader.Progress modelProgress = (RxFileDownloader.Progress)second;
            Object combined;
            // Reports the slower of the two, e.g. mask 0.8 and model 0.3 give 0.3; if only one is
            // valid that one is used, and if neither is, the mask's progress.
            if(maskProgress.isValid() && modelProgress.isValid()) {
               if(maskProgress.value < modelProgress.value) {
                  combined = maskProgress;
               } else {
                  combined = modelProgress;
               }
            } else if(modelProgress.isValid()) {
               combined = modelProgress;
            } else {
               combined = maskProgress;
            }

            return combined;
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
   }
}
