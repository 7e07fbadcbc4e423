/*
 * Card for a catalog group: up to three square promo images in a row, with a title beneath. The
 * constructors inflate the layout into the card, and onFinishInflate binds the four views that
 * setCatalogGroupItem, onMeasure and onLayout all rely on. setCatalogGroupItem loads the images
 * and sets the title's color and text. onMeasure sizes the images to share the width, and onLayout
 * places them using the same gutter_small padding, so those two methods must stay in step.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.Resources;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.models.CatalogGroupItem;
import com.tornerex.models.PromoImage;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.ViewUtils;

import java.text.ParseException;
import java.util.List;

public class CatalogsListItemView extends CardView {

    ImageView mLeftImage;
    ImageView mMiddleImage;
    ImageView mRightImage;
    TextView mTitle;

    public CatalogsListItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CatalogsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CatalogsListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.catalogs_list_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void setCatalogGroupItem(CatalogGroupItem item) {
        // Entries 0, 1 and 2 of the item's promo list fill the views from left to right; a missing
        // entry hides its view.
        loadPromoImage(mLeftImage, item, 0);
        loadPromoImage(mMiddleImage, item, 1);
        loadPromoImage(mRightImage, item, 2);

        // Both branches set a color, so a reused card never keeps the previous item's color: deal
        // items get the blue color and all others get the default.
        if (item.isDeal()) {
            mTitle.setTextColor(getResources().getColor(R.color.tornerex_blue));
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.catalog_item_title_default));
        }

        String auctionStartsAt = item.getAuctionStartsAt();
        // When there is an auction start, the title becomes the auction title, a colon and the
        // date only. A null or empty start, or one that fails to parse, shows the plain title.
        if (!TextUtils.isEmpty(auctionStartsAt)) {
            try {
                long time = DateUtil.parseToMillis(auctionStartsAt);
                String timeString = DateUtils.formatDateTime(getContext(), time,
                        DateUtils.FORMAT_SHOW_DATE);
                mTitle.setText(item.getAuctionTitle() + ": " + timeString);

            } catch (ParseException e) {
                AnalyticsUtil.logException(e);
                mTitle.setText(item.getTitle());
            }
        } else {
            mTitle.setText(item.getTitle());
        }

        // A new title can wrap to a different height, which onMeasure adds into the card height,
        // so a relayout is requested.
        mTitle.requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.gutter_small);
        // Example: width 330 and padding 10 give imageSizeWidth 310 and imageWidth (310 - 20) / 3
        // = 96, which is three images with two gaps between them. Integer division drops the
        // remainder.
        int imageSizeWidth = width - padding * 2;
        int imageWidth = (imageSizeWidth - padding * 2) / 3;

        // The same spec is used for width and height, so every image is a square of imageWidth on
        // each side.
        int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        mLeftImage.measure(imageWidthSpec, imageWidthSpec);
        mMiddleImage.measure(imageWidthSpec, imageWidthSpec);
        mRightImage.measure(imageWidthSpec, imageWidthSpec);


        int titleWidthSpec = MeasureSpec.makeMeasureSpec(imageSizeWidth, MeasureSpec.AT_MOST);
        // The title is capped at the image row width and gets whatever height it needs.
        // UNSPECIFIED is 0, which equals makeMeasureSpec(0, UNSPECIFIED).
        mTitle.measure(titleWidthSpec, MeasureSpec.UNSPECIFIED);

        // The height stacks top padding, the image row, a gap, the title and bottom padding. The
        // left image's measured height stands for the row even when that image is GONE, because it
        // was measured directly above. With 96px images, padding 10 and a 40px title, the card is
        // 166 tall.
        int height = padding
                        + mLeftImage.getMeasuredHeight()
                        + padding
                        + padding
                        + mTitle.getMeasuredHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padding = getResources().getDimensionPixelSize(R.dimen.gutter_small);

        // Each image starts one padding past the previous image's right edge, so the images must
        // be laid out left to right. The title sits one padding below the left image.
        ViewUtils.layoutAt(mLeftImage, padding, padding);
        ViewUtils.layoutAt(mMiddleImage, mLeftImage.getRight() + padding, padding);
        ViewUtils.layoutAt(mRightImage, mMiddleImage.getRight() + padding, padding);

        ViewUtils.layoutAt(mTitle, padding, mLeftImage.getBottom() + padding);
    }

    /**
     * Hides the view and returns for a null list, an order at or past the list's end, a null entry
     * or an empty URL. For example, with two promo images, order 2 hides the right image.
     * Otherwise it shows the view and has Picasso load the URL from ImageUtils.getImageUrl with
     * ImageUtils' transformation.
     */
    private void loadPromoImage(ImageView image, CatalogGroupItem item, int order) {
        try {
            List<PromoImage> promoImages = item.getPromoImages();
            if (promoImages == null || order >= promoImages.size()) {
                image.setVisibility(GONE);
                return;
            }

            PromoImage promoImages1 = promoImages.get(order);
            if (promoImages1 == null || TextUtils.isEmpty(promoImages1.getUrl())) {
                image.setVisibility(GONE);
                return;
            }

            // An earlier call may have set this view to GONE, so visibility is restored before
            // loading.
            image.setVisibility(VISIBLE);
            Picasso.with(getContext())
                    .a(ImageUtils.getImageUrl(promoImages1.getUrl()))
                    .a(2131427355, 2131427807)
                    .a(ImageUtils.getTransformation())
                    .a(2131624088)
                    .into(image);
        } catch (NullPointerException e) {
            // Hide the image and report where the null came from.
            image.setVisibility(GONE);

            // The context is checked before Picasso.with, and a message is logged for whichever of
            // the two is null; a null from anywhere else logs nothing.
            if (getContext() == null) {
                AnalyticsUtil.logMessage("getContext() returned null");
            } else if (Picasso.with(getContext()) == null) {
                AnalyticsUtil.logMessage("Picasso.with(getContext()) returned null");
            }
        }
    }

    /**
     * Drops the three images' drawables so a reused card shows no old pictures; visibility is left
     * as it was.
     */
    public void clearImages() {
        mLeftImage.setImageDrawable(null);
        mMiddleImage.setImageDrawable(null);
        mRightImage.setImageDrawable(null);
    }
}
