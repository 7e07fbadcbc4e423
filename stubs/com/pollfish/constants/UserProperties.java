// Stand-in for the Pollfish SDK's user properties, which no registry serves: the custom key-value
// data sent with survey requests.
package com.pollfish.constants;

import java.util.HashMap;
import java.util.Map;

public class UserProperties {
  private final Map<String, String> mCustomData = new HashMap<>();

  public UserProperties setCustomData(String key, String value) {
    mCustomData.put(key, value);
    return this;
  }
}
