/*
 * Static Android helpers that turn platform failures into default values (empty strings, zero,
 * "unknown" or a generated id) rather than exceptions, and that post work to the main thread.
 */
package com.melravo.sdk.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class AndroidUtils {
    /**
     * Computed once when the class loads: the single CPU_ABI below Lollipop, otherwise the first
     * and most preferred entry of SUPPORTED_ABIS.
     */
    public static final String abi = detectAbi();

    public static void runOnUiThread(Runnable r) {
        // Always enqueues on the main looper, so even a caller already on the main thread has r
        // run later, not inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Throwable t) {
            return "";
        }
    }

    public static void runOnUiThreadDelayed(long delay, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    private static String detectAbi() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Build.CPU_ABI;
            }

            return Build.SUPPORTED_ABIS[0];
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String randomUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable t) {
            // If UUID generation throws, the error is reported and "err" followed by a random long
            // is returned instead.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION,
                    "error getting UUID", t);
        }
        return "err" + new Random().nextLong();
    }

    public static int getVersionCode(Context context) {
        try {
            // When getPackageName fell back to an empty string, this lookup fails and 0 is
            // returned.
            return context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
        } catch (Throwable t) {
            return "";
        }
    }
}
