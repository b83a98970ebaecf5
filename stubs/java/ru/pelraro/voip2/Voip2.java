/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

import android.content.Context;

import android.graphics.Bitmap;
import android.view.TextureView;

import java.util.List;

/** The calls engine: one instance, made by VoipImpl2.create. */
public abstract class Voip2 {
    /** Makes the one engine; fails with VoipException where its native library does not load. */
    public static Voip2 instance(Context context, String libraryPath, String appKey, String verSuffix, String basicLogsPath) throws VoipException {
        return VoipImpl2.create(context, libraryPath, appKey, verSuffix, basicLogsPath);
    }

    public abstract void CallAccept(String callId);
    public abstract void CallDecline(String callId, boolean isBusy);
    public abstract void CallStart(String callId);
    public abstract void CallStop();
    public abstract void CaptureStillImage();
    public abstract void Crash();
    public abstract void DisableAutomaticSpeakerphoneModeChange();
    public abstract void DisableIceConfigurationRequest();
    public abstract void DisableVideoShutdownOnLowBandwidth();
    public abstract void EnableCameraAlwaysOn(boolean isAlwaysOn);
    public abstract void EnableMinimalBandwithMode(boolean enable);
    public abstract void EnableMsgQueue();
    public abstract void EnableOutgoingAudio(boolean isEnabled);
    public abstract void EnableOutgoingVideo(boolean isEnabled);
    public abstract void EnableProximityMonitoring(boolean isEnabled);
    public abstract void EnableRtpDump(boolean enabled);
    public abstract List<MaskInfo> EnumerateMasks(String path);
    public abstract String GetCipherSAS(String callId);
    public abstract DeviceInfo GetDevice(Types.DeviceType type, int index);
    public abstract boolean GetDeviceMute(Types.DeviceType type);
    public abstract float GetDeviceVolume(Types.DeviceType type);
    public abstract int GetDevicesNumber(Types.DeviceType type);
    public abstract String GetVoipVersion();
    public abstract void Init() throws VoipException;
    public abstract void InitMaskEngine(String maskDirectory);
    public abstract void LoadMask(String pathToMask);
    public abstract void MuteAllIncomingSoundNotifications(boolean isMuted);
    public abstract void MuteIncomingSoundNotifications(String callId, boolean isMuted);
    public abstract void ReadVoipAck(int data, boolean isRead);
    public abstract void ReadVoipMsg(Types.VoipIncomingMsg message, byte[] data, String callId);
    public abstract void RegisterObservers(VoipConnection connection, Observer observer);
    public abstract void SetAccount(String account, Types.AccountType type);
    public abstract void SetAlwaysDetectFacePresence(boolean isAlwaysDetect);
    public abstract void SetCallAspectRatio(int width, int height);
    public abstract void SetCodecStatisticsResetTimeoutSec(int seconds);
    public abstract void SetDevice(Types.DeviceType type, String deviceName);
    public abstract void SetDeviceMute(Types.DeviceType type, boolean isMute);
    public abstract void SetDeviceVolume(Types.DeviceType type, float volume);
    public abstract void SetLoudspeakerMode(boolean enabled);
    public abstract void SetMaskaradAspectRatio(int width, int height);
    public abstract void SetProxyPrms(Types.ProxyType proxyType, String login, String password, String clientId);
    public abstract void SetSound(Types.SoundEvent type, byte[] data, int length);
    public abstract void SetSoundFileUri(Types.SoundEvent type, String uri);
    public abstract void SetStatAppKeys(String key);
    public abstract void SetSystemSound(Types.SoundEvent type, byte[] data, int length, long[] offsets, int useSystemVolume);
    public abstract void SetSystemSoundFileUri(Types.SoundEvent type, String uri, long[] offsets, int useSystemVolume);
    public abstract void SetUserDefinedRotation(int deviceRotate);
    public abstract void SetVideoDeviceParams(Types.VideoDeviceFlashFlags flashFlag, Types.VideoDeviceTorchFlags torchFlag, boolean isIrCameraAvailable);
    public abstract void SetupMaskLogging(int logLevel, String fileName);
    public abstract List<String> ShowIncomingConferenceParticipants(String callId);
    public abstract void StartSnapRecording(String path, boolean includeLastFrames, Types.VoipSnapMode mode, int snapLength);
    public abstract void StopSnapRecording(String path, boolean includeLastFrames);
    public abstract void UserRateLastCall(String callId, int stars, String comment);
    public abstract void WindowAdd(TextureView view, WindowSettings windowSettings);
    public abstract void WindowChangeOrientation(Types.OrientationMode orientation);
    public abstract void WindowRemove(TextureView view);
    public abstract void WindowSetAvatar(String avatarId, Bitmap avatar, Types.AvatarType aspectType, Types.WindowThemeType themeType, int verticalOffset, int topPanelHeight, int avatarDiameter);
    public abstract void WindowSetBackground(TextureView view, Bitmap myAvatar);
    public abstract void WindowSetControlsStatus(TextureView view, boolean isEnabled, int orientation, int x, int y, int horizontalSize, int verticalSize, boolean isTopPanelCompressed);
    public abstract void WindowSetPostRenderEffectParams(TextureView view, String params);
    public abstract void WindowSetPrimary(TextureView view, String callId);
    public abstract void WindowSetTheme(TextureView view, Types.WindowThemeType theme, boolean isMuted);
    public abstract void WindowSwitchAspectMode(TextureView view, String callId);
}
