/*
 * Runs an Android camera for a native capture object and hands it preview frames and photos. A
 * static setter stores weak references to the context and preview surface. StartCapture records
 * the device and requested size, prepares a HandlerThread and a SurfaceEventsHandler, and then
 * either starts the camera or waits for surfaceReady to start it. Every camera call goes through
 * CameraThreadedWrapper, which queues integer commands and runs them one at a time on that thread;
 * sync commands block the caller until they finish. Frames reach nativeProvideCameraFrame with a
 * rotation built from the camera orientation, the surface angle and two corrections. Surface
 * events pause or resume the native side, and StopCapture stops the camera before it ends the
 * thread.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.htc.htc600.htc600for4pda.DeviceID;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import org.support.logging.Logger;

/**
 * Receives focus events from FocusControl and surface events from SurfaceEventsHandler. The
 * capture methods log their calls and return 0 for success and -1 for failure. The static fields
 * tie the surface supplied by the UI to whichever instance was created most recently.
 */
public class VideoCapture implements FocusControl.FocusListener, SurfaceEventsHandler.SurfaceEventsCallback {

    static final int TORCH_MODE_OFF = 0;
    static final int TORCH_MODE_ON = 1;
    /**
     * Flash codes as SetFlashMode receives them. doSetFlashMode maps 1 to the platform's "on"
     * string, 2 to "auto" and any other value to "off".
     */
    static final int FLASH_MODE_OFF = 0;
    static final int FLASH_MODE_ON = 1;
    static final int FLASH_MODE_AUTO = 2;
    static final int TORCH_ACTIVATION_TIMEOUT_MS = 200;
    static final int TORCH_DISABLE_TIMEOUT_MS = 750;

    PixelFormat _pixelFormat = new PixelFormat();
    /**
     * preparePreview queues this many callback buffers. onPreviewFrame returns each one after use,
     * so at most this many frames are held at once.
     */
    private final int PREVIEW_BUFFERS_COUNT = 2;
    /**
     * Set on the camera thread to mark the next frame delivered to onPreviewFrame as a photo.
     * onPreviewFrame clears it once it has consumed that frame.
     */
    private volatile boolean _makePhoto;
    /**
     * Set when StartCapture could not start because the surface or context was missing.
     * surfaceReady then starts the camera asynchronously and clears the flag, and StopCapture also
     * clears it.
     */
    private boolean _waitingSurfaceCreation;
    private volatile boolean _started;
    /**
     * Is true only while doStart runs. started() treats it like _started, so surface callbacks act
     * on a camera that is still opening.
     */
    private boolean _starting;
    private boolean _photoWithFlash;                                    // make photo with flash
    private volatile boolean _performingPhoto;                          // capturing image
    private List<String> _supportedFocusModes;
    private List<String> _supportedFlashModes;
    /**
     * Evaluated once per instance. When false, preparePreview uses setPreviewCallback and each
     * frame gets a fresh array from the platform instead of a reused buffer.
     */
    private boolean _usePreAllocatedBufferForPreview = usePreAllocatedBuffersForPreview();
    public static String LOG_TAG = "vie@cap:capture";
    private boolean _threadPrioritySet;
    private int PIXEL_FORMAT = ImageFormat.NV21;
    private VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice _videoCaptureDevice;         // Currently opened device
    private SurfaceEventsHandler _surfaceEventsHandler;
    /**
     * Byte size of one preview frame at the requested size and pixel format. preparePreview sets
     * it, and doStop resets it to -1 so that no frame can match it until preview is prepared
     * again.
     */
    private int _expectedFrameSize;
    /**
     * Stays -1 until the first orientation change assigns it, and isPortrait compares against it.
     */
    private int _nativePortraitOrientation = kUnitialized;
    /**
     * Extra rotation that frameRotationForNonStandardDevices returns for the current surface
     * angle. getFrameRotation adds it to _frameAngle and to the user rotation.
     */
    private int _correctionAngle;
    private int _frameAngle;
    private CaptureCapabilityAndroid _currentCapability;
    private Handler _handler;
    /**
     * Guards _videoCaptureDevice between the caller's thread, surface callbacks and focus
     * callbacks. The camera thread reads the field without it.
     */
    private final Object _captureDeviceLock = new Object();
    private static int kUnitialized = -1;
    /**
     * Index passed to Camera.open for the camera that is open now. doStart reopens when it differs
     * from the device index, and doStop resets it.
     */
    private int _openedCameraIndex = kUnitialized;
    private CameraThreadedWrapper _cameraWrapper = new CameraThreadedWrapper();
    /**
     * The last torch mode requested. doStart reapplies it after opening, and doStop resets it to
     * -1.
     */
    private int _torchMode = -1;
    private int _flashMode = -1;


    /**
     * Weak references, so this class never keeps an Activity or view alive. Every reader must
     * check both the reference and get() for null.
     */
    private static WeakReference<Context> _workingContext;
    private static WeakReference<SurfaceView> _cameraSurface;
    /**
     * Points at the most recently constructed instance, so SetSurfaceForCamera can reach it
     * without an instance of its own.
     */
    private static WeakReference<VideoCapture> _captureInstance;

    static VideoCapture Create(){
        Logger.log(LOG_TAG, "Create");
        VideoCapture instance = new VideoCapture();
        return instance;
    }

   /**
    * Clears the static reference only when it still points to the given instance. An older
    * instance closing late cannot unregister a newer one.
    */
   void Close(VideoCapture videoCapture) {
       Logger.log(LOG_TAG, "Close: videoCapture=" + videoCapture);
       if (_captureInstance != null && videoCapture == _captureInstance.get())
            _captureInstance = null;
   }

   private boolean IsFrontCamera() {
      synchronized (_captureDeviceLock) {
         return IsFrontCamera(_videoCaptureDevice);
      }
   }

   /**
    * A null device counts as a front camera, so calcFrameAngle uses the reversed formula when no
    * device is set.
    */
   private boolean IsFrontCamera(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device) {
        return device == null || device.frontCamera;
   }

    /**
     * A non-null surface stores the context, the rotation flag and the surface, then lets a live
     * instance hook the surface up through prepareHandlerThread. A null surface first detaches it
     * from the live instance and then drops both references, so StartCapture will defer until a
     * surface is supplied again.
     */
    public static void SetSurfaceForCamera(Context context, boolean activityRotationEnabled, SurfaceView cameraSurface) {
        Logger.log(LOG_TAG, "SetSurfaceForCamera cameraSurface=" + cameraSurface
                + ", _captureInstance=" + _captureInstance);
        if (cameraSurface != null) {
            _activityRotationEnabled = activityRotationEnabled;
            _workingContext = new WeakReference<>(context);
            _cameraSurface = new WeakReference<>(cameraSurface);
            if (_captureInstance != null && _captureInstance.get() != null)
                _captureInstance.get().prepareHandlerThread();
        }
        else {
            if (_captureInstance != null && _captureInstance.get() != null)
                _captureInstance.get().removeSurface();

            _workingContext = null;
            _cameraSurface = null;
        }
    }

