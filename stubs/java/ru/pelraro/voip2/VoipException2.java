/* Stand-in for the calls engine's native library (its Java side; no native library exists here, so it never loads and create() fails with LoadLibrary). */
package ru.pelraro.voip2;

/** Why the engine could not be made or started. */
public final class VoipException2 {
    private VoipException2() {
    }

    public static final class LoadLibrary extends VoipException {
        public LoadLibrary() {
            super("the native library could not be loaded");
        }
    }

    public static final class NoNeonInstructionSet extends VoipException {
        public NoNeonInstructionSet() {
            super("the processor has no NEON instructions");
        }
    }

    public static final class CreateError extends VoipException {
        public CreateError() {
            super("the engine could not be created");
        }
    }

    public static final class InitError extends VoipException {
        public InitError(String details) {
            super("the engine could not be started: " + details);
        }
    }
}
