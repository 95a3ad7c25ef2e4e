/*
 * Singleton that reads the SDK's device and user values from the private preferences file
 * pam_device_info when first requested. It keeps them in fields and rewrites all of them on every
 * save. The first creation stamps the install time. childDirected lives only in memory and is
 * recomputed from underAge by refresh, which the constructor runs once.
 */
package com.melravo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.melravo.sdk.common.Config;

/**
 * Device and user settings kept in SharedPreferences. Setters change the loaded values; save
 * writes them back. The child-directed and COPPA flags follow the under-age flag on refresh.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final SharedPreferences prefs;
    private boolean underAge;
    private boolean childDirected;
    private String country;
    private String region;
    private long installTime;
    private String showHistory;
    private String advertisingId;
    private boolean limitAdTracking;

    private DeviceInfo(Context context) {
        // Only the preferences object is kept, and it comes from the application context rather
        // than the caller's context.
        prefs = context.getApplicationContext().getSharedPreferences("pam_device_info", Context.MODE_PRIVATE);
        // Missing keys give false, null or 0; an installTime of 0 marks a first run.
        underAge = prefs.getBoolean("underAge", false);
        country = prefs.getString("country", null);
        region = prefs.getString("region", null);
        installTime = prefs.getLong("installTime", 0);
        showHistory = prefs.getString("showHistory", null);
        advertisingId = prefs.getString("advertisingId", null);
        limitAdTracking = prefs.getBoolean("limitAdTracking", false);
        // On first run the current time becomes the install time and is stored at once.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            save();
        }
        refresh();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Creates the instance early, so the install time is recorded before any getter is used.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * apply updates the preferences in memory at once and writes to disk in the background;
     * childDirected is not among the stored keys.
     */
    public synchronized void save() {
        prefs.edit()
                .putBoolean("underAge", underAge)
                .putString("country", country)
                .putString("region", region)
                .putLong("installTime", installTime)
                .putString("showHistory", showHistory)
                .putString("advertisingId", advertisingId)
                .putBoolean("limitAdTracking", limitAdTracking)
                .apply();
    }

    /**
     * Derives the flags from the under-age setting and stores it.
     */
    public synchronized void refresh() {
        childDirected = underAge;
        save();
    }

    public void setUnderAge(boolean underAge) {
        this.underAge = underAge;
    }

    public boolean isUnderAgeOfConsent() {
        return underAge;
    }

    /**
     * Boxed from the primitive field, so the result is never null.
     */
    public Boolean isChildDirected() {
        return childDirected;
    }

    /**
     * Same value as isChildDirected.
     */
    public boolean isCoppaEnabled() {
        return childDirected;
    }

    public String getCountryCode() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getInstallTime() {
        return installTime;
    }

    /**
     * The mediation server's base URL.
     */
    public String getSdkKey() {
        return Config.getBaseUrl();
    }

    public String getShowHistory() {
        return showHistory;
    }

    public void setShowHistory(String showHistory) {
        this.showHistory = showHistory;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }
}
