package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.tornerex.features.splash.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start under Robolectric (not a test: the README's start command runs it). It
 * starts the backend stand-in, opens SplashActivity with the launcher intent, or with the VIEW
 * intent of the link given as -Dlink=tornerex://..., and follows each activity the app starts:
 * it prints its name and saves a PNG of its screen (and of a dialog over it) in target/screens/.
 */
@RunWith(TornerexTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramRun {
  @Rule public Backend backend = new Backend();

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String link = System.getProperty("link");
    Intent intent = link == null || link.isEmpty()
        ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, SplashActivity.class);
    File screens = new File("target/screens");
    screens.mkdirs();
    for (int n = 1; intent != null && n <= 10; n++) {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      settle(3000);
      String name = String.format("%02d-%s", n, type.getSimpleName());
      System.out.println("In front: " + type.getName() + "  (target/screens/" + name + ".png)");
      save(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        save(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog.png"));
      }
      intent = shadowOf(app).getNextStartedActivity();
    }
  }

  /** Lets the main looper, the network and worker threads run for a while. */
  private static void settle(long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static void save(View view, File file) throws IOException {
    int width = Math.max(view.getWidth(), 1);
    int height = Math.max(view.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
