/*
 * Shows one lot image at a time, with a horizontal strip of thumbnails for switching between a
 * list of image URLs. createIntent packs the title, lot id, URL list and starting index. onCreate
 * unpacks them, restores the index after recreation, and uses a drawable left in the application
 * cache as the first placeholder. Picking a thumbnail changes currentPosition and reloads, keeping
 * the old drawable on screen while the new image loads. Back returns the final index to the caller
 * as a result.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.adapters.ThumbnailListAdapter;
import com.tornerex.adapters.ThumbnailListAdapter.ThumbnailListAdapterListener;
import com.tornerex.application.TornerexApplication;
import com.tornerex.transformation.RoundedTransformation;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.widgets.DividerItemDecoration;
import com.tornerex.widgets.TouchImageView;

import java.util.ArrayList;

public class LotGalleryActivity extends BaseActivity {
    public static final String CLASS_NAME = LotGalleryActivity.class.getName();

    /**
     * Result extra: [int] - current item selected.
     * Make sure to use startActivityForResult when calling.
     * The activity will set the result.
     */
    public static final String EXTRA_CURRENT_IMAGE = CLASS_NAME + ".current_image";
    /**
     * These keys are private, so callers build the intent through createIntent.
     */
    private static final String EXTRA_TITLE = CLASS_NAME + ".title";
    private static final String EXTRA_LOT_ID = CLASS_NAME + ".lot_id";
    private static final String EXTRA_IMAGE_URLS = CLASS_NAME + ".image_urls";
    /**
     * Assigned by ButterKnife.inject in onCreate and null before that call.
     */
    TouchImageView lotImage;
    RecyclerView thumbnailList;
    private String lotId;
    /**
     * Index into imageUrls of the shown image; it can arrive out of range, which loadImage
     * handles.
     */
    int currentPosition;
    private ArrayList<String> imageUrls;

    /**
     * EXTRA_CURRENT_IMAGE carries the index both in and, from onBackPressed, back out.
     */
    public static Intent createIntent(Context context, String title, String lotId, ArrayList<String> imageUrls, int currentImage) {
        final Intent intent = new Intent(context, LotGalleryActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, imageUrls);
        intent.putExtra(EXTRA_CURRENT_IMAGE, currentImage);
        intent.putExtra(EXTRA_LOT_ID, lotId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903085);

        // Injection must follow setContentView, since every later step here uses lotImage or
        // thumbnailList.
        ButterKnife.inject(this);

        final Intent intent = getIntent();

        setTitle(intent.getStringExtra(EXTRA_TITLE));

        this.lotId = intent.getStringExtra(EXTRA_LOT_ID);
        this.imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        this.currentPosition = intent.getIntExtra(EXTRA_CURRENT_IMAGE, 0);

        // After recreation the saved index replaces the intent extra, so the last selected image
        // stays selected.
        if (savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("current_item");
        }

        // Transitions to Lollipop app only
        ViewCompat.setTransitionName(this.lotImage, "galley:image");
        ViewCompat.setTransitionName(this.thumbnailList, "gallery:thumbnails");

        // The cached drawable is removed right after reading, so it serves as a placeholder only
        // once; when nothing is stored, loadImage gets null.
        final Drawable image = (Drawable) TornerexApplication.getCache("galley:image");
        TornerexApplication.removeCache("galley:image");
        loadImage(image);

        //setup thumbnail list
        final ThumbnailListAdapter adapter = new ThumbnailListAdapter(this, this.imageUrls.toArray(new String[this.imageUrls.size()]), new ThumbnailListAdapterListener() {
            @Override
            public void onThumbnailSelected(final int position) {
                LotGalleryActivity.this.currentPosition = position;
                loadImage(LotGalleryActivity.this.lotImage.getDrawable());
            }
        }, this.currentPosition);

        // Orientation 0 is horizontal in LinearLayoutManager, and false keeps items in normal
        // order.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 0);

        this.thumbnailList.addItemDecoration(itemDecoration);
        this.thumbnailList.setHasFixedSize(true);

        this.thumbnailList.setLayoutManager(layoutManager);
        this.thumbnailList.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 16908332:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads from the restored bundle.
        outState.putInt("current_item", this.currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Once views are injected, back sets result code 21 with the shown index and finishes;
        // before injection it falls through to the default handling.
        if (this.lotImage != null) {
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_CURRENT_IMAGE, this.currentPosition);
            setResult(21, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    private void loadImage(Drawable loading) {
        // An index outside the list, which covers every index when the list is empty, keeps the
        // placeholder and reports the lot id and an exception to analytics instead of loading.
        if (this.currentPosition < 0 || this.currentPosition >= this.imageUrls.size()) {
            this.lotImage.setImageDrawable(loading);
            AnalyticsUtil.log("Lot: " + this.lotId);
            AnalyticsUtil.logException(new RuntimeException("Empty Gallery"));
        } else if (Build.VERSION.SDK_INT >= 19) {
            Picasso.with(this).load(ImageUtils.toImageUrl(this.imageUrls.get(this.currentPosition))).transform(new RoundedTransformation(10, 0)).a(ImageUtils.getDefaultConfig()).f().a(loading).into(this.lotImage);
        } else {
            Picasso.with(this).load(ImageUtils.toImageUrl(this.imageUrls.get(this.currentPosition))).a(ImageUtils.getDefaultConfig()).f().a(loading).into(this.lotImage);
        }
    }
}