    /**
     * Replaces any earlier instance in the static reference, so only the newest instance receives
     * surface updates.
     */
    private VideoCapture() {
        if (_captureInstance != null) _captureInstance.clear();
        _captureInstance = new WeakReference<>(this);
    }

    /**
     * Pre-allocated preview buffers are turned off only when the string from DeviceID.DevicecID()
     * equals one particular model, compared without regard to case.
     */
    private static boolean usePreAllocatedBuffersForPreview() {
        return !"MegaFon_SP-AI".equalsIgnoreCase(DeviceID.DevicecID());
    }

    /**
     * Applies parameters and logs any exception instead of throwing it. A rejected set leaves the
     * camera's earlier settings in place.
     */
    static void setCameraParametersSafe(Camera camera, Camera.Parameters parameters) {
        if (camera == null || parameters == null) return;

        try {
            camera.setParameters(parameters);
        } catch (Throwable err) {
            Logger.log(LOG_TAG, "setCameraParametersSafe error=" + err.getMessage() + ", params=" + parameters.toString());
        }
    }

    /**
     * The mode is stored even before the camera starts, because doStart reapplies _torchMode after
     * opening. It is forwarded to the camera thread only once capture has started.
     */
    private void SetTorchMode(int mode) {
        Logger.log(LOG_TAG, "SetTorchMode mode=" + mode + ", _torchMode=" + _torchMode);
        _torchMode = mode;
        if (!_started) return;

        _cameraWrapper.setTorchMode(mode);
    }

    /**
     * Only FLASH_MODE_ON turns on photo-with-flash; FLASH_MODE_AUTO leaves it false. doStart
     * reapplies the flash as on or off from _photoWithFlash alone, so auto becomes off after a
     * restart.
     */
    private void SetFlashMode(int mode) {
        Logger.log(LOG_TAG, "SetFlashMode mode=" + mode + ", _started=" + _started);
        _photoWithFlash = (mode == FLASH_MODE_ON);
        if (!_started) return;

        _cameraWrapper.setFlashMode(mode);
    }

    /**
     * Focus is driven by FocusControl after each point-of-interest request, so this only logs the
     * request.
     */
    private void SetFocusMode(int mode) {
       Logger.log(LOG_TAG, "SetFocusMode mode=" + mode + ", skip. Focus control is used instead!");
    }

    private void SetFocusAndExposureMode(int mode) {
        Logger.log(LOG_TAG, "SetFocusAndExposureMode mode=" + mode);
    }

    /**
     * Not gated on _started. The command still runs, and doSetZoom returns early when no camera is
     * open or zoom is unsupported.
     */
    private void SetZoom(float zoom) {
       Logger.log(LOG_TAG, "SetZoom zoomFactor=" + zoom);
       _cameraWrapper.setZoom(zoom);
    }

    /**
     * Requests made before capture starts are dropped, not queued. On the camera thread the point
     * goes to FocusControl, and native code is told the result.
     */
    private void SetPointOfInterest(float x, float y, boolean defaultCamera) {
       Logger.log(LOG_TAG, "SetPointOfInterest x=" + x + ", y=" + y + ", reset=" + defaultCamera);
       if (!_started) return;

       _cameraWrapper.moveFocusAtPoint(x, y);
    }

    /**
     * Returns 0 both when the camera started and when the start is deferred until a surface
     * exists. It returns -1 only when the handler thread or surface hookup fails.
     */
    private int StartCapture(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice captureDevice,
                               int width, int height, int maxFPS) {

        Logger.log(LOG_TAG, String.format(Locale.US,"VideoCapture.StartCapture: w=%d, h=%d, fps=%s, front=%b >>>",
                width, height, maxFPS, captureDevice.frontCamera) + ", captureDevice=" + captureDevice);
        synchronized (_captureDeviceLock) {
            _videoCaptureDevice = captureDevice;
        }

        _currentCapability = new CaptureCapabilityAndroid();
        _currentCapability.width = width;
        _currentCapability.height = height;
        _currentCapability.maxFPS = maxFPS;
        PixelFormat.getPixelFormatInfo(PIXEL_FORMAT, _pixelFormat);

        // Without a context and surface nothing more can be set up. The device and capability
        // stored above are kept so that surfaceReady can start later.
        if (!parentFrameForCameraAdded()) {
            _waitingSurfaceCreation = true;
            Logger.log(LOG_TAG, "VideoCapture.StartCapture: parentFrame || context not set, skip <<<");
            return 0;
        }

        // Must come before the surface check, because it creates _surfaceEventsHandler, which the
        // next step dereferences.
        boolean isPrepared = prepareHandlerThread();
        if (!isPrepared) {
            Logger.log(LOG_TAG, "VideoCapture.StartCapture -- FAILED, prepareHandlerThread -- ERROR <<<");
            return -1;
        }

        // A surface that is not yet created defers the start to surfaceReady, the same way as a
        // missing surface.
        boolean surfaceCreated = _surfaceEventsHandler.cameraSurfaceCreated();
        if (!surfaceCreated) {
            _waitingSurfaceCreation = true;
            Logger.log(LOG_TAG, "VideoCapture.StartCapture: camera surface not ready, skip <<<");
            return 0;
        }

        // Sync start: the call blocks until doStart has run on the camera thread, so _started is
        // settled when this method returns.
        _cameraWrapper.startCapture( true );
        Logger.log(LOG_TAG, "VideoCapture.StartCapture <<<");
        return 0;
    }

    /**
     * Refuses while a photo is pending. Otherwise it returns -1 only when the command could not be
     * posted or the wait was interrupted.
     */
    private int StillImageCapture() {
        Logger.log(LOG_TAG, "StillImageCapture _performingPhoto=" + _performingPhoto
                + ", _photoWithFlash=" + _photoWithFlash);
        if (_performingPhoto) return -1;

        boolean sucIssued = _cameraWrapper.captureStillImage();

        return sucIssued ? 0 : -1;
    }

    /**
     * The stop runs as a sync command before the thread is quit, because it is posted to that
     * thread's handler and would never run once the looper had exited. The device is cleared last,
     * under the lock, so surface callbacks stop reaching native code.
     */
    private int StopCapture() {
       Logger.log(LOG_TAG, "VideoCapture.StopCapture _started=" + _started + " >>>");
        _waitingSurfaceCreation = false;
        _cameraWrapper.stopCapture( true);
        _cameraWrapper.stopHandlerThread();
        synchronized (_captureDeviceLock) {
            _videoCaptureDevice = null;
        }
       Logger.log(LOG_TAG, "VideoCapture.StopCapture _started=" + _started + " <<<");
        return 0;
    }

    // ---> Device orientation processing
    private static boolean _activityRotationEnabled;
    /**
     * Static, so the rotation applies to every instance. nearestAngle snaps it to a multiple of 90
     * before it is stored.
     */
    private static int _userDefinedFrameRotation;            // set by user 90, 180, 270

