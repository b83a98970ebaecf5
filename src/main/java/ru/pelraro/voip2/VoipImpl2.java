/*
 * Connects the Voip2 API to a native library: it loads the native build that suits the CPU,
 * creates one process-wide instance, and passes each API call to a static native method, turning
 * enum arguments into their int values with get(). Calls in the other direction come in through
 * the protected and package-private callback methods. These turn int codes back into enums and
 * pass them to the observer or connection stored by RegisterObservers, and drop them while none is
 * stored. Each TextureView gets an integer id that goes with every per-window native call. Static
 * helpers check the CPU through /proc/cpuinfo and cpufreq files and gather crash dump files from
 * two folders.
 */
package ru.pelraro.voip2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.TextureView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.logger.basic.BasicLogger;

/**
 * The constructor is private, so the only instance is the one create builds and keeps in _self
 * until destroy clears it.
 */
final class VoipImpl2 extends Voip2 {
	/**
	 * Receives the outgoing messages that SendVoipMsg forwards; only RegisterObservers sets it.
	 */
	private VoipConnection _voipConnection;
	/**
	 * Receives every event callback. It is null until RegisterObservers runs and again after
	 * destroy, and each callback checks it before forwarding.
	 */
	private Observer _voipObserver;
	/**
	 * Maps each added view to its window id. A view missing here is skipped by the guarded Window
	 * methods, and WindowRemove sends -1 for it.
	 */
	private Map<TextureView, Integer> _windows = new HashMap<>();
	/**
	 * Counter for window ids, starting at 0. An id is drawn only for a view not yet in _windows,
	 * and the counter only grows, so an id freed by WindowRemove is not given out again.
	 */
	private AtomicInteger _windowId = new AtomicInteger(0);

	/**
	 * Singleton written by create and destroy, both under the VoipImpl2 class lock.
	 */
	@SuppressLint("StaticFieldLeak")
	private static VoipImpl2 _self;
	/**
	 * Set after the library loads and never reset, so a create that follows destroy skips loading.
	 */
	private static boolean _nativeLibsLoaded = false;
	/**
	 * Cached HasNeon result. Null means /proc/cpuinfo has not been read yet.
	 */
	private static Boolean _hasNeon = null;
	
	private VoipImpl2() {
		
	}
	
	/**
	 * Builds the singleton under the class lock, in this order: load the native library, set the
	 * crash dump folder, fill in defaults, set the logs path, then call NativeCreate. Only the
	 * first successful call does this work.
	 */
	@SuppressWarnings("WeakerAccess")
    static Voip2 create(Context context, String libraryPath, String appKey, String verSuffix, String basicLogsPath) throws VoipException {
	    synchronized (VoipImpl2.class) {
            // Later calls return the existing instance and ignore all of their arguments,
            // including a different Context or appKey.
            if (_self != null) {
                return _self;
            }

            // The exception chosen depends only on HasNeon. On a CPU without NEON, a failure to
            // load voip_armv5te is also reported as NoNeonInstructionSet.
            if (!loadLibraries(context)) {
                if (HasNeon() == true) {
                    throw new VoipException2.LoadLibrary();
                } else {
                    throw new VoipException2.NoNeonInstructionSet();
                }
            }

            // _self is assigned before NativeCreate because the native side receives it as its
            // first argument. If creation fails, _self is reset to null so a later create starts
            // over, while the library stays loaded.
            _self = new VoipImpl2();
            // Runs only after loadLibraries succeeded, since a native method cannot be called
            // before its library is linked.
            NativeSetCrashDumpFolder(getCrashFolder(context));
            // A null or empty path falls back to the app's data directory.
            if (libraryPath == null || libraryPath.isEmpty()) {
                libraryPath = context.getApplicationInfo().dataDir;
            }
            // Becomes package name, a space, then versionName and versionCode joined by a dot. For
            // example, package a.b with versionName 3.2 and versionCode 17 gives "a.b 3.2.17". It
            // stays empty if the package lookup throws.
            String dist = "";
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                dist = context.getPackageName() + " " + info.versionName + "." + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // The logs path is set before NativeCreate so the logger already has it while the
            // native side is created.
            BasicLogger.setLogsPath(basicLogsPath);
            if (!NativeCreate(_self, context, dist, libraryPath, appKey, verSuffix)) {
                _self = null;
                throw new VoipException2.CreateError();
            }
        }
        return _self;
    }
	
