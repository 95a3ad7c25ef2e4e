/*
 * Supplies the device advertising id and limit-ad-tracking flag to the rest of the SDK through
 * static state shared across threads. init seeds that state from the values DeviceInfo saved
 * earlier. It then starts a thread that queries the platform source, stores the result back into
 * DeviceInfo and saves it. A one-shot latch gates readers: getAdvertisingId blocks, for at most
 * five seconds, until either a cached id was present at init or the background fetch has finished.
 * The latch is counted down only in init, so init must run before readers or each of them waits
 * the full five seconds.
 */
package com.melravo.sdk.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melravo.sdk.DeviceInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingId {

    /**
     * Receives the id from requestAdvertisingId; onResult runs on that method's own background
     * thread, not on the UI thread.
     */
    public interface IdCallback {
        void onResult(String id);
    }

    /**
     * Pairs the tracking flag with the id as one fetch result; fetchAdvertisingId reads
     * limitAdTracking directly as a field.
     */
    private static class IdInfo {

        private boolean limitAdTracking;
        private String id;

        public IdInfo(boolean limitAdTracking, String id) {
            this.limitAdTracking = limitAdTracking;
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Holds the constant id string until init or the fetch thread stores a value; readers that
     * time out on the latch get whatever is stored here at that moment.
     */
    private static AtomicReference<String> advertisingId = new AtomicReference<String>("00000000-0000-0000-0000-00000000000");
    /**
     * Released once; later countDown calls have no effect, so a cached id at init lets all readers
     * proceed before the fresh fetch completes.
     */
    private static CountDownLatch idLatch = new CountDownLatch(1);
    /**
     * Makes the debug log of the id happen only on the first getAdvertisingId call.
     */
    private static AtomicBoolean extracted = new AtomicBoolean(false);
    private static AtomicBoolean limitAdTracking = new AtomicBoolean(true);

    /**
     * Must be called from a non ui thread.
     */
    public static String getAdvertisingId() {
        // Blocks the caller up to five seconds; on timeout or interrupt it still returns the
        // current value rather than failing.
        try {
            idLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SdkLogger.logWarning("Interrupted", e);
        }

        String aid = advertisingId.get();

        if (!extracted.getAndSet(true)) {
            SdkLogger.logDebug("*** EXTRACTED IDFA: " + aid);
        }

        return aid;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking.get();
    }

    private static void fetchAdvertisingId(Context context) {
        IdInfo adId;

        if ("Amazon".equals(Build.MANUFACTURER)) {
            adId = fetchAmazonInfo(context);
        } else {
            adId = fetchGoogleInfo(context);
        }

        // The flag is written before the id, and both are written before init's thread copies them
        // into DeviceInfo.
        limitAdTracking.set(adId.limitAdTracking);
        advertisingId.set(adId.getId());
    }

    public static void init(Context context) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        String id = deviceInfo.getAdvertisingId();
        boolean limitAdTracking = deviceInfo.isLimitAdTracking();

        AdvertisingId.limitAdTracking.set(limitAdTracking);
        // A previously saved id lets waiting readers proceed immediately; the background fetch
        // below still runs and may replace it.
        if (id != null) {
            advertisingId.set(id);
            idLatch.countDown();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    final long t0 = System.currentTimeMillis();
                    fetchAdvertisingId(context);
                    SdkLogger.logDebug("Ad id extracted after " + (System.currentTimeMillis() - t0) + "ms");
                    deviceInfo.setAdvertisingId(advertisingId.get());
                    deviceInfo.setLimitAdTracking(AdvertisingId.limitAdTracking.get());

                    deviceInfo.save();
                } finally {
                    idLatch.countDown();
                }

            }
        }.start();
    }

    private static IdInfo fetchGoogleInfo(Context context) {
        String id;
        try {
            // Probes for the play-services class first, so its absence surfaces as
            // ClassNotFoundException with a dependency hint instead of a linkage error.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = adInfo.getId();
            // A null id is reported but still returned, so the shared id can become null.
            if (id == null) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, new Exception("can't get IDFA"));
            }
            return new IdInfo(adInfo.isLimitAdTrackingEnabled(), id);
        } catch (ClassNotFoundException cnfe) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "exception while trying to get IDFA. Verify that you have play-services-ads dependency!", cnfe);
        } catch (Throwable t) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, "exception while trying to get IDFA", t);
        }

        // Any failure yields tracking flag false and the same constant id the shared field starts
        // with.
        return new IdInfo(false, "00000000-0000-0000-0000-00000000000");
    }

    public static void requestAdvertisingId(final IdCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String id = AdvertisingId.getAdvertisingId();
                callback.onResult(id);
            }
        }).start();
    }

    private static IdInfo fetchAmazonInfo(Context context) {
        String id;
        boolean limitAdTracking = false;

        try {
            ContentResolver cr = context.getContentResolver();

            try {
                // A missing setting leaves the flag false; any nonzero value means tracking is
                // limited.
                limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
            } catch (Settings.SettingNotFoundException e) {

            }

            id = Settings.Secure.getString(cr, "advertising_id");
            SdkLogger.logDebug("Extracted amazon id: " + id);
            if (id == null) {
                id = "00000000-0000-0000-0000-00000000000";
            }

        } catch (Throwable t) {
            id = "00000000-0000-0000-0000-00000000000";
        }

        return new IdInfo(limitAdTracking, id);
    }
}
