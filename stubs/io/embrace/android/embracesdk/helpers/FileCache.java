// Stand-in for the Embrace SDK's cache-file kinds, which no registry serves: the ones its FileUtils
// names.
package io.embrace.android.embracesdk.helpers;

public enum FileCache {
  CONFIG,
  EVENTS,
  SESSIONS,
  REQUESTS,
  CPU_SPIKES,
  MEMORY,
  ACTIVE_STORIES,
  FAILED_EVENTS,
  FAILED_SESSIONS,
  UNSENT_SESSIONS,
  TERMINATION_MESSAGE,
  SESSION_START_MESSAGES,
  FAILED_SCREENSHOTS,
  FAILED_DEBUG_MESSAGES
}
