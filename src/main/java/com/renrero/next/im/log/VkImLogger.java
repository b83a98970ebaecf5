/*
 * Adapts the IM library's ImLogger to the app's L logger, filtering by a minimum level and writing
 * under a fixed tag.
 */
package com.renrero.next.im.log;

import com.vk.im.api.log.ImLogger;
import com.vk.im.log.LogLevel;
import com.renrero.next.utils.L;

public final class VkImLogger implements ImLogger {
    private LogLevel minLevel;
    private final String tag;

    public VkImLogger(final LogLevel minLevel, final String tag) {
        this.minLevel = minLevel;
        this.tag = tag;
    }

    @Override
    public final LogLevel getLogLevel() {
        return this.minLevel;
    }

    @Override
    public final void log(final LogLevel logLevel, final String message, final Throwable t) {
        // Levels are compared by enum ordinal, so a call whose ordinal is below minLevel's is
        // dropped. For example, a call with ordinal 1 is dropped against a minimum of 2.
        if (this.minLevel.ordinal() > logLevel.ordinal()) {
            return;
        }
        // When there is neither text nor a throwable there is nothing to write. A throwable alone
        // is still logged, with empty text.
        if (message == null && t == null) {
            return;
        }
        String text;
        if ((text = message) == null) {
            text = "";
        }

        L.LogType logType = null;
        switch (logLevel) {
            case VERBOSE:
                logType = L.LogType.v;
                break;
            case DEBUG:
                logType = L.LogType.d;
                break;
            case WARNING:
                logType = L.LogType.w;
                break;
            case ERROR:
                logType = L.LogType.e;
                break;
        }

        final L.LogType resolvedType;
        if ((resolvedType = logType) == null) {
            // Any level outside the four cases above has no L.LogType and is dropped.
            return;
        }
        if (t == null) {
            L.write(resolvedType, this.tag, text);
        } else {
            L.writeWithThrowable(resolvedType, this.tag, text, t);
        }
    }
}
