// Stand-in for the Embrace SDK's registration flow, which no registry serves: calls are accepted
// and nothing is recorded.
package io.embrace.android.embracesdk;

import java.util.Map;

public class RegistrationFlow {
  public void registrationStart(String method, Map<String, ?> properties) {}

  public void registrationStart(String userId, String username, String email, Map<String, ?> properties) {}

  public void registrationComplete() {}

  public void registrationFail(String reason) {}
}