    // return rotation of the frame in degrees, which should be applied to frame
    private int calcFrameAngle(int cameraOrientation, int surfaceAngle) {
        // front camera has reversed direction
        boolean reversed = IsFrontCamera();

        // For the model strings checked here and below, the front camera is treated as not
        // reversed, so the angles are added instead of subtracted.
        String model = DeviceID.DevicecID();
        if (model.contains("Motorola Nexus X")
                || (model.contains("shamu") && IsFrontCamera())) {
            reversed = false;
        }

        // Nexus 6P front camera before Android O
        if ("Nexus 6P".equalsIgnoreCase(DeviceID.DevicecID()) && IsFrontCamera() && Build.VERSION.SDK_INT < 26) {
            reversed = false;
        }

        // Example: a front camera with orientation 270 and surface angle 90 gives 270 - 90 + 360 =
        // 540, which the loop below brings to 180. A back camera with orientation 90 and surface
        // angle 90 gives 180.
        int angle = reversed ? (cameraOrientation - surfaceAngle) + 360 : (cameraOrientation + surfaceAngle);

        // Brings the sum into 0..360. A result of exactly 360 is kept here, and getFrameRotation
        // reduces it modulo 360.
        while (angle > 360)
            angle -= 360;

        while (angle < 0)
            angle += 360;

        return angle;
    }

    // return false if the camera is not ready
    @Override
    public boolean cameraSurfaceOrientationChanged(int surfaceAngle) {
        // The device is copied under the lock so that a concurrent StopCapture cannot null it
        // between the check and the uses below.
        VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice device;
        synchronized (_captureDeviceLock) {
            device = _videoCaptureDevice;
        }
        // False tells the caller that the angles were not updated, because there is no surface, no
        // device, or a camera that is neither starting nor started.
        if (!parentFrameForCameraAdded() || device == null || !_cameraWrapper.started())
            return false;

        // Portrait is at rotation 0 and 180 when the display's natural orientation is portrait,
        // else at 90 and 270.
        if (_nativePortraitOrientation == kUnitialized) {
            Context context = _workingContext.get();
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            boolean portraitNow = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // getRotation yields a quarter-turn index, so rotation % 2 == 0 means 0° or 180°.
            // Example: a phone held in portrait at index 0 gives true == true, so 0. A device in
            // landscape at index 0 gives false == true, so 90.
            _nativePortraitOrientation = portraitNow == (rotation % 2 == 0) ? 0 : 90;
        }

        // The correction is computed first because it depends on isPortrait, which needs
        // _nativePortraitOrientation from the step above.
        _correctionAngle = frameRotationForNonStandardDevices( surfaceAngle );
        _frameAngle = calcFrameAngle( device.cameraOrientation, surfaceAngle );

        Logger.log(LOG_TAG, String.format(Locale.US,"cameraSurfaceOrientationChanged: _frameAngle=%d, _correctionAngle=%d, " +
                        "surfaceAngle=%d, cameraOrientation=%d, front camera=%b",
                _frameAngle, _correctionAngle, surfaceAngle, device.cameraOrientation, device.frontCamera));

        // FocusControl gets the combined rotation, so its focus points follow the frame
        // orientation that native code receives.
        _cameraWrapper.onRotated( getFrameRotation() );
        _cameraWrapper.containerSizeChanged();

        return true;
    }

    private boolean parentFrameForCameraAdded() {
        Logger.log(LOG_TAG,"parentFrameForCameraAdded _workingContext="+_workingContext+", _workingContext.get="+
                (_workingContext != null ? _workingContext.get() : null) +
                ", _cameraSurface="+_cameraSurface+", _cameraSurface.get=" +
                (_cameraSurface != null ? _cameraSurface.get() : null));

        // True only when both the context and the surface are still reachable. A collected
        // Activity or view counts as absent.
        return _workingContext != null && _workingContext.get() != null
                && _cameraSurface != null && _cameraSurface.get() != null;
    }

    // return rotation in degrees
    // for nonstandard devices video frames needs extra correction
    private int frameRotationForNonStandardDevices( int viewRotation ) {
        boolean portrait = isPortrait(viewRotation);
        int correction = 0;


        // For three model strings the correction is 90 in portrait and 270 otherwise. A fourth
        // string gets the opposite pair, and all other devices get 0.
        if ("GT-S5830".equalsIgnoreCase(DeviceID.DevicecID())
                || "GT-S5360".equalsIgnoreCase(DeviceID.DevicecID()) ||
                "GT-S5660".equalsIgnoreCase(DeviceID.DevicecID()))
            correction = portrait ? 90 : 270;
        if ("GT-B5512".equalsIgnoreCase(DeviceID.DevicecID()))
            correction = portrait ? 270 : 90;     // swap

        return correction;
    }

    // return frame angle
    private int getFrameRotation() {
        // Example: frame angle 270, correction 90 and user rotation 0 give 360 % 360 = 0.
        return (_frameAngle + _correctionAngle + _userDefinedFrameRotation) %360;
    }

    private boolean isPortrait(int rot) {
        // Example: with _nativePortraitOrientation 90, the angles 90 and 270 are portrait, while 0
        // and 180 are not.
        return (_nativePortraitOrientation == rot) || ( (_nativePortraitOrientation + 180) % 360 == rot);
    }

    // normalize to 90 degrees
    static int nearestAngle(int angle) {
        int baseAngle = 90;
        // Adds half a step and then truncates to a multiple of 90. For example, 100 gives 145 / 90
        // * 90 = 90, 135 gives 180, and 350 gives 360. Because integer division truncates toward
        // zero, -50 gives 0.
        int aligned = ((angle + baseAngle / 2 ) / baseAngle * baseAngle);
        return aligned;
    }

    public static void SetUserDefinedPreviewRotation(int rotation) {
        // The new value reaches frames at once through getFrameRotation. FocusControl gets it only
        // on the next orientation change.
        _userDefinedFrameRotation = nearestAngle(rotation);
    }
    // <--- End Device orientation processing

    private boolean prepareHandlerThread(){
        // Can be called repeatedly. The thread starts once, the handler is recreated when the
        // thread changes, and SurfaceEventsHandler is created once. Returns false when no looper is available, the
        // wait is interrupted, the surface references are gone, or hookup throws.
        Logger.log(LOG_TAG, "prepareHandlerThread _handler="+_handler+", _started="+
                 _started + ", this=" + this);

        // Does nothing after the first call until stopHandlerThread clears the thread.
        _cameraWrapper.startHandlerThread();

        Looper looper = _cameraWrapper.getLooper();
        // After a stop and restart the looper is new, so a handler bound to the old one would post
        // to a thread that no longer runs.
        if (_handler == null || _handler.getLooper() != looper) {
            if (looper == null)
                return false;

            _handler = new Handler( looper );
        }

        if (_surfaceEventsHandler == null) {
            _surfaceEventsHandler = new SurfaceEventsHandler(this);
        }
        boolean parentFrameAdded = true;
        // signalize if child succeeded(true), or not (false)
        try {
            // SurfaceEventsHandler is set up on the main thread. From another thread the work is
            // posted to the main looper, and the call waits on a latch, so the surface is hooked
            // up before this method returns.
            if (SurfaceEventsHandler.UiThread()) {
                _surfaceEventsHandler.setContext(_handler);
                _surfaceEventsHandler.setCameraSurface( _workingContext.get(), _activityRotationEnabled,
                        _cameraSurface.get() );
            }
            else {
                final CountDownLatch latch = new CountDownLatch( 1 );
                new Handler(Looper.getMainLooper())
                        .post( new Runnable() {
                            @Override
                            public void run() {
                                Logger.log(LOG_TAG, "prepareHandlerThread --> latched, setting parentFrame, context!");
                                // double check here
                                if (_workingContext != null && _cameraSurface != null ) {
                                    _surfaceEventsHandler.setContext( _handler );
                                    _surfaceEventsHandler.setCameraSurface( _workingContext.get(), _activityRotationEnabled,
                                            _cameraSurface.get() );
                                }
                                latch.countDown();
                            }
                        } );

                try {
                    latch.await(); // for now await
                    parentFrameAdded = _workingContext != null && _cameraSurface != null;           // double check finally
                }
                catch(InterruptedException e) {
                    Logger.log(LOG_TAG, "prepareHandlerThread error="+e.getMessage());
                    parentFrameAdded = false;
                }
            }
        }
        catch( Throwable err) {
            Logger.log(LOG_TAG, "prepareHandlerThread failed, error="+err.getMessage());
            parentFrameAdded = false;
        }

        Logger.log(LOG_TAG, "prepareHandlerThread <<<");
        return parentFrameAdded;
    }