	/**
	 * Does nothing when no instance exists. Otherwise it tears down the native side first, then
	 * clears the observer and the singleton, so a following create builds a new instance.
	 */
	static void destroy() {
		synchronized (VoipImpl2.class) {
			if (_self != null) {
				NativeDestroy();
				_self._voipObserver = null;
				_self = null;
			}
		}
	}

	/**
	 * Callback pattern shared by the methods below: raw int codes become enums through Types
	 * lookups, and the event is dropped silently while no observer is registered.
	 */
	@SuppressWarnings("WeakerAccess")
	protected void AudioDeviceMuteChange(int type, boolean isMute) {
		if (_voipObserver != null) {
			_voipObserver.AudioDeviceMuteChange(Types.DeviceType.getByValue(type), isMute);
		}
	}

	protected void AudioDeviceSpeakerphoneChanged(boolean isOn) {
		if (_voipObserver != null) {
			_voipObserver.AudioDeviceSpeakerphoneChanged(isOn);
		}
	}

	/**
	 * The volume float is passed on unchanged, with no range check here.
	 */
	@SuppressWarnings("WeakerAccess")
	protected void AudioDeviceVolumeChange(int type, float volume) {
		if (_voipObserver != null) {
			_voipObserver.AudioDeviceVolumeChange(Types.DeviceType.getByValue(type), volume);
		}
	}

	@Override
	public void CallAccept(String callId) {
		NativeCallAccept(callId);
	}

	@Override
	public void CallDecline(String callId, boolean isBusy) {
		NativeCallDecline(callId, isBusy);
	}

	@Override
	public void CallStart(String callId) {
		NativeCallStart(callId);
	}

	@Override
	public void CallStop() {
		NativeCallStop();
	}

	@Override
	public void CaptureStillImage() {
		NativeCaptureStillImage();
	}

	@Override
	public void Crash() {
		NativeCrash();
	}

	@SuppressWarnings("WeakerAccess")
	protected void DeviceListChange(int type) {
		if (_voipObserver != null) {
			_voipObserver.DeviceListChange(Types.DeviceType.getByValue(type));
		}
	}
	
	/**
	 * Both codes are converted: type through DeviceType.getByValue and status through the generic
	 * EnumUtil lookup.
	 */
	@SuppressWarnings("WeakerAccess")
	protected void DeviceStatusChanged(int type, int status) {
		if (_voipObserver != null) {
			_voipObserver.DeviceStatusChanged(Types.DeviceType.getByValue(type), Types.EnumUtil.getEnumByValue(Types.DeviceStatus.class, status));
		}
	}
	
	@Override
	public void DisableAutomaticSpeakerphoneModeChange() {
	    NativeDisableAutomaticSpeakerphoneModeChange();
	}

	@Override
	public void DisableIceConfigurationRequest() {
		NativeDisableIceConfigurationRequest();
	}
	
	@Override
	public void DisableVideoShutdownOnLowBandwidth() {
	    NativeDisableVideoShutdownOnLowBandwidth();
	}

	@Override
	public void EnableCameraAlwaysOn(boolean isAlwaysOn) {
		NativeEnableCameraAlwaysOn(isAlwaysOn);
	}

    @Override
    public void EnableMinimalBandwithMode(boolean enable) {
        NativeEnableMinimalBandwithMode(enable);
    }

	@Override
	public void EnableMsgQueue() {
        NativeEnableMsgQueue();
    }

	@Override
	public void EnableOutgoingAudio(boolean isEnabled) {
		NativeEnableOutgoingAudio(isEnabled);
	}

	@Override
	public void EnableOutgoingVideo(boolean isEnabled) {
		NativeEnableOutgoingVideo(isEnabled);
	}

	@Override
	public void EnableProximityMonitoring(boolean isEnabled) {
		NativeEnableProximityMonitoring(isEnabled);
	}

	@Override
	public void EnableRtpDump(boolean enabled) {
		NativeEnableRtpDump(enabled);
	}

