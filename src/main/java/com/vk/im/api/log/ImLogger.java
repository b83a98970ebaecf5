package com.vk.im.api.log;

/**
 * Where the API client writes its log
 */
public interface ImLogger {
    LogLevel getLogLevel();

    void log(LogLevel logLevel, String message, Throwable t);
}
