package com.vk.masks;

import com.vk.core.files.AppStorage;
import com.vk.core.network.RxFileDownloader;
import com.vk.dto.masks.Mask;
import com.vk.media.camera.MaskStorage;

import io.reactivex.b.h;
import io.reactivex.j;

import java.io.File;

final class MaskDownloadFunction implements h {
   final MasksRepository repository;
   final Mask mask;

   MaskDownloadFunction(MasksRepository repository, Mask mask) {
      this.repository = repository;
      this.mask = mask;
   }

   @Override
   public final Object a(Object value) throws Exception {
      String maskId = this.mask.getFullId();
      boolean cached = this.repository.maskCache.contains(this.mask);
      int filesCount = MaskStorage.countMasks(maskId);
      // Complete means at least one file exists and the count equals maskCache.getPosition for
      // this mask.
      boolean filesComplete = filesCount > 0 && filesCount == this.repository.maskCache.getPosition(this.mask);
      File maskDir = MaskStorage.getMaskDir(maskId);
      // Existing files are reused only for a recent mask whose files are complete.
      if(cached && filesComplete) {
         return j.b(RxFileDownloader.Progress.ofFile(maskDir));
      }

      // Otherwise the directory is wiped and the archive is downloaded again into a file named
      // after the full id plus ".zip".
      AppStorage.delete(maskDir);
      File archive = AppStorage.getFile(maskId + ".zip");
      return RxFileDownloader.download(this.mask.getUrl(), archive).d(new MaskDownloadStartHandler(this)).a(new MaskDownloadEndHandler(this)).b(new MaskDownloadErrorHandler(this)).c(MasksRepository.progressNormalizer)
            .c(MasksRepository.unzipFunction(maskDir)).c(new MaskInstallFunction(this, maskId)).b(new MaskDirCleanupHandler(this, maskDir));
   }
}
