/*
 * Fetches mediation instructions over HTTP and keeps a two-file disk cache: the response body,
 * plus metadata holding an expiration time and an ETag. fetch serves an unexpired cached body
 * without touching the network. An expired one triggers a conditional request using the stored
 * ETag, and a 200 or 304 reply is written back through saveToCache, which renews its lifetime from
 * the max-age directive. Network or status failures fall back to any cached body, stale or not,
 * before rethrowing. invalidate, clearCache and write errors all act on the same two paths fixed
 * in the constructor.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;

import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.AdvertisingId;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.CacheInfo;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.HardwareInfo;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.StringSplitter;
import com.melravo.sdk.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MediationInstructionsFetcher {

    /**
     * Path of the cache metadata file; isCached requires both it and bodyPath to exist.
     */
    private final String metadataPath;

    private final String cacheDirectory;

    /**
     * Size in bytes of the buffer used to read the response body.
     */
    private final int bufferSize;

    /**
     * Path of the cached response body, kept in step with metadataPath: a cache read or write
     * failure deletes both.
     */
    private final String bodyPath;

    /**
     * Both file paths derive from cacheDirectory; the directory itself is only created when a
     * response is saved.
     */
    MediationInstructionsFetcher(String cacheDirectory, int bufferSize) {
        this.bufferSize = bufferSize;
        bodyPath = FileUtils.joinPath(cacheDirectory, "F9");
        metadataPath = FileUtils.joinPath(cacheDirectory, "C9");
        this.cacheDirectory = cacheDirectory;
    }

    /**
     * Each call still builds its message string, which is then discarded.
     */
    private void log(String msg) {
        // Intentionally a no-op.
    }

    /**
     * Result of fetch. Headers are null when the body came from the cache rather than a live
     * reply, which callers detect through hasHeaders.
     */
    public static class FetchResponse {
        private final Map<String, List<String>> headers;
        private final String body;

        FetchResponse(Map<String, List<String>> headers, String body, int statusCode) {
            this.headers = headers;
            this.body = body;
        }

        /**
         * With no headers this returns an empty list; otherwise it returns the map lookup, which
         * is null for a header that is not present.
         */
        List<String> getHeaderValues(String name) {
            if (headers == null) return new LinkedList<>();
            return headers.get(name);
        }

        boolean hasHeaders() {
            return headers != null;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * UTF-8 support is required on every Java platform, so the reported fallback "N/A" is not
     * expected in practice.
     */
    private String urlEncode(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            return "N/A";
        }
    }

    /**
     * Parses a string in the format - <code>max-age=xxx</code>, returns 0 if parsing failed.
     */
    private int parseMaxAge(String cache) {
        if (StringUtils.isEmpty(cache)) {
            return 0;
        }
        // we have caching instruction, let's parse it.
        List<String> cacheDirectives = StringSplitter.of(",").withTrim().withSkipEmpty().split(cache);
        // Only the first directive starting with "max-age=" counts, matched case-sensitively. For
        // example, "no-cache, max-age=300" splits into "no-cache" and "max-age=300", and the
        // latter yields 300.
        for (String directive : cacheDirectives) {
            if (directive.startsWith("max-age=")) {
                // parse the age
                List<String> components = StringSplitter.of("=").withTrim().withSkipEmpty().split(directive);
                // A directive that does not split into exactly a name and a value gives 0 rather
                // than a partial result.
                if (components.size() != 2) {
                    SdkLogger.logWarning("wrong cache format: " + directive);
                    return 0;
                }
                try {
                    // A negative value parses as is, so saveToCache would then set an expiration
                    // earlier than the current time.
                    return Integer.valueOf(components.get(1));
                } catch (NumberFormatException e) {
                    SdkLogger.logWarning("wrong cache format: " + directive);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Both files are needed; a body without metadata, or the reverse, counts as no cache.
     */
    private boolean isCached() {
        return FileUtils.exists(bodyPath) && FileUtils.exists(metadataPath);
    }

    /**
     * Stamps the metadata with expiration timestamp 0 without touching the body file; if that
     * write fails, the whole cache is deleted.
     */
    public void invalidate() {
        try {
            CacheInfo metadata = new CacheInfo(metadataPath);

            metadata.setExpirationTs(0);
            metadata.save();
        } catch (IOException e) {
            SdkLogger.logError("Error writing cache", e);
            deleteCache();
        }
    }

    public FetchResponse fetch(Context context) throws IOException {

        // The query carries app, device, consent and hardware parameters, and the external user id
        // is URL-encoded before insertion.
        String mediationUrl = String.format("%s/mi?appId=%s&mivc=%s&avc=%s&pid=%s&p=android&idfa=%s&pv=%s&dpv=%s&lat=%s&pc=%s&u=%s&arch=%s&ncpus=%s&ram=%s",
                SdkKeyProvider.getInstance().getSdkKey(context),
                Pam.getAppId(),
                "9",
                AndroidUtils.getVersionCode(context),
                AndroidUtils.getPackageName(context),
                AdvertisingId.getAdvertisingId(),
                Pam.getPamSdkVersion(),
                Build.VERSION.SDK_INT,
                AdvertisingId.isLimitAdTrackingEnabled(),
                Pam.getPrivacyConsent().name(),
                urlEncode(Pam.getExternalUserId()),
                AndroidUtils.abi, HardwareInfo.getCpuCount(), HardwareInfo.getTotalRam(context)
        );

        log("got request for: " + mediationUrl);

        /* prepare to receive data. */
        String cachedBody = null;
        CacheInfo existingMetadata = null;
        // A failure here deletes both files and leaves cachedBody null, because the body is read
        // last. Later steps then behave as if nothing were cached.
        if (isCached()) {
            try {
                existingMetadata = new CacheInfo(metadataPath);
                existingMetadata.load();
                cachedBody = FileUtils.readFile(bodyPath);
            } catch (IOException e) {
                SdkLogger.logError("Could not read from cache, or cache is invalid. deleting cache.");
                deleteCache();
                existingMetadata = null;
            }
        }

        // load meta-data info.
        String etag = null;
        if (existingMetadata != null) {
            /* We have a cached version of MI. not null */
            if (!existingMetadata.isExpired()) {
                // cache is valid.
                log("returning cached response.");
                // An unexpired cache returns at once with null headers, so no connection is opened
                // and the finally block below is never reached.
                return new FetchResponse(null, cachedBody, 200);
            }

            // An expired entry with an ETag turns the request into a conditional one, letting the
            // server answer 304 instead of resending the body.
            if (existingMetadata.hasEtag()) {
                log("using etag: " + existingMetadata.getEtag());
                etag = existingMetadata.getEtag();
            }
        }

        HttpURLConnection urlConnection = null;
        try {
            try {
                // open connection
                urlConnection = (HttpURLConnection) new URL(mediationUrl).openConnection();

                // Each limit is 15,000 ms: one for connecting, one for reading.
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(15 * 1000);

                urlConnection.setRequestProperty("X-Device-Model", urlEncode(Build.MODEL));
                urlConnection.setRequestProperty("X-Device-Manufacturer", urlEncode(Build.MANUFACTURER));
                // Pass the first install time via header.
                urlConnection.setRequestProperty("X-Install-Time",
                        String.valueOf(DeviceInfo.getInstance(context).getInstallTime()));

                if (etag != null) {
                    urlConnection.setRequestProperty("If-None-Match", etag);
                }

                int responseCode = urlConnection.getResponseCode();
                log("Got response: " + responseCode);
                byte[] buf;

                // A 304 reuses the cached body read earlier. Both 304 and 200 go through
                // saveToCache, so a 304 also refreshes the expiration and ETag from the new
                // headers.
                if (responseCode == 304 || responseCode == 200) {

                    String content;
                    if (responseCode == 304) {
                        content = cachedBody;
                    } else {
                        SdkLogger.assertTrue(responseCode == 200);
                        // The body is read through a buffer of bufferSize bytes; the manager
                        // creates the fetcher with 1024.
                        buf = new byte[bufferSize];
                        content = FileUtils.readStreamString(urlConnection.getInputStream(), buf);
                    }

                    log("saving to local cache");
                    saveToCache(urlConnection, content);
                    // A live response returns the connection's header fields, from which the
                    // manager takes country and region.
                    return new FetchResponse(urlConnection.getHeaderFields(), content, responseCode);
                }
                // Any other status becomes an IOException, so it takes the same fallback path as a
                // network error.
                throw new IOException("Got error response: " + responseCode);
            } catch (IOException e) {
                SdkLogger.logWarning("Error fetching from the network: " + e.getMessage(), e);
                // A stale body is preferred over failing; it comes back with null headers and a
                // reported status of 200.
                if (cachedBody != null) {
                    SdkLogger.logDebug("Returning a stale, valid, cached response.");
                    return new FetchResponse(null, cachedBody, 200);
                }
                String errMsg = "Failed fetching from the network, and local cache does not exist. :" + e.getMessage();
                SdkLogger.logError("No cached version, Re-throwing the error");
                // With nothing cached, the error is rethrown with the original exception as its
                // cause.
                throw new IOException(errMsg, e);
            }
        } finally {
            // Runs for every network attempt, including the stale-cache fallback and the rethrow
            // path.
            ConnectionUtils.disconnect(urlConnection);
        }
    }

    private void saveToCache(HttpURLConnection urlConnection, String content) {

        // Without content there is nothing to cache, for example a 304 when no cached body was
        // read.
        if (content == null || urlConnection == null) {
            return;
        }

        FileUtils.makeDirectory(cacheDirectory, true);

        // save etag and max_age.
        String etag = urlConnection.getHeaderField("ETag");
        String cacheControl = urlConnection.getHeaderField("Cache-Control");
        // Falls back to a custom header when Cache-Control is absent; with neither header, max-age
        // parses as 0.
        if (cacheControl == null) {
            // try another user defined header.
            cacheControl = urlConnection.getHeaderField("X-piq-cache-control");
        }
        int maxAgeSecs = parseMaxAge(cacheControl);
        CacheInfo metadata = new CacheInfo(metadataPath);
        final long now = System.currentTimeMillis();
        // The expiration is absolute, in epoch milliseconds: max-age=300 at now=1,000,000 gives
        // 1,300,000, and a missing max-age gives now itself. The long literal keeps 1000 *
        // maxAgeSecs from overflowing int.
        final long expirationTs = now + 1000L * maxAgeSecs;
        metadata.setExpirationTs(expirationTs);
        metadata.setEtag(etag);
        try {
            log("caching response with following cache-info:" + metadata + " " + (expirationTs - now) / 1000 + " seconds from now.");
            // Metadata is saved before the body; if either write fails, deleteCache removes both,
            // so a half-written pair is not left behind.
            metadata.save();

            if (content != null) {
                // write content to file.
                FileUtils.writeFile(bodyPath, content);
            }
        } catch (IOException e) {
            SdkLogger.logError("Error writing cache", e);
            deleteCache();
        }
    }

    private void deleteCache() {
        SdkLogger.logDebug("deleting cache ");
        FileUtils.deleteFiles(bodyPath, metadataPath);
    }

    /**
     * Public entry point for removing both cache files; the manager calls it when a debug reload
     * is requested.
     */
    public void clearCache() {
        deleteCache();
    }
}
