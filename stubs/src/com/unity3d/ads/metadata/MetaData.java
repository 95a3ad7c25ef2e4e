// Stand-in for the Unity Ads SDK class com.unity3d.ads.metadata.MetaData: only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {
  /** What commit stored, as the SDK keeps it for the next requests. */
  private static final Map<String, Object> committed = new ConcurrentHashMap<>();
  private final Map<String, Object> values = new HashMap<>();

  public MetaData(Context context) {}

  public void set(String key, Object value) {
    values.put(key, value);
  }

  public void commit() {
    // Only fills a static map here, while the SDK writes to its own storage.
    committed.putAll(values);
  }

  /** A committed value. */
  public Object get(String key) {
    return committed.get(key);
  }
}
