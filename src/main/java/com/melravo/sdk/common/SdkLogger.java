/*
 * Central logging facade that writes to Logcat under a shared tag and forwards each entry to an
 * optional ClientLogger. Every message is prefixed with the thread name and the calling class and
 * method, found by walking a stack trace past SdkLogger's own frames. Warnings and errors are
 * always emitted; info, debug, entry and exit logs need debugEnabled, and API and callback field
 * logs also need traceEnabled. Assertion helpers throw in debug mode and otherwise hand the
 * failure to ErrorReporter.
 */
package com.melravo.sdk.common;

import android.util.Log;

import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;

import java.lang.reflect.Method;

public class SdkLogger {

    private static ClientLogger logListener;

    public static String tag = "PamSDK";
    /**
     * Both flags copy DebugConfig.debug once at class load; later changes need setTraceEnabled or
     * setDebugEnabled.
     */
    private static boolean traceEnabled = Config.isDebugFlag();
    private static boolean debugEnabled = Config.isDebugFlag();
    private static final String className = SdkLogger.class.getName();
    private static Method getStackTraceMethod;

    static {
        try {
            // Resolved once by reflection; if this fails the field stays null, invoke throws, and
            // getCallerName falls back to an empty name.
            getStackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            getStackTraceMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogListener(ClientLogger logListener) {
        SdkLogger.logListener = logListener;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setTraceEnabled(boolean enabled) {
        traceEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Logs the caller method
     */
    public static void logEntry() {
        if (debugEnabled) {
            logEntered(null);
        }
    }

    /**
     * Logs the provided data with the caller method
     *
     * @param extra Additional data to log
     */
    public static void logEntered(String extra) {
        String message = formatPrefix() + "ENTERED. " + (extra != null ? extra : "");
        if (!debugEnabled) {
            return;
        }

        Log.d(tag, message);
        forwardToListener(ClientLoggerLogLevel.Debug, tag, message, null);
    }

    public static void setTag(String tag) {
        SdkLogger.tag = tag;
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }

    public static void unreachable() {
        SdkLogger.fail("Should never happen.");
    }

    /**
     * In debug mode this throws AssertionError to the caller; otherwise it reports
     * UNEXPECTED_EXCEPTION and returns normally.
     */
    public static void assertFailed(String message) {
        if (DebugConfig.isDebug()) {
            String fullMsg = formatPrefix() + "ASSERTION: " + message;
            SdkLogger.logError(fullMsg);
            throw new AssertionError(message);
        } else {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, message, new AssertionError(message));
        }
    }

    public static void fail(String message) {
        assertFailed(message);
    }

    public static void logError(String message) {
        logError(message, (Throwable) null);
    }

    public static void logInfo(String message) {
        logInfo(message, (Throwable) null);
    }

    public static void assertTrue(boolean value) {
        if (!value) {
            SdkLogger.assertFailed(formatPrefix() + "Assertion failed");
        }
    }

    public static void logInfo(String message, Throwable t) {
        String fullMsg = formatPrefix() + message;
        if (!debugEnabled) {
            return;
        }
        Log.i(tag, fullMsg, t);
        forwardToListener(ClientLoggerLogLevel.Info, tag, fullMsg, t);
    }

    public static void logWarning(String message, Throwable t) {
        String fullMsg = formatPrefix() + message;
        // Warnings are not gated by debugEnabled, so they always reach Logcat and the listener.
        Log.w(tag, fullMsg, t);
        forwardToListener(ClientLoggerLogLevel.Warning, tag, fullMsg, t);
    }

    public static void logExited(String extra) {
        String message = formatPrefix() + "EXITED. " + (extra != null ? extra : "");
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, message);
        forwardToListener(ClientLoggerLogLevel.Debug, tag, message, null);
    }

    public static void assertTrue(boolean value, String error) {
        if (!value) {
            SdkLogger.assertFailed(formatPrefix() + "Assertion failed: " + error);
        }
    }

    public static void logApi(String methodName, String... params) {
        logWithFields("API", methodName, params);
    }

    /**
     * Params alternate names and values: logApi("load", "id", "7") gives "API: load: id=7", and no
     * params gives "API: load()". The line is logged at info level, so debugEnabled must also be
     * on.
     */
    private static void logWithFields(String logType, String methodName, String... params) {
        if (!traceEnabled) {
            return;
        }

        StringBuilder b = new StringBuilder(logType);
        b.append(": ");
        b.append(methodName);
        if (params != null && params.length > 0) {
            // An odd count means a name without a value.
            assertTrue(params.length % 2 == 0);
            b.append(":");
            for (int i = 0; i < params.length; i += 2) {
                b.append(" ");
                b.append(params[i]);
                b.append("=");
                b.append(params[i + 1]);
            }
        } else {
            b.append("()");
        }
        logInfo(b.toString(), null);
    }

    public static void logCallback(String methodName, String... params) {
        logWithFields("CALLBACK", methodName, params);
    }

    public static void logError(String message, Throwable t) {
        String fullMsg = formatPrefix() + message;
        Log.e(tag, fullMsg, t);
        forwardToListener(ClientLoggerLogLevel.Error, tag, fullMsg, t);
    }

    private static String formatPrefix() {
        return "[" + Thread.currentThread().getName() + "] " + getCallerName() + " ";
    }

    public static String getCallerName() {
        try {
            // Frames 0 to 2 are this method, formatPrefix and the logging method; the loop then
            // skips further SdkLogger frames such as a forwarding overload. For com.a.Foo.bar
            // calling logDebug(msg) the result is "Foo->bar".
            StackTraceElement[] ste = (StackTraceElement[]) getStackTraceMethod.invoke(new Throwable());
            for (int i = 3; i < ste.length; i++) {
                final StackTraceElement e = ste[i];
                final String name = e.getClassName();
                if (!name.equals(className)) {
                    return name.substring(name.lastIndexOf('.') + 1) + "->" + e.getMethodName();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logDebug(String message) {
        logDebug(message, null);
    }

    public static void logDebug(String message, Throwable t) {
        String fullMessage = formatPrefix() + message;
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, fullMessage, t);
        forwardToListener(ClientLoggerLogLevel.Debug, tag, fullMessage, t);
    }

    private static void forwardToListener(ClientLoggerLogLevel logLevel, String tag, String fullMessage, Throwable t) {
        if (logListener == null)
            return;

        // The listener runs synchronously on the logging thread.
        logListener.log(logLevel, tag, fullMessage, t);
    }

}