	/**
	 * The cast works only if the native side returns an array whose runtime type is MaskInfo[]. A
	 * null or empty result becomes an empty list. Otherwise the array is copied into a new
	 * ArrayList, so callers can change the list.
	 */
	@Override
	public List<MaskInfo> EnumerateMasks(String path) {
	    MaskInfo[] masks = (MaskInfo[]) NativeEnumerateMasks(path);
        if (masks == null || masks.length == 0) {
            return new ArrayList<>();
        }
	    return new ArrayList<>(Arrays.asList(masks));
    }
	
	@SuppressWarnings("WeakerAccess")
    void FaceDetectorResultChanged(int numFaces) {
        if (_voipObserver != null) {
            _voipObserver.FaceDetectorResultChanged(numFaces);
        }
    }

	/**
	 * The NV21 array reference is passed on as received, without a copy.
	 */
	@SuppressWarnings("WeakerAccess")
	void FirstFramePreviewForSnapReady(final byte[] bufNv21, int width, int height) {
		if (_voipObserver != null) {
			_voipObserver.FirstFramePreviewForSnapReady(bufNv21, width, height);
		}
	}

	@SuppressWarnings("WeakerAccess")
	protected void FrameSizeChanged(float frameSize) {
		if (_voipObserver != null) {
			_voipObserver.FrameSizeChanged(frameSize);
		}
	}

	@Override
	public String GetCipherSAS(String callId) {
		return NativeGetCipherSAS(callId);
	}

	@Override
	public DeviceInfo GetDevice(Types.DeviceType type, int index) {
		// Casts the native Object to DeviceInfo. The index is passed through unchecked against
		// GetDevicesNumber.
		return (DeviceInfo) NativeGetDevice(type.get(), index);
	}

	@Override
	public boolean GetDeviceMute(Types.DeviceType type) {
		return NativeGetDeviceMute(type.get());
	}

	@Override
	public float GetDeviceVolume(Types.DeviceType type) {
		return NativeGetDeviceVolume(type.get());
	}

	@Override
	public int GetDevicesNumber(Types.DeviceType type) {
		return NativeGetDevicesNumber(type.get());
	}

	@Override
	public String GetVoipVersion() {
		return NativeGetVoipVersion();
	}

	/**
	 * Signaling starts only after NativeInit succeeds and the logger has been told. On failure it
	 * throws with the logger's error details and does not start signaling.
	 */
	@Override
	public void Init() throws VoipException {
		if (!NativeInit()) {
			throw new VoipException2.InitError(BasicLogger.getErrorDetails());
		}
		BasicLogger.onInitSucceeded();
		NativeStartSignaling();
	}

	@Override
	public void InitMaskEngine(String maskDirectory) {
		NativeInitMaskEngine(maskDirectory);
	}

	/**
	 * Returns false when no observer is registered. Otherwise the observer's answer is passed back
	 * to the caller.
	 */
	protected boolean InternalCrashOccurred(String version) {
		return _voipObserver != null && _voipObserver.InternalCrashOccurred(version);
	}

	@SuppressWarnings("WeakerAccess")
	protected void InterruptByGsmCall(boolean isInterrupted) {
		if (_voipObserver != null) {
			_voipObserver.InterruptByGsmCall(isInterrupted);
		}
	}

	@Override
	public void LoadMask(String pathToMask) {
		NativeLoadMask(pathToMask);
	}

	@SuppressWarnings("WeakerAccess")
    void MaskLoadStatusChanged(String path, int status) {
        if (_voipObserver != null) {
            _voipObserver.MaskLoadStatusChanged(path, Types.EnumUtil.getEnumByValue(Types.MaskLoadStatus.class, status));
        }
    }

