/*
 * Reports a granted reward to the server with a form-encoded POST to the reward path under a base
 * URL. send queues one task per reward on a shared single-thread executor; doInBackground builds
 * the request body once from the reward, network, placement, package name and values read from
 * Pam, then makes up to eight attempts with backoff sleeps until the server answers 200 with body
 * PAM-OK. When every attempt fails it reports an exception instead of throwing.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.AsyncTask;

import com.melravo.sdk.common.AdvertisingId;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.DebugConfig;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class RewardCallbackTask extends AsyncTask<RewardCallbackTask.CallbackData, Void, Void> {

  /**
   * When set in a debug build, replaces the base URL from SdkKeyProvider.
   */
  private static String debugBaseUrl = null;

  private static Executor executor = Executors
      .newSingleThreadExecutor(); //this will make all rewards to be sent one by one and NOT concurrently

  /**
   * Private so tasks are only created through send.
   */
  private RewardCallbackTask() {
  }

  static void send(CallbackData callbackData) {
    new RewardCallbackTask().executeOnExecutor(executor, callbackData);
  }

  @Override
  protected Void doInBackground(CallbackData... callbackDataArray) {
    String request = "";
    // Only the first CallbackData is used; send always passes exactly one.
    CallbackData callbackData = callbackDataArray[0];
    String baseUrl = resolveBaseUrl(callbackData);
    String urlStr = String.format(Locale.ENGLISH, "%s/reward", baseUrl);
    try {
      // Reward name, amount, placement and server callback data are URL-encoded, and missing
      // callback data leaves d empty; version, advertising id, timestamp, network, package name
      // and app id go in as they are.
      request = String.format(Locale.ENGLISH,
          "pv=%s&u=%s&ts=%s&rn=%s&ra=%s&nt=%s&pn=%s&a=%s&appId=%s&d=%s&p=ANDROID",
          Pam.getPamSdkVersion(),
          AdvertisingId.getAdvertisingId(),
          System.currentTimeMillis(),
          URLEncoder.encode(callbackData.reward.getName(), "UTF-8"),
          URLEncoder.encode(callbackData.reward.getAmount(), "UTF-8"),
          callbackData.network,
          URLEncoder.encode(callbackData.placementName, "UTF-8"),
          AndroidUtils.getPackageName(callbackData.context),
          Pam.getAppId(),
          (Pam.getServerCallbackData() != null) ? URLEncoder.encode(Pam.getServerCallbackData(),
              "UTF-8") : ""
      );
    } catch (UnsupportedEncodingException e) { //this should not happen
      SdkLogger.unreachable();
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, e);
    }
    final int MAX_ATTEMPTS = 8;
    boolean success = false;

    // The delay is increased before each sleep, so waits lengthen across failed attempts.
    Backoff backoff = new Backoff(1, 5);
    // Each attempt opens a new connection and the loop breaks on success, so at most eight POSTs
    // are sent.
    for (int i = 0; i < MAX_ATTEMPTS; i++) {
      HttpURLConnection urlConnection = null;
      try {
        SdkLogger.logDebug("Notifying server rewarded callback");
        URL url = new URL(urlStr);
        urlConnection = (HttpURLConnection) url.openConnection();
        // Read and connect timeouts of 15000 ms each bound a single attempt.
        urlConnection.setReadTimeout(15000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(
            new OutputStreamWriter(bos, "UTF-8"));

        writer.write(request);
        writer.flush();
        writer.close();
        int statusCode = urlConnection.getResponseCode();
        byte[] receiveByteBuffer = new byte[256];
        String response = FileUtils
            .readStreamString(urlConnection.getInputStream(), receiveByteBuffer);
        urlConnection.getInputStream().close();

        // Success needs both HTTP 200 and a body that trims to PAM-OK; any other reply counts as a
        // failure and sleeps before the next try.
        if (statusCode == 200 && response.trim().equals("PAM-OK")) {
          success = true;
          break;
        } else {
          backoff.increaseDelay();
          ThreadUtils.sleep(backoff.getRemainingDelay());
        }

      } catch (IOException e) {
        // I/O errors, including a failed response read, are logged and back off the same way.
        SdkLogger.logError("Error notifying server of reward: " + urlStr, e);
        backoff.increaseDelay();
        ThreadUtils.sleep(backoff.getRemainingDelay());
      } finally {
        // The connection is released after every attempt, whether it succeeded or not.
        ConnectionUtils.disconnect(urlConnection);
      }
    }

    // Exhausted retries are reported, not thrown; the task result is always null.
    if (!success) {
      ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION,
          new IllegalStateException(
              "Exhausted all attempts to notify server reward callback for: " + urlStr));
    }

    return null;
  }

  /**
   * Starts from getSdkKey for the callback's context and uses debugBaseUrl instead only in debug
   * builds when it is set.
   */
  private String resolveBaseUrl(CallbackData callbackData) {
    String baseUrl = SdkKeyProvider.getInstance().getSdkKey(callbackData.context);
    if (DebugConfig.debug && debugBaseUrl != null) {
      baseUrl = debugBaseUrl;
    }
    return baseUrl;
  }

  /**
   * Inputs for one reward callback; the context supplies the package name and the base URL lookup.
   */
  static class CallbackData {

    Context context;
    Reward reward;
    AdNetworkType network;
    String placementName;

    CallbackData(Context context, Reward reward,
        AdNetworkType network, String placementName) {
      this.context = context;
      this.reward = reward;
      this.network = network;
      this.placementName = placementName;
    }
  }

}
