/* Stand-in for the calls engine's native logger: it keeps the logs path and reports no error details. */
package org.logger.basic;

public final class BasicLogger {
    private static String logsPath;

    private BasicLogger() {
    }

    public static void setLogsPath(String path) {
        logsPath = path;
    }

    public static String getErrorDetails() {
        return "logs in " + logsPath;
    }

    public static void onInitSucceeded() {
    }
}