    @SuppressWarnings("WeakerAccess")
    void MaskModelInitStatusChanged(boolean success, String errorMessage) {
        if (_voipObserver != null) {
            _voipObserver.MaskModelInitStatusChanged(success, errorMessage);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void MaskRenderInitStatusChanged(boolean glReady) {
        if (_voipObserver != null) {
            _voipObserver.MaskRenderInitStatusChanged(glReady);
        }
    }

	@SuppressWarnings("WeakerAccess")
	protected void MinimalBandwidthModeStateChanged(boolean isOn) {
		if (_voipObserver != null) {
			_voipObserver.MinimalBandwidthModeStateChanged(isOn);
		}
	}
	
	@SuppressWarnings("WeakerAccess")
    protected void MissedCall(String callId, String name, String phoneNumber, long timestamp) {
        if (_voipObserver != null) {
            _voipObserver.MissedCall(callId, name, phoneNumber, timestamp);
        }
    }

	@Override
	public void MuteAllIncomingSoundNotifications(boolean isMuted) {
		NativeMuteAllIncomingSoundNotifications(isMuted);
	}

	@Override
	public void MuteIncomingSoundNotifications(String callId, boolean isMuted) {
		NativeMuteIncomingSoundNotifications(callId, isMuted);
	}

	/**
	 * Declared as an instance native, unlike the static natives further down, so it is called on
	 * this object.
	 */
	protected native String NativeShowIncomingConferenceParticipants(String callId);

	@Override
	public void ReadVoipAck(int data, boolean isRead) {
		NativeReadVoipAck(data, isRead);
	}

	/**
	 * Sends the enum's int value, and a length of 0 when data is null, so the native side gets a
	 * consistent pair.
	 */
	@Override
	public void ReadVoipMsg(Types.VoipIncomingMsg message, byte[] data, String callId) {
		NativeReadVoipMsg(message.get(), (data == null ? null : data), (data == null ? 0 : data.length), callId);
	}

	/**
	 * Replaces both targets at once. Passing null for either stops the matching callbacks from
	 * being forwarded.
	 */
	@Override
	public void RegisterObservers(VoipConnection connection, Observer observer) {
		_voipConnection = connection;
		_voipObserver = observer;
	}

	@SuppressWarnings("WeakerAccess")
	protected void RenderMouseTap(String callId, int tapType, int areaType) {
		if (_voipObserver != null) {
			_voipObserver.RenderMouseTap(callId, Types.EnumUtil.getEnumByValue(Types.MouseTap.class, tapType),
					Types.EnumUtil.getEnumByValue(Types.ViewArea.class, areaType));
		}
	}
	
	/**
	 * Goes to the connection, not the observer, and is dropped while no connection is registered.
	 */
	@SuppressWarnings("WeakerAccess")
	protected void SendVoipMsg(String callId, int message, byte[] data, int dataLength) {
		if (_voipConnection != null) {
			_voipConnection.SendVoipMsg(callId, Types.EnumUtil.getEnumByValue(Types.VoipOutgoingMsg.class, message), data, dataLength);
		}
	}
	
	/**
	 * The session event code becomes a Types.SessionEvent. callId, caller and callName are passed
	 * on as received.
	 */
	@SuppressWarnings("WeakerAccess")
	protected void SessionEvent(String callId, String caller, String callName, int sessionEvent) {
		if (_voipObserver != null) {
			_voipObserver.SessionEvent(callId, caller, callName, Types.EnumUtil.getEnumByValue(Types.SessionEvent.class, sessionEvent));
		}
	}

	@Override
	public void SetAccount(String account, Types.AccountType type) {
		NativeSetAccount(account, type.get());
	}

	@Override
	public void SetAlwaysDetectFacePresence(boolean isAlwaysDetect) {
		NativeSetAlwaysDetectFacePresence(isAlwaysDetect);
	}

	@Override
	public void SetCallAspectRatio(int width, int height) {
		NativeSetCallAspectRatio(width, height);
	}

	@Override
	public void SetCodecStatisticsResetTimeoutSec(int seconds) {
		NativeSetCodecStatisticsResetTimeoutSec(seconds);
	}

	@Override
	public void SetDevice(Types.DeviceType type, String deviceName) {
		NativeSetDevice(type.get(), deviceName);
	}

	@Override
	public void SetDeviceMute(Types.DeviceType type, boolean isMute) {
		NativeSetDeviceMute(type.get(), isMute);
	}

	@Override
	public void SetDeviceVolume(Types.DeviceType type, float volume) {
		NativeSetDeviceVolume(type.get(), volume);
	}

    @Override
    public void SetLoudspeakerMode(boolean enabled) {
        NativeSetLoudspeakerMode(enabled);
    }

	@Override
	public void SetMaskaradAspectRatio(int width, int height) {
		NativeSetMaskaradAspectRatio(width, height);
	}

	@Override
	public void SetProxyPrms(Types.ProxyType proxyType, String login, String password, String clientId) {
		NativeSetProxyPrms(proxyType.get(), login, password, clientId);
	}

	/**
	 * data and length are passed separately and not checked against each other here.
	 */
	@Override
	public void SetSound(Types.SoundEvent type, byte[] data, int length) {
		NativeSetSound(type.get(), data, length);
	}

	@Override
	public void SetSoundFileUri(Types.SoundEvent type, String uri) {
		NativeSetSoundFile(type.get(), uri);
	}

	@Override
	public void SetStatAppKeys(String key) {
		NativeSetStatAppKeys(key);
	}

	/**
	 * offsets and useSystemVolume are forwarded unchanged with the sound's int type.
	 */
	@Override
	public void SetSystemSound(Types.SoundEvent type, byte[] data, int length, long[] offsets, int useSystemVolume) {
		NativeSetSystemSound(type.get(), data, length, offsets, useSystemVolume);
	}

	@Override
	public void SetSystemSoundFileUri(Types.SoundEvent type, String uri, long[] offsets, int useSystemVolume) {
		NativeSetSystemSoundFile(type.get(), uri, offsets, useSystemVolume);
	}

	@Override
	public void SetUserDefinedRotation(int deviceRotate) {
		NativeSetUserDefinedRotation(deviceRotate);
	}

	@Override
	public void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flashFlag, Types.VideoDeviceTorchFlags torchFlag,
	                                 boolean isIrCameraAvailable) {
		NativeSetVideoDeviceParams(flashFlag.get(), torchFlag.get(), isIrCameraAvailable);
	}
	
	@Override
	public void SetupMaskLogging(int logLevel, String fileName) {
        NativeSetupMaskLogging(logLevel, fileName);
    }

    /**
     * The native result is a newline-separated list: "a\nb" gives [a, b], and an empty string
     * gives an empty list. split drops trailing empty entries, so "a\nb\n" also gives [a, b].
     */
    @Override
	public List<String> ShowIncomingConferenceParticipants(String callId) {
		String partipantsList = NativeShowIncomingConferenceParticipants(callId);
		if (partipantsList.length() == 0) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(partipantsList.split("\n")));
	}

