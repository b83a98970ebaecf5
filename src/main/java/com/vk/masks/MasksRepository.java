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

import io.reactivex.b.h;
import io.reactivex.internal.operators.observable.l;
import io.reactivex.j;
import io.reactivex.m;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton holding the catalog pipeline, recent masks, blocked and selected masks,
 * and one shared download of the engine model.
 */
public class MasksRepository {
   // Treats a download past 95% as complete.
   static final h<RxFileDownloader.Progress, RxFileDownloader.Progress> progressNormalizer = new h() {
      @Override
      public final Object a(Object value) throws Exception {
         RxFileDownloader.Progress progress = (RxFileDownloader.Progress)value;
         // Invalid progress passes through unchanged. For example 0.96 becomes 1.0, while exactly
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
    * Shared by all downloadMask calls while set, so the model is fetched once. It is cleared by
    * cancelLoading, clearCache and a callback in loadMasksModel.
    */
   private j<RxFileDownloader.Progress> cachedObservable;
   final RecentMasks maskCache;
   final HashSet<Mask> blockedMasks;
   private io.reactivex.disposables.b disposable;
   private int maxSupportedLevel;
   private final HashSet<Mask> selectedMasks;
   private final h<List<MasksCatalogItem>, ArrayList<MaskCatalogEntry>> catalogToAdapterItems;
   private final h<List<MasksCatalogItem>, ArrayList<MasksCatalogItem>> catalogFilter;
   private final h<MasksGetModel.MasksGetModelResponse, m<RxFileDownloader.Progress>> modelToDownloads;
   /**
    * Volatile so the double-checked locking in getInstance never sees a partly built repository.
    */
   private static volatile MasksRepository instance;

   private MasksRepository() {
      this.modelToDownloads = new ModelDownloadFunction(this);
      this.catalogFilter = new h() {
         @Override
         public final Object a(Object value) throws Exception {
            List items = (List)value;
            // An empty catalog with no recent masks maps to null.
            if(items.size() == 0 && MasksRepository.this.maskCache.isEmpty()) {
               return null;
            }

            if(!MasksRepository.this.maskCache.isEmpty()) {
               Iterator iterator = items.iterator();

               while(iterator.hasNext()) {
                  MasksCatalogItem item = (MasksCatalogItem)iterator.next();
                  if(item.getSection() != null && item.getSection().isRecent()) {
                     iterator.remove();
                     // Only the first recent section is touched; the loop stops right after the
                     // removal.
                     break;
                  }
               }

               return new ArrayList(items);
            }

            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               MasksCatalogItem item = (MasksCatalogItem)iterator.next();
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
      this.catalogToAdapterItems = new h() {
         @Override
         public final Object a(Object value) throws Exception {
            List items = (List)value;
            ArrayList entries = new ArrayList();

            for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
               MasksCatalogItem item = (MasksCatalogItem)items.get(itemIndex);
               // Items with no mask list add no entries.
               if(item.getMasks() != null) {
                  for(int maskIndex = 0; maskIndex < item.getMasks().size(); ++maskIndex) {
                     Mask mask = (Mask)item.getMasks().get(maskIndex);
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
      // Without camera render support the level is Integer.MAX_VALUE, so isAvailable then depends
      // only on Mask.getSupportedEngineVersion.
      if(CameraRender.isSupported()) {
         this.maxSupportedLevel = CameraRender.getEngineVersion();
      } else {
         this.maxSupportedLevel = Integer.MAX_VALUE;
      }

      this.selectedMasks = new HashSet();
   }

   /**
    * The first call also runs CameraUtils.init with the application context.
    */
   public static MasksRepository getInstance() {
      if(instance == null) {
         synchronized(MasksRepository.class) {
            if(instance == null) {
               instance = new MasksRepository();
            }
         }
      }

      return instance;
   }

   static h unzipFunction(File targetDir) {
      return new UnzipFunction(targetDir);
   }

   private synchronized void setDisposable(io.reactivex.disposables.b disposable) {
      this.disposable = disposable;
   }

   public static boolean isAvailable(Mask mask) {
      // A mask is available only if both this device level and Mask.getSupportedEngineVersion()
      // reach its minimum engine version.
      return getInstance().maxSupportedLevel >= mask.getMinEngineVersion()?Mask.getSupportedEngineVersion() >= mask.getMinEngineVersion():false;
   }

   public static boolean canUseMasks() {
      return CameraRender.isSupported() && AuthManager.getCurrent().isMasksEnabled();
   }

   boolean isModelReady() {
      int filesCount = MaskStorage.countEngineFiles();
      // Ready needs at least one engine file, the engine data present, and a file count equal to
      // the one RecentMasks stores.
      return filesCount > 0 && MaskStorage.hasEngineData() && filesCount == RecentMasks.getEngineModelFilesCount();
   }

   /**
    * Returns the cached chain while one exists, so concurrent callers share a single model
    * request. The subscription is stored so cancelLoading can dispose it.
    */
   private synchronized j<RxFileDownloader.Progress> loadMasksModel() {
      if(this.cachedObservable == null) {
         this.cachedObservable = (new MasksGetModel(CameraRender.getEngineVersion())).toObservable().c(MasksGetModel.RESPONSE_MAPPER).b(this.modelToDownloads).c(progressNormalizer).a(1).a(1, new io.reactivex.b.g() {
            @Override
            public final void a(Object value) throws Exception {
               io.reactivex.disposables.b subscription = (io.reactivex.disposables.b)value;
               MasksRepository.this.setDisposable(subscription);
            }
         }).b(new io.reactivex.b.g() {
            @Override
            public final void a(Object value) throws Exception {
               // Besides clearing the stored subscription, this callback drops the cached chain so
               // the next call builds a new request.
               MasksRepository.this.cachedObservable = null;
               MasksRepository.this.setDisposable((io.reactivex.disposables.b)null);
            }
         }).b(new io.reactivex.b.a_2() {
            @Override
            public final void a() throws Exception {
               MasksRepository.this.setDisposable((io.reactivex.disposables.b)null);
            }
         }).c(new io.reactivex.b.a_2() {
            @Override
            public final void a() throws Exception {
               MasksRepository.this.setDisposable((io.reactivex.disposables.b)null);
            }
         }).b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a());
      }

      return this.cachedObservable;
   }

   public final j<ArrayList<MaskCatalogEntry>> loadCatalog(boolean cachedOnly) {
      // Items are copied first, so catalogFilter's removals and mask replacement act on copies,
      // not on the objects CacheStorage returned.
      j cached = CacheStorage.load("masks_catalog").c(new h() {
         @Override
         public final Object a(Object value) throws Exception {
            List items = (List)value;
            ArrayList copies = new ArrayList(items.size());
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               MasksCatalogItem item = (MasksCatalogItem)iterator.next();
               copies.add(item.copy());
            }

            return copies;
         }
      }).c(this.catalogFilter).c(this.catalogToAdapterItems).c(new h() {
         @Override
         public final Object a(Object value) throws Exception {
            ArrayList entries = (ArrayList)value;
            // Null and empty results both become null.
            if(entries == null || entries.size() == 0) {
               entries = null;
            }

            return entries;
         }
      });
      // Only the cached catalog is returned; no network request is made.
      if(cachedOnly) {
         return cached.a(io.reactivex.a.b.a_2.a());
      }

      j remote = (new MasksGetCatalog()).toObservable().b(io.reactivex.f.a_2.b()).c(new io.reactivex.b.g() {
         @Override
         public final void a(Object value) throws Exception {
            ArrayList items = (ArrayList)value;
            // The unfiltered remote catalog is written to the cache before catalogFilter runs.
            CacheStorage.save("masks_catalog", items);
         }
      }).c(this.catalogFilter).c(this.catalogToAdapterItems);
      return j.a(cached.a(io.reactivex.e.a_2.a(l.a)), remote).a(io.reactivex.a.b.a_2.a());
   }

   public final boolean isSelectable(Mask mask) {
      boolean selectable;
      // Masks already in the recent cache, or blocked, cannot be selected.
      if(!this.maskCache.contains(mask) && !this.blockedMasks.contains(mask)) {
         selectable = true;
      } else {
         selectable = false;
      }

      return selectable;
   }

   /**
    * cachedObservable is reset here only when a subscription is stored; clearCache resets it
    * either way.
    */
   public final synchronized void cancelLoading() {
      if(this.disposable != null) {
         this.disposable.d();
         this.cachedObservable = null;
      }

   }

   /**
    * Unrestricted masks are always accessible; a restricted one only if a mask with the same id
    * was marked selected. Matching is by id, not by equals.
    */
   public final boolean isAccessible(Mask mask) {
      boolean accessible;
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

   public final synchronized void clearCache() {
      CacheStorage.remove("masks_catalog");
      this.maskCache.clear();
      this.cancelLoading();
      this.cachedObservable = null;
   }

   public final void markSelected(Mask mask) {
      // Nothing in this class removes entries, so access granted this way lasts as long as the
      // repository.
      this.selectedMasks.add(mask);
   }

   public final void cacheMask(Mask mask) {
      // A null mask is ignored.
      if(mask != null) {
         RecentMasks recentMasks = this.maskCache;
         recentMasks.moveToFront(mask);
      }

   }

   /**
    * Masks not marked new emit true at once. Otherwise the server check runs; a false or null
    * answer yields an empty list and so false. On success, the first mask with this id in each
    * cached section loses its new flag and the catalog is saved. The result is true when the cache
    * had items.
    */
   public final j<Boolean> clearNewFlag(final Mask mask) {
      j result;
      if(!mask.isNew()) {
         result = j.b(Boolean.valueOf(true));
      } else {
         CheckMaskAvailability request = new CheckMaskAvailability(mask.getFullId());
         result = request.toObservable().b(io.reactivex.f.a_2.b()).b(new h() {
            @Override
            public final Object a(Object value) throws Exception {
               Boolean success = (Boolean)value;
               if(success != null && success.booleanValue()) {
                  return CacheStorage.load("masks_catalog");
               } else {
                  return j.b(new ArrayList());
               }
            }
         }).c(new io.reactivex.b.g() {
            @Override
            public final void a(Object value) throws Exception {
               List items = (List)value;
               // Nothing is saved when the cached catalog is empty.
               if(items.size() > 0) {
                  for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                     ArrayList masks = ((MasksCatalogItem)items.get(itemIndex)).getMasks();
                     if(masks != null) {
                        for(int maskIndex = 0; maskIndex < masks.size(); ++maskIndex) {
                           Mask cachedMask = (Mask)masks.get(maskIndex);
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
         }).c(new h() {
            @Override
            public final Object a(Object value) throws Exception {
               boolean hasItems;
               if(((List)value).size() > 0) {
                  hasItems = true;
               } else {
                  hasItems = false;
               }

               return Boolean.valueOf(hasItems);
            }
         }).a(io.reactivex.a.b.a_2.a());
      }

      return result;
   }

   public final j<Mask> fetchMask(final Mask mask) {
      // Returns null, not an empty stream, when the mask is null or not in the recent cache. Only
      // the response's first mask is emitted.
      return mask != null && this.maskCache.contains(mask)?(new GetMasksById(mask.getFullId())).toObservable().c(new h() {
         @Override
         public final Object a(Object value) throws Exception {
            return (Mask)((MasksResponse)value).masks.get(0);
         }
      }).c(new io.reactivex.b.g() {
         @Override
         public final void a(Object value) throws Exception {
            if(((Mask)value).getVersion() > mask.getVersion()) {
               MasksRepository.this.maskCache.update(mask);
            }

         }
      }).a(io.reactivex.a.b.a_2.a()):null;
   }

   public final j<RxFileDownloader.Progress> downloadMask(Mask mask) {
      j source = j.b(mask);
      // Mask and model downloads run together. When both progress values are valid the smaller one
      // is reported, e.g. mask 0.8 and model 0.3 give 0.3. Otherwise a valid model value wins,
      // else the mask's value is passed on.
      return j.a(source.b(io.reactivex.f.a_2.b()).b(new MaskDownloadFunction(this, mask)), this.loadMasksModel(), new io.reactivex.b.c() {
         @Override
         public final Object a(Object first, Object second) throws Exception {
            RxFileDownloader.Progress maskProgress = (RxFileDownloader.Progress)first;
            RxFileDownloader.Progress modelProgress = (RxFileDownloader.Progress)second;
            Object combined;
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
      }).b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a());
   }
}
