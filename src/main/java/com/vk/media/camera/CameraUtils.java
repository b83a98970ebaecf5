/*
 * Static camera helpers for video capture: orientation math, preview buffer sizing, device-model
 * and CPU checks, and recording-profile choice. `init` stores an application context behind a weak
 * reference, and `getContext`, `getScreenRotation` and `MaskStorage` all read it. So `init` must
 * run before them. `ProfileSelector` takes the largest camera size once. It then picks a
 * `CamcorderProfile`, caps its bitrate from `ResolutionTable`, and decides the frame rate and
 * whether the device counts as limited.
 */
package com.vk.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.vk.media.utils.BufferMath;
import com.vk.media.utils.VideoResolutions.ResolutionTable;
import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.media.video.ResolutionEntry;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;

public final class CameraUtils {

  /**
   * Holds the context only weakly, so `getContext` returns null once the context has been
   * collected.
   */
  public final static class ContextHolder {

    private WeakReference<Context> contextRef;

    ContextHolder(Context context) {
      this.contextRef = new WeakReference<Context>(context);
    }

    public Context getContext() {
      return contextRef.get();
    }
  }

  /**
   * Set once by `init` and never replaced, so later `init` calls with another context have no
   * effect.
   */
  public static ContextHolder contextHolder;

  public interface DoneCallback {
    void onDone();
  }

  public interface PictureCallback {
    void onPictureTaken(Bitmap jpegBitmap, byte[] data);
  }

  private static final String tag = "f";
  private static final String[] excludedModels = {"Nexus 6", "Swift 2 X", "MI 5s"};
  private static final String[] limitedModels = {"Nexus 5X"};

  public static int getPreviewFormat() {
    return ImageFormat.NV21;
  }

