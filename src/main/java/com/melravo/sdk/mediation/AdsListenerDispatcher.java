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
     * Copy-on-write, so listeners can be added or removed while a callback is being dispatched.
     */
    private final List<AdsListener> listeners = new CopyOnWriteArrayList<>();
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
     * This only clears listeners when debug is on. Otherwise it does nothing.
     */
    public void removeAll() {
        if (DebugConfig.debug) {
            listeners.clear();
        }
    }

    @Override
    public void onClicked(String placement_id, AdType adType, String networkName, String adNetworkId) {
        // A throwing listener is reported, and the listeners after it in the list are not called
        // for this callback.
        try {
            SdkLogger.logEntered(placement_id);
            SdkLogger.logCallback("onClicked",
                                  "placement", placement_id,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onClicked(placement_id, adType, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onClosed(String placement_id, AdType adType, String networkName, String adNetworkId, boolean completedView) {
        SdkLogger.logEntered(placement_id);
        SdkLogger.logCallback("onClosed",
                              "placement", placement_id,
                              "provider", networkName,
                              "isComplete", Boolean.toString(completedView),
                              "trackingId", adNetworkId);
        for (AdsListener listener : listeners) {
            listener.onClosed(placement_id, adType, networkName, adNetworkId, completedView);
        }
    }

    @Override
    public void onFailedToShow(String placement_id, AdType adType, String networkName, String adNetworkId, AdError error) {
        try {
            SdkLogger.logEntered(placement_id);
            SdkLogger.logCallback("onFailedToShow",
                                  "placement", placement_id,
                                  "provider", networkName,
                                  "trackingId", adNetworkId,
                                  "error", error.name());
            for (AdsListener listener : listeners) {
                listener.onFailedToShow(placement_id, adType, networkName, adNetworkId, error);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onImpression(String placement_id, AdType adType, String networkName, String adNetworkId) {
        try {
            SdkLogger.logEntered(placement_id);
            SdkLogger.logCallback("onImpression",
                                  "placement", placement_id,
                                  "provider", networkName,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onImpression(placement_id, adType, networkName, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onOpened(String placement_id, AdType adType, String networkType, String adNetworkId) {
        try {
            SdkLogger.logEntered(placement_id);
            SdkLogger.logCallback("onOpened",
                                  "placement", placement_id,
                                  "provider", networkType,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onOpened(placement_id, adType, networkType, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void onRewardedVideoCompleted(String placement_id, String networkType, String adNetworkId) {
        try {
            SdkLogger.logEntered(placement_id);
            SdkLogger.logCallback("onRewardedVideoCompleted",
                                  "placement", placement_id,
                                  "provider", networkType,
                                  "trackingId", adNetworkId);
            for (AdsListener listener : listeners) {
                listener.onRewardedVideoCompleted(placement_id, networkType, adNetworkId);
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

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
