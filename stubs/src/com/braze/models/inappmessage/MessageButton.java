// Stand-in for the outside SDK class com.braze.models.inappmessage.MessageButton; it has only the members this project calls.
package com.braze.models.inappmessage;

import org.json.JSONObject;

public class MessageButton {
  /**
   * This stub always gives an empty object, while the real button serialises its own fields.
   */
  public JSONObject forJsonPut() {
    return new JSONObject();
  }
}
