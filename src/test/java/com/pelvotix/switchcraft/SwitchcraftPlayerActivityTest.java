/*
 * Checks how the launcher activity wires up Braze and Firebase. On start it installs its own deep
 * link handler and in-app message listeners. Those listeners forward events to Unity only after
 * setEnableListeners, and a new intent is forwarded to Firebase's MessageForwardingService. Unity
 * messages are read from UnityPlayer.getSentMessages, which start() clears first; each message's
 * parts are joined with |, so a whole message compares as one string of object, method and
 * argument.
 */
package com.pelvotix.switchcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.inappmessage.MessageButton;
import com.braze.ui.BrazeDeeplinkHandler;
import com.braze.ui.actions.UriAction;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.InAppMessageCloser;
import com.braze.ui.inappmessage.InAppMessageOperation;
import com.braze.ui.inappmessage.listeners.IHtmlInAppMessageActionListener;
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.google.firebase.messaging.MessageForwardingService;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwitchcraftPlayerActivityTest {

    /**
     * Prefix shared by every message sent to the Unity object BrazeInternalComponent.
     */
    private static final String U = "BrazeInternalComponent|";
    private final BrazeInAppMessageManager braze = BrazeInAppMessageManager.getInstance();
    /**
     * Minimal message whose JSON, {"id":"m1"}, is what the listeners send to Unity, and whose
     * extras k=v appear in the dismiss log.
     */
    private final IInAppMessage msg = new IInAppMessage() {
        public JSONObject forJsonPut() {
            return new JSONObject(Map.of("id", "m1"));
        }

        public Map<String, String> getExtras() {
            return Map.of("k", "v");
        }
    };

    /**
     * Clears messages left by earlier tests, so sent() sees only this activity's.
     */
    private SwitchcraftPlayerActivity start() {
        UnityPlayer.getSentMessages().clear();
        return Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup().get();
    }

    private static List<String> sent() {
        return UnityPlayer.getSentMessages().stream().map(m -> String.join("|", m)).collect(Collectors.toList());
    }

    @Test
    public void launcherActivityStartsInTheForeground() {
        start();

        // The application object is SwitchcraftApplication, and setup resumes the activity, so the
        // tracker reports Foreground.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SwitchcraftApplication);
        assertEquals(AppLifecycleTracker.LifecycleState.Foreground, AppLifecycleTracker.getAppLifecycleState());
        assertTrue(BrazeDeeplinkHandler.getBrazeDeeplinkHandler() instanceof SwitchcraftBrazeDeeplinkHandler);
        assertTrue(braze.getCustomHtmlInAppMessageActionListener() instanceof SwitchcraftHtmlInAppMessageActionListener);
        assertTrue(braze.getCustomInAppMessageManagerListener() instanceof SwitchcraftInAppMessageManagerListener);
    }

    @Test
    public void deepLinksWithBothWordsStayInTheGameOthersOpenAView() {
        SwitchcraftPlayerActivity a = start();
        // A URI containing both switchcraft and deep_link starts no activity and is only logged.
        BrazeDeeplinkHandler.getBrazeDeeplinkHandler().gotoUri(a, new UriAction(Uri.parse("switchcraft://deep_link/shop"), null));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("SwitchcraftBrazeDeeplinkHandler: Custom Open for deep link switchcraft://deep_link/shop.",
                ShadowLog.getLogsForTag("SwitchcraftBrazeDeeplinkHandler").get(0).msg);

        // Without deep_link, the URI is opened through an ACTION_VIEW intent that carries it as
        // data.
        BrazeDeeplinkHandler.getBrazeDeeplinkHandler().gotoUri(a, new UriAction(Uri.parse("switchcraft://shop"), null));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("switchcraft://shop"), view.getData());
    }

    @Test
    public void htmlUrlClicksReachUnityOnlyOnceEnabled() {
        SwitchcraftPlayerActivity a = start();
        IHtmlInAppMessageActionListener html = braze.getCustomHtmlInAppMessageActionListener();
        // Before setEnableListeners, the click is still handled (true) and stored as the last
        // clicked URI, but nothing is sent to Unity.
        assertTrue(html.onOtherUrlAction(msg, "game:a", null));
        assertEquals("game:a", a.getLastClickedUri());
        assertEquals(List.of(), sent());

        a.setEnableListeners();
        html.onOtherUrlAction(msg, "game:b", null);
        // Once enabled, the argument is a JSON array of the message JSON followed by the URL.
        assertEquals(List.of(U + "onInAppMessageHTMLClicked|[{\"id\":\"m1\"},\"game:b\"]"), sent());
        assertEquals("game:b", a.getLastClickedUri());
    }

    @Test
    public void inAppMessageEventsReachUnityOnceEnabled() {
        SwitchcraftPlayerActivity a = start();
        IInAppMessageManagerListener iam = braze.getCustomInAppMessageManagerListener();
        // A one-element array, so the anonymous closer can count its calls.
        int[] closed = {0};
        InAppMessageCloser closer = new InAppMessageCloser() {
            public void close(boolean animate) {
                closed[0]++;
            }
        };
        // Before any display action is set the operation is DISPLAY_LATER, and a dismiss sends
        // nothing.
        assertEquals(InAppMessageOperation.DISPLAY_LATER, iam.beforeInAppMessageDisplayed(msg));
        iam.onInAppMessageDismissed(msg);
        assertEquals(List.of(), sent());

        // Action 0 selects DISPLAY_NOW.
        a.setInAppMessageDisplayAction(0);
        a.setEnableListeners();
        assertEquals(InAppMessageOperation.DISPLAY_NOW, iam.beforeInAppMessageDisplayed(msg));
        // Both click handlers return true and close the message, so the closer runs twice.
        assertTrue(iam.onInAppMessageClicked(msg, closer));
        assertTrue(iam.onInAppMessageButtonClicked(msg, new MessageButton(), closer));
        iam.onInAppMessageDismissed(msg);
        String m = "{\"id\":\"m1\"}";
        // The button click argument is an array of the message JSON and the button JSON, which is
        // {} for a new MessageButton.
        assertEquals(List.of(U + "beforeInAppMessageDisplayed|" + m, U + "onInAppMessageClicked|" + m,
                U + "onInAppMessageButtonClicked|[" + m + ",{}]", U + "onInAppMessageDismissed|" + m), sent());
        assertEquals(2, closed[0]);
        // The dismiss log lists the extras as 'key = value' items.
        assertTrue(ShadowLog.getLogsForTag("SwitchcraftInAppMessageManagerListener").stream()
                .anyMatch(l -> l.msg.equals("Dismissed in-app message with extras payload containing [ 'k = v']")));
    }

    @Test
    public void outOfRangeDisplayActionLeavesTheOperation() {
        SwitchcraftPlayerActivity a = start();
        // Action 2 selects DISCARD; 3 throws ArrayIndexOutOfBoundsException, so actions are looked
        // up by array index, and the throw keeps the DISCARD already set.
        a.setInAppMessageDisplayAction(2);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.setInAppMessageDisplayAction(3));
        assertEquals(InAppMessageOperation.DISCARD, braze.getCustomInAppMessageManagerListener().beforeInAppMessageDisplayed(msg));
    }

    @Test
    public void newIntentIsForwardedToFirebase() {
        ActivityController<SwitchcraftPlayerActivity> c = Robolectric.buildActivity(SwitchcraftPlayerActivity.class).setup();
        // onNewIntent sends a service intent to MessageForwardingService with the RECEIVE action,
        // carrying over the data URI and the extras.
        c.newIntent(new Intent().setData(Uri.parse("switchcraft://push")).putExtra("k", "v"));

        Intent s = shadowOf(c.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), s.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", s.getAction());
        assertEquals("v", s.getStringExtra("k"));
        assertEquals(Uri.parse("switchcraft://push"), s.getData());
    }
}
