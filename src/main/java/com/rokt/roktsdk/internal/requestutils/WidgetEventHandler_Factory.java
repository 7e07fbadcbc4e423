/*
 * Builds WidgetEventHandler objects from a session id and an EventRequestHandler, both pulled from
 * their Providers at each get(). create() wraps the constructor, and newInstance() skips the
 * Providers.
 */
package com.rokt.roktsdk.internal.requestutils;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WidgetEventHandler_Factory implements Factory<WidgetEventHandler> {
  // Read once per get(). Every event the built handler posts carries that session id, so handlers
  // for different sessions need separate get() calls that return different values.
  private final Provider<String> sessionIdProvider;

  private final Provider<EventRequestHandler> eventRequestHandlerProvider;

  public WidgetEventHandler_Factory(Provider<String> sessionIdProvider, Provider<EventRequestHandler> eventRequestHandlerProvider) {
    this.sessionIdProvider = sessionIdProvider;
    this.eventRequestHandlerProvider = eventRequestHandlerProvider;
  }

  @Override
  public WidgetEventHandler get() {
    return newInstance(sessionIdProvider.get(), eventRequestHandlerProvider.get());
  }

  public static WidgetEventHandler_Factory create(Provider<String> sessionIdProvider, Provider<EventRequestHandler> eventRequestHandlerProvider) {
    return new WidgetEventHandler_Factory(sessionIdProvider, eventRequestHandlerProvider);
  }

  public static WidgetEventHandler newInstance(String sessionId, EventRequestHandler eventRequestHandler) {
    return new WidgetEventHandler(sessionId, eventRequestHandler);
  }
}
