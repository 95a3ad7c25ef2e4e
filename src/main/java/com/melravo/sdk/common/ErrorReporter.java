/*
 * Collects diagnostic context and turns handled exceptions into log warnings and events for
 * EventsSender. trace stores key-value extras and log appends timestamped breadcrumbs;
 * reportException folds both, plus a formatted throwable, into one report. Outside debug mode, or
 * for REPORTED_EXCEPTION, the report is sent as an "E" event; otherwise it is raised through
 * SdkLogger.assertFailed. Breadcrumbs are cleared after each report that returns normally, while
 * extras persist into later reports.
 */
package com.melravo.sdk.common;

import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.EventsSenderHolder;
import com.melravo.sdk.mediation.Pam;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ErrorReporter {
    private static ErrorReporter instance;

    public static class ThrowableFormatter {
        /**
         * Unwraps one level of cause, so a wrapper's own message is dropped; output looks like
         * "com.x.Foo::bar#42 boom [main]" followed by the full stack trace, with N/A and -1 when
         * the trace is empty.
         */
        String format(String threadName, Throwable t) {
            if (t == null)
                return "No throwable";

            if (t.getCause() != null) {
                t = t.getCause();
            }

            String thr = "";
            String thread = threadName == null ? "" : ("[" + threadName + "]");

            String file = "N/A";
            String function = "N/A";
            int line = -1;

            String exceptionMsg = t.getMessage();
            StackTraceElement[] ste = t.getStackTrace();

            if (ste != null && ste.length > 0) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                thr = sw.toString();

                StackTraceElement e = findAppFrame(t);
                if (e != null) {
                    file = e.getClassName();
                    function = e.getMethodName();
                    line = e.getLineNumber();
                }
            }

            return String.format(Locale.ENGLISH, "%s::%s#%d %s %s\n%s", file, function, line, exceptionMsg, thread, thr);
        }
    }

    private ErrorReporter() {
    }

    private Map<String, String> extras = new ConcurrentHashMap<String, String>();
    /**
     * Bounded by log: once it holds more than 25 entries the oldest is dropped before adding, so
     * at most 26 remain.
     */
    private ConcurrentLinkedQueue<String> logs = new ConcurrentLinkedQueue<String>();

    private String buildReport(Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append(new ThrowableFormatter().format(Thread.currentThread().getName(), t));
        if (!extras.isEmpty()) {
            sb.append("\n");
            sb.append(CollectionFormatter.format(extras));
        }

        if (!logs.isEmpty()) {
            sb.append("\nLogs:");
            // join puts the separator after each entry, so the first breadcrumb follows "Logs:"
            // directly and the report ends with a newline.
            sb.append(StringUtils.join(logs.toArray(new String[0]), "\n"));
        }

        return sb.toString();
    }

    private static StackTraceElement findAppFrame(Throwable e) {
        try {
            StackTraceElement[] ste = e.getStackTrace();
            if (ste == null || ste.length == 0) {
                return null;
            }

            // Prefers the first frame inside Pam's package so the reported location points at SDK
            // code, falling back to the top frame.
            String sdkPackageName = Pam.class.getPackage().getName();
            for (StackTraceElement stack : ste) {
                if (stack.getClassName().startsWith(sdkPackageName)) {
                    return stack;
                }
            }
            return ste[0];
        } catch (Throwable t) {
            return new StackTraceElement("unknown", "unknown", "unknown", 0);
        }
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }

        return instance;
    }

    public void reportException(HandledExceptionKeys exceptionKey, Throwable throwable) {
        reportException(exceptionKey, null, throwable);
    }

    public void reportException(HandledExceptionKeys exceptionKey, String msg) {
        reportException(exceptionKey, msg, null);
    }

    public void reportException(HandledExceptionKeys key, String msg, Throwable throwable) {
        // The message falls back to the throwable's message, then to an empty string.
        if (msg == null) {
            if (throwable != null && throwable.getMessage() != null) {
                msg = throwable.getMessage();
            } else {
                msg = "";
            }
        }
        String report = "EXCEPTION: " + msg + ": " + buildReport(throwable);
        SdkLogger.logWarning(report);

        // In debug mode assertFailed throws, so on that path the breadcrumbs below are not
        // cleared.
        if (DebugConfig.debug && key != HandledExceptionKeys.REPORTED_EXCEPTION) {
            SdkLogger.assertFailed(report);
        } else {
            // The event key is the enum name, else the throwable's class name, else unknown.
            EventsSenderHolder.getSender().sendEvent(new EventsSender.Event(
                    "E",
                    "exk", (key != null)
                    ? key.name()
                    : (throwable != null)
                    ? throwable.getClass().getName()
                    : "unknown",
                    "ext", Thread.currentThread().getName(),
                    "exmsg", msg,
                    "exst", throwable != null ? Arrays.toString(throwable.getStackTrace()) : "",
                    "exv", CollectionFormatter.format(extras),
                    "exl", CollectionFormatter.format(logs)
            ));
        }

        logs.clear();
    }

    public void log(String tag) {
        if (tag == null)
            tag = "null";

        SdkLogger.logWarning("LOG: " + tag);
        if (logs.size() > 25) {
            logs.poll();
        }

        logs.add(SimpleDateFormat.getDateTimeInstance().format(new Date()) + " LOG: " + tag);
    }

    public void trace(String key, String value) {
        SdkLogger.logWarning("TRACE: " + key + " = " + value);
        if (value == null)
            value = "null";
        // A repeated key overwrites the earlier value; the key must be non-null because
        // ConcurrentHashMap rejects null keys.
        extras.put(key, value);
    }
}