	@SuppressWarnings("WeakerAccess")
	void SnapRecordingStatusChanged(String path, int status, int videoDuration, int width, byte[] previewImage) {
		if (_voipObserver != null) {
			_voipObserver.SnapRecordingStatusChanged(path, Types.EnumUtil.getEnumByValue(Types.SnapRecordingStatus.class, status),
					videoDuration, width, previewImage);
		}
	}

	/**
	 * The snap mode is sent as its int value. snapLength is forwarded unchecked.
	 */
	@Override
	public void StartSnapRecording(String path, boolean includeLastFrames, Types.VoipSnapMode mode, int snapLength) {
		NativeStartSnapRecording(path, includeLastFrames, mode.get(), snapLength);
	}

	/**
	 * Forwards the image buffer, colour format and angle unchanged to the observer.
	 */
	@SuppressWarnings("WeakerAccess")
	void StillImageReady(byte[] bufNv20, int colorFormat, int angle) {
        if (_voipObserver != null) {
            _voipObserver.StillImageReady(bufNv20, colorFormat, angle);
        }
    }

	@Override
	public void StopSnapRecording(String path, boolean includeLastFrames) {
		NativeStopSnapRecording(path, includeLastFrames);
	}

	@Override
	public void UserRateLastCall(String callId, int stars, String comment) {
		NativeUserRateLastCall(callId, stars, comment);
	}
	
	@SuppressWarnings("WeakerAccess")
	protected void VideoDeviceCapabilityChanged(String callId, VideoDeviceCapability capability) {
		if (_voipObserver != null) {
			_voipObserver.VideoDeviceCapabilityChanged(callId, capability);
		}
	}
	
	@SuppressWarnings("WeakerAccess")
	protected void VideoStreamChanged(String callId, boolean enabled) {
		if (_voipObserver != null) {
			_voipObserver.VideoStreamChanged(callId, enabled);
		}
	}

	/**
	 * Reuses the id of a view that was already added, otherwise takes the next counter value. For
	 * example, the first view gets 0, a second view gets 1, and adding the first again keeps 0.
	 */
	@Override
	public void WindowAdd(TextureView view, WindowSettings windowSettings) {
		Integer id = _windows.get(view);
		if (id == null) {
			id = _windowId.getAndIncrement();
			_windows.put(view, id);
		}
		// If the native call fails, the view keeps its id in _windows before the exception is
		// thrown, so a retry reuses the same id.
		if (!NativeWindowAdd(view, windowSettings, id)) {
			throw new RuntimeException("Failed to add window! windowId=" + id + ", windowSettings=" + windowSettings);
		}
	}