    /**
     * Detaches the preview surface from the handler and keeps the context. Nothing happens if no
     * handler was created or the references are already cleared.
     */
    private void removeSurface() {
        if (_surfaceEventsHandler != null) {
            if (_workingContext != null && _cameraSurface != null) {
                _surfaceEventsHandler.setCameraSurface( _workingContext.get(), _activityRotationEnabled,
                        null );
            }
        }
    }

    @Override
    public void surfaceReady() {
        Logger.log(LOG_TAG, "VideoCapture.surfaceReady: _started=" + _started + ", _waitingSurfaceCreation="
                + _waitingSurfaceCreation + ", _currentCapability=" + _currentCapability + ", _videoCaptureDevice=" + _videoCaptureDevice + " >>>");
        // Runs a start deferred by StartCapture. It is async because surface callbacks must not
        // block on the camera thread.
        if (_waitingSurfaceCreation) {
            _cameraWrapper.startCapture(false);
            _waitingSurfaceCreation = false;
        }

       // Queued after any deferred start, so the camera thread opens the camera before it rebinds
       // the preview to the new surface.
       _cameraWrapper.onCameraSurfaceChanged();
        boolean started = _cameraWrapper.started();
        synchronized (_captureDeviceLock) {
            // Native code is resumed only when a device is set and the camera is starting or
            // started.
            if (_videoCaptureDevice != null && started) {
                nativeOnResume(_videoCaptureDevice.nativeCapture);
            }
        }
       _cameraWrapper.containerSizeChanged();
       Logger.log(LOG_TAG, "VideoCapture.surfaceReady <<<");
    }

    @Override
    public void cameraSurfaceChanged(){
        Logger.log(LOG_TAG, "cameraSurfaceChanged: _started=" + _started
                + ", _currentCapability=" + _currentCapability + ", activeState="
                + _cameraWrapper.activeState());
        // Only a running camera with a known capability needs its container size passed on to
        // FocusControl.
        if (!_cameraWrapper.activeState() || _currentCapability == null || !_started) {
            return;
        }

        _cameraWrapper.containerSizeChanged();
    }
    
    @Override
    public void surfaceDestroyed() {
        Logger.log(LOG_TAG, "surfaceDestroyed >>>");

        // Native code is paused without stopping the camera, and surfaceReady resumes it later.
        boolean started = _cameraWrapper.started();
        synchronized (_captureDeviceLock) {
            if (_videoCaptureDevice != null && started) {
               Logger.log(LOG_TAG, "VideoCapture.nativeOnPause");
                nativeOnPause(_videoCaptureDevice.nativeCapture);
            }
        }
       Logger.log(LOG_TAG, "surfaceDestroyed <<<");
    }
    @Override
    public void onCameraFocus(float x, float y) {
       Logger.log(LOG_TAG, "VideoCapture.onCameraFocus x=" + x + ", y=" + y);

        // FocusControl callbacks report the point to native code with success set to false.
        // doMoveFocus reports requested points with true.
        synchronized (_captureDeviceLock) {
            if (_started && _videoCaptureDevice != null) {
                nativeOnVideoCapturePOIStateChanged(false, x, y, _videoCaptureDevice.nativeCapture);
            }
        }
    }

    /**
     * Implemented in native code and keyed by device.nativeCapture. The frame call gets the photo
     * width and height, which stay -1 unless a flash photo was decoded.
     */
    native void nativeProvideCameraFrame(byte[] data, int size, long captureObject,
                                         int photoWidth, int photoHeight, int rotation, boolean makePhoto, boolean photoWithFlash, long timestamp);
    native void nativeOnError(long captureID);
    native void nativeOnPause( long captureID );
    native void nativeOnResume( long captureID );

    native void nativeOnVideoCapturePOIStateChanged(boolean success, float x, float y, long nativeCapture);

    // internal class to run on camera API's thread
    private class CameraThreadedWrapper implements Camera.PreviewCallback {
        /**
         * Owns the Camera and runs every operation on it on one HandlerThread. Because the camera
         * is opened on that thread's looper, its preview, picture and error callbacks also arrive
         * there, so this state needs no locks for those calls.
         */
        private Camera _camera;
        private Camera.Parameters _parameters;
        private int _maxZoom;
        private boolean _zoomSupported;
        private HandlerThread _handlerThread;

        /**
         * Single-slot arguments for the set commands. When two requests of one kind are queued
         * before the thread runs, both apply the latest value.
         */
        private float _requestedZoom;
        private PointF _requestedFocusPoint;
        private int _requestedFlashMode = -1;
        private int _requestedTorchMode = -1;
        /**
         * Set by startHandlerThread and startCapture, and cleared by stopHandlerThread.
         */
        private boolean _threadStarted;
        private FocusControl _focusControl;

        /**
         * The _ASYNC codes run the same work as CMD_START and CMD_STOP, but processCommand does
         * not wait for them.
         */
        private static final int CMD_START = 0;
        private static final int CMD_STOP = 1;
        private static final int CMD_CAPTURE_STILL_IMAGE = 2;
        private static final int CMD_SET_FLASH_MODE = 3;
        private static final int CMD_SET_TORCH_MODE = 4;
        private static final int CMD_SET_ZOOM = 5;
        private static final int CMD_FOCUS_POINT = 6;
        private static final int CMD_START_ASYNC = 7;
        private static final int CMD_STOP_ASYNC = 8;
        private static final int CMD_UPDATE_PREVIEW_DISPLAY_ASYNC = 9;

        /**
         * Accessed from callers and from the camera thread, always under _commandsLock.
         */
        private Queue<Integer> _commands = new LinkedList<>();
        private final Object _commandsLock = new Object();
        /**
         * Counted down by _threadProc after each sync command. The caller of processCommand waits
         * on it.
         */
        private volatile CountDownLatch _latch;

