/*
 * Encodes text into QR bitmaps and decodes QR codes from camera preview frames with the ZXing
 * library. It also tunes camera parameters for scanning: preview width near 640, barcode scene
 * mode, stabilization, a central metering area and about 2x zoom. Decoding goes through one shared
 * static reader, restricted to QR_CODE by `hints`. `QrPreviewHandler` calls `decodeQr` on each
 * preview frame it receives.
 */
package com.vk.media.camera.qr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QrCodec {

  public interface ResultListener {
    void onDecoded(String result);
  }

  private static final BarcodeFormat format = BarcodeFormat.QR_CODE;
  private static final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
  private static final MultiFormatReader reader = new MultiFormatReader();
  private static final String tag = "b";

  static {
    // Limits the reader to QR codes only, so other barcode formats in view are ignored.
    hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(new BarcodeFormat[]{format}));
  }

  /**
   * Produces a 180x180 ARGB bitmap with no quiet-zone margin. Returns null if encoding fails
   * before the bitmap is created.
   */
  public static Bitmap encodeQr(String content) {
    Bitmap bitmap = null;
    try {
      Map<EncodeHintType, Object> encodeHints = new HashMap<>();
      encodeHints.put(EncodeHintType.MARGIN, 0);
      BitMatrix matrix = new QRCodeWriter().encode(content, format, 180, 180, encodeHints);
      int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
      bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
      for (int y = 0; y < matrix.getHeight(); y++) {
        for (int x = 0; x < matrix.getWidth(); x++) {
          // -16777216 is 0xFF000000, opaque black, for set modules. -1 is opaque white for unset
          // ones. The row offset uses the bitmap width, which equals the matrix width here.
          pixels[(bitmap.getWidth() * y) + x] = matrix.get(x, y) ? -16777216 : -1;
        }
      }
      bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
    } catch (Throwable tr) {
      Log.e(tag, "can't encode qr " + tr);
    }
    return bitmap;
  }

  /**
   * Camera zoom ratios are in hundredths, with 100 meaning 1x, so the target is scaled by 100.
   * With ratios [100, 150, 200, 250] and target 2.0, the goal is 200 and index 2 is chosen.
   * Returns null unless the ratio list has exactly maxZoom+1 entries.
   */
  private static Integer chooseZoomIndex(Camera.Parameters cparams, double targetZoom) {
    List<Integer> zoomRatios = cparams.getZoomRatios();
    int maxZoom = cparams.getMaxZoom();
    if (zoomRatios != null && !zoomRatios.isEmpty() && zoomRatios.size() == maxZoom + 1) {
      int bestIndex = 0;
      double bestDifference = Double.POSITIVE_INFINITY;
      double targetZoomRatio = targetZoom * 100.0d;
      for (int i = 0; i < zoomRatios.size(); i++) {
        double difference = Math.abs(zoomRatios.get(i).intValue() - targetZoomRatio);
        if (difference < bestDifference) {
          bestIndex = i;
          bestDifference = difference;
        }
      }
      new StringBuilder("Chose zoom ratio of ").append(((double) zoomRatios.get(bestIndex).intValue()) / 100.0d);
      return Integer.valueOf(bestIndex);
    }
    return null;
  }

  public static String decodeQr(byte[] data, int width, int height) {
    // Decodes only a centered square whose side is 70% of the shorter dimension. For 640x480 the
    // side is 336, at left 152 and top 72. Only the leading luminance plane of the frame is read.
    int bcr = Math.round(((float) Math.min(width, height)) * 0.7f);
    int bch = Math.round(((float) Math.min(width, height)) * 0.7f);
    PlanarYUVLuminanceSource presetSource = new PlanarYUVLuminanceSource(data, width, height, (width - bcr) / 2, (height - bch) / 2, bcr, bch, false);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(presetSource));
    Result result = null;
    try {
      // Any decode failure, including no code found, is swallowed and returns null.
      result = reader.decode(bitmap, hints);
    } catch (Exception e) {
    }
    return result != null ? result.getText() : null;
  }

  public static void configureCamera(Camera camera) {
    try {
      Camera.Parameters parameters = camera.getParameters();
      Camera.Size bestSize = null;
      // An exact width of 640 stops the search. Otherwise the widest size below 640 is kept. If
      // every size is wider, the preview size stays unchanged.
      for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
        if (s.width == 640) {
          bestSize = s;
          break;
        } else if (s.width < 640 && (bestSize == null || bestSize.width < s.width)) {
          bestSize = s;
        }
      }
      if (bestSize != null) {
        parameters.setPreviewSize(bestSize.width, bestSize.height);
      }
      if (!"barcode".equals(parameters.getSceneMode())) {
        String applied = null;
        Collection<String> modes2 = parameters.getSupportedSceneModes();
        String[] theModes2 = new String[]{"barcode"};
        new StringBuilder("Requesting ").append("scene mode").append(" value from among: ").append(Arrays.toString(theModes2));
        new StringBuilder("Supported ").append("scene mode").append(" values: ").append(modes2);
        if (modes2 != null) {
          for (String mode : theModes2) {
            if (modes2.contains(mode)) {
              new StringBuilder("Can set ").append("scene mode").append(" to: ").append(mode);
              applied = mode;
              break;
            }
          }
        }
        if (applied != null) {
          parameters.setSceneMode(applied);
        }
      }
      if (parameters.isVideoStabilizationSupported() && !parameters.getVideoStabilization()) {
        parameters.setVideoStabilization(true);
      }
      // Camera.Area coordinates run from -1000 to 1000, so this rectangle meters the central 40%
      // of the frame in each direction with weight 1.
      if (parameters.getMaxNumMeteringAreas() > 0) {
        parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(new Rect(-400, -400, 400, 400), 1)));
      }
      if (parameters.isZoomSupported()) {
        Integer zoom = chooseZoomIndex(parameters, 2.0d);
        if (zoom != null && parameters.getZoom() != zoom.intValue()) {
          parameters.setZoom(zoom.intValue());
        }
      }
      // All changes are applied in this single call. If any earlier step throws, none are applied
      // and the error is only logged.
      camera.setParameters(parameters);
    } catch (Exception e) {
      Log.e(tag, "Error setting camera parameters!", e);
    }
  }
}
