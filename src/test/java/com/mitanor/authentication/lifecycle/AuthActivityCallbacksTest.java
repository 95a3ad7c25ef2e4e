/*
 * Checks the age check that runs when the launcher activity starts. The activity queries
 * /get_country; when the answer is China, a birth time read from the app's files decides between a
 * success toast and a dialog for minors. Outside China, authentication completes with neither. The
 * test writes the birth time as epoch seconds before each start, and the back end's static cn flag
 * picks the country answer.
 */
package com.mitanor.authentication.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pelvotix.switchcraft.SwitchcraftPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;
import testutil.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityCallbacksTest {

    /**
     * Static live list of /get_country queries shared by all tests, so each test compares against
     * its size at the start rather than against zero.
     */
    private static final List<String> QUERIES = StandInBackend.received("/get_country");
    /**
     * The file the check reads the birth time from, in the app's files directory.
     */
    private final File birthFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mitanor_authentication.t");

    @Before
    public void backend() throws Exception {
        StandInBackend.start();
    }

    /** Stores a birth time 18 years ago plus the given days, or none for null. */
    private void born(Integer daysLater) throws Exception {
        // Deleted first, so that born(null) leaves no file at all.
        birthFile.delete();
        if (daysLater != null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -18);
            c.add(Calendar.DAY_OF_MONTH, daysLater);
            // Stored as seconds. born(0) is exactly 18 years ago today; born(1) is one day short,
            // so the age comes out as 17.
            Files.writeString(birthFile.toPath(), String.valueOf(c.getTimeInMillis() / 1000));
        }
    }

    private String minorDialogAfterStart() throws Exception {
        // Remembers the current dialog, so the wait below reacts only to a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
        assertTrue(MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void adultInChinaIsAuthenticatedOnceTheLookupAnswers() throws Exception {
        StandInBackend.cn = true;
        born(0);
        int asked = QUERIES.size();
        // The first query is answered with 503; the finally block clears down even if the wait
        // fails, so later tests see a working back end.
        StandInBackend.down = true;
        try {
            Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
            assertTrue(MainLooper.runUntil(() -> QUERIES.size() > asked, 10000));
        } finally {
            StandInBackend.down = false;
        }

        // The success toast is awaited only after the back end answers again; its text must match
        // exactly, and no minor dialog may appear.
        assertTrue(MainLooper.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("示例网快速实名认证成功，正在开始游戏", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void minorsAndMissingBirthTimeGetTheMinorDialog() throws Exception {
        StandInBackend.cn = true;
        born(1);
        // One day short of 18 years gives the dialog age 17.
        assertEquals("您的年龄为17岁，未满18周岁，游戏受到限制。", minorDialogAfterStart());
        born(null);
        // With no birth file, the dialog reports age 0.
        assertEquals("您的年龄为0岁，未满18周岁，游戏受到限制。", minorDialogAfterStart());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void outsideChinaAuthenticatesAtOnce() throws Exception {
        StandInBackend.cn = false;
        int asked = QUERIES.size();
        Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
        assertTrue(MainLooper.runUntil(() -> QUERIES.size() > asked, 10000));
        // Runs the looper for about 1 s with a condition that never holds, so the first activity's
        // work can settle.
        MainLooper.runUntil(() -> false, 1000);

        Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
        // A second start must not query again within 3 s, so a not-China answer is kept across
        // activities.
        assertFalse(MainLooper.runUntil(() -> QUERIES.size() > asked + 1, 3000));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