        private final Runnable _threadProc = new Runnable() {
            @Override
            public void run() {
                int cmd;
                synchronized (_commandsLock) {
                    // Each run takes one command, matching the one post per processCommand call.
                    // Posts left over after a CMD_STOP cleared the queue find it empty and return.
                    if ( _commands.isEmpty() ) return;

                    Integer val = _commands.poll();
                    if (val != null)
                        cmd = val;
                    else
                        return;
                }

                // An exception in any command is logged, not propagated, so the latch below is
                // still counted down and a sync caller is not left blocked.
                try {
                    switch (cmd) {
                        case CMD_START:
                        case CMD_START_ASYNC:
                            doStart();
                            break;
                        case CMD_STOP:
                        case CMD_STOP_ASYNC:
                            doStop( false );
                            break;
                        case CMD_CAPTURE_STILL_IMAGE:
                            doCaptureStillImage();
                            break;
                        case CMD_SET_FLASH_MODE:
                            doSetFlashMode( _requestedFlashMode );
                            break;
                        case CMD_SET_TORCH_MODE:
                            doSetTorchMode(_requestedTorchMode);
                            break;
                        case CMD_SET_ZOOM:
                            doSetZoom( _requestedZoom );
                            break;
                        case CMD_FOCUS_POINT:
                            doMoveFocus( _requestedFocusPoint );
                            break;
                        case CMD_UPDATE_PREVIEW_DISPLAY_ASYNC:
                            doUpdatePreview();
                            break;
                    }
                }
                catch( Throwable err) {
                   Logger.log(LOG_TAG, "_threadProc.run error during processing, cmd=" + cmd + ", err=" + err.getMessage() );
                }

                // Async commands never touch the latch, so a sync wait is released only by sync
                // work.
                if ( isCommandSync(cmd) && _latch != null )
                    _latch.countDown();
            }
        };

        private boolean isCommandSync(int command) {
            // Every code except the three async ones is sync, including zoom and focus point.
            return ( command != CMD_START_ASYNC && command != CMD_STOP_ASYNC && command != CMD_UPDATE_PREVIEW_DISPLAY_ASYNC);
        }

        private void doStart() {
            // Marks the start in progress for started(). Each exit path clears it again.
            _starting = true;
            if ( _videoCaptureDevice == null ) {
                _starting = false;
               Logger.log(LOG_TAG, "CameraWrapper.doStart _videoCaptureDevice==null!");
                return;
            }

           Logger.log(LOG_TAG, "CameraWrapper.doStart _videoCaptureDevice=" + _videoCaptureDevice +
                    ", index=" + _videoCaptureDevice.index + ", front=" + _videoCaptureDevice.frontCamera +
                    ", _openedCameraIndex=" + _openedCameraIndex + " >>>");

            // A camera is reused when one is open with the same index. A different index or no
            // camera forces a fresh open.
            boolean openCamera = _camera == null || (_openedCameraIndex != _videoCaptureDevice.index);

            if (openCamera) {
                try {
                    openCamera();
                    // Device-specific parameters are applied only to cameras that are not
                    // front-facing, and only right after opening.
                    if ( !_videoCaptureDevice.frontCamera )
                        setDeviceSpecificParamsSafe();
                } catch (Throwable err) {
                    _starting = false;
                   Logger.log(LOG_TAG, "CameraWrapper.doStart: Failed to open camera, index=" + _videoCaptureDevice.index);
                    handleError();
                    return;
                }
            }

            try {
                // The picture size is set before setupParameters, which reads the parameters back
                // from the camera and so keeps that size.
                setMaxPhotoWithFlashSize(_camera);
                setupParameters();

                // Flash is applied as 1 or 0 from _photoWithFlash, which covers a SetFlashMode
                // made before the start.
                doSetFlashMode(_photoWithFlash ? 1 : 0);
                doSetTorchMode(_torchMode);

                //prepare for preview
                preparePreview(_currentCapability.width, _currentCapability.height,
                        _surfaceEventsHandler.getSurfaceHolder());

                startPreview();

                // updateSupportedMode runs only after preview has started, and _started is set
                // last so frames are ignored until setup is complete.
                VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
                _surfaceEventsHandler.startListenOrientationEvents();
                _started = true;
                _starting = false;

            } catch (Throwable err) {
                _starting = false;
               Logger.log(LOG_TAG, "CameraWrapper.doStart -- failed, err=" + err.getMessage());
                handleError();
            }
           Logger.log(LOG_TAG, "CameraWrapper.doStart <<<");
        }

        // close camera resource, send error to native side
        private void handleError() {
            // Releases the camera on the error path without stopping preview first, then reports
            // the error to native code if a device is still set.
            doStop( true );
            if (_videoCaptureDevice != null) {
               Logger.log(LOG_TAG, "VideoCapture.nativeOnError!");
                nativeOnError(_videoCaptureDevice.nativeCapture);
            }
        }

        private void doStop( boolean error ) {
           Logger.log(LOG_TAG, "CameraWrapper.doStop >>>");

            if (_focusControl != null) {
                // On error, FocusControl is dropped without its stop call, and the camera is
                // released without stopPreview or clearing the callback.
                if (!error) _focusControl.onStop();
                _focusControl = null;
            }

            if (_camera != null) {
                try {
                    if (!error) {
                        _camera.stopPreview();
                        _camera.setPreviewCallbackWithBuffer(null);
                    }
                    _camera.release();
                } catch (Throwable err) {
                   Logger.log(LOG_TAG, "VideoCapture.doStop - error=" + err.getMessage());
                }
                _camera = null;
                _openedCameraIndex = kUnitialized;
            }

            if (_surfaceEventsHandler != null) {
                _surfaceEventsHandler.stopListenOrientationEvents();
                _surfaceEventsHandler.reset();
            }

            // Resets the photo, flash and torch state, so the next doStart begins from defaults
            // apart from what callers set again.
            _photoWithFlash = false;
            _performingPhoto = false;
            _makePhoto = false;
            _torchMode = -1;
            _flashMode = -1;
            _supportedFocusModes = null;
            _supportedFlashModes = null;
            _expectedFrameSize = -1;
            _started = false;
           Logger.log(LOG_TAG, "CameraWrapper.doStop <<<");
        }

        private void doUpdatePreview() {
           Logger.log(LOG_TAG, "doUpdatePreview _camera=" + _camera );
            // Does nothing while no camera is open. This covers a CMD_UPDATE_PREVIEW_DISPLAY_ASYNC
            // queued before the start or after the stop.
            if ( _camera == null )
                return;

            _surfaceEventsHandler.stopListenOrientationEvents();
            _camera.stopPreview();
            preparePreview(_currentCapability.width, _currentCapability.height,
                    _surfaceEventsHandler.getSurfaceHolder());
            _camera.startPreview();
            _surfaceEventsHandler.startListenOrientationEvents();

            // FocusControl is rebuilt around the restarted preview. The old one is stopped first,
            // so only one stays active.
            if (_focusControl != null)
                _focusControl.onStop();

            createFocusControl();
        }

