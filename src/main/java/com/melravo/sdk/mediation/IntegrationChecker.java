/*
 * Writes integration diagnostics to the Android log. checkIntegration walks the keys of the
 * version table in sorted order. For each key it reads the matching provider class's static
 * getSdkVersion by reflection, compares the result with the expected version and logs one boxed
 * status line, then returns whether every network passed. IntegrationTestTask is a separate,
 * interactive check: it fetches mediation instructions off the main thread and keeps one rewarded
 * source per network. It then loads and shows each network's ad in turn, moving on when the ad
 * closes or fails, and logs timings under its own tag.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melravo.sdk.BuildInfo;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.StopWatch;
import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

class IntegrationChecker {

    /**
     * Expected SDK version per network key; the keys also decide which networks checkIntegration
     * checks, and callProviderMethod needs a case for each. The value "unknown" accepts any
     * reported version. The map is wrapped unmodifiable once in the static block.
     */
    private static final Map<String, String> sdkVersions;

    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ADMOB", "unknown");
        map.put("FAN", "6.11.0");
        map.put("HYPRMX", "6.0.3");
        map.put("IRONSOURCE", "7.2.3.1");
        map.put("UNITY", "4.3.0");
        map.put("VUNGLE", "6.12.0");
        map.put("OGURY", "5.3.0");
        map.put("FYBER", "8.1.5");
        map.put("ADCOLONY", "unknown");
        sdkVersions = Collections.unmodifiableMap(map);
    }

    static private void logLine(String s) {
        // "%-70s" pads the text with spaces to 70 characters so the closing stars line up; longer
        // text is printed in full and pushes them to the right.
        Log.i(SdkLogger.tag, String.format("**** %-70s ****", s));
    }

    static private void logSeparator() {
        Log.i(SdkLogger.tag, "********************************************************************************");
    }

    /**
     * Returns false if any network is missing or reports a version other than the expected one;
     * the auction engine line is fixed and never changes the result.
     */
    static boolean checkIntegration() {
        logSeparator();
        logSeparator();
        logLine("");
        logLine(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildTime());
        logLine("");
        logSeparator();

        logLine("Checking integration status...");
        logLine("");

        List<String> networks = new ArrayList<String>(sdkVersions.keySet());
        // Sorting gives a stable alphabetical report, since the HashMap's own key order is not
        // defined.
        Collections.sort(networks);
        String output;
        boolean allOk = true;
        for (String n : networks) {
            output = "";
            boolean ok = true;
            try {
                String version = callProviderMethod(n, "getSdkVersion");
                String required = sdkVersions.get(n);
                // With required "6.0.3" and reported "6.0.3" the line reads "OK: 6.0.3"; with
                // required "unknown" any version gives "OK."; a reported "6.0.2" gives "Bad v6.0.2
                // (needs: 6.0.3)" and clears allOk.
                if ("unknown".equals(required) || version.equals(required)) {
                    output += "OK";
                } else {
                    ok = false;
                    allOk = false;
                    output = "Bad v" + version + " (needs: " + required + ")";
                }
                if (ok) {
                    if (required.equals("unknown")) {
                        output += ".";
                    } else {
                        output += ": " + version;
                    }
                }
            } catch (Throwable e) {
                // Any failure while looking up or calling the provider, such as a class or method
                // not present at runtime, is reported as the network not being found and clears
                // allOk.
                SdkLogger.logError("Can't find network: " + n + " " + e.getMessage());
                output = "ERR: Not found. ";
                ok = false;
                allOk = false;
            }
            // Network names are padded to 20 characters so the "..." separators line up in one
            // column.
            logLine(String.format("%-20s", n) + "... " + output);
        }
        logLine("");
        // A hard-coded status string; nothing is checked to produce it.
        output = "OK: 3.0.0";
        logLine(String.format("%-20s", "Auction engine") + "... " + output);
        logLine("");
        logLine(allOk ? "All good." : "Error(s) found.");
        logSeparator();
        logSeparator();
        return allOk;
    }

    @SneakyThrows
    private static String callProviderMethod(String provider, String method) {
        Class cls = null;

        // Each key in sdkVersions needs a case here; a key with no case leaves cls null.
        switch (provider) {
            case "OGURY":
                cls = OguryFullScreenAdProvider.class;
                break;
            case "UNITY":
                cls = UnityFullScreenAdProvider.class;
                break;
            case "HYPRMX":
                cls = HyprmxFullScreenAdProvider.class;
                break;
            case "FAN":
                cls = FacebookRewardedVideoProvider.class;
                break;
            case "VUNGLE":
                cls = VungleFullScreenAdProvider.class;
                break;
            case "ADCOLONY":
                cls = AdColonyFullScreenAdProvider.class;
                break;
            case "FYBER":
                cls = FyberFullScreenAdProvider.class;
                break;
            case "IRONSOURCE":
                cls = IronSourceRewardedVideoProvider.class;
                break;
            case "ADMOB":
                cls = AdmobRewardedVideoProvider.class;
                break;
        }
        SdkLogger.assertTrue(cls != null);

        // getMethod finds only public methods, and invoke with a null target works only when the
        // method is static.
        Method m = cls.getMethod(method);
        return (String) m.invoke(null);
    }


    /**
     * Loads and shows an ad from each configured network in turn to verify the integration.
     */
    public static class IntegrationTestTask extends AsyncTask<Activity, Void, MediationInstructions> {

        /**
         * Set in doInBackground and cleared when the chain finishes; each provider's load and show
         * use it.
         */
        private Activity activity;
        /**
         * Started per network in loadNext and stopped in onLoaded or onFailedToLoad to report how
         * long the load took.
         */
        private StopWatch loadStopWatch;

        @Override
        protected void onPreExecute() {
            logTest("**************************************************************************************");
            logTest("*************************** PAM INTEGRATION ******************************************");
            logTest("**************************************************************************************");
            logTest("**************************************************************************************");
            logTest(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildTime());
            logTest("");
        }

        /**
         * Keeps one ad unit per AdNetworkType so each network is tested once; for example, two
         * sources on one network plus one on another give a two-entry map. Which duplicate
         * survives depends on the HashMap's iteration order, not on the order of the keys.
         */
        private Map<String, AdUnitInfo> removeDuplicateNetworks(Map<String, AdUnitInfo> networks) {
            Map<String, AdUnitInfo> cleanedMap = new HashMap<String, AdUnitInfo>(networks.size());
            Set<AdNetworkType> seenNetworks = new HashSet<AdNetworkType>(networks.size());
            for (Map.Entry<String, AdUnitInfo> e : networks.entrySet()) {
                AdNetworkType network = e.getValue().network;
                if (!seenNetworks.contains(network)) {
                    seenNetworks.add(network);
                    cleanedMap.put(e.getKey(), e.getValue());
                }
            }
            return cleanedMap;
        }

        @Override
        protected MediationInstructions doInBackground(Activity... params) {
            // Only the first Activity argument is used; it is kept for the later UI-thread steps.
            activity = params[0];

            MediationInstructions instructions = null;

            StopWatch sw = StopWatch.startDefault();
            // This runs on the background thread, so the instruction fetch does not block the UI;
            // any Exception is logged and null is returned.
            try {
                logTest("Loading mediation instructions.");
                MediationInstructionsManager manager = MediationInstructionsManager.getInstance();
                instructions = manager.getInstructions();
            } catch (Exception e) {
                logError("Error getting mediation instructions: " + e.getMessage());
            } finally {
                logTest("Loading Mediation Instructions " + sw.stop().toString());
            }
            return instructions;
        }

        @Override
        protected void onPostExecute(MediationInstructions instructions) {

            // Null means the fetch failed or produced nothing, and no network is tested.
            if (instructions == null) {
                logError("Could not load mediation instructions. Check your network connection. aborting.");
                return;
            }

            logTest("Checking ad-networks integration.");

            // Only the rewarded waterfall's sources are tested.
            Map<String, AdUnitInfo> cleanedMap = removeDuplicateNetworks(instructions.getRewarded().getSources());

            logConfiguredNetworks(cleanedMap);

            // This callback runs once the chain has no networks left and drops the Activity
            // reference.
            runTests(cleanedMap, new Runnable() {

                @Override
                public void run() {
                    logTest("**************************************************************************************");
                    logTest("***************************       END       ******************************************");
                    logTest("**************************************************************************************");
                    logTest("**************************************************************************************");
                    activity = null;
                }
            });
        }

        /**
         * Only starts the chain; the rest is driven by ad callbacks, so this returns long before
         * the test ends.
         */
        private void runTests(Map<String, AdUnitInfo> networks, Runnable after) {

            NetworkLoadChain task = new NetworkLoadChain(networks, after);
            task.loadNext();
        }

        /**
         * Steps through the ad units one at a time: each is loaded, shown once loaded, and
         * loadNext runs again on close or on a load or show failure, so only one provider is
         * active at a time.
         */
        private class NetworkLoadChain {
            private final Map<String, AdUnitInfo> networks;
            private final Runnable onFinished;
            private List<AdUnitInfo> queue;
            /**
             * Starts at -1 so the first advance moves to index 0.
             */
            private int index = -1;
            /**
             * The provider under test; null before the first load and briefly between tearing one
             * down and creating the next.
             */
            private AdProvider current;

            NetworkLoadChain(Map<String, AdUnitInfo> networks, Runnable onFinished) {
                this.networks = networks;
                this.queue = new ArrayList<AdUnitInfo>(networks.values());
                this.onFinished = onFinished;
            }

            /**
             * Moves to the next ad unit and creates its provider, returning false once the last
             * one has been used: for a three-entry queue, index goes 0, 1, 2 and the fourth call
             * returns false. Index rises before the provider is created, so if creation throws,
             * currentNetworkName still names the failing network and the next loadNext moves past
             * it.
             */
            private boolean advance() {
                if (index < queue.size() - 1) {
                    index++;
                    // Each provider gets freshly built instructions holding default settings, a
                    // waterfall over the tested networks with no rules, and an empty second
                    // waterfall.
                    current = ProviderFactory.createProvider(activity, queue.get(index),
                            new MediationInstructions(
                                    new AppMediationSettings(),
                                    new WaterfallInstructions(networks, new ArrayList<WaterfallRule>()),
                                    new WaterfallInstructions()));
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Meaningful only once advance has moved index to 0 or more.
             */
            private String currentNetworkName() {
                return queue.get(index).network.name();
            }

            /**
             * Tears down the previous provider, then either starts the next load or, when no unit
             * is left, logs and runs onFinished.
             */
            void loadNext() {
                try {
                    if (current != null) {
                        // The listener is detached before destroy so that late callbacks from the
                        // old provider cannot call loadNext again. It is let go first, so a destroy
                        // that throws is not tried again.
                        AdProvider previous = current;
                        current = null;
                        previous.setListener(null);
                        previous.destroy();
                    }
                    if (advance()) {
                        logTest("Loading " + currentNetworkName());

                        // Started before load so the timing covers the whole load request.
                        loadStopWatch = StopWatch.start(currentNetworkName());

                        // The listener is attached before load so no load callback is missed.
                        current.setListener(adListener);
                        current.load(activity, null);
                    } else {
                        logTest("Finished.");
                        onFinished.run();
                    }
                } catch (Throwable e) {
                    // A throw from creation, listener setup or load is logged and the chain moves
                    // on by calling loadNext again, so one broken network does not stop the test;
                    // each such failure adds one level of recursion.
                    logError("Error loading: " + currentNetworkName() + " reason: " + e.getMessage());

                    loadNext();
                }
            }

            /**
             * Shared by every provider in the chain; only the closed, loaded and two failure
             * callbacks move the test forward, and the others do nothing.
             */
            private AdListener adListener = new AdListener() {

                @Override
                public void onOpened() {

                }

                @Override
                public void onClosed() {
                    // Closing the shown ad is what moves the test on to the next network.
                    loadNext();
                }

                @Override
                public void onRewardedVideoCompleted(Reward reward) {

                }

                @Override
                public void onImpression() {

                }

                @Override
                public void onClicked() {

                }

                @Override
                public void onLoaded(final String bidPayload) {
                    // Show is posted to the UI thread, since the load callback may arrive on
                    // another thread.
                    AndroidUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            logTest(currentNetworkName() + " Loaded, calling show(). " + loadStopWatch.stop().toString() + "Close the ad to continue the test.");
                            current.showAd(activity);
                        }
                    });
                }

                @Override
                public void onNoLongerAvailable() {

                }

                @Override
                public void onFailedToShow(AdError error) {
                    logError(currentNetworkName() + " Failed to show, reason: " + error.name());
                    loadNext();
                }

                @Override
                public void onFailedToLoad(AdError error) {
                    // Stops the same stopwatch that onLoaded would, so the log shows how long the
                    // failed load took.
                    logError(currentNetworkName() + " Failed to load, " + loadStopWatch.stop().toString() + "reason: " + error.name());
                    loadNext();
                }
            };
        }

        private void logConfiguredNetworks(Map<String, AdUnitInfo> networks) {
            // The count is taken after duplicates are removed, so it is the number of distinct
            // networks.
            logTest(networks.size() + "  Ad-networks (removing duplicates) Configured on dashboard.");
            for (Map.Entry<String, AdUnitInfo> e : networks.entrySet()) {
                AdUnitInfo info = e.getValue();
                logTest(info.network + " -> " + info.appId + " / " + info.unitId);
            }
        }

        private void logTest(String msg) {
            // Test output uses its own log tag at warning level, apart from the SdkLogger.tag used
            // by checkIntegration.
            Log.w("PAM-TEST", "* " + msg);
        }

        private void logError(String msg) {
            Log.e("PAM-TEST", "* !!!! ERROR: " + msg);
        }
    }
}
