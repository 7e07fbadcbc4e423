// Stand-in for Firebase Performance's Trace (see FirebasePerformance): a named span with string
// attributes, timed from its first start() to its first stop().
package com.google.firebase.perf.metrics;

import com.google.firebase.perf.FirebasePerformance;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
  private final String name;
  private final FirebasePerformance owner;
  private final Map<String, String> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
  private long startNanos = -1;
  private long stopNanos = -1;

  public Trace(String name, FirebasePerformance owner) {
    this.name = name;
    this.owner = owner;
  }

  public String getName() {
    return name;
  }

  /** The trace's own attributes: callers add to this map. */
  public Map<String, String> getAttributes() {
    return attributes;
  }

  public synchronized void start() {
    if (startNanos < 0) startNanos = System.nanoTime();
  }

  /** Ends a started trace once; later calls, or a stop before start, do nothing. */
  public void stop() {
    synchronized (this) {
      if (startNanos < 0 || stopNanos >= 0) return;
      stopNanos = System.nanoTime();
    }
    owner.traceStopped(this);
  }

  /** Milliseconds from start to stop, or -1 while not stopped. */
  public synchronized long getDurationMillis() {
    return stopNanos < 0 ? -1 : (stopNanos - startNanos) / 1_000_000;
  }
}
