// Stand-in for the Braze (Appboy) SDK's user, which no registry serves: the id given to changeUser.
package com.appboy;

public class AppboyUser {
  private final String mUserId;

  AppboyUser(String userId) {
    mUserId = userId;
  }

  public String getUserId() {
    return mUserId;
  }
}
