/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** An audio or video device of the phone. */
public class DeviceInfo {
    /** The name SetDevice takes. */
    public String uid;
}
