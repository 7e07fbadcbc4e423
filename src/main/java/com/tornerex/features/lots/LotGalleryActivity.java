/*
 * Full-screen image gallery for one lot. The caller passes image URLs and a start index; the main
 * image shows the selected URL, and a horizontal thumbnail strip picks another. currentImage is
 * the shared state: set from the intent, overridden by saved state, changed by thumbnail taps, and
 * returned to the caller on back. Each lifecycle override runs the Embrace SDK Activity hooks
 * around the normal call only when $_getClassId equals CLASS_ID, which holds unless a subclass
 * overrides it. onCreate does its setup through initViews.
 */
package com.tornerex.features.lots;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.THApplication;
import com.tornerex.analytics.THInsightsManager;
import com.tornerex.base.BaseActivity;
import com.tornerex.features.lots.adapters.ThumbnailListAdapter;
import com.tornerex.features.lots.transformation.RoundedTransformation;
import com.tornerex.features.lots.widget.TouchImageView;
import com.tornerex.utils.ImageUtils;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.ArrayList;

//
// This file has been modified by the Embrace.io Swazzler build plugin.
//
public class LotGalleryActivity extends BaseActivity {

  //noinspection ConstantConditions
  public static final String CLASS_NAME =
      LotGalleryActivity.class.getCanonicalName();

  static long CLASS_ID = 3688329309L;

  /**
   * Extra holding the index of the currently shown image.
   */
  public static final String EXTRA_CURRENT_IMAGE = CLASS_NAME + ".current_image";
  private static final String EXTRA_LOT_ID = CLASS_NAME + ".lot_id";
  private static final String EXTRA_IMAGE_URLS = CLASS_NAME + ".image_urls";

  private long lotId;
  private int currentImage;
  private ArrayList<String> imageUrls;
  private TouchImageView mainImage;
  private RecyclerView thumbnailList;

  /**
   * Convenience method to create a intent to launch a LotGalleryActivity.
   */
  public static Intent createIntent(@NonNull Context context,
                                    long lotId,
                                    @NonNull ArrayList<String> images,
                                    int currentImage) {
    final Intent intent = new Intent(context, LotGalleryActivity.class);
    intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, images);
    intent.putExtra(EXTRA_CURRENT_IMAGE, currentImage);
    intent.putExtra(EXTRA_LOT_ID, lotId);
    return intent;
  }

  /**
   * Runs from onCreate after the pre-create hook and calls super.onCreate itself, so it runs once
   * per creation in place of a direct super call.
   */
  private void initViews(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_lot_gallery);

    mainImage = findViewById(R.id.main_image);
    thumbnailList = findViewById(R.id.thumbnail_list);

    final Intent intent = getIntent();
    lotId = intent.getLongExtra(EXTRA_LOT_ID, 0);
    imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
    currentImage = intent.getIntExtra(EXTRA_CURRENT_IMAGE, 0);

    if (savedInstanceState != null) {
      // A restored index wins over the intent's, keeping the user's selection across recreation.
      currentImage = savedInstanceState.getInt("current_item");
    }

    // Transition names pair these views with the caller's views for the shared element animation.
    ViewCompat.setTransitionName(mainImage, "galley:image");
    ViewCompat.setTransitionName(thumbnailList, "gallery:thumbnails");

    // The caller may leave its already shown drawable under this key. It is removed right after
    // reading, so it acts as a placeholder only for this first load.
    final Drawable drawable = (Drawable) THApplication.getSharedObject("galley:image");
    THApplication.removeSharedObject("galley:image");
    loadImage(drawable);

    final ThumbnailListAdapter thumbnailListAdapter = new ThumbnailListAdapter(this,
        imageUrls.toArray(new String[imageUrls.size()]), currentImage, position -> {
          // Each thumbnail tap reports its position, which becomes the shown image.
          setCurrentImage(position);
        });

    final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
    thumbnailList.addItemDecoration(dividerItemDecoration);
    thumbnailList.setHasFixedSize(true);
    thumbnailList.setLayoutManager(layoutManager);
    thumbnailList.setAdapter(thumbnailListAdapter);
  }

  private void setCurrentImage(int position) {
    currentImage = position;
    // The currently shown drawable becomes the placeholder, so the old image stays until the new
    // one loads.
    loadImage(mainImage.getDrawable());
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Saved under the key that initViews reads back.
    outState.putInt("current_item", currentImage);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    // mainImage is set once initViews has run. The chosen index then goes back to the caller under
    // EXTRA_CURRENT_IMAGE with result code 21.
    if (mainImage != null) {
      Intent intent = new Intent();
      intent.putExtra(EXTRA_CURRENT_IMAGE, currentImage);
      setResult(21, intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  private void loadImage(@Nullable Drawable drawable) {
    // An index outside the list, including any index into an empty list, shows only the
    // placeholder and logs an empty gallery.
    if (currentImage >= 0 && currentImage < imageUrls.size()) {
      Picasso.get()
             .load(ImageUtils.getImageUrl(imageUrls.get(currentImage)))
             .transform(new RoundedTransformation(10, 0))
             .config(ImageUtils.getPreferredConfig())
             .noFade()
             .placeholder(drawable)
             .into(mainImage);
    } else {
      mainImage.setImageDrawable(drawable);
      THInsightsManager.INSTANCE.logMessage("Empty Gallery");
    }
  }

  public long $_getClassId() {
    return CLASS_ID;
  }

  @Override
  public void onCreate(Bundle arg) {
    if ($_getClassId() != CLASS_ID) {
      initViews(arg);
      return;
    }
    Activity._preOnCreate(this, arg);
    initViews(arg);
  }

  @Override
  public void onDestroy() {
    if ($_getClassId() != CLASS_ID) {
      super.onDestroy();
      return;
    }
    super.onDestroy();
    Activity._postOnDestroy(this);
  }

  @Override
  public void onResume() {
    if ($_getClassId() != CLASS_ID) {
      super.onResume();
      return;
    }
    super.onResume();
    Activity._postOnResume(this);
  }

  @Override
  public void onStart() {
    if ($_getClassId() != CLASS_ID) {
      super.onStart();
      return;
    }
    Activity._preOnStart(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    if ($_getClassId() != CLASS_ID) {
      super.onStop();
      return;
    }
    super.onStop();
    Activity._postOnStop(this);
  }

}