        private boolean preparePreview( int width, int height, SurfaceHolder surfaceHolder) {
           Logger.log(LOG_TAG, "preparePreview w="+width+", h="+height+", surfaceHolder="+surfaceHolder);

            // Returns false, without changing _expectedFrameSize, when no camera is open, the
            // holder is rejected or a buffer cannot be queued.
            if (_camera == null ) return false;

            try {
                _camera.setPreviewDisplay( surfaceHolder );
            }
            catch( IOException ex) {
               Logger.log(LOG_TAG, "preparePreview: failed to setPreviewDisplay, err=" + ex.getMessage() +
                        ", _camera=" + _camera + ", surfaceHolder=" + surfaceHolder);
                return false;
            }

            // Example: NV21 at 12 bits per pixel with 640x480 gives 640 * 480 * 12 / 8 = 460800
            // bytes.
            int expectedFrameSize = width * height * _pixelFormat.bitsPerPixel / 8;
            if (_usePreAllocatedBufferForPreview) {
                try {
                    // New buffers are added on every call, including each doUpdatePreview.
                    for (int i = 0; i < PREVIEW_BUFFERS_COUNT; ++i) {
                        byte[] buffer = new byte[expectedFrameSize];
                        // insert available buffer
                        _camera.addCallbackBuffer(buffer);
                    }
                } catch (Throwable err) {
                   Logger.log(LOG_TAG, "_camera.addCallbackBuffer -- failed!");
                    return false;
                }
                _camera.setPreviewCallbackWithBuffer(this);     // our own buffers
            }
            else {
                _camera.setPreviewCallback(this);               // platform callback with new allocated buffer
            }

            // Frames whose length differs from this value are dropped in onPreviewFrame.
            _expectedFrameSize = expectedFrameSize;
            return true;
        }

        private void setupParameters() {
           Logger.log(LOG_TAG, "setupParameters w=" + _currentCapability.width + ", h=" + _currentCapability.height);
            // The preview size is set without checking it against the supported list. The zoom
            // range is cached here for doSetZoom.
            _parameters = _camera.getParameters();
            _parameters.setPreviewSize( _currentCapability.width, _currentCapability.height );
            _zoomSupported = _parameters.isZoomSupported();
            _maxZoom = _zoomSupported ? _parameters.getMaxZoom() : 0;

            // disable auto exposure lock / white balance lock
            if (_parameters.isAutoExposureLockSupported()) {
                _parameters.setAutoExposureLock(false);
            }
            if (_parameters.isAutoWhiteBalanceLockSupported()) {
                _parameters.setAutoWhiteBalanceLock(false);
            }

            _parameters.setPreviewFormat(PIXEL_FORMAT);
            _supportedFocusModes = _parameters.getSupportedFocusModes();
            _supportedFlashModes = _parameters.getSupportedFlashModes();

            // fps setup
            try {
                // use closest known fps range, or plain frame rate if none is found
                int[] fpsRangeIfSupported = VideoCaptureDeviceInfoAndroid.getIntervalForFps(_parameters, _currentCapability.maxFPS);
                // An empty result from getIntervalForFps means no range was found, so the plain
                // frame rate is used instead.
                if (fpsRangeIfSupported.length > 0) {
                    _parameters.setPreviewFpsRange(fpsRangeIfSupported[0], fpsRangeIfSupported[1]);
                } else {
                    _parameters.setPreviewFrameRate(_currentCapability.maxFPS);
                }

                // A rejected set is logged and the start continues. _parameters still holds the
                // values it asked for.
                _camera.setParameters(_parameters);
            } catch (Throwable err) {
               Logger.log(LOG_TAG, "CameraWrapper.doStart _camera.setParameters -- failed, error=" + err.getMessage());
            }
        }

        private void setDeviceSpecificParamsSafe() {
            if (_camera == null)
                return;

            // Chooses extra parameter strings from the lower-cased DeviceID.DevicecID() value. Any
            // failure is logged and leaves the camera as opened.
            final String brand = DeviceID.DevicecID().toLowerCase();
            try {
                Camera.Parameters params = _camera.getParameters();
               Logger.log(LOG_TAG, "setDeviceSpecificParamsSafe: brand=" + brand + ", parameters=" + params + ", _camera=" + _camera);
                if (brand.contains("huawei")) {
                    params.set("hw-manual-exposure-value", "auto");
                    params.set("hw-manual-iso-value", "auto");
                    params.set("scene-mode", "hwauto");
                } else if (brand.contains("samsung")) {
                    params.set("shot-mode", "10");
                }
                _camera.setParameters(params);
            } catch (Throwable err) {
               Logger.log(LOG_TAG, "setDeviceSpecificParamsSafe -- failed, err=" + err.getMessage() );
            }
        }

