/*
 * Sends GET requests off the main thread and passes the results back through ResponseCallback on
 * the main looper. request builds the URL from a base and query params. It treats any 2xx status
 * as success and parses the whole body as one JSON object. Every other outcome reaches onError,
 * and onComplete is posted after either branch.
 */
package com.mitanor.authentication.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mitanor.authentication.callback.ResponseCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
  /**
   * Bound to the main looper when the class loads, so posts run on the UI thread whichever thread
   * calls request.
   */
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  /**
   * GETs url with params as the query string on a worker thread. Callbacks run on the main thread.
   */
  public static void request(Map<String, String> params, String url, ResponseCallback callback) {
    new Thread(() -> {
      HttpURLConnection conn = null;
      try {
        // buildUpon keeps any query already in url and appends the params after it, encoding each
        // key and value.
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
          b.appendQueryParameter(e.getKey(), e.getValue());
        }
        conn = (HttpURLConnection) new URL(b.build().toString()).openConnection();
        // This call performs the request. A connection failure throws here and is reported as code
        // -1.
        int code = conn.getResponseCode();
        // A status outside 200 to 299, such as 404, goes to onError with the server's reason
        // phrase, and the body is never read.
        if (code < 200 || code >= 300) {
          String status = conn.getResponseMessage();
          MAIN.post(() -> callback.onError(code, status));
        } else {
          StringBuilder sb = new StringBuilder();
          BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
          // readLine drops line breaks, so the lines are joined directly. This is harmless for
          // JSON, where line breaks are only whitespace.
          for (String line; (line = r.readLine()) != null; ) {
            sb.append(line);
          }
          r.close();
          // A body that is not a JSON object, such as an array or empty text, throws JSONException
          // and ends in onError with -1.
          JSONObject json = new JSONObject(sb.toString());
          MAIN.post(() -> callback.onSuccess(json));
        }
      } catch (Exception e) {
        MAIN.post(() -> callback.onError(-1, e.toString()));
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
        // Posted from finally, so onComplete is queued after onSuccess or onError in every
        // outcome.
        MAIN.post(callback::onComplete);
      }
    }).start();
  }
}
