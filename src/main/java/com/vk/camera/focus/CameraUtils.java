/*
 * Static helpers for the legacy android.hardware.Camera API used by the focus code. They turn
 * camera sensor orientation and display rotation into preview and picture rotation angles, and
 * pick a picture or preview size that matches a requested aspect ratio. They also build the matrix
 * between driver focus coordinates and preview pixels, and probe Camera.Parameters for area and
 * lock support. The capability checks guard API 14 calls with the two static flags, and
 * decodeBitmapAsync moves image decoding off the main thread.
 */
package com.vk.camera.focus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.vk.attachpicker.util.BitmapUtils;
import com.vk.core.util.MemoryUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class CameraUtils {
    /**
     * True on API 14 and later; isFocusSupported and isMeteringSupported test these flags first,
     * so the API 14 area methods are never reached on older systems.
     */
    public static final boolean focusAreaSupported = Build.VERSION.SDK_INT >= 14;
    public static final boolean meteringAreaSupported = Build.VERSION.SDK_INT >= 14;
    private static final String TAG = "b";

    private CameraUtils() {
    }

    /**
     * Gives the rotation to apply to the preview for a display rotation in degrees; returns 0 when
     * camera info cannot be read.
     */
    public static int getCameraDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info == null) {
            return 0;
        }
        int result;
        // The front camera (facing 1) preview is mirrored, so the sum is negated: orientation 270
        // with display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with
        // orientation 90 and display 0 gives 90.
        if (info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Maps the display rotation constants 0 to 3 to quarter turns in degrees; any other value
     * falls back to 0.
     */
    public static int getDisplayRotationDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns null instead of throwing when the id is invalid or the camera service fails, so
     * every caller must handle null.
     */
    private static Camera.CameraInfo getCameraInfo(int cameraId) {
        try {
            Camera.CameraInfo result = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, result);
            return result;
        } catch (Throwable ex) {
            Log.e(TAG, "can't get camera info " + ex);
            return null;
        }
    }

    public static Camera.Size getPictureSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        return chooseBestSize(sizes, width, height, false);
    }

    /**
     * Returns the widest size with the requested aspect ratio whose width is at most 1920, or,
     * when equal is set, the first exact match in list order. If nothing qualifies, it returns the
     * last list entry, and an empty or null list gives null. Width and height must not both be
     * zero, since the gcd would then be zero and the division below throws.
     */
    private static Camera.Size chooseBestSize(List<Camera.Size> sizes, int width, int height, boolean equal) {
        Camera.Size result = null;
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }

        // reduce the requested aspect ratio by the greatest common divisor
        int gcd = width;
        int factor = height;
        // Euclid's algorithm: for 1920x1080 the pairs go 1920/1080, 1080/840, 840/240, 240/120,
        // 120/0, so gcd is 120 and the ratio is 16:9.
        while (factor != 0) {
            int tmp = gcd % factor;
            gcd = factor;
            factor = tmp;
        }
        int wRatio = width / gcd;
        int hRatio = height / gcd;

        for (Camera.Size size : sizes) {
            if (equal && size.width == width && size.height == height) {
                result = size;
                break;
            }
            // Integer division, so 1280x720 passes for 16:9 (80 == 80) while 1440x1080 fails (90
            // vs 120). Sizes close to the ratio can also pass, because remainders are dropped.
            boolean ratioOk = (size.width / wRatio == size.height / hRatio);
            // A later candidate replaces the current one only when strictly wider, so among equal
            // widths the first in list order wins.
            boolean betterThanPrevious = result == null || (size.width > result.width && size.height <= 1920);
            if (ratioOk && betterThanPrevious && size.width <= 1920) {
                result = size;
            }
        }

        // Fallback that keeps a non-empty list from ever yielding null, even when no size has the
        // ratio.
        if (result == null) {
            result = sizes.get(sizes.size() - 1);
        }
        new StringBuilder("founded best size: ").append(width).append("x").append(height).append(" -> ")
                .append(result.width).append("x").append(result.height);
        return result;
    }

    /**
     * Cold observable: decoding starts only on subscribe, runs on the io scheduler and delivers on
     * the Android main thread. On a first failure it asks MemoryUtils to free memory and retries
     * once; a second failure reaches the subscriber's onError.
     */
    public static Observable<Bitmap> decodeBitmapAsync(final byte[] data, final boolean mirror, final int maxSize) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public final Bitmap call() throws Exception {
                try {
                    return BitmapUtils.decode(data, mirror, maxSize);
                } catch (Throwable ex) {
                    MemoryUtils.INSTANCE.freeMemory();
                    try {
                        return BitmapUtils.decode(data, mirror, maxSize);
                    } catch (Throwable ex2) {
                        throw ex2;
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        try {
            if (!keepScreenOn) {
                // Any exception here is ignored.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the transform from camera driver area coordinates, which span -1000 to 1000 on both
     * axes, to preview pixels. It applies an optional horizontal mirror, rotates by the display
     * orientation, scales by size/2000, then shifts to the preview centre. For a 1000x500 preview
     * with no mirror or rotation, driver point (1000, 1000) scales to (500, 250) and moves to
     * (1000, 500), the bottom-right corner. FocusManager inverts this matrix.
     */
    public static void setFocusMatrix(Matrix matrix, boolean mirror, int displayOrientation, int previewWidth, int previewHeight) {
        matrix.setScale(mirror ? -1.0F : 1.0F, 1.0F);

        boolean fixFlipVertical = "LGE".equalsIgnoreCase(DeviceID.DevicecID())
                && "bullhead".equalsIgnoreCase(DeviceID.DevicecID());
        // When the device check holds and the preview is not mirrored, a 180-degree flip is
        // applied before the rotation.
        if (fixFlipVertical && !mirror) {
            matrix.postScale(-1.0F, -1.0F);
        }

        matrix.postRotate(displayOrientation);
        matrix.postScale(previewWidth / 2000.0F, previewHeight / 2000.0F);
        matrix.postTranslate(previewWidth / 2.0F, previewHeight / 2.0F);
    }

    /**
     * Each edge is rounded on its own, so the integer width and height may differ by one from the
     * rounded float size.
     */
    public static void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Reads the raw parameter string, so only the exact value "true" counts; a missing key gives
     * false.
     */
    public static boolean isAutoExposureLockSupported(Camera.Parameters parameters) {
        String supported = parameters.get("auto-exposure-lock-supported");
        return "true".equals(supported);
    }

    /**
     * A null list counts as not containing the item.
     */
    public static boolean listContains(String item, List<String> list) {
        return list != null && list.indexOf(item) >= 0;
    }

    /**
     * Gives the rotation to record for a captured picture from the device orientation in degrees,
     * expected in 0 to 359; returns 0 without camera info.
     */
    public static int getPictureOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info == null) {
            return 0;
        }

        // Rounds to the nearest quarter turn: 100 becomes (145/90)*90 = 90, and 350 becomes 360,
        // which the modulo below reduces to the same result as 0.
        int degreesNormalized = (degrees + 45) / 90 * 90;
        int result;
        // The front camera subtracts the device angle and the back camera adds it, the reverse of
        // the signs in getCameraDisplayOrientation.
        if (info.facing == 1) {
            result = (info.orientation - degreesNormalized + 360) % 360;
        } else {
            result = (info.orientation + degreesNormalized) % 360;
        }
        return result;
    }

    /**
     * Passes equal = true, so an exact width and height match among the supported preview sizes is
     * taken at once.
     */
    public static Camera.Size getPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        return chooseBestSize(sizes, width, height, true);
    }

    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters parameters) {
        String supported = parameters.get("auto-whitebalance-lock-supported");
        return "true".equals(supported);
    }

    @TargetApi(14)
    public static boolean isMeteringSupported(Camera.Parameters parameters) {
        // The short-circuit keeps getMaxNumMeteringAreas, an API 14 method, from running on older
        // systems.
        return meteringAreaSupported && parameters.getMaxNumMeteringAreas() > 0;
    }

    @TargetApi(14)
    public static boolean isFocusSupported(Camera.Parameters parameters) {
        // Touch focus also needs the "auto" focus mode, which focusAt drives through the
        // callback's autofocus.
        return focusAreaSupported && parameters.getMaxNumFocusAreas() > 0 &&
                listContains("auto", parameters.getSupportedFocusModes());
    }
}
