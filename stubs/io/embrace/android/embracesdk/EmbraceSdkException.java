// Stand-in for the Embrace SDK's checked exception, which no registry serves.
package io.embrace.android.embracesdk;

public class EmbraceSdkException extends Exception {
  public EmbraceSdkException(String message, Throwable cause) {
    super(message, cause);
  }
}
