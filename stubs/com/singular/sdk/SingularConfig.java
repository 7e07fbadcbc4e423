// Stand-in for the Singular SDK's session config, which no registry serves: the keys, the URI the app
// was opened with and the deferred deep link handler.
package com.singular.sdk;

import android.net.Uri;

public class SingularConfig {
  public final String apiKey;
  public final String secret;
  public Uri openUri;
  public DeferredDeepLinkHandler ddlHandler;

  public SingularConfig(String apiKey, String secret) {
    this.apiKey = apiKey;
    this.secret = secret;
  }

  public SingularConfig withOpenURI(Uri openUri) {
    this.openUri = openUri;
    return this;
  }

  public SingularConfig withDDLHandler(DeferredDeepLinkHandler handler) {
    this.ddlHandler = handler;
    return this;
  }
}
