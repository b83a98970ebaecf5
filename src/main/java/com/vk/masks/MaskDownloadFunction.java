/*
 * Turns one mask into an Observable of download progress for its files, ignoring the value it is
 * applied to. If the recent-masks cache holds the mask and the positive file count on disk equals
 * the cache's getPosition value, it emits a single progress for the existing directory. Otherwise
 * it fetches the zip archive and normalizes the progress. It then unzips into the mask directory
 * and passes the result through MaskInstallFunction. Handler objects are attached to subscribe,
 * complete and error, and a cleanup handler receives the directory on later errors.
 */
package com.vk.masks;

import com.vk.core.storage.AppStorage;
import com.vk.core.network.RxFileDownloader;
import com.vk.dto.masks.Mask;
import com.vk.media.camera.MaskStorage;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;

final class MaskDownloadFunction implements Function {
   final MasksRepository repository;
   final Mask mask;

   MaskDownloadFunction(MasksRepository repository, Mask mask) {
      this.repository = repository;
      this.mask = mask;
   }

   @Override
   public final Object apply(Object value) throws Exception {
      String maskId = this.mask.getFullId();
      boolean cached = this.repository.maskCache.contains(this.mask);
      int filesCount = MaskStorage.countMasks(maskId);
      // E.g. 3 files on disk count as complete only when getPosition returns 3; 0 files never do.
      boolean filesComplete = filesCount > 0 && filesCount == this.repository.maskCache.getPosition(this.mask);
      File maskDir = MaskStorage.getMaskDir(maskId);
      if(cached && filesComplete) {
         return Observable.just(RxFileDownloader.Progress.ofFile(maskDir));
      }

      // The old directory is deleted before downloading, so a partial set of files is never mixed
      // with the new archive.
      AppStorage.delete(maskDir);
      File archive = AppStorage.getFile(maskId + ".zip");
      return RxFileDownloader.download(this.mask.getUrl(), archive).doOnSubscribe(new MaskDownloadStartHandler(this)).doOnComplete(new MaskDownloadEndHandler(this)).doOnError(new MaskDownloadErrorHandler(this)).map(MasksRepository.progressNormalizer)
            .map(MasksRepository.unzipFunction(maskDir)).map(new MaskInstallFunction(this, maskId)).doOnError(new MaskDirCleanupHandler(this, maskDir));
   }
}
