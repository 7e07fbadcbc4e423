/*
 * Drives LotGalleryActivity under Robolectric: open builds the gallery from an intent with three
 * image URLs for lot 104 on the Backend rule's server and a starting index. Each test then works
 * the thumbnail list, the main TouchImageView and the result set on back press. The thumbnail
 * helper measures and lays out the list before every lookup, so it can be called again after each
 * click to read the updated view holders. Which image the gallery fetched is read from the
 * server's request log, and drawables are awaited with the main looper's clock advancing.
 */
package com.tornerex.features.lots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.TornerexTestRunner;
import com.tornerex.features.lots.widget.TouchImageView;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The lot gallery as the lot page opens it (LotGalleryActivity.createIntent with the lot's image
 * URLs and the image shown): thumbnails to choose from, and back with the chosen image.
 */
@RunWith(TornerexTestRunner.class)
public class LotGalleryTest {
  /**
   * Its server supplies the base URL for the image URLs and the request log that the waits poll.
   */
  @Rule public Backend backend = new Backend();

  private LotGalleryActivity open(int current) {
    // the image a lot page hands over (none here; an earlier test's may still be there)
    THApplication.removeSharedObject("galley:image");
    ArrayList<String> urls = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      // For i = 0 the URL ends in images/lots/104/0/large.png, which is the path the request-log
      // checks look for after "GET ".
      urls.add(backend.server.getBaseUrl() + "images/lots/104/" + i + "/large.png");
    }
    // current is passed as given, so a test can hand over an index past the three URLs.
    Intent intent = LotGalleryActivity.createIntent(RuntimeEnvironment.getApplication(), 104, urls, current);
    ActivityController<LotGalleryActivity> controller = Robolectric.buildActivity(LotGalleryActivity.class, intent).setup();
    return controller.get();
  }

  private static View thumbnail(LotGalleryActivity gallery, int position) {
    RecyclerView list = gallery.findViewById(R.id.thumbnail_list);
    // Nothing lays the list out in the test, so without this measure and a layout at 1080 by 200
    // the view holder lookup below can come back null.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 200);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void theChosenImageIsShownAndReturned() {
    LotGalleryActivity gallery = open(0);
    RecyclerView thumbnails = gallery.findViewById(R.id.thumbnail_list);
    assertEquals(3, thumbnails.getAdapter().getItemCount());
    // the image shown is the one whose thumbnail isn't dimmed
    assertEquals(View.GONE, thumbnail(gallery, 0).findViewById(R.id.alpha_layer).getVisibility());
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("GET images/lots/104/0/large.png"));

    // The click goes to the thumbnail image inside the item, and the helper lays the list out
    // again to read the updated holders.
    thumbnail(gallery, 2).findViewById(R.id.thumbnail).performClick();
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("GET images/lots/104/2/large.png"));
    assertEquals(View.GONE, thumbnail(gallery, 2).findViewById(R.id.alpha_layer).getVisibility());
    assertEquals(View.VISIBLE, thumbnail(gallery, 0).findViewById(R.id.alpha_layer).getVisibility());
    TouchImageView image = gallery.findViewById(R.id.main_image);
    // The drawable arrives only while the looper clock moves, which is why this uses waitWithClock
    // rather than Backend.waitFor.
    LotScreens.waitWithClock(() -> image.getDrawable() != null);

    gallery.onBackPressed();
    assertTrue(gallery.isFinishing());
    // 21 is the same result code that LotPageTest feeds back to the lot page, and the extra
    // carries the chosen index 2.
    assertEquals(21, shadowOf(gallery).getResultCode());
    assertEquals(2, shadowOf(gallery).getResultIntent().getIntExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, -1));
  }

  /** A double tap at (x, y), as the screen reports it. */
  private static void doubleTap(View view, float x, float y) {
    // Event times come from uptimeMillis, so on the test clock the two taps are 150 ms apart, and
    // each up comes 50 ms after its down.
    long t = android.os.SystemClock.uptimeMillis();
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 200, android.view.MotionEvent.ACTION_UP, x, y, 0));
  }

  private static float scale(TouchImageView image) {
    float[] values = new float[9];
    image.getImageMatrix().getValues(values);
    // MSCALE_X picks the horizontal scale out of the nine values that the 3 by 3 matrix fills in.
    return values[android.graphics.Matrix.MSCALE_X];
  }

  @Test
  public void aDoubleTapZoomsInAndAnotherImageStartsFitted() {
    LotGalleryActivity gallery = open(1);
    TouchImageView image = gallery.findViewById(R.id.main_image);
    image.layout(0, 0, 1000, 1000);
    // Waiting for a nonzero intrinsic width makes sure the fitted scale read next belongs to a
    // real bitmap in the fixed 1000 by 1000 view.
    LotScreens.waitWithClock(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);
    float fitted = scale(image);

    doubleTap(image, 500, 500);
    // One double tap doubles the scale, so a fitted scale of 0.5 must read 1.0.
    assertEquals(2 * fitted, scale(image), 0.001);

    thumbnail(gallery, 0).findViewById(R.id.thumbnail).performClick();
    // This check runs before the new image is fetched, so switching images resets the zoom at
    // once.
    assertEquals(fitted, scale(image), 0.001);
    Backend.waitFor(() -> backend.server.getStore().getRequests().contains("GET images/lots/104/0/large.png"));
  }

  @Test
  public void anIndexOutsideTheImagesShowsNoImage() {
    // Index 7 is past the three images, yet back press still returns 7 unchanged.
    LotGalleryActivity gallery = open(7);
    TouchImageView image = gallery.findViewById(R.id.main_image);

    assertEquals(null, image.getDrawable());
    gallery.onBackPressed();
    assertEquals(7, shadowOf(gallery).getResultIntent().getIntExtra(LotGalleryActivity.EXTRA_CURRENT_IMAGE, -1));
  }
}
