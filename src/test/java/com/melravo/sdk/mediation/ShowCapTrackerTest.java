/*
 * Checks ShowCapTracker's hourly, daily and lifetime caps, using entries that each wrap one TEST
 * rewarded video unit with its own AdCap. Shows are recorded with backdated times, so each cap
 * window can be tested without waiting.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShowCapTrackerTest {

    private static final long HOUR = 3600_000L;
    private final ShowCapTracker tracker = ShowCapTracker.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds an entry whose single unit has the given hour, day and life caps; null leaves that
     * window unlimited, as the uncapped case shows.
     */
    private static AdUnitsManager.AdUnitEntry unit(String unitId, Integer hour, Integer day, Integer life) {
        AdUnitInfo info = new AdUnitInfo(AdNetworkType.TEST, "FILL", unitId, AdType.REWARDED_VIDEO,
                AdUnitType.PRICE, 1, new AdCap(hour, day, life));
        return new AdUnitsManager.AdUnitEntry(AdType.REWARDED_VIDEO, null, Collections.singletonList(info), 0, info);
    }

    @Test
    public void hourDayAndLifeCapsCountTheShowsInTheirWindow() {
        long now = System.currentTimeMillis();
        AdUnitsManager.AdUnitEntry hourly = unit("hourly", 1, null, null);
        assertTrue(tracker.canShow(hourly));
        // A show 2 hours ago lies outside the one-hour window, so the cap of 1 still allows a
        // show.
        tracker.recordShow(hourly, now - 2 * HOUR);
        assertTrue(tracker.canShow(hourly));
        tracker.recordShow(hourly);
        assertFalse(tracker.canShow(hourly));

        AdUnitsManager.AdUnitEntry daily = unit("daily", null, 2, null);
        // With a daily cap of 2, the show 30 hours ago falls outside the day window and only the
        // one 5 hours ago counts; the one 3 hours ago makes two and blocks.
        tracker.recordShow(daily, now - 30 * HOUR);
        tracker.recordShow(daily, now - 5 * HOUR);
        assertTrue(tracker.canShow(daily));
        tracker.recordShow(daily, now - 3 * HOUR);
        assertFalse(tracker.canShow(daily));

        AdUnitsManager.AdUnitEntry lifetime = unit("lifetime", null, null, 2);
        // The lifetime cap counts shows however old they are: the ones 72 and 48 hours ago make
        // two and reach the cap of 2.
        tracker.recordShow(lifetime, now - 72 * HOUR);
        assertTrue(tracker.canShow(lifetime));
        tracker.recordShow(lifetime, now - 48 * HOUR);
        assertFalse(tracker.canShow(lifetime));
    }

    @Test
    public void aZeroCapNeverShows() {
        // A cap of 0 blocks even with no recorded shows, while all-null caps allow showing.
        assertFalse(tracker.canShow(unit("zero", 0, null, null)));
        assertTrue(tracker.canShow(unit("uncapped", null, null, null)));
    }
}
