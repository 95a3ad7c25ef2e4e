/*
 * Receives the outcome of one HttpUtils.request: either onSuccess or onError, then onComplete, all
 * posted to the main looper.
 */
package com.mitanor.authentication.callback;

import org.json.JSONObject;

public interface ResponseCallback {
  void onSuccess(JSONObject jsonObj);

  // code is the HTTP status, or -1 when the request or the JSON parse failed.
  void onError(int code, String status);

  // Called last, after onSuccess or onError.
  void onComplete();
}