	@Override
	public void WindowChangeOrientation(Types.OrientationMode orientation) {
		NativeWindowChangeOrientation(orientation.get());
	}

	/**
	 * The view's entry is removed before the native call. A view that was never added is still
	 * passed on, with id -1.
	 */
	@Override
	public void WindowRemove(TextureView view) {
		int id = -1;
		Integer storedId = _windows.get(view);
		if (storedId != null) {
			_windows.remove(view);
			id = storedId;
		}
		NativeWindowRemove(view, id);
	}

	/**
	 * Not tied to a view, so no window id is looked up. Both enums go as their int values.
	 */
	@Override
	public void WindowSetAvatar(String avatarId, Bitmap avatar, Types.AvatarType aspectType,
	                            Types.WindowThemeType themeType, int verticalOffset, int topPanelHeight, int avatarDiameter) {
		NativeWindowSetAvatar(avatarId, avatar, aspectType.get(), themeType.get(), verticalOffset, topPanelHeight,
				avatarDiameter);
	}

	/**
	 * This and the Window methods below act only on views added through WindowAdd and not yet
	 * removed. Calls for other views are skipped without notice.
	 */
	@Override
	public void WindowSetBackground(TextureView view, Bitmap myAvatar) {
		if (_windows.get(view) != null) {
			NativeWindowSetBackground(view, myAvatar, _windows.get(view));
		}
	}

	@Override
	public void WindowSetControlsStatus(TextureView view, boolean isEnabled, int orientation, int x, int y,
	                                    int horizontalSize, int verticalSize, boolean isTopPanelCompressed) {
		if (_windows.get(view) != null) {
			NativeWindowSetControlsStatus(view, isEnabled, orientation, x, y, horizontalSize, verticalSize,
					isTopPanelCompressed, _windows.get(view));
		}
	}

	@Override
	public void WindowSetPostRenderEffectParams(TextureView view, String params) {
		if (_windows.get(view) != null) {
			NativeWindowSetPostRenderEffectParams(view, params, _windows.get(view));
		}
	}

	@Override
	public void WindowSetPrimary(TextureView view, String callId) {
		if (_windows.get(view) != null) {
			NativeWindowSetPrimary(view, callId, _windows.get(view));
		}
	}

	@Override
	public void WindowSetTheme(TextureView view, Types.WindowThemeType theme, boolean isMuted) {
		if (_windows.get(view) != null) {
			NativeWindowSetTheme(view, theme.get(), _windows.get(view), isMuted);
		}
	}

	@Override
	public void WindowSwitchAspectMode(TextureView view, String callId) {
		if (_windows.get(view) != null) {
			NativeWindowSwitchAspectMode(view, callId, _windows.get(view));
		}
	}

