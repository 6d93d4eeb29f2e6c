/*
 * Carries one bridge message: toJson writes the set fields for the page script, and toArrayList
 * reads the page's queue, a JSON array of such objects.
 */
package com.tortalix.libjsbridge.jsbridge;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One message of the bridge protocol, as JSON between the page script and BridgeWebView. */
final class Message {
  String callbackId;
  String responseId;
  String responseData;
  String data;
  String handlerName;

  String toJson() {
    JSONObject o = new JSONObject();
    try {
      // putOpt skips null values, so unset fields are left out of the JSON entirely.
      o.putOpt("callbackId", callbackId);
      o.putOpt("responseId", responseId);
      o.putOpt("responseData", responseData);
      o.putOpt("data", data);
      o.putOpt("handlerName", handlerName);
    } catch (JSONException ignored) {
    }
    return o.toString();
  }

  static List<Message> toArrayList(String json) {
    List<Message> list = new ArrayList<>();
    try {
      JSONArray a = new JSONArray(json);
      for (int i = 0; i < a.length(); i++) {
        JSONObject o = a.getJSONObject(i);
        Message m = new Message();
        m.callbackId = o.optString("callbackId", null);
        m.responseId = o.optString("responseId", null);
        // A non-string value keeps its JSON text, e.g. data {"a":1} arrives as the string {"a":1}.
        m.responseData = o.has("responseData") ? o.get("responseData").toString() : null;
        m.data = o.has("data") ? o.get("data").toString() : null;
        m.handlerName = o.optString("handlerName", null);
        list.add(m);
      }
    } catch (JSONException ignored) {
    }
    // After a parse error the messages read so far are returned, none if the array itself fails to
    // parse.
    return list;
  }
}
