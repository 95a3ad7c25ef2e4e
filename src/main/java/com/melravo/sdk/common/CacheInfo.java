/*
 * Keeps a cache record for one path, an etag and an expiry timestamp, stored as a single
 * "etag,expiry" line. load reads and parses the file, resetting both values and deleting the file
 * when it is malformed; save writes them back.
 */
package com.melravo.sdk.common;

import java.io.IOException;
import java.util.Locale;

public class CacheInfo {
    private String etag;
    private long expirationTs;
    private String path;

    public CacheInfo(final String path) {
        this.path = path;
    }

    public void delete() {
        FileUtils.deleteFile(this.path);
    }

    public String getEtag() {
        return this.etag;
    }

    public boolean hasEtag() {
        return this.etag != null;
    }

    public boolean isExpired() {
        return this.expirationTs < System.currentTimeMillis();
    }

    /**
     * A missing or zero-size file arrives as IOException, since FileUtils rethrows it unwrapped,
     * and leaves etag null and expiry 0, which isExpired treats as expired.
     */
    public void load() {
        String content;
        try {
            content = FileUtils.readFile(path);
        } catch (Exception e) {
            if (!(e instanceof IOException)) {
                throw (RuntimeException) e;
            }
            etag = null;
            expirationTs = 0;
            return;
        }

        // An etag containing a comma splits into more than two parts and is treated as malformed;
        // "abc,12345" parses to etag abc and expiry 12345.
        String[] parts = content.split(",");
        if (parts.length != 2) {
            // Cache data is malformed!
            delete();
            etag = null;
            expirationTs = 0;
            return;
        }

        etag = parts[0];
        // save writes a null etag as the text null, so this maps it back.
        if (etag.equals("null")) {
            etag = null;
        }
        try {
            expirationTs = Long.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            SdkLogger.logError("Got invalid expiration time: " + parts[1]);
            expirationTs = 0;
            delete();
        }
    }

    public void save() throws IOException {
        // Locale.ENGLISH keeps the number in ASCII digits that Long.valueOf can parse.
        String content = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
        FileUtils.writeFile(path, content);
    }

    @Override
    public String toString() {
        return "CacheInfo{" +
                "etag='" + etag + '\'' +
                ", expirationTs=" + expirationTs +
                '}';
    }

    public void setExpirationTs(long expirationTs) {
        this.expirationTs = expirationTs;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
