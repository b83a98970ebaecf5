/* Stand-in for the camera capture helpers of the calls engine's bundled video library that its sources name but do not hold
 * (the calls engine and its native side are not rebuilt here): the members VideoCapture calls, plainly. */
package org.webrtc.videoengine;

/** A capture mode: frame size and frame rate. */
public final class CaptureCapabilityAndroid {
    public int width;
    public int height;
    public int maxFPS;
}
