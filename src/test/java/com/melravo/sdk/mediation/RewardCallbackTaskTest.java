/*
 * Checks that RewardCallbackTask.send keeps posting a reward to /reward while the back end answers
 * 503, and stops after the first answer it accepts. AdvertisingId.init runs before the send, and
 * the back end is set down before it so that the early posts fail.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melravo.sdk.common.AdvertisingId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StandInBackend;
import testutil.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class RewardCallbackTaskTest {

    @Test
    public void rewardIsRetriedUntilTheServerAnswersAndThenNoMore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdvertisingId.init(context);
        StandInBackend.start();
        StandInBackend.down = true;
        // received returns the live list the server appends to, so posts grows as requests arrive.
        List<String> posts = StandInBackend.received("/reward");

        RewardCallbackTask.send(new RewardCallbackTask.CallbackData(context, new Reward("coins", "50"), AdNetworkType.TEST, "Level End"));

        // Two posts while the back end is down prove that at least one retry happened.
        assertTrue(MainLooper.runUntil(() -> posts.size() >= 2, 10000));
        StandInBackend.down = false;
        // Once the back end is up, exactly one more post may arrive; the 6 s sleep gives any
        // further post time to appear before the count is compared with before + 1.
        int before = posts.size();
        assertTrue(MainLooper.runUntil(() -> posts.size() > before, 15000));
        Thread.sleep(6000);
        assertEquals(before + 1, posts.size());
        // The form body carries reward name, amount, network and placement, with the space in the
        // placement encoded as +.
        assertTrue(posts.get(0).contains("&rn=coins&ra=50&nt=TEST&pn=Level+End&"));
    }
}
