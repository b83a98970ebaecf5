/*
 * Declares logging at the verbose, debug, warning and error levels, with throwable and format
 * variants for verbose and error; the default methods map info, warn and error(Throwable) onto
 * them.
 */
package com.vk.im.log;

/**
 * Logger of the IM engine, made by {@link LogFactory}
 */
public interface Logger {

    void verbose(String message);

    void verboseWithThrowable(String message, Throwable throwable);

    void verboseFormat(String format, Object... args);

    void verboseThrowable(Throwable throwable);

    void debug(String message);

    void warning(String message);

    void error(String message);

    void errorWithThrowable(String message, Throwable throwable);

    void errorFormat(String format, Object... args);

    void errorThrowable(Throwable throwable);

    /**
     * There is no info level, so info goes out at debug.
     */
    default void info(String message) {
        debug(message);
    }

    default void warn(String message) {
        warning(message);
    }

    default void error(Throwable throwable) {
        errorThrowable(throwable);
    }
}