  /**
   * For back cameras the screen rotation is subtracted instead of added. Back camera with sensor
   * orientation 90 on a screen at 90 gives degrees 270 and (90+270)%360 = 0. Front camera at 270
   * on a screen at 90 gives (270+90)%360 = 0.
   */
  public static int getDisplayOrientation(int degrees, Camera.CameraInfo cameraInfo) {
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      degrees = 360 - degrees;
    }
    return (cameraInfo.orientation + degrees) % 360;
  }

  public static int getFrameBufferSize(FrameMetadata metadata) {
    return BufferMath.getBufferSize(metadata, ImageFormat.NV21);
  }

  /**
   * When `hw` is set, width and height are passed to `FrameMetadata` in swapped order. A 640x480
   * profile becomes (480, 640).
   */
  public static FrameMetadata getProfileSize(CamcorderProfile profile, boolean hw) {
    if (hw) {
      return new FrameMetadata(profile.videoFrameHeight, profile.videoFrameWidth);
    }
    return new FrameMetadata(profile.videoFrameWidth, profile.videoFrameHeight);
  }

  public static void init(Context context) {
    if (contextHolder == null) {
      contextHolder = new ContextHolder(context);
    }
  }

  public static boolean isBackCamera(int cameraType) {
    return cameraType == Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  public static boolean isSameResolution(CamcorderProfile firstProfile, CamcorderProfile secondProfile) {
    return firstProfile != null && secondProfile != null && firstProfile.videoFrameWidth == secondProfile.videoFrameWidth && firstProfile.videoFrameHeight == secondProfile.videoFrameHeight;
  }

  /**
   * Matches by substring against the device model string, so any model containing a listed name
   * also matches. `limited` selects which of the two lists is checked.
   */
  public static boolean isExcludedDevice(boolean limited) {
    String modelDevice = DeviceID.DevicecID();
    if (limited) {
      for (String limitedModel : limitedModels) {
        if (modelDevice.contains(limitedModel)) {
          return true;
        }
      }
    } else {
      for (String deviceModel : excludedModels) {
        if (modelDevice.contains(deviceModel)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isEnabled() {
    return true;
  }

  public static Context getContext() {
    return contextHolder.getContext();
  }

  public static boolean isPreNougat() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
  }

  /**
   * Возвращает градус на который повернут экран телефона
   */
  public static int getScreenRotation() {
    // Requires `init` to have been called. A missing window service yields rotation 0.
    WindowManager wm = (WindowManager) contextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
    if (wm == null) {
      return 0;
    }

    switch (wm.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      case Surface.ROTATION_0:
      default:
        return 0;
    }
  }

  /**
   * Estimates core count two ways and keeps the larger value, so one failing source does not hide
   * the other. Each count stays 0 if its lookup throws.
   */
  private final static class CpuCounter implements FileFilter {

    private int cpuDirCount = 0;
    private int availableCores = 0;

    public CpuCounter() {
      try {
        File files = new File("/sys/devices/system/cpu/");
        // Counts entries such as cpu0 or cpu7 through `accept`. Names like cpufreq or cpuidle fail
        // the regex and are not counted.
        cpuDirCount = files.listFiles(this).length;
      } catch (Throwable tr) {
        // count stays 0
      }
      try {
        availableCores = Runtime.getRuntime().availableProcessors();
        // Clamped to at least 1, so this source alone never reports zero cores.
        availableCores = Math.max(availableCores, 1);
      } catch (Throwable tr) {
        // count stays 0
      }
    }

    public final boolean isHighEnd() {
      // High-end means at least 8 cores by either count.
      return Math.max(cpuDirCount, availableCores) >= 8;
    }

    @Override
    public final boolean accept(File filePath) {
      return filePath.getName().matches("cpu[0-9]+");
    }
  }

  /**
   * Built from the largest supported camera size. Its pixel count drives the frame rate, the 720p
   * choice and the limited-device test.
   */
  public final static class ProfileSelector {

    private CpuCounter cpuCounter;
    private int maxPixels;
    private int maxWidth;
    private int maxHeight;

    public ProfileSelector(int maxWidth, int maxHeight) {
      cpuCounter = new CpuCounter();
      maxPixels = maxWidth * maxHeight;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      new StringBuilder("max camera size: ").append(this.maxWidth).append("x").append(this.maxHeight);
    }

    /**
     * Scans `ResolutionTable.entries` in table order and uses the bitrate of the first entry whose
     * pixel area is at least the profile's area. If no entry is large enough, the bitrate is left
     * unchanged. This mutates the passed profile.
     */
    private static void limitBitrate(CamcorderProfile profile) {
      if (profile == null) {
        return;
      }
      for (ResolutionEntry entry : ResolutionTable.entries) {
        if (entry.getHeight() * entry.getWidth() >= profile.videoFrameWidth * profile.videoFrameHeight) {
          profile.videoBitRate = entry.getBitrate();
          return;
        }
      }
    }

    /**
     * Falls back to QUALITY_LOW when no 480p profile exists, then applies the bitrate cap.
     */
    private CamcorderProfile loadProfile(int cameraId) {
      CamcorderProfile profile;
      if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
        profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
      } else {
        profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
      }
      limitBitrate(profile);
      return profile;
    }

    private boolean isHighResolution() {
      // 1280*720 = 921600 pixels. A 1920x1080 maximum (2073600) qualifies and gives 30 fps. A
      // 640x480 maximum (307200) gives 25 fps.
      return maxPixels > 0 && maxPixels >= 1280 * 720;
    }

    public final float getFrameRate() {
      return isHighResolution() ? 30.0f : 25.0f;
    }

    /**
     * Tries 720p only when the camera reaches high resolution, then 480p, then QVGA. If none
     * exists, it goes through `loadProfile`, which ends at QUALITY_LOW.
     */
    public final CamcorderProfile getProfile(int cameraId) {
      CamcorderProfile videoProfile;
      if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P) && isHighResolution()) {
        videoProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
      } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
        videoProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
      } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
        videoProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
      } else {
        videoProfile = null;
      }
      if (videoProfile == null) {
        videoProfile = loadProfile(cameraId);
      }
      limitBitrate(videoProfile);
      return videoProfile;
    }

    /**
     * `nonCodecProfile` must be non-null. The codec profile wins whenever the other one has no
     * more pixels. On limited devices the larger non-codec profile is returned as is. Otherwise
     * the codec profile's frame size may be raised to the table size found for its height, but
     * only when that size is taller.
     */
    public final CamcorderProfile getBestProfile(int cameraId, CamcorderProfile nonCodecProfile) {
      CamcorderProfile codecProfile = loadProfile(cameraId);

      if (nonCodecProfile.videoFrameWidth * nonCodecProfile.videoFrameHeight <= codecProfile.videoFrameHeight * codecProfile.videoFrameWidth) {
        return codecProfile;
      }

      if (isLimitedDevice()) {
        return nonCodecProfile;
      }

      FrameMetadata frameMetadata = ResolutionTable.findSize(codecProfile.videoFrameHeight, false);
      if (frameMetadata.getHeight() > codecProfile.videoFrameHeight) {
        codecProfile.videoFrameWidth = frameMetadata.getWidth();
        codecProfile.videoFrameHeight = frameMetadata.getHeight();
      }
      return codecProfile;
    }

    public final boolean isLimitedDevice() {
      // Requires more than twice 1280*720 pixels and an 8-core CPU. A 1920x1080 maximum gives
      // 2073600/2 = 1036800 > 921600, so it passes when the CPU check also passes.
      return maxPixels > 0 && maxPixels / 2 > 1280 * 720 && cpuCounter.isHighEnd();
    }
  }
}
