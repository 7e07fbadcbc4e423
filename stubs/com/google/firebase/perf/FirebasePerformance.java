// Stand-in for Firebase Performance Monitoring (Maven Central serves only 22.0.5, which needs the
// unserved firebase-config): traces are timed on the device and the stopped ones kept in memory.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;
import java.util.ArrayList;
import java.util.List;

public class FirebasePerformance {
  private static final int MAX_STOPPED_TRACES = 1000;
  private static final FirebasePerformance INSTANCE = new FirebasePerformance();

  private final List<Trace> stopped = new ArrayList<>();

  public static FirebasePerformance getInstance() {
    return INSTANCE;
  }

  /** A new trace, already started. */
  public static Trace startTrace(String traceName) {
    Trace trace = new Trace(traceName, INSTANCE);
    trace.start();
    return trace;
  }

  /** Called by Trace.stop(). */
  public synchronized void traceStopped(Trace trace) {
    if (stopped.size() == MAX_STOPPED_TRACES) stopped.remove(0);
    stopped.add(trace);
  }

  // Stopped traces, oldest first (read by tests)
  public synchronized List<Trace> getStoppedTraces() {
    return new ArrayList<>(stopped);
  }
}
