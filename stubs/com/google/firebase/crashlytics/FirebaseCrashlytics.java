// Stand-in for Firebase Crashlytics (Maven Central serves it only from 18.4.3, a 2023 Firebase/AndroidX
// stack): the log, the user id and the recorded non-fatals are kept in memory, not uploaded.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FirebaseCrashlytics {
  private static final int MAX_LOG_LINES = 1000;
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private final Deque<String> log = new ArrayDeque<>();
  private final List<Throwable> exceptions = new ArrayList<>();
  private String userId = "";

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  /** Adds a line to the log kept with reports; the oldest lines go past MAX_LOG_LINES. */
  public synchronized void log(String message) {
    if (log.size() == MAX_LOG_LINES) log.removeFirst();
    log.addLast(message);
  }

  public synchronized void recordException(Throwable throwable) {
    if (throwable != null) exceptions.add(throwable);
  }

  public synchronized void setUserId(String identifier) {
    userId = identifier == null ? "" : identifier;
  }

  // What a report would carry (read by tests)
  public synchronized List<String> getLog() {
    return new ArrayList<>(log);
  }

  public synchronized List<Throwable> getRecordedExceptions() {
    return new ArrayList<>(exceptions);
  }

  public synchronized String getUserId() {
    return userId;
  }
}
