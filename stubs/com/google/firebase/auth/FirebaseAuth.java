// Stand-in for Firebase Authentication, which no registry serves: signing in with a Google credential
// makes that Google account the signed-in user, whose ID token is the credential's Google ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
    if (credential == null || credential.idToken == null || credential.idToken.isEmpty()) {
      return Tasks.forException(new IllegalArgumentException("The credential carries no ID token"));
    }
    currentUser = new FirebaseUser(credential.idToken);
    return Tasks.forResult(new AuthResult(currentUser));
  }

  public synchronized FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public synchronized void signOut() {
    currentUser = null;
  }
}
