// Stand-in for the Braze (Appboy) SDK's in-app message button, which no registry serves: a button
// of the message JSON, with the link its click leads to.
package com.appboy.models;

import android.net.Uri;
import org.json.JSONObject;

public class MessageButton {
  private final Uri mUri;

  public MessageButton(JSONObject jsonObject) {
    String uri = jsonObject.optString("uri", "");
    mUri = uri.isEmpty() ? null : Uri.parse(uri);
  }

  public Uri getUri() {
    return mUri;
  }
}