	/**
	 * Static native entry points. Each takes enum arguments as ints and views or bitmaps as
	 * Object, and per-window calls also carry the id from _windows.
	 */
	protected native static void NativeCallAccept(String callId);
	protected native static void NativeCallDecline(String callId, boolean isBusy);
	protected native static void NativeCallStart(String callId);
	protected native static void NativeCallStop();
	protected native static void NativeCaptureStillImage();
    protected native static void NativeCrash();
	/**
	 * The first argument is the Java instance that create passes in before the native side is
	 * created.
	 */
	protected native static boolean NativeCreate(VoipImpl2 breaker, Context context, String dist, String libraryPath,
												 String appKey, String verSuffix);
	protected native static void NativeDestroy();
	protected native static void NativeDisableAutomaticSpeakerphoneModeChange();
	protected native static void NativeDisableIceConfigurationRequest();
	protected native static void NativeDisableVideoShutdownOnLowBandwidth();
	protected native static void NativeEnableCameraAlwaysOn(boolean isAlwaysOn);
    protected native static void NativeEnableMinimalBandwithMode(boolean enable);
    protected native static void NativeEnableMsgQueue();
	protected native static void NativeEnableOutgoingAudio(boolean isEnabled);
	protected native static void NativeEnableOutgoingVideo(boolean isEnabled);
	protected native static void NativeEnableProximityMonitoring(boolean isEnabled);
	protected native static void NativeEnableRtpDump(boolean isEnabled);
	protected native static Object[] NativeEnumerateMasks(String path);
	protected native static String NativeGetCipherSAS(String callId);
	protected native static Object NativeGetDevice(int type, int index);
	protected native static boolean NativeGetDeviceMute(int type);
	protected native static float NativeGetDeviceVolume(int type);
	protected native static int NativeGetDevicesNumber(int type);
	protected native static String NativeGetVoipVersion();
	protected native static boolean NativeInit();
	protected native static void NativeInitMaskEngine(String filesDir);
	protected native static void NativeLoadMask(String pathToMask);
	protected native static void NativeMuteAllIncomingSoundNotifications(boolean isMute);
	protected native static void NativeMuteIncomingSoundNotifications(String callId, boolean isMuted);
	protected native static void NativeReadVoipAck(int type, boolean isAccept);
    protected native static void NativeReadVoipMsg(int type, byte[] data, int size, String callId);
	protected native static void NativeSetAccount(String accountId, int account);
	protected native static void NativeSetAlwaysDetectFacePresence(boolean isAlwaysDetect);
	protected native static void NativeSetCallAspectRatio(int width, int height);
	protected native static void NativeSetCodecStatisticsResetTimeoutSec(int seconds);
	protected native static void NativeSetCrashDumpFolder(String path);
	protected native static void NativeSetDevice(int type, String deviceName);
	protected native static void NativeSetDeviceMute(int type, boolean isMute);
	protected native static void NativeSetDeviceVolume(int type, float vol);
	protected native static void NativeSetLoudspeakerMode(boolean enabled);
	protected native static void NativeSetMaskaradAspectRatio(int width, int height);
	protected native static void NativeSetProxyPrms(int type, String login, String password, String clientId);
	protected native static void NativeSetSound(int type, byte[] data, int dataSize);
	protected native static void NativeSetSoundFile(int type, String filename);
	protected native static void NativeSetStatAppKeys(String key);
	protected native static void NativeSetSystemSound(int type, byte[] data, int dataSize, long[] offsets,
													  int useSystemVolume);
	protected native static void NativeSetSystemSoundFile(int type, String filename, long[] offsets,
														  int useSystemVolume);
	protected native static void NativeSetUserDefinedRotation(int deviceRotate);
	protected native static void NativeSetVideoDeviceParams(int flashFlag, int torchFlag, boolean isIrCameraAvailable);
	protected native static void NativeSetupMaskLogging(int logLevel, String fileName);
	protected native static void NativeStartSignaling();
	protected native static void NativeStartSnapRecording(String path, boolean includeLastFrames, int snapMode,
														  int snapLength);
	protected native static void NativeStopSnapRecording(String path, boolean includeLastFrames);
	protected native static void NativeUserRateLastCall(String callId, int stars, String comment);
	protected native static boolean NativeWindowAdd(Object textureView, Object windowSettings, int id);
	protected native static void NativeWindowChangeOrientation(int orientation);
	protected native static void NativeWindowRemove(Object textureView, int id);
	protected native static void NativeWindowSetAvatar(String avatarId, Object avatar, int aspectType, int themeType,
														int verticalOffset, int topPanelHeight, int avatarDiameter);

    protected native static void NativeWindowSetBackground(Object textureView, Object myAvatar, int id);

    protected native static void NativeWindowSetControlsStatus(Object textureView, boolean isEnabled, int orientation,
                                                                int x, int y, int horizontalSize, int verticalSize,
                                                                boolean isTopPanelCompressed, int id);
	protected native static void NativeWindowSetPostRenderEffectParams(Object textureView, String params, int id);
	protected native static void NativeWindowSetPrimary(Object textureView, String callId, int id);
	protected native static void NativeWindowSetTheme(Object textureView, int theme, int id, boolean isMuted);
	protected native static void NativeWindowSwitchAspectMode(Object textureView, String callId, int id);

