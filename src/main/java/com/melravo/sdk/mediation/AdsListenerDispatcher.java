/*
 * Fans each ad callback out to every registered listener through one shared instance. Each
 * callback first logs the entry and its arguments, then calls the listeners in registration order.
 * Listeners sit in a copy-on-write list, so adding or removing one during dispatch does not
 * disturb a loop in progress, which walks a snapshot. In every callback except onClosed, a
 * throwable from logging or from a listener is reported to the error reporter and stops delivery
 * to the listeners after it.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.DebugConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches ad callbacks to all registered listeners.
 */
class AdsListenerDispatcher implements AdsListener {

    /**
     * A listener added twice is called twice per callback, and each remove drops only one
     * occurrence.
     */
    private final List<AdsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final AdsListenerDispatcher instance = new AdsListenerDispatcher();

    private AdsListenerDispatcher() {
    }

    void addAdsManagerListener(AdsListener listener) {
        listeners.add(listener);
    }

    void removeAdsManagerListener(AdsListener listener) {
        listeners.remove(listener);
    }

    public static AdsListenerDispatcher getInstance() {
        return instance;
    }

    /**
     * Clears the listeners only when debug mode is on; in any other configuration this call does
     * nothing.
     */
    public void removeAll() {
        if (DebugConfig.debug) {
            listeners.clear();
        }
    }

    /**
     * Logging and the listener calls share one try, so a throwing listener keeps later listeners
     * from hearing about the click. The exception is reported rather than thrown back to the
     * caller.
     */
    @Override
    public void onClicked(String placementId, AdType adType, String networkName, String adNetworkId) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onClicked",
                                  "placement", placementId,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onClicked(placementId, adType, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * Unlike the other callbacks, this one has no try/catch, so an exception from logging or from
     * a listener reaches the caller and skips the remaining listeners. completedView is logged
     * under isComplete as "true" or "false".
     */
    @Override
    public void onClosed(String placementId, AdType adType, String networkName, String adNetworkId, boolean completedView) {
        SdkLogger.logEntered(placementId);
        SdkLogger.logCallback("onClosed",
                              "placement", placementId,
                              "provider", networkName,
                              "isComplete", Boolean.toString(completedView),
                              "trackingId", adNetworkId);
        for (AdsListener listener : listeners) {
            listener.onClosed(placementId, adType, networkName, adNetworkId, completedView);
        }
    }

    /**
     * error.name() is called while logging, so a null error throws before any listener runs, and
     * that throwable is reported.
     */
    @Override
    public void onFailedToShow(String placementId, AdType adType, String networkName, String adNetworkId, AdError error) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onFailedToShow",
                                  "placement", placementId,
                                  "provider", networkName,
                                  "trackingId", adNetworkId,
                                  "error", error.name());
            for (AdsListener listener : listeners) {
                listener.onFailedToShow(placementId, adType, networkName, adNetworkId, error);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * Follows the same pattern as onClicked: it logs, notifies each listener in turn and reports
     * any throwable.
     */
    @Override
    public void onImpression(String placementId, AdType adType, String networkName, String adNetworkId) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onImpression",
                                  "placement", placementId,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onImpression(placementId, adType, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onOpened(String placementId, AdType adType, String networkName, String adNetworkId) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onOpened",
                                  "placement", placementId,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onOpened(placementId, adType, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * This callback carries no ad type, so listeners receive only the placement, network name and
     * tracking ID.
     */
    @Override
    public void onRewardedVideoCompleted(String placementId, String networkName, String adNetworkId) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onRewardedVideoCompleted",
                                  "placement", placementId,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onRewardedVideoCompleted(placementId, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    /**
     * The state is logged by name, so a null adState fails before dispatch and is reported. No
     * network name is passed to this callback.
     */
    @Override
    public void onStateChanged(String placementId, AdType adType, AdState adState, String adNetworkId) {
        try {
            SdkLogger.logEntered(placementId);
            SdkLogger.logCallback("onStateChanged",
                                  "placement", placementId,
                                  "state", adState.name(),
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onStateChanged(placementId, adType, adState, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }
}
