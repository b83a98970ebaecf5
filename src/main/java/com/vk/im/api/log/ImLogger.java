package com.vk.im.api.log;

import com.vk.im.log.LogLevel;

/**
 * Where the API client writes its log: the app hands one in through ApiConfig.Builder.setLogger.
 */
public interface ImLogger {

    LogLevel getLogLevel();

    void log(LogLevel level, String message, Throwable t);
}
