package com.pelvotix.switchcraft;

import static org.junit.Assert.assertEquals;

import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchcraftPlayerActivityTest {

    @Test
    public void launcherActivityStartsInTheForeground() {
        Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();

        assertEquals(AppLifecycleTracker.LifecycleState.Foreground, AppLifecycleTracker.getAppLifecycleState());
    }
}
