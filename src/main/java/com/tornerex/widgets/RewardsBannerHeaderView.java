/*
 * Header that shows one banner, either as an image loaded by Picasso at the view's measured width
 * or as HTML text, each with a dismiss button. setBannerInfo cancels any pending load, hides
 * everything and tries to show content. Image loading needs a measured width, so onMeasure retries
 * when the width grows, and the Picasso callbacks reveal the image or fall back to the HTML.
 * Dismissing hides the view, records the banner id in shared preferences and notifies an optional
 * listener.
 */
package com.tornerex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tornerex.assets.AssetManager;
import com.tornerex.R;
import com.tornerex.models.AuctionsWithBanners;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.SharedPreferencesUtil;

public class RewardsBannerHeaderView extends FrameLayout implements Callback {
    private AuctionsWithBanners.Banner banner;
    /**
     * True while a Picasso request is in flight. It stops updateBannerContent from starting a
     * second load and is cleared by setBannerInfo and by both callbacks.
     */
    private boolean loadingStarted;
    private RewardsBannerHeaderView$OnDismissListener dismissListener;

    ImageView bannerImage;
    TextView htmlBanner;
    LinearLayout container;
    ImageView dismissButton;

    public RewardsBannerHeaderView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public RewardsBannerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public RewardsBannerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RewardsBannerHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.rewards_banner_header_view, this, true);
        // The top padding comes from a dimension resource and is applied by every constructor.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.rewards_banner_top_padding), 0, 0);
    }

    /**
     * Hides all children and clears the image; the view's own visibility is left as it is.
     */
    private void resetViews() {
        container.setVisibility(View.GONE);
        htmlBanner.setVisibility(View.GONE);
        dismissButton.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        bannerImage.setImageBitmap(null);
        requestLayout();
    }

    void onDismissClicked() {
        resetViews();
        setVisibility(View.GONE);
        SharedPreferencesUtil.markBannerDismissed(banner.getId());
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void updateBannerContent() {
        if (banner != null) {
            String imgSrc = getBannerImgUrl();
            // The image path needs a URL, no load already running and a positive measured width. A
            // height of 0 in resize keeps the image's aspect ratio.
            if (!loadingStarted && !TextUtils.isEmpty(imgSrc) && getMeasuredWidth() > 0) {
                loadingStarted = true;
                Picasso.get()
                        .load(imgSrc)
                        .noFade()
                        .resize(getMeasuredWidth(), 0)
                        .into(bannerImage, this);
            } else if (!TextUtils.isEmpty(banner.getHtml())) {
                container.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
                htmlBanner.setVisibility(View.VISIBLE);
                htmlBanner.setText(Html.fromHtml(banner.getHtml()));
            }
        }
    }

    public void setBannerInfo(AuctionsWithBanners.Banner banner) {
        // Cancelling first keeps a late callback from the previous banner's load from acting on
        // the new banner.
        Picasso.get().cancelRequest(bannerImage);
        loadingStarted = false;
        resetViews();
        this.banner = banner;
        updateBannerContent();
    }

    /**
     * Returns null when there is no banner or when the asset manager has no images for the
     * banner's asset path.
     */
    private String getBannerImgUrl() {
        String result = null;
        if (banner != null) {
            String assetPath = banner.getAssetPath();
            JsonObject images = AssetManager.getInstance().getImages(assetPath);
            if (images != null) {
                result = ImageUtils.getAssetImageUrl(getContext(), images);
            }
        }

        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int fixedWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // A width larger than the last measure reports height 0 for now, for example on the first
        // pass growing from 0 to 1080 px. It also calls updateBannerContent, so a waiting image
        // load can start with the new width.
        if (width > getMeasuredWidth()) {
            setMeasuredDimension(width, 0);
            updateBannerContent();
        } else if (banner == null || View.GONE == getVisibility()) {
            setMeasuredDimension(width, 0);

        } else {
            String imgSrc = getBannerImgUrl();
            int height = 0;
            // Measured with unspecified specs (0) before the content is sized.
            dismissButton.measure(0, 0);

            // The image sets the height only once its drawable has a positive minimum height.
            // Until then an HTML banner sizes the view by its container, and with neither the
            // height stays 0. Children get the exact width and an unspecified height.
            if (!TextUtils.isEmpty(imgSrc) && bannerImage.getDrawable() != null && bannerImage.getDrawable().getMinimumHeight() > 0) {
                bannerImage.measure(fixedWidthSpec, 0);
                height = bannerImage.getMeasuredHeight();
                setMeasuredDimension(width, height);
            } else if (!TextUtils.isEmpty(banner.getHtml())) {
                container.measure(fixedWidthSpec, 0);
                height = container.getMeasuredHeight();
                setMeasuredDimension(width, height);
            } else {
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Shows the image and requests a layout, so onMeasure can take the image's height.
        loadingStarted = false;
        dismissButton.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    public void onError(Exception e) {
        loadingStarted = false;
        // A failed image falls back to the HTML banner when there is one; otherwise everything
        // stays hidden.
        resetViews();
        if (banner != null && !TextUtils.isEmpty(banner.getHtml())) {
            container.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
            htmlBanner.setVisibility(View.VISIBLE);
            htmlBanner.setText(Html.fromHtml(banner.getHtml()));
        }
    }

    public void setOnDismissListener(RewardsBannerHeaderView$OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
