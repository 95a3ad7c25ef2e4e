/*
 * Checks that a unit whose JSON names a network the deserializer does not recognise is still
 * parsed, with network UKNOWN. ProviderFactory then returns a NoFillProvider whose load fails with
 * NOT_CONFIGURED. A recording events sender is installed before parsing, so the error event from
 * parsing and the event from the failed load can be read in order.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testutil.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class UnknownNetworkTest {

    @Test
    public void anUnknownNetworkIsReportedAndFallsBackToNoFill() throws Exception {
        List<String> events = new ArrayList<>();
        // Installed before parsing, because the deserializer's error event must be the first entry
        // in the list.
        EventsSenderHolder.setSender(new EventsSender() {
            @Override
            public void sendEvent(Event event) {
                // Keeps the event name and exception message; an event without exmsg records the
                // text null, as in "OF null".
                events.add(event.params.get("en") + " " + event.params.get("exmsg"));
            }

            @Override
            public void sendEventIds(String advertisingName, String internalName, String adUnitName) {
            }
        });
        // NEWNET is not a recognised network, as the UKNOWN assertion below requires; the other
        // fields are the minimum this JSON supplies.
        AdUnitInfo info = new GsonBuilder().registerTypeAdapter(AdUnitInfo.class, new AdUnitInfoDeserializer()).create()
                .fromJson("{\"network\":\"NEWNET\",\"appId\":\"a\",\"unitId\":\"u\",\"adType\":\"INTERSTITIAL\"}", AdUnitInfo.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdProvider provider = ProviderFactory.createProvider(activity, info,
                new MediationInstructions(new AppMediationSettings(), new WaterfallInstructions(), new WaterfallInstructions()));
        List<AdError> errors = new ArrayList<>();
        provider.setListener(new RecordingAdListener(errors));
        // The failure is not delivered at once; it arrives through the main looper, hence the wait
        // below.
        provider.load(activity, null);

        assertEquals(AdNetworkType.UKNOWN, info.network);
        assertEquals("NoFillProvider", provider.getName());
        // Within 2 s of looper time, the listener must have received an error.
        assertTrue(MainLooper.runUntil(() -> !errors.isEmpty(), 2000));
        assertEquals(AdError.NOT_CONFIGURED, errors.get(0));
        // The first event is E, with a message starting "Unknown adunit network"; the second is
        // OF, with no exception message.
        assertTrue(events.get(0).startsWith("E Unknown adunit network"));
        assertEquals("OF null", events.get(1));
    }

    /**
     * Listener that records only load failures and ignores every other callback.
     */
    private static class RecordingAdListener implements AdListener {
        private final List<AdError> errors;

        RecordingAdListener(List<AdError> errors) {
            this.errors = errors;
        }

        public void onOpened() { }
        public void onClosed() { }
        public void onRewardedVideoCompleted(Reward reward) { }
        public void onImpression() { }
        public void onClicked() { }
        public void onLoaded(String bidPayload) { }
        public void onNoLongerAvailable() { }
        public void onFailedToShow(AdError error) { }

        public void onFailedToLoad(AdError error) {
            errors.add(error);
        }
    }
}
