/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** Carries the engine's signaling messages to the other side. */
public interface VoipConnection {
    void SendVoipMsg(String callId, Types.VoipOutgoingMsg message, byte[] data, int dataLength);
}
