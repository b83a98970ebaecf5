/*
 * Maps the model info from the server to download progress for the engine model. If isModelReady
 * holds and the version saved in RecentMasks equals the response version, it emits one progress
 * for the existing engine data. Otherwise it deletes that data and downloads masks_model.zip from
 * the response URL. It then unzips into the engine data location and passes each result through
 * ModelVersionSaveFunction with the new version.
 */
package com.vk.masks;

import com.vk.core.storage.AppStorage;
import com.vk.core.network.RxFileDownloader;
import com.vk.media.camera.MaskStorage;
import com.renrero.next.api.masks.MasksGetModel;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;

final class ModelDownloadFunction implements Function {
   final MasksRepository repository;

   ModelDownloadFunction(MasksRepository repository) {
      this.repository = repository;
   }

   @Override
   public final Object apply(Object value) throws Exception {
      MasksGetModel.MasksGetModelResponse response = (MasksGetModel.MasksGetModelResponse)value;
      int savedVersion = RecentMasks.getEngineModelVersion();
      File modelDir = MaskStorage.getEngineDataFile();
      int version = response.version;
      String url = response.url;
      if(this.repository.isModelReady() && savedVersion == version) {
         return Observable.just(RxFileDownloader.Progress.ofFile(modelDir));
      }

      AppStorage.delete(modelDir);
      return RxFileDownloader.download(url, AppStorage.getFile("masks_model.zip")).map(MasksRepository.unzipFunction(modelDir)).map(new ModelVersionSaveFunction(this, version));
   }
}
