/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** The engine's events. */
public interface Observer {
    void AudioDeviceMuteChange(Types.DeviceType type, boolean isMute);

    void AudioDeviceSpeakerphoneChanged(boolean isOn);

    void AudioDeviceVolumeChange(Types.DeviceType type, float volume);

    void DeviceListChange(Types.DeviceType type);

    void DeviceStatusChanged(Types.DeviceType type, Types.DeviceStatus status);

    void FaceDetectorResultChanged(int numFaces);

    void FirstFramePreviewForSnapReady(byte[] bufNv21, int width, int height);

    void FrameSizeChanged(float frameSize);

    boolean InternalCrashOccurred(String version);

    void InterruptByGsmCall(boolean isInterrupted);

    void MaskLoadStatusChanged(String path, Types.MaskLoadStatus status);

    void MaskModelInitStatusChanged(boolean success, String errorMessage);

    void MaskRenderInitStatusChanged(boolean glReady);

    void MinimalBandwidthModeStateChanged(boolean isOn);

    void MissedCall(String callId, String name, String phoneNumber, long timestamp);

    void RenderMouseTap(String callId, Types.MouseTap tap, Types.ViewArea area);

    void SessionEvent(String callId, String caller, String callName, Types.SessionEvent event);

    void SnapRecordingStatusChanged(String path, Types.SnapRecordingStatus status, int videoDuration, int width, byte[] previewImage);

    void StillImageReady(byte[] bufNv20, int colorFormat, int angle);

    void VideoDeviceCapabilityChanged(String callId, VideoDeviceCapability capability);

    void VideoStreamChanged(String callId, boolean enabled);
}
