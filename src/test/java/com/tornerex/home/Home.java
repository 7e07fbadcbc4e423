package com.tornerex.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tornerex.Backend;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.react.ReactFragment;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home as the program opens it: the launcher intent (or a link) to SplashActivity with the
 * demo user signed in, then the intent SplashActivity starts NavigationActivity with.
 */
public final class Home {
  public final ActivityController<NavigationActivity> controller;

  private Home(ActivityController<NavigationActivity> controller) {
    this.controller = controller;
  }

  /** Signs the demo user in (stored as after an earlier sign-in) and opens the home. */
  public static Home open() {
    return open(null);
  }

  /** As open(), with the splash started by a link (VIEW intent) when link is not null. */
  public static Home open(String link) {
    signInDemoUser();
    return fromSplash(link);
  }

  public static void signInDemoUser() {
    User user = new User();
    user.setId("1001");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
  }

  public static Home fromSplash(String link) {
    Application app = RuntimeEnvironment.getApplication();
    return fromSplash(link == null
        ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setPackage(app.getPackageName()));
  }

  /** SplashActivity started by this intent, then the home it opens. */
  public static Home fromSplash(Intent start) {
    Robolectric.buildActivity(SplashActivity.class, start).setup();
    Intent home = Backend.nextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
    return from(home);
  }

  public static Home from(Intent home) {
    ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, home).setup();
    Backend.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("ReactFragment") != null
        && controller.get().getSupportFragmentManager().findFragmentByTag("ReactFragment").getView() != null);
    return new Home(controller);
  }

  public NavigationActivity activity() {
    return controller.get();
  }

  public ReactFragment fragment() {
    return (ReactFragment) activity().getSupportFragmentManager().findFragmentByTag("ReactFragment");
  }

  public ReactRootView rootView() {
    return (ReactRootView) fragment().getView();
  }

  public Bundle launchOptions() {
    return rootView().getAppProperties();
  }

  public ReactContext reactContext() {
    return fragment().getCurrentReactContext();
  }

  /** The events emitted to JavaScript under this name, oldest first. */
  public List<Object> events(String name) {
    List<Object> out = new ArrayList<>();
    for (ReactContext.JSCall call : reactContext().getJSCalls()) {
      if (call.module == DeviceEventManagerModule.RCTDeviceEventEmitter.class
          && call.method.equals("emit") && name.equals(call.args.get(0))) {
        out.add(call.args.get(1));
      }
    }
    return out;
  }

  /** What JavaScript does first: NativeModules.EventEmitter.ready(). */
  public void jsReady() {
    js("EventEmitter", "ready");
  }

  /**
   * NativeModules.&lt;module&gt;.&lt;method&gt;(args) as the bridge runs it: the @ReactMethod of that
   * name on the module instance made from the packages, on the main thread.
   */
  public void js(String module, String method, Object... args) {
    NativeModule target = reactContext().getNativeModule(module);
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)
          && m.getParameterCount() == args.length) {
        try {
          m.invoke(target, args);
        } catch (InvocationTargetException e) {
          throw new AssertionError(e.getCause());
        } catch (IllegalAccessException e) {
          throw new AssertionError(e);
        }
        return;
      }
    }
    throw new AssertionError("No @ReactMethod " + module + "." + method + " taking " + args.length + " arguments");
  }
}
