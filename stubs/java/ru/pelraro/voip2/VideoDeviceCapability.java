/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** What the other side's camera can do. */
public class VideoDeviceCapability {
}
