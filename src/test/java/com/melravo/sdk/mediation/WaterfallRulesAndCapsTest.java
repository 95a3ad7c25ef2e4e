/*
 * Checks that a custom property set before the session picks the matching waterfall rule, and that
 * a capped unit is skipped after it has been shown. level is set to 12 before start, so the rule
 * for a level greater than 10 applies from the first load.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertTrue;

import com.melravo.sdk.unity.PamUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.PamSession;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesAndCapsTest {

    /**
     * "_level gt 10" picks no-fill, capped (one an hour), fill; the default rule has no capped unit.
     */
    @Test
    public void customPropertyPicksTheRuleAndACappedUnitIsSkippedAfterItsShow() throws Exception {
        PamUnityPlugin.setCustomProperty("level", "12");
        PamSession game = PamSession.start();
        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED rv-capped"));

        PamUnityPlugin.showRewardedVideo("Level End");
        assertTrue(game.await("onClosed Level End"));

        // After one show, rv-capped has used its one show an hour, so the next load passes over it
        // and fills from rv-fill.
        assertTrue(game.await("onStatusChange REWARDED_VIDEO LOADED rv-fill"));
    }
}
