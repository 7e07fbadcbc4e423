/*
 * Turns a JSON array of report reasons into an ordered list of key and text pairs, one pair per
 * array element.
 */
package com.tornerex.models.lots;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportReasons {

  private final List<AbstractMap.SimpleEntry<String, String>> reasons;

  public ReportReasons(@NonNull final JsonArray jsonElements) {
    reasons = new ArrayList<>();

    // Each element is an object holding a single key/text pair
    for (int i = 0; i < jsonElements.size(); i++) {
      // Each element must be a JSON object, and iterator().next() throws on an empty one. Only the
      // object's first entry is kept, so {"spam":"Spam"} becomes the key spam with the text Spam.
      final Map.Entry<String, JsonElement> nestedJsonObj = jsonElements.get(i).getAsJsonObject().entrySet().iterator().next();
      reasons.add(new AbstractMap.SimpleEntry<>(nestedJsonObj.getKey(), nestedJsonObj.getValue().getAsString()));
    }
  }

  public List<AbstractMap.SimpleEntry<String, String>> getReasons() {
    return reasons;
  }
}
