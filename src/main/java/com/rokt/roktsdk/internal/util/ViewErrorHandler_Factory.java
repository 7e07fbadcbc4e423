/*
 * Builds ViewErrorHandler objects from a DiagnosticsRequestHandler and a session id, each pulled
 * from its Provider on every get(). create() wraps the constructor, and newInstance() takes the
 * values directly.
 */
package com.rokt.roktsdk.internal.util;

import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewErrorHandler_Factory implements Factory<ViewErrorHandler> {
  private final Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  // Read once per get(). Every error the built handler reports goes to postDiagnostics with this
  // session id.
  private final Provider<String> sessionIdProvider;

  public ViewErrorHandler_Factory(Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<String> sessionIdProvider) {
    this.diagnosticsRequestHandlerProvider = diagnosticsRequestHandlerProvider;
    this.sessionIdProvider = sessionIdProvider;
  }

  @Override
  public ViewErrorHandler get() {
    // Each call builds a new handler around the session id the provider returns at that moment.
    return newInstance(diagnosticsRequestHandlerProvider.get(), sessionIdProvider.get());
  }

  public static ViewErrorHandler_Factory create(Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<String> sessionIdProvider) {
    return new ViewErrorHandler_Factory(diagnosticsRequestHandlerProvider, sessionIdProvider);
  }

  public static ViewErrorHandler newInstance(DiagnosticsRequestHandler diagnosticsRequestHandler, String sessionId) {
    return new ViewErrorHandler(diagnosticsRequestHandler, sessionId);
  }
}
