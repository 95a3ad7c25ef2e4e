// Stand-in for the outside SDK class com.braze.models.inappmessage.IInAppMessage; it has only the members this project calls.
package com.braze.models.inappmessage;

import java.util.Map;

import org.json.JSONObject;

public interface IInAppMessage {
  JSONObject forJsonPut();

  Map<String, String> getExtras();
}
