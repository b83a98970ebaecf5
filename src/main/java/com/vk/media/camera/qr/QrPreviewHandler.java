/*
 * Connects a camera preview to QR decoding. The handler registers itself as the camera's frame
 * source and queues three preview-sized callback buffers. It passes each frame to a
 * `QrFrameDecoder` and then hands the buffer back to the camera. The decoder runs
 * `QrCodec.decodeQr` on the thread that delivers the frame. It posts any non-empty result to the
 * main looper for the listener. `release` clears the listener so pending posts deliver nothing.
 */
package com.vk.media.camera.qr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vk.media.camera.FrameSource;
import com.vk.media.camera.PreviewCamera;
import com.vk.media.MediaUtils.FrameMetadata;

public final class QrPreviewHandler extends FrameSource.FrameSourceBase {

  private final PreviewCamera.CameraConfig cameraSession;
  private final QrFrameDecoder decoder;

  public QrPreviewHandler(PreviewCamera.CameraConfig cameraSession, QrCodec.ResultListener resultListener) {
    this.cameraSession = cameraSession;
    this.decoder = new QrFrameDecoder();
    decoder.setListener(resultListener);
    // The frame size comes from the camera's current preview size. Buffers and frame metadata
    // therefore match what the camera delivers.
    FrameMetadata metadata = new FrameMetadata(cameraSession.getParameters().getPreviewSize());
    if (this.cameraSession != null) {
      this.cameraSession.setFrameSource(this);
    }
    for (int index = 0; index < 3; index++) {
      this.cameraSession.addCallbackBuffer(FrameSource.allocateBuffer(metadata));
    }
    setFrameSize(metadata);
    prepare();
    setFrameListener(decoder);
  }

  @Override
  public final void release() {
    super.release();
    decoder.clearListener();
  }

  @Override
  public final void onFrame(byte[] frame, int width, int height, int format) {
    // Decoding happens before the buffer is returned, because the camera may overwrite a buffer
    // once it is queued again.
    decoder.onFrame(frame, width, height, format);
    if (cameraSession != null) {
      cameraSession.addCallbackBuffer(frame);
    }
  }

  /**
   * Holds the result listener and a main-thread handler, so results reach the listener on the UI
   * thread.
   */
  public static class QrFrameDecoder implements FrameSource.FrameListener {

    private int frameCounter;
    private int frameInterval;
    private QrCodec.ResultListener listener;
    private final Handler handler;

    public QrFrameDecoder() {
      frameCounter = 0;
      frameInterval = 15;
      handler = new Handler(Looper.getMainLooper());
    }

    public final void setListener(QrCodec.ResultListener listener) {
      this.listener = listener;
    }

    public final void setFastMode(boolean fastMode) {
      // Fast mode sets an interval of every 15th call, normal mode every 30th.
      frameInterval = fastMode ? 15 : 30;
    }

    @Override
    public void onFrame(byte[] frame, int width, int height, int format) {
      if (frame == null || width * height == 0) {
        return;
      }
      final String result = QrCodec.decodeQr(frame, width, height);
      if (!TextUtils.isEmpty(result) && listener != null) {
        QrFrameDecoder.class.getSimpleName();
        new StringBuilder("decoded result: ").append(result);
        handler.post(new Runnable() {
          @Override
          public final void run() {
            // Rechecked because `clearListener` may run between posting and running.
            if (listener != null) {
              listener.onDecoded(result);
            }
          }
        });
      }
    }

    /**
     * Returns true once every `frameInterval` calls and resets the counter. With interval 15,
     * calls 15, 30 and 45 return true.
     */
    public final boolean shouldDecode() {
      frameCounter++;
      if (frameCounter >= frameInterval) {
        frameCounter = 0;
        return true;
      }
      return false;
    }

    public final void clearListener() {
      listener = null;
    }
  }
}
