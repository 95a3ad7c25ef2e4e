/*
 * Turns ad-provider lifecycle callbacks into analytics events through AdEventData and forwards
 * them to the app's AdListener on the UI thread. Most event methods follow the same steps: log
 * entry, send one or more event codes, then, if a listener is set, post a private notify method
 * with AndroidUtils.runOnUiThread. Exceptions from sending or posting are logged and reported
 * through the ErrorReporter, and exceptions thrown by the app's listener are reported inside the
 * posted task, so neither reaches the provider that raised the event. onLoadRequested and
 * onShowRequested only send an event, with no try block and no listener call. The single-argument
 * failure methods and the no-argument reward method delegate with a default AdError or an empty
 * reward.
 */
package com.melravo.sdk.mediation.events;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventData;

public class AdProviderEventReporter implements AdProviderEvents
{
    /**
     * Sink for every event code this class sends; shared with nothing else here.
     */
    private final AdEventData eventData;
    private final ErrorReporter exceptionReporter;
    /**
     * Prefixed to every load and show failure reason sent in an event.
     */
    private final String providerName;
    /**
     * Null until setListener is called; the null check happens when an event is sent, but the
     * notify methods read it again later on the UI thread.
     */
    private AdListener listener;

    public AdProviderEventReporter(AdEventData eventData, ErrorReporter errorReporter, String providerName)
    {
        this.eventData = eventData;
        this.exceptionReporter = errorReporter;
        this.providerName = providerName;
    }

    @Override
    public void onLoadFailed(String reason)
    {
        // Plain load failures are always reported to the listener as INTERNAL_ERROR.
        onLoadFailedWithError(reason, AdError.INTERNAL_ERROR);
    }

    @Override
    public void onShowRequested()
    {
        // No try block here, so an exception from sendEvent reaches the caller, and the listener
        // is not told.
        eventData.sendEvent("SC");
    }

    @Override
    public void onLoaded()
    {
        try
        {
            SdkLogger.logEntry();
            eventData.sendEvent("OL");

            if (null != listener)
            {
                // The analytics event is sent on the calling thread first; the listener is
                // notified later on the UI thread.
                AndroidUtils.runOnUiThread(this::notifyLoaded);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    /**
     * Runs on the UI thread; if the listener was set to null after the check in onLoaded, the
     * resulting exception is caught and reported here.
     */
    private void notifyLoaded()
    {
        try
        {
            listener.onLoaded(providerName);
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onShown()
    {
        try
        {
            SdkLogger.logEntry();
            // Both codes are sent in this order for one show; the listener receives onOpened then
            // onImpression in a single UI task.
            eventData.sendEvent("OO");
            eventData.sendEvent("OI");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyOpenedAndImpression);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onClicked()
    {
        try
        {
            SdkLogger.logEntry();

            eventData.sendEvent("OIC");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyClicked);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onClosed()
    {
        try
        {
            SdkLogger.logEntry();

            eventData.sendEvent("OC");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyClosed);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onImpression()
    {
        try
        {
            SdkLogger.logEntry();

            eventData.sendEvent("OI");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyImpression);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onNoLongerAvailable()
    {
        try
        {
            SdkLogger.logEntry();

            // Carries a fixed reason value alongside the event code.
            eventData.sendEvent("OU", "re", "EXPIRED");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyExpired);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onOpened()
    {
        try
        {
            SdkLogger.logEntry();

            eventData.sendEvent("OO");

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(this::notifyOpened);
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        // Builds a new Reward from the name and amount of EMPTY_REWARD and sends it through the
        // normal reward path.
        onRewardedVideoCompleted(new Reward(Reward.EMPTY_REWARD.getName(), Reward.EMPTY_REWARD.getAmount()));
    }

    @Override
    public void setListener(AdListener listener)
    {
        // Can be replaced or cleared at any time; events already posted to the UI thread use
        // whatever value is set when they run.
        this.listener = listener;
    }

    @Override
    public void onLoadRequested()
    {
        // Like onShowRequested, sends only the event, with no try block and no listener call.
        eventData.sendEvent("LC");
    }

    @Override
    public void onLoadFailedWithError(String reason, AdError error)
    {
        try
        {
            SdkLogger.logEntry();
            // The reason is appended to the provider name with no separator. For example, name
            // "AdColonyFullScreenAdProvider" and reason "3" give "AdColonyFullScreenAdProvider3".
            eventData.sendEvent("OF", "re", providerName + reason);

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(() -> notifyFailedToLoad(error));
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    @Override
    public void onRewardedVideoCompleted(Reward reward)
    {
        try
        {
            SdkLogger.logEntry();

            // A null reward throws here; the exception is caught and reported and the listener is
            // not notified.
            eventData.sendEvent("ORC",
                    "rn", reward.getName(),
                    "ra", reward.getAmount());

            if (null != listener)
            {
                // The lambda captures this reward so the listener receives the same object that
                // was reported.
                AndroidUtils.runOnUiThread(() -> notifyRewardCompleted(reward));
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }

    private void notifyFailedToLoad(AdError error)
    {
        try
        {
            listener.onFailedToLoad(error);
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onShowFailedWithError(String reason, AdError error)
    {
        try
        {
            SdkLogger.logEntry();
            // The reason is joined to the provider name with no separator, as for load failures.
            eventData.sendEvent("OFS", "re", providerName + reason);

            if (null != listener)
            {
                AndroidUtils.runOnUiThread(() -> notifyFailedToShow(error));
            }
        }
        catch (Throwable ex)
        {
            SdkLogger.logError("error: ", ex);
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, ex);
        }
    }


    @Override
    public void onShowFailed(String reason)
    {
        // Plain show failures are always reported to the listener as SHOW_FAILED.
        onShowFailedWithError(reason, AdError.SHOW_FAILED);
    }

    private void notifyFailedToShow(AdError error)
    {
        try
        {
            listener.onFailedToShow(error);
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void notifyClicked()
    {
        try
        {
            listener.onClicked();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);

        }

    }

    private void notifyClosed()
    {
        try
        {
            listener.onClosed();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);

        }
    }

    private void notifyImpression()
    {
        try
        {
            listener.onImpression();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);

        }
    }

    private void notifyExpired()
    {
        try
        {
            listener.onNoLongerAvailable();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void notifyOpened()
    {
        try
        {
            listener.onOpened();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);

        }
    }

    private void notifyOpenedAndImpression()
    {
        try
        {
            // If onOpened throws, onImpression is skipped and only the exception is reported.
            listener.onOpened();
            listener.onImpression();
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void notifyRewardCompleted(Reward reward)
    {
        try
        {
            listener.onRewardedVideoCompleted(reward);
        }
        catch (Throwable e)
        {
            exceptionReporter.reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }
}
