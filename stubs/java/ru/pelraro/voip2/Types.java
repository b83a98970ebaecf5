/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** The engine's enumerations; each value is the number the native side uses for it. */
public final class Types {
    private Types() {
    }

    interface Valued {
        int get();
    }

    public static final class EnumUtil {
        private EnumUtil() {
        }

        /** The constant with the given number, null for an unknown one. */
        public static <E extends Enum<E>> E getEnumByValue(Class<E> type, int value) {
            for (E e : type.getEnumConstants()) {
                if (((Valued) e).get() == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum DeviceType implements Valued {
        AudioRecording, AudioPlayout, VideoCapturing;

        public int get() {
            return ordinal();
        }

        public static DeviceType getByValue(int value) {
            return EnumUtil.getEnumByValue(DeviceType.class, value);
        }
    }

    public enum DeviceStatus implements Valued {
        Started, Stopped, StartFailed;

        public int get() {
            return ordinal();
        }

        public static DeviceStatus getByValue(int value) {
            return EnumUtil.getEnumByValue(DeviceStatus.class, value);
        }
    }

    public enum MaskLoadStatus implements Valued {
        Loaded, Failed;

        public int get() {
            return ordinal();
        }

        public static MaskLoadStatus getByValue(int value) {
            return EnumUtil.getEnumByValue(MaskLoadStatus.class, value);
        }
    }

    public enum MouseTap implements Valued {
        Single, Double, Long;

        public int get() {
            return ordinal();
        }

        public static MouseTap getByValue(int value) {
            return EnumUtil.getEnumByValue(MouseTap.class, value);
        }
    }

    public enum ViewArea implements Valued {
        Default, Primary, Secondary;

        public int get() {
            return ordinal();
        }

        public static ViewArea getByValue(int value) {
            return EnumUtil.getEnumByValue(ViewArea.class, value);
        }
    }

    public enum VoipOutgoingMsg implements Valued {
        Signaling, Ack;

        public int get() {
            return ordinal();
        }

        public static VoipOutgoingMsg getByValue(int value) {
            return EnumUtil.getEnumByValue(VoipOutgoingMsg.class, value);
        }
    }

    public enum VoipIncomingMsg implements Valued {
        Signaling, Ack;

        public int get() {
            return ordinal();
        }

        public static VoipIncomingMsg getByValue(int value) {
            return EnumUtil.getEnumByValue(VoipIncomingMsg.class, value);
        }
    }

    public enum SessionEvent implements Valued {
        OutgoingStarted, IncomingInvite, Accepted, Declined, Closed;

        public int get() {
            return ordinal();
        }

        public static SessionEvent getByValue(int value) {
            return EnumUtil.getEnumByValue(SessionEvent.class, value);
        }
    }

    public enum SnapRecordingStatus implements Valued {
        Started, Finished, Failed;

        public int get() {
            return ordinal();
        }

        public static SnapRecordingStatus getByValue(int value) {
            return EnumUtil.getEnumByValue(SnapRecordingStatus.class, value);
        }
    }

    public enum AccountType implements Valued {
        Normal;

        public int get() {
            return ordinal();
        }

        public static AccountType getByValue(int value) {
            return EnumUtil.getEnumByValue(AccountType.class, value);
        }
    }

    public enum ProxyType implements Valued {
        None, Http, Socks5;

        public int get() {
            return ordinal();
        }

        public static ProxyType getByValue(int value) {
            return EnumUtil.getEnumByValue(ProxyType.class, value);
        }
    }

    public enum SoundEvent implements Valued {
        IncomingInvite, OutgoingStarted, Connected, Hangup;

        public int get() {
            return ordinal();
        }

        public static SoundEvent getByValue(int value) {
            return EnumUtil.getEnumByValue(SoundEvent.class, value);
        }
    }

    public enum VideoDeviceFlashFlags implements Valued {
        Off, On;

        public int get() {
            return ordinal();
        }

        public static VideoDeviceFlashFlags getByValue(int value) {
            return EnumUtil.getEnumByValue(VideoDeviceFlashFlags.class, value);
        }
    }

    public enum VideoDeviceTorchFlags implements Valued {
        Off, On;

        public int get() {
            return ordinal();
        }

        public static VideoDeviceTorchFlags getByValue(int value) {
            return EnumUtil.getEnumByValue(VideoDeviceTorchFlags.class, value);
        }
    }

    public enum VoipSnapMode implements Valued {
        Video, Audio;

        public int get() {
            return ordinal();
        }

        public static VoipSnapMode getByValue(int value) {
            return EnumUtil.getEnumByValue(VoipSnapMode.class, value);
        }
    }

    public enum OrientationMode implements Valued {
        Portrait, Landscape;

        public int get() {
            return ordinal();
        }

        public static OrientationMode getByValue(int value) {
            return EnumUtil.getEnumByValue(OrientationMode.class, value);
        }
    }

    public enum AvatarType implements Valued {
        Round, Square;

        public int get() {
            return ordinal();
        }

        public static AvatarType getByValue(int value) {
            return EnumUtil.getEnumByValue(AvatarType.class, value);
        }
    }

    public enum WindowThemeType implements Valued {
        Default, Incoming, Outgoing;

        public int get() {
            return ordinal();
        }

        public static WindowThemeType getByValue(int value) {
            return EnumUtil.getEnumByValue(WindowThemeType.class, value);
        }
    }
}
