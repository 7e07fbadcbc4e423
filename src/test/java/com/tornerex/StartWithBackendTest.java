package com.tornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.registration.RegistrationActivity;
import com.tornerex.features.splash.SplashActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(TornerexTestRunner.class)
public class StartWithBackendTest {
  @Rule public Backend backend = new Backend();

  @Test
  public void newUserGoesFromSplashToRegistration() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();

    assertEquals(RegistrationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void signedInUserIsReauthenticatedAndGoesHome() {
    Application app = RuntimeEnvironment.getApplication();
    User user = new User();
    user.setId("1");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(SplashActivity.class, launcher).setup();

    assertEquals(NavigationActivity.class.getName(), Backend.nextStartedActivity().getComponent().getClassName());
    assertTrue(backend.server.getStore().getRequests().contains("POST users/authenticate.json"));
    assertEquals("demo@shop.example", UserManager.INSTANCE.getCurrentUser().getEmail());
  }
}
