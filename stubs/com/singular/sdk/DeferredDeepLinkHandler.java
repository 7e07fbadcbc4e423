// Stand-in for the Singular SDK's deferred deep link callback, which no registry serves.
package com.singular.sdk;

public interface DeferredDeepLinkHandler {
  void handleLink(String link);
}
