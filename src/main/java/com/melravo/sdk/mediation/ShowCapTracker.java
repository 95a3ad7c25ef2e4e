/*
 * Enforces per-ad-unit show caps by hour, day and lifetime. History lives in a map keyed by the ad
 * unit's hashCode, holding a lifetime count and recent timestamps. It is loaded once from
 * DeviceInfo's show history as JSON when the singleton is created. recordShow appends a show and
 * writes the whole map back, and canShow compares the counts against the unit's AdCap.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ShowCapTracker {
    private static ShowCapTracker instance = null;
    private final Gson gson;
    private final DeviceInfo deviceInfo;
    /**
     * Keyed by hashCode, so two ad units with equal hash codes share one history.
     */
    private Map<Integer, ShowTimes> showTimes;

    private ShowCapTracker(Context context) {
        gson = new Gson();
        deviceInfo = DeviceInfo.getInstance(context);

        String historyString = StringUtils.nullToEmpty(deviceInfo.getShowHistory());
        if (!historyString.isEmpty()) {
            try {
                ErrorReporter.getInstance().trace("historyString", historyString);
                Type type = new TypeToken<Map<Integer, ShowTimes>>() {
                }.getType();
                // Unreadable JSON is reported and replaced by an empty history, so stored caps
                // restart from zero.
                showTimes = gson.fromJson(historyString, type);
            } catch (Exception e) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("Failed getting showTimes:", e));
                showTimes = new HashMap<>();
            }
        } else {
            showTimes = new HashMap<>();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance.
     */
    public static ShowCapTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ShowCapTracker(context);
        }
        return instance;
    }

    public void recordShow(AdUnitsManager.AdUnitEntry adUnit) {
        recordShow(adUnit,null);
    }

    public void recordShow(AdUnitsManager.AdUnitEntry adUnit, Long timestamp) {
        // A null timestamp means the current time.
        Long ts = (timestamp == null)?System.currentTimeMillis():timestamp;

        Integer hash = adUnit.getAdUnit().hashCode();
        ShowTimes times = this.showTimes.get(hash);
        if (times == null) {
            times = new ShowTimes();
            times.timestamps = new ArrayList<>();
            times.count = 0;
            showTimes.put(hash, times);
        }

        times.timestamps.add(ts);
        // count is the lifetime total and is never reduced, while timestamps are pruned in
        // canShow.
        times.count++;
        // Serialises the whole map, including lists already pruned in memory, then persists it.
        deviceInfo.setShowHistory(gson.toJson(showTimes));
        deviceInfo.save();
    }

    public boolean canShow(AdUnitsManager.AdUnitEntry adUnit) {
        // no ad unit - can't show
        if (adUnit == null)
            return false;

        Integer hash = adUnit.getAdUnit().hashCode();
        AdCap cap = adUnit.getAdUnit().cap;

        // place is not participating in cap - let show
        if (cap == null) {
            return true;
        }

        Integer capHour = cap.hour;
        Integer capDay = cap.day;
        Integer capLife = cap.life;

        boolean zeroCap = false;
        // A cap of zero or below blocks the unit even when it has no history; with history, such a
        // cap blocks through the count comparisons below.
        if ((capLife != null && capLife <= 0) || (capHour != null && capHour <= 0) || (capDay != null && capDay <= 0)) {
            zeroCap = true;
        }

        ShowTimes times = this.showTimes.get(hash);

        // no history for place - let show
        if (times == null) {
            return !zeroCap;
        }

        // filter out old timestamps
        long now = System.currentTimeMillis();
        long dayAgo = now - TimeUnit.DAYS.toMillis(1);
        long hourAgo = now - TimeUnit.HOURS.toMillis(1);
        List<Long> timestamps = times.timestamps;
        Iterator<Long> it = timestamps.iterator();
        // Drops entries older than one day from the stored list in memory; the pruned list is
        // persisted only on the next recordShow.
        while (it.hasNext()) {
            if (it.next() < dayAgo)
                it.remove();
        }

        int count = times.count;
        int countLife = count;
        int countDay = 0;
        int countHour = 0;

        // For example, with cap.hour 2 and shows 10 and 30 minutes ago, countHour is 2, so the
        // hourly check returns false.
        for (long ts : timestamps) {
            if (ts > dayAgo)
                countDay++;
            if (ts > hourAgo)
                countHour++;
        }

        // compare the counts with the caps
        if (capHour != null && countHour >= capHour) {
            return false;
        }
        if (capDay != null && countDay >= capDay) {
            return false;
        }
        // Lifetime uses the stored count rather than the pruned timestamps, so shows older than a
        // day still count.
        if (capLife != null && countLife >= capLife) {
            return false;
        }

        return true;
    }

    static class ShowTimes {
        private int count;
        private List<Long> timestamps;
    }
}
