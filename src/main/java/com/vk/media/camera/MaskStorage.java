/*
 * Resolves mask and engine-data locations under the app's internal files directory and counts the
 * files inside them. Every path goes through `CameraUtils.getContext`, so `CameraUtils.init` must
 * run first.
 */
package com.vk.media.camera;

import java.io.File;

public final class MaskStorage {

  /**
   * Counts regular files recursively through subdirectories. A null, missing, non-directory or
   * unlistable argument yields -1.
   */
  private static int countFiles(File dir) {
    if (dir == null || !dir.exists() || !dir.isDirectory()) {
      return -1;
    }
    int filesCount = 0;
    File[] files = dir.listFiles();
    if (files == null) {
      return -1;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        filesCount += countFiles(file);
      } else {
        filesCount++;
      }
    }
    return filesCount;
  }

  public static File getMasksDir() {
    return new File(getMasksPath("masks_urho3d"));
  }

  /**
   * Creates the per-filter directory on first access, so later counting finds an existing
   * directory.
   */
  public static File getMaskDir(String filterType) {
    File dir = new File(getMasksPath("masks_urho3d") + "/" + filterType);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public static File getEngineDataFile() {
    return new File(getFilesPath() + "/base_engine_data");
  }

  public static File getMaskJsonFile(String filterType) {
    return new File(getMasksPath("masks_urho3d") + "/" + filterType + "/mask.json");
  }

  public static int countMasks(String filterType) {
    return countFiles(getMaskDir(filterType));
  }

  public static boolean hasEngineData() {
    return getEngineDataFile().exists();
  }

  public static int countEngineFiles() {
    // `base_engine_data` is counted as a directory tree. If it is missing, the result is -1.
    return countFiles(getEngineDataFile());
  }

  private static String getMasksPath(String filterType) {
    return getFilesPath() + "/" + filterType;
  }

  private static String getFilesPath() {
    return CameraUtils.getContext().getFilesDir().toString();
  }
}
