/*
 * Shows a card with up to three promo images in a row and a title line beneath them. The layout is
 * inflated in the constructors, and its children are looked up in onFinishInflate.
 * setCatalogGroupItem then fills the images and the title. onMeasure and onLayout place the
 * children by hand, using one padding dimension as the margin around and between them.
 */
package com.tornerex.features.catalogs.widget;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.models.catalogs.CatalogGroupItem;
import com.tornerex.models.catalogs.PromoImage;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.ViewUtils;

import java.text.ParseException;
import java.util.List;

import timber.log.Timber;

public class CatalogsListItemView extends CardView {

  /**
   * The three image slots show promo image positions 0, 1 and 2, from left to right.
   */
  private ImageView imageLeft;

  private ImageView imageMiddle;

  private ImageView imageRight;

  private TextView catalogName;

  public CatalogsListItemView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public CatalogsListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public CatalogsListItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    LayoutInflater.from(context).inflate(R.layout.catalogs_list_item, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    imageLeft = (ImageView) findViewById(R.id.image_left);
    imageMiddle = (ImageView) findViewById(R.id.image_middle);
    imageRight = (ImageView) findViewById(R.id.image_right);
    catalogName = (TextView) findViewById(R.id.catalog_name);
  }

  /**
   * Each slot is bound on its own, so a list of two promo images fills the left and middle slots
   * and hides the right one. A deal item gets a red title; any other item gets the default title
   * color.
   */
  public void setCatalogGroupItem(CatalogGroupItem catalogGroupItem) {
    bindPromoImage(imageLeft, catalogGroupItem, 0);
    bindPromoImage(imageMiddle, catalogGroupItem, 1);
    bindPromoImage(imageRight, catalogGroupItem, 2);

    if (catalogGroupItem.isDeal()) {
      catalogName.setTextColor(getResources().getColor(R.color.th_red));

    } else {
      catalogName.setTextColor(getResources().getColor(R.color.catalog_item_title_default));

    }

    final String auctionStartsAt = catalogGroupItem.getAuctionStartsAt();

    // With a start time, the title is built from the auction title and the date (no time of day)
    // through a string resource. A value that fails to parse is logged, and the plain title is
    // shown instead, so a bad date never leaves the title empty.
    if (!TextUtils.isEmpty(auctionStartsAt)) {
      try {
        final long time = DateTimeUtil.INSTANCE.parseIso8601(auctionStartsAt);
        String dateTime = DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_DATE);
        catalogName.setText(
            getContext().getString(
                R.string.catalog_title_with_date,
                catalogGroupItem.getAuctionTitle(),
                dateTime
            )
        );


      } catch (ParseException pe) {
        AnalyticsUtil.logException(pe);
        catalogName.setText(catalogGroupItem.getTitle());
      }
    } else {
      catalogName.setText(catalogGroupItem.getTitle());
    }

    // The new title can wrap to a different number of lines, and the card's height in onMeasure
    // depends on the title's measured height.
    catalogName.requestLayout();
    invalidate();
  }

  /**
   * The height spec is ignored, and the height is built from the content. For example, width 1000
   * and margin 16 give contentWidth 968 and imageSize (968 - 32) / 3 = 312, so each image is
   * 312x312. The height is then 16 + 312 + 16 + titleHeight + 16.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

    int margin = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);

    int contentWidth = measureWidth - (2 * margin);
    int imageSize = (contentWidth - (2 * margin)) / 3;
    int imageMeasureSpec = MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY);

    imageLeft.measure(imageMeasureSpec, imageMeasureSpec);
    imageMiddle.measure(imageMeasureSpec, imageMeasureSpec);
    imageRight.measure(imageMeasureSpec, imageMeasureSpec);

    int catalogNameMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

    // A spec of 0 is UNSPECIFIED, so the title takes its natural height for the width it was
    // given.
    catalogName.measure(catalogNameMeasureSpec, 0);

    int newMeasureHeight = margin + imageLeft.getMeasuredHeight() + margin +
        catalogName.getMeasuredHeight() + margin;

    setMeasuredDimension(measureWidth, newMeasureHeight);
  }

  /**
   * Children are placed left to right, and each image reads the right edge of the one before it,
   * so this order is required. With the numbers from onMeasure, the images start at x = 16, 344
   * and 672, and the last one ends at 984, which leaves the 16 px margin before 1000.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int margin = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);

    ViewUtils.layoutView(imageLeft, margin, margin);

    ViewUtils.layoutView(imageMiddle, imageLeft.getRight() + margin, margin);

    ViewUtils.layoutView(imageRight, imageMiddle.getRight() + margin, margin);

    ViewUtils.layoutView(catalogName, margin, imageLeft.getBottom() + margin);
  }

  /**
   * Hides the slot when the list is null, shorter than position + 1, or holds a null entry or an
   * empty URL. Otherwise it loads the image resized to the promo dimensions, showing the
   * placeholder shade until the image arrives.
   */
  private void bindPromoImage(ImageView imageView, CatalogGroupItem catalogGroupItem, int position) {
    try {
      List<PromoImage> promoImages = catalogGroupItem.getPromoImages();
      if (promoImages != null && position < promoImages.size()) {
        PromoImage promoImage = promoImages.get(position);
        if (promoImage != null && !TextUtils.isEmpty(promoImage.getUrl())) {
          imageView.setVisibility(VISIBLE);
          Picasso.get()
              .load(ImageUtils.buildImageUrl(promoImage.getUrl()))
              .resizeDimen(R.dimen.catalog_promo_image_width, R.dimen.catalog_promo_image_height)
              .config(ImageUtils.getPreferredConfig())
              .placeholder(R.color.image_placeholder_shade)
              .into(imageView);
        } else {
          imageView.setVisibility(GONE);
        }
      } else {
        imageView.setVisibility(GONE);
      }
    } catch (NullPointerException npe) {
      imageView.setVisibility(GONE);
      if (getContext() == null) {
        Timber.d("getContext() returned null");
      } else if (Picasso.get() == null) {
        Timber.d("Picasso.with(getContext()) returned null");
      }
    }
  }

  /**
   * Clears the images before the row shows another catalog (the older catalog list recycles rows).
   */
  public void clearImages() {
    imageLeft.setImageDrawable(null);
    imageMiddle.setImageDrawable(null);
    imageRight.setImageDrawable(null);
  }
}
