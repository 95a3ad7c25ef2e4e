/*
 * Immutable settings for one auction: context, SDK version, config string, ad type, privacy flags,
 * timeout and test mode, with Lombok generating getters, toString, equals and hashCode. Callers
 * normally go through create, which checks the four required inputs and returns a builder preset
 * with a 10000 ms timeout and test mode off. The caller then chains further setters and calls
 * build. The builder has setters only for some fields, so appId, publisherId, storeUrl,
 * publisherName and categories are built from its defaults, which are null.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class AuctionSettings {

    private final Context context;
    /**
     * Boxed; create rejects null, but a settings object built straight from builder() can hold
     * null here.
     */
    private final Integer sdkVersion;
    private final String auctionConfig;
    private final AdType adType;
    /**
     * Boxed flags, null when no setter was called on the builder.
     */
    private final Boolean coppa;
    private final Boolean ccpa;
    private final Boolean gdpr;
    private final String appId;
    private final String publisherId;
    private final String storeUrl;
    private final String publisherName;
    private final List<String> categories;
    /**
     * Milliseconds; create presets 10000 and a later setTimeoutMs replaces it.
     */
    private final long timeoutMs;

    public boolean isTestMode() {
        return isTestMode;
    }

    private final boolean isTestMode;

    /**
     * Package-private, so outside code builds instances through the builder. References are stored
     * as given, and categories keeps the caller's list object.
     */
    AuctionSettings(Context context, Integer sdkVersion, String auctionConfig, AdType adType, Boolean coppa,
                    Boolean ccpa, Boolean gdpr, String appId, String publisherId, String storeUrl,
                    String publisherName, List<String> categories, long timeoutMs, boolean testMode) {
        this.context = context;
        this.sdkVersion = sdkVersion;
        this.auctionConfig = auctionConfig;
        this.adType = adType;
        this.coppa = coppa;
        this.ccpa = ccpa;
        this.gdpr = gdpr;
        this.appId = appId;
        this.publisherId = publisherId;
        this.storeUrl = storeUrl;
        this.publisherName = publisherName;
        this.categories = categories;
        this.timeoutMs = timeoutMs;
        this.isTestMode = testMode;
    }

    public static AuctionSettings.AuctionSettingsBuilder builder() {
        return new AuctionSettings.AuctionSettingsBuilder();
    }


    /**
     * Checks run in the order context, sdkVersion, auctionConfig, adType, so the first missing one
     * names the exception.
     */
    public static AuctionSettingsBuilder create(Context context, Integer sdkVersion, String auctionConfig,
                                                 AdType adType) {
        if (context == null) {
            throw new IllegalArgumentException("Missing Context");
        }
        if (sdkVersion == null) {
            throw new IllegalArgumentException("Missing sdkVersion");
        }
        // Rejects both null and a zero-length string.
        if (auctionConfig == null || TextUtils.isEmpty(auctionConfig)) {
            throw new IllegalArgumentException("Missing auctionConfig");
        }
        if (adType == null) {
            throw new IllegalArgumentException("Missing adType");
        }

        // For example, create(ctx, 5, "cfg", INTERSTITIAL).setTimeoutMs(3000).build() yields
        // timeoutMs 3000 and isTestMode false; without setTimeoutMs it stays 10000.
        return AuctionSettings.builder()
                .setContext(context)
                .setSdkVersion(sdkVersion)
                .setAuctionConfig(auctionConfig)
                .setAdType(adType)
                .setTimeoutMs(10000)
                .setTestMode(false);
    }

    /**
     * Mutable and unchecked; each setter returns the same builder so calls chain, and a value set
     * twice keeps the last one.
     */
    public static class AuctionSettingsBuilder {
        private Context context;
        private Integer sdkVersion;
        private String auctionConfig;
        private AdType adType;
        private Boolean coppa;
        private Boolean ccpa;
        private Boolean gdpr;
        private String appId;
        private String publisherId;
        private String storeUrl;
        private String publisherName;
        private List<String> categories;
        private long timeoutMs;
        private boolean testMode;

        AuctionSettingsBuilder() {
        }

        public AuctionSettings.AuctionSettingsBuilder setAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public AuctionSettings.AuctionSettingsBuilder setCoppa(Boolean coppa) {
            this.coppa = coppa;
            return this;
        }

        public AuctionSettings.AuctionSettingsBuilder setGdpr(Boolean gdpr) {
            this.gdpr = gdpr;
            return this;
        }

        @Override
        public String toString() {
            // Prints testMode under the label isTestMode, matching the field name in the built
            // class.
            return "AuctionSettings.AuctionSettingsBuilder(context=" + this.context
                    + ", sdkVersion=" + this.sdkVersion
                    + ", auctionConfig=" + this.auctionConfig
                    + ", adType=" + this.adType
                    + ", coppa=" + this.coppa
                    + ", ccpa=" + this.ccpa
                    + ", gdpr=" + this.gdpr
                    + ", appId=" + this.appId
                    + ", publisherId=" + this.publisherId
                    + ", storeUrl=" + this.storeUrl
                    + ", publisherName=" + this.publisherName
                    + ", categories=" + this.categories
                    + ", timeoutMs=" + this.timeoutMs
                    + ", isTestMode=" + this.testMode
                    +")";
        }

        public AuctionSettings.AuctionSettingsBuilder setAuctionConfig(String auctionConfig) {
            this.auctionConfig = auctionConfig;
            return this;
        }

        /**
         * Does no validation; any required check happens only in create.
         */
        public AuctionSettings build() {
            return new AuctionSettings(this.context, this.sdkVersion, this.auctionConfig,
                    this.adType, this.coppa, this.ccpa, this.gdpr, this.appId, this.publisherId,
                    this.storeUrl, this.publisherName, this.categories, this.timeoutMs, this.testMode);
        }

        public AuctionSettingsBuilder setCcpa(Boolean ccpa) {
            this.ccpa = ccpa;
            return this;
        }

        public AuctionSettingsBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AuctionSettingsBuilder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public AuctionSettingsBuilder setSdkVersion(Integer sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public AuctionSettingsBuilder setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }
    }
}
