/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** A face mask the engine can draw. */
public class MaskInfo {
}