        private void openCamera(){
            // Releases any open camera before opening another, since the platform camera is not
            // shared between opens.
            if (_camera != null) {
                _camera.stopPreview();
                _camera.release();
            }
            _camera = Camera.open(_videoCaptureDevice.index);
            _openedCameraIndex = _videoCaptureDevice.index;
            // Camera errors go to handleError on the camera thread, which releases the camera and
            // tells native code.
            _camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int err, Camera camera) {
                   Logger.log(LOG_TAG, "VideoCapture.onError err=" + err + ", camera=" + camera + ", current camera=" + _camera);
                    handleError();
                }
            });

            // Needs _workingContext to still be reachable, because FocusControl is built with its
            // context.
            createFocusControl();
        }

        void setMaxPhotoWithFlashSize(Camera camera) {
            try {
                // Chooses the picture size for flash photos. It prefers the preview size itself,
                // otherwise the smallest supported size with exactly the same aspect ratio and at
                // least the same area. Example: for 640x480 with 1280x960 and 2048x1536 supported,
                // 1280x960 is chosen.
                Camera.Parameters cameraParameters = camera.getParameters();

                List<Camera.Size> suitableSizes = new ArrayList<Camera.Size>();
                List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
                float captureSquare = _currentCapability.width * _currentCapability.height;
                float captureAspect = (float)_currentCapability.width / _currentCapability.height;
                boolean bpreviewExist = false;
                for (Camera.Size size : pictureSizes) {
                    Logger.log(LOG_TAG, "SupportedPictureSize: w=" + size.width + ", h=" + size.height );
                    float aspect = Math.abs( (float) size.width / size.height - captureAspect );
                    // Once the preview size has been found, the remaining sizes are skipped, since
                    // the preview size wins anyway.
                    if (!bpreviewExist) {
                        bpreviewExist =   _currentCapability.width == size.width && _currentCapability.height == size.height;
                        if (bpreviewExist)      // preview must not be added
                           continue;

                        // Aspect ratios are compared for exact float equality, so a size that is
                        // only close in aspect is not suitable.
                        if ( aspect == 0 && captureSquare <= (size.width * size.height))
                            suitableSizes.add(size);
                    }
                }

                if ( bpreviewExist) {
                    cameraParameters.setPictureSize( _currentCapability.width, _currentCapability.height );
                }
                else {
                    // When nothing is suitable, the camera's current picture size is kept.
                    int minArea = Integer.MAX_VALUE;
                    Camera.Size newSize = null;
                    for (Camera.Size size : suitableSizes) {
                        int sq = size.width * size.height;
                        if ( sq < minArea ) {
                            newSize = size;
                            minArea = sq;
                        }
                    }

                    if (newSize != null) {
                        cameraParameters.setPictureSize(newSize.width, newSize.height);
                    }
                }

                Camera.Size chosen = cameraParameters.getPictureSize();
                Logger.log(LOG_TAG, "selected picture size: w=" + chosen.width + ", h=" + chosen.height);
                camera.setParameters(cameraParameters);
            } catch (Throwable err) {
                Logger.log(LOG_TAG, "setMaxPhotoWithFlashSize error=" + err.getMessage());
            }
        }

        private void doMoveFocus(PointF point) {
            // Skipped when the camera was stopped after the command was queued. Native code is
            // told of the point only while a device is still set.
            if ( _camera == null || _focusControl == null) return;

            _focusControl.onMoveFocus( point.x, point.y );
            if (_videoCaptureDevice != null)    // extra check here for case if "stopCapture" has already been called
                nativeOnVideoCapturePOIStateChanged(true, point.x, point.y, _videoCaptureDevice.nativeCapture);

            return;
        }

        private void createFocusControl() {
            // Uses _handler, so FocusControl works on this camera thread.
            _focusControl = new FocusControl( VideoCapture.this, _camera, _workingContext.get(), _videoCaptureDevice.frontCamera, _handler );
            _focusControl.onStart();
        }

        private void startPreview() {
           Logger.log(LOG_TAG, "startPreview: _camera=" + _camera + " >>>");
            _camera.startPreview();
           Logger.log(LOG_TAG, "startPreview: _camera=" + _camera + " STARTED! <<<");
        }

        void startCapture(boolean sync) {
            Logger.log(LOG_TAG, "CameraWrapper.startCapture _threadStarted=" + _threadStarted + ", sync=" + sync + ", >>>");
            // Makes sure a thread exists before the command is posted. processCommand still
            // returns false when _handler was never created.
            if ( !_threadStarted ) {
                startHandlerThread();
                _threadStarted = true;
            }

            processCommand(sync ? CMD_START : CMD_START_ASYNC);
            Logger.log(LOG_TAG, "CameraWrapper.startCapture _threadStarted=" + _threadStarted + " <<<");
        }

        void stopCapture(boolean sync) {
            Logger.log(LOG_TAG, "CameraWrapper.stopCapture _threadStarted=" + _threadStarted + ", sync=" + sync + " >>>");
            // The requested flash and torch slots are reset after the stop has been posted.
            processCommand( sync ? CMD_STOP : CMD_STOP_ASYNC);
            _requestedFlashMode = _requestedTorchMode = -1;
            Logger.log(LOG_TAG, "CameraWrapper.stopCapture <<<");
        }

        boolean started() {
            // True from the start of doStart until doStop, which lets surface callbacks treat a
            // camera still opening as running.
            return _starting || _started;
        }

        boolean captureStillImage() {
            return processCommand(CMD_CAPTURE_STILL_IMAGE);
        }

        boolean setFlashMode(int flashMode) {
            // The slot is written before the command is posted, so the camera thread reads this
            // value or a later one.
            _requestedFlashMode = flashMode;
            return processCommand(CMD_SET_FLASH_MODE);
        }

        boolean setTorchMode(int torchMode) {
            _requestedTorchMode = torchMode;
            return processCommand(CMD_SET_TORCH_MODE);
        }

        void setZoom(float zoom) {
            _requestedZoom = zoom;
            processCommand(CMD_SET_ZOOM);
        }

        void moveFocusAtPoint( float x, float y ) {
           _requestedFocusPoint = new PointF( x, y );
            processCommand(CMD_FOCUS_POINT);
        }

        void onCameraSurfaceChanged() {
            Logger.log(LOG_TAG, "CameraWrapper.onCameraSurfaceChanged _threadStarted=" + _threadStarted + " >>>");
            processCommand(CMD_UPDATE_PREVIEW_DISPLAY_ASYNC);
            Logger.log(LOG_TAG, "CameraWrapper.onCameraSurfaceChanged <<<");
        }

        void onRotated(int rotation) {
            if (_focusControl != null)
                _focusControl.onRotated(rotation);
        }

        Camera.Parameters getCameraParameters() {
            return _parameters;
        }

        void containerSizeChanged() {
            if (_focusControl != null)
               _focusControl.containerSizeChanged();
        }

        void startHandlerThread() {
           Logger.log(LOG_TAG, "CameraWrapper.startHandlerThread _handlerThread=" + _handlerThread);
            // Creates the thread only when none exists, so repeated calls reuse it.
            if ( _handlerThread == null ) {
                _handlerThread = new HandlerThread( "video_capture_java" );
                _handlerThread.start();
                _threadStarted = true;
            }
        }

        void stopHandlerThread() {
           Logger.log(LOG_TAG, "CameraWrapper.stopHandlerThread _handlerThread=" + _handlerThread);
            try {
                // On API 18 and later, quitSafely lets messages that are already due finish before
                // the looper exits. join then waits for the thread to end, so no command runs
                // after this returns.
                if (Build.VERSION.SDK_INT >= 18) _handlerThread.quitSafely();
                else _handlerThread.quit();

                _handlerThread.join();
            } catch (Throwable err1) {
               Logger.log(LOG_TAG, "Failed to stop worker thread, exception=" + err1.getMessage());
            }
            _handlerThread = null;
            _threadStarted = false;
        }

        Looper getLooper() {
            return _handlerThread!=null ? _handlerThread.getLooper() : null;
        }

        boolean processCommand( int command ) {
           Logger.log(LOG_TAG, "processCommand cmd=" + command + ", _handler=" + _handler);
            // Without a handler nothing is queued and false is returned, which StillImageCapture
            // reports as -1.
            if ( _handler == null ) return false;

            // Sync commands share one latch, created when none is pending.
            if ( isCommandSync( command ) && (_latch == null || _latch.getCount() == 0) )
                _latch = new CountDownLatch( 1 );


            synchronized (_commandsLock) {
                // A sync stop drops every pending command, so it runs right after any command that
                // is already executing.
                if ( command == CMD_STOP ) {                // special command that clear pending.
                    _commands.clear();
                    _handler.removeCallbacks( null );
                }

                _commands.add( command );
            }

            // One post per queued command keeps the count of runs equal to the count of entries.
            _handler.post(_threadProc);

            if ( isCommandSync( command ) ) {
                try {
                    // Blocks until a sync command counts the latch down. An interrupt returns
                    // false even though the command may still run later.
                    _latch.await();
                } catch (InterruptedException e) {
                    return false;
                }
            }

            return true;
        }

        private final Runnable _makePhotoProc = new Runnable() {
            @Override
            public void run() {
               Logger.log(LOG_TAG, "_makePhotoProc!");
                // The next preview frame is taken as the photo, and _performingPhoto stops further
                // still-image requests until then.
                _performingPhoto = true;
                _makePhoto = true;
            }
        };

        private final Camera.PictureCallback _jpegPhotoFrameCallback = new Camera.PictureCallback()  {
            @Override
            public void onPictureTaken(byte[] jpegData, Camera camera) {
                Logger.log(LOG_TAG, "onPictureTaken camera="+camera+", data="+jpegData);
                // The JPEG goes through the same path as preview frames. With the flags set it is
                // decoded there instead of being treated as a preview frame.
                _performingPhoto = true;
                _makePhoto = true;

                onPreviewFrame(jpegData, camera);
            }
        };

        private void doCaptureStillImage() {
            Logger.log(LOG_TAG, "CameraWrapper.doCaptureStillImage");

            // with flash a real JPEG picture is taken
            if ( _photoWithFlash ) {
                // takePicture stops the preview, so onPreviewFrame restarts it when it handles the
                // JPEG.
                _camera.takePicture( null, null, null, _jpegPhotoFrameCallback );
                return;
            }

            // otherwise the next preview frame is used as the photo
            _handler.postDelayed( _makePhotoProc, _photoWithFlash ? TORCH_ACTIVATION_TIMEOUT_MS : 50 );
        }

        private void doSetFlashMode(int flashMode) {
            Logger.log(LOG_TAG, "doSetFlashMode mode=" + flashMode );

            String supportedMode = Camera.Parameters.FLASH_MODE_OFF;
            switch( flashMode) {
                case 1: supportedMode = Camera.Parameters.FLASH_MODE_ON; break;
                case 2: supportedMode = Camera.Parameters.FLASH_MODE_AUTO; break;
                default:    supportedMode = Camera.Parameters.FLASH_MODE_OFF; break;
            }
            Camera.Parameters cameraParameters = _camera.getParameters();
            if ( _supportedFlashModes == null )   // update if not set
                _supportedFlashModes =  cameraParameters.getSupportedFlashModes();

            // A mode the camera does not list is ignored without an error. On success the cached
            // parameters and the device's supported-mode info are updated.
            if ( _supportedFlashModes != null && _supportedFlashModes.contains( supportedMode ) ) {
                cameraParameters.setFlashMode( supportedMode );
                try {
                    _camera.setParameters(cameraParameters);
                    _parameters = cameraParameters;
                    VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
                }
                catch(Throwable err ) {
                    Logger.log(LOG_TAG,"SetTorchMode exception"+err);
                }

                return;
            }
        }

        private void doSetTorchMode(int mode) {
            Logger.log(LOG_TAG, "doSetTorchMode mode=" + mode );

            return;
        }

        private void doSetZoom( float zoomScaledTo1 ) {
           Logger.log(LOG_TAG, "doSetZoom zoom=" + zoomScaledTo1 );

            if ( _camera == null ) return;

            if ( !_zoomSupported)  return;

            Camera.Parameters parameters = _camera.getParameters();

            // Maps 0..1 onto the camera's zoom steps. Example: _maxZoom 30 and 0.5 give 30 * 50 /
            // 100 = 15. An input of 1.2 gives 36, which is out of range, so it is only logged.
            int cameraZoom = _maxZoom * (int)(100 * zoomScaledTo1) / 100;
            int currentZoom = parameters.getZoom();
            // Only values with 0 <= cameraZoom <= _maxZoom are applied. Others are logged and not
            // applied.
            if ( !(cameraZoom < 0 || cameraZoom > _maxZoom)) {
                parameters.setZoom(cameraZoom);
                _camera.setParameters(parameters);
                _parameters = parameters;
                VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
            }

           Logger.log(LOG_TAG,"zoomScaled_0to1: zoomScaledTo1="+zoomScaledTo1+", cameraZoom="+cameraZoom+", currentZoom="+currentZoom);
        }

        // receives preview frames, and the JPEG data when a photo with flash is taken
        @Override
        public void onPreviewFrame(byte[] originalData, Camera camera) {
            // Runs on the camera thread for preview frames, and from _jpegPhotoFrameCallback for
            // flash photos.
            if ( originalData == null || camera == null || _videoCaptureDevice == null ) {
               Logger.log(LOG_TAG, "onPreviewFrame is in wrong state: data == null || camera == null");
                return;
            }

            // The display priority is raised once, on the first frame, for the thread that
            // delivers frames.
            if ( !_threadPrioritySet ) {
                try {
                    android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_DISPLAY );
                }
                catch( Throwable err) {
                   Logger.log(LOG_TAG, "Set play thread priority failed: " + err.getMessage());
                }
                _threadPrioritySet = true;
            }

            // Frames arriving while doStart is still running are dropped, because _started is set
            // only after setup.
            if (!_started || originalData.length == 0) {
                Logger.log(LOG_TAG, "onPreviewFrame _started || data.length <<<");
                return;
            }

            byte[] data = originalData;
            int expectedSize = _expectedFrameSize;
            int dataSz = -1;
            boolean makePhoto = _makePhoto;
            // Both photo flags are read once, so they stay consistent for this frame even if the
            // camera thread changes them.
            boolean photoWithFlash = _makePhoto && _photoWithFlash;
            int photoWidth = -1, photoHeight = -1;

            if (!makePhoto) {
                // A frame of the wrong length keeps dataSz at -1. It is not sent to native code
                // and its buffer is not returned to the camera.
                if (originalData.length != _expectedFrameSize) {
                   Logger.log(LOG_TAG, "actual frame size not equal to expected one!");
                }
                else {
                    dataSz = expectedSize;
                }
            }
            else {
                _makePhoto = false;
                _performingPhoto = false;

                if (_photoWithFlash ) {
                    // Preview is restarted first, because takePicture left it stopped.
                    startPreview();
                    // decode the JPEG into raw pixels
                    Bitmap bmp = null;
                    try {
                        // The JPEG is decoded into raw bitmap pixels, and their dimensions go to
                        // native code as the photo size. If decoding fails, dataSz stays -1 and
                        // nothing is sent.
                        bmp = BitmapFactory.decodeByteArray( originalData, 0, originalData.length);
                        ByteBuffer buffer = ByteBuffer.allocate( bmp.getByteCount() );
                        bmp.copyPixelsToBuffer( buffer );
                        data = buffer.array();
                        photoWidth = bmp.getWidth();
                        photoHeight = bmp.getHeight();
                        dataSz = data.length;
                    }
                    catch(Throwable err) {
                        Logger.log(LOG_TAG, "photo with flash failed!");
                        data = null;
                    }

                    Log.e(LOG_TAG, "CameraWrapper.onPreviewFrame photo with flash: w=" + photoWidth + ", h=" + photoHeight);
                }
                else {
                    dataSz = expectedSize;
                }
            }

            long captureObject = _videoCaptureDevice.nativeCapture;
            // Only frames with a known positive size are sent. The timestamp is always 0, and the
            // rotation is read fresh from the current angles.
            if ( dataSz > 0 )
                nativeProvideCameraFrame( data, dataSz, captureObject, photoWidth, photoHeight, getFrameRotation(), makePhoto, photoWithFlash, 0 );

            // return the buffer to the camera for further use
            if ( _usePreAllocatedBufferForPreview && dataSz == _expectedFrameSize)
                camera.addCallbackBuffer( data );
        }

        boolean activeState() {
            // True while a camera is open, even if preview has not started.
            return _camera != null;
        }
    }
}
