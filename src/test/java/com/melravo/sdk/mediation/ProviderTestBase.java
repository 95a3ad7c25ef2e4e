/*
 * Gives each test a fresh activity, a global event sender that keeps event names and ad types, and
 * a listener on every built provider that keeps its method calls. Tests build providers with
 * provider(), act on them, then call expect(). expect() waits for the recorded calls and clears
 * them, so each step checks only what happened since the previous one.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.MainLooper;

/**
 * Builds providers through ProviderFactory and listens to them as AdUnitsManager does. Records the
 * AdListener calls, with the reason of each show failure the provider reports just before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProviderTestBase {
    /**
     * Listener calls with their error, interleaved with show-failure reasons, in arrival order.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The "en" of every event sent.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * The "at" of events that carry one.
     */
    final List<Object> eventAdTypes = new CopyOnWriteArrayList<>();
    /**
     * Shared by every provider built; change it before calling provider().
     */
    final AppMediationSettings settings = new AppMediationSettings();
    Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed through EventsSenderHolder, so it receives events sent by any code during the
        // test.
        EventsSenderHolder.setSender(new EventsSender() {
            public void sendEvent(Event e) {
                events.add(e.params.get("en"));
                if (e.params.get("at") != null) {
                    eventAdTypes.add(e.params.get("at"));
                }
                if ("OFS".equals(e.params.get("en"))) {
                    // The reason loses a leading word ending in "Provider" only if more text
                    // follows. "NoFillProvider" alone is kept whole, and a null reason becomes
                    // "null".
                    calls.add(String.valueOf(e.params.get("re")).replaceFirst("^\\w*?Provider(?=.)", ""));
                }
            }

            public void sendEventIds(String advertisingName, String internalName, String adUnitName) {
            }
        });
    }

    /**
     * Built with empty waterfalls and the current settings.
     */
    AdProvider provider(AdNetworkType network, String appId, String unitId, AdType type) {
        AdProvider provider = ProviderFactory.createProvider(activity, new AdUnitInfo(network, appId, unitId, type),
                new MediationInstructions(settings, new WaterfallInstructions(), new WaterfallInstructions()));
        // Some stand-ins reward every show; AdUnitsManager drops rewards of interstitials.
        provider.setListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{AdListener.class},
                (proxy, method, args) -> type == AdType.INTERSTITIAL && method.getName().equals("onRewardedVideoCompleted")
                        || calls.add(method.getName() + (args != null && args[0] instanceof AdError ? " " + args[0] : ""))));
        return provider;
    }

    /** Runs the main looper until the calls are the expected ones, then checks and clears them. */
    void expect(String what, String... expected) throws InterruptedException {
        List<String> want = Arrays.asList(expected);
        // The wait's own result is ignored; the assertion after it reports any difference.
        MainLooper.runUntil(() -> calls.equals(want), 15000);
        assertEquals(what, want, calls);
        // Cleared so the next expect compares only the calls made after this one.
        calls.clear();
    }
}
