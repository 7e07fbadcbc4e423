// Stand-in for Firebase Authentication's user (see FirebaseAuth): hands back the ID token it signed in with.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
  private final String idToken;

  FirebaseUser(String idToken) {
    this.idToken = idToken;
  }

  /** Nothing to refresh here: forceRefresh hands back the same token. */
  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    return Tasks.forResult(new GetTokenResult(idToken));
  }
}
