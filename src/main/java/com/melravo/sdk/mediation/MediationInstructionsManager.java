/*
 * Process-wide holder that turns fetched mediation instructions into a parsed
 * MediationInstructions object. init must run first: it starts a background thread that, after a
 * short sleep, creates the fetcher and opens the instructionsReady latch once the advertising-id
 * request calls back. getInstructions blocks on that latch, fetches, and skips parsing when the
 * body matches the previous one. It then copies country and region headers into DeviceInfo and
 * parses the JSON with a custom AdUnitInfo adapter. reset invalidates the disk cache and forgets
 * the parsed state, so the next call refetches and reparses.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.AdvertisingId;
import com.melravo.sdk.common.Config;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MediationInstructionsManager {
    private MediationInstructions instructions;
    private Context appContext;
    /**
     * Raw body behind instructions, compared by equals so an unchanged response is not parsed
     * again.
     */
    private String lastBody;
    private static MediationInstructionsManager instance = new MediationInstructionsManager();
    /**
     * One-shot latch: once init's callback counts it down it stays open, so later calls no longer
     * block on it.
     */
    private static CountDownLatch instructionsReady = new CountDownLatch(1);
    private MediationInstructionsFetcher fetcher;
    private DeviceInfo deviceInfo;
    private static MediationInstructions cachedInstructions = null;

    private MediationInstructionsManager() {
    }

    public static MediationInstructionsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so a caller waiting on the latch holds the monitor and other callers queue
     * behind it.
     */
    public synchronized MediationInstructions getInstructions() throws IOException, MediationParseException {
        if (cachedInstructions != null) {
            return cachedInstructions;
        }
        try {
            // do we have mi yet? well this may block. Waiting for mi to be initialized
            // inside init which is run on a background thread.
            instructionsReady.await();
        } catch (InterruptedException e) {
            // Interruption surfaces as an IOException, the same type callers already handle for
            // fetch failures.
            throw new IOException(e);
        }

        // Under either debug switch, the disk cache is wiped on every call, forcing a network
        // fetch.
        if (Config.checkDebugDisabled() || Pam.isDebugReloadMediationInstructions()) {
            SdkLogger.logDebug("DebugSettings: Clearing cache so we get fresh MI.");
            fetcher.clearCache();
        }

        MediationInstructionsFetcher.FetchResponse response = fetcher.fetch(appContext);
        // An identical body, whether cached or live, returns the already-parsed object without
        // applying headers again.
        if (response.getBody().equals(lastBody)) {
            return instructions;
        }

        lastBody = response.getBody();

        // Headers are applied before parsing, so country and region are stored even if the JSON
        // then fails to parse.
        applyHeaders(response);

        String content = lastBody;
        MediationInstructions mi;
        try {
            mi = createGsonParser().fromJson(content, MediationInstructions.class);

            mi.setHashCode(content.hashCode());
        } catch (Throwable e) {
            // Only a JSON syntax error invalidates the disk cache, because the stored body itself
            // is bad; other failures keep it. In both cases lastBody is cleared, so the same body
            // is parsed again next time.
            boolean needResetCache = e instanceof JsonSyntaxException;

            if (needResetCache) {
                reset();
            }

            instructions = null;
            lastBody = null;
            throw new MediationParseException("Failed deserializing mediation instructions. ", content, e, needResetCache);
        }

        // A device marked for testing turns on trace and debug logging for the whole process.
        if (mi.getMediationSettings().isInTestMode()) {
            SdkLogger.logInfo("*** Enabling PAM log for current device marked for testing.");
            SdkLogger.setTraceEnabled(true);
            SdkLogger.setDebugEnabled(true);
        }

        instructions = mi;
        return instructions;
    }

    private Gson createGsonParser() {

        return new GsonBuilder().registerTypeAdapter(AdUnitInfo.class, new AdUnitInfoDeserializer()).create();
    }

    public void reset() {
        if (cachedInstructions != null) {
            return;
        }
        // Before init's background thread has created the fetcher, there is nothing to invalidate.
        if (fetcher == null) {
            // we haven't init yet.
            return;
        }
        fetcher.invalidate();
        lastBody = null;
        instructions = null;
    }

    public void init(final Context context) {
        if (cachedInstructions != null) {
            return;
        }
        // wait for advertising id.
        appContext = context.getApplicationContext();
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetcher is assigned on this thread before the latch opens, so
                // getInstructions sees it once await returns.
                ThreadUtils.sleep(100);

                String cacheDirectory =
                        FileUtils.joinPath(context.getCacheDir().getAbsolutePath(), "/pam/mediation_instructions/");
                fetcher = new MediationInstructionsFetcher(cacheDirectory, 1024);
                AdvertisingId.requestAdvertisingId(new AdvertisingId.IdCallback() {
                    @Override
                    public void onResult(String idfa) {
                        instructionsReady.countDown();
                    }
                });
            }
        });
        // deviceInfo is set on the caller's thread right after this start; applyHeaders depends on
        // it.
        initThread.start();

        // deal with MI headers.
        deviceInfo = DeviceInfo.getInstance(context);
    }

    private void applyHeaders(MediationInstructionsFetcher.FetchResponse response) {
        // Cached responses carry no headers, so country and region only update from live replies.
        if (!response.hasHeaders()) {
            return;
        }

        String country = extractHeader(response, "X-piq-country");
        if (country != null) {
            deviceInfo.setCountry(country);
            deviceInfo.save();
        }

        String region = extractHeader(response, "X-piq-region");
        if (region != null) {
            deviceInfo.setRegion(region);
            deviceInfo.save();
        }
    }

    private String extractHeader(MediationInstructionsFetcher.FetchResponse response, String headerName) {
        List<String> headerValues = response.getHeaderValues(headerName);
        // A header that is absent or repeated yields null; only a single value is accepted.
        if (headerValues != null && headerValues.size() == 1) {
            return headerValues.get(0);
        }
        return null;
    }
}