	/**
	 * Merges dump files from the data-directory crash folder and a fixed /data/data path. Names
	 * from the first folder come first, and each path is kept once. When both folders resolve to
	 * the same directory, the canonical paths match and the second list adds nothing.
	 */
	public static String[] GetCrashDumpFiles(Context context) {
		String[] crashes1 = processDumpFolder(getCrashFolder(context));

		String folder2 = "/data/data/" + context.getPackageName() + "/vpcrash/";
		String[] crashes2 = processDumpFolder(folder2);

		List<String> result = new ArrayList<>();

		for (String crash : crashes1) {
			if (!result.contains(crash)) {
				result.add(crash);
			}
		}

		for (String crash : crashes2) {
			if (!result.contains(crash)) {
				result.add(crash);
			}
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Same folder that create passes to NativeSetCrashDumpFolder, so GetCrashDumpFiles lists what
	 * is written there.
	 */
	private static String getCrashFolder(Context context) {
		return context.getApplicationInfo().dataDir + "/vpcrash/";
	}

	/**
	 * Reads /proc/cpuinfo once and caches the answer in _hasNeon. If the file is missing or cannot
	 * be read, the text is empty and false is cached.
	 */
	static boolean HasNeon() {
		if (_hasNeon != null) {
			return _hasNeon;
		}

		StringBuilder CPU_info = new StringBuilder();
		File file = new File("/proc/cpuinfo");
		if (file.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = br.readLine();
				while (line != null) {
					// Lines are joined with spaces, so a match may span two lines.
					CPU_info.append(line + " ");
					line = br.readLine();
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Lowercased before matching, so a flags line with "NEON" or "neon" counts. A line naming
		// AArch64 also counts as true.
		String info = CPU_info.toString().toLowerCase();
		_hasNeon = info.contains("neon") || info.contains("aarch64");

		return _hasNeon;
	}

	/**
	 * Succeeds at most once per process, then returns true from the flag. Both a false result from
	 * LibLoader2 and an UnsatisfiedLinkError give false.
	 */
	private static boolean loadLibraries(Context context) {
		if (_nativeLibsLoaded) {
			return true;
		}

		boolean result = false;
		try {
            // NEON CPUs get voip_armv7-a-neon and all others get voip_armv5te.
            String libVersion = HasNeon() ? "voip_armv7-a-neon" : "voip_armv5te";

            if (LibLoader2.LoadLibrary(libVersion, context))
            {
                _nativeLibsLoaded = true;
                result = true;
            }
		} catch (UnsatisfiedLinkError e) {
		}

		return result;
	}

	/**
	 * Returns the canonical paths of the .dmp files in the folder, creating the folder if needed.
	 * A null folder gives an empty array.
	 */
	private static String[] processDumpFolder(String folder) {
		if (folder != null) {
			File dumpDir = new File(folder + "/");
			// Empty only when the folder neither could be created nor already exists.
			if (!dumpDir.mkdir() && !dumpDir.exists()) {
				return new String[0];
			}

			FilenameFilter dmpFileFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".dmp");
				}
			};
			// list returns null when the directory cannot be read, and that is turned into an
			// empty array below.
			String[] dmps = dumpDir.list(dmpFileFilter);

			if (dmps != null) {
				for (int i = 0; i < dmps.length; i++) {
					try {
						File file = new File(folder + "/" + dmps[i]);
						// If canonicalising fails, the entry stays as the bare file name.
						dmps[i] = file.getCanonicalPath();
					} catch (Exception e) {
					}
				}
			} else {
				dmps = new String[0];
			}
			return dmps;
		}
		return new String[0];
	}
	
	/**
	 * NEON CPUs are always accepted. Otherwise it reads the first cpufreq maximum of cpu0 and
	 * requires at least 600.
	 */
	static boolean videoSupported() {
		if (HasNeon()) {
			return true;
		}

		int maxCPUFreq = 0;
		BufferedReader reader = null;
		// If scaling_max_freq is missing or unreadable, it tries cpuinfo_max_freq. It returns
		// false when that is missing too.
		File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		if (!file.exists() || !file.canRead()) {
			file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			if (!file.exists()) {
				return false;
			}
		}
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			if (line != null) {
				// cpufreq values are in kHz, so dividing by 1000 gives MHz. For example, 1400000
				// gives 1400. If reading fails or the file is empty, maxCPUFreq stays 0.
				maxCPUFreq = Integer.parseInt(line) / 1000;
			}
		} catch (final IOException e) {

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Worked cases: 600000 gives 600 and returns true, while 598000 gives 598 and returns
		// false.
		return maxCPUFreq < 600 ? false : true;
	}
}
