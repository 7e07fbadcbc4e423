/*
 * Shows a one-line banner in a popup window just above the right-hand tab of the bottom
 * navigation. initialize inflates and measures the banner once per activity, except for the
 * catalogs fragment, and finds the tab. show then decides whether to display the banner, fills it
 * from the catalog banner assets when one is active, and places it. The banner appears at most
 * once per calendar day, tracked by a date saved in shared preferences. hideAndCancel dismisses it
 * and drops any pending show posted to the handler.
 */
package com.tornerex.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class NavigationBarController {

    private Handler handler;

    private PopupWindow popupWindow;
    private View rootView;
    private View containerView;
    private TornerexTextView titleText;
    private ImageView imageView;
    private ImageView iconView;

    private RadioButton radioButton;

    private WeakReference<Activity> activityRef;

    public void onPause() {
    }

    public void hide() {
        hideAndCancel();

    }

    public void release() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;

        rootView = null;
        activityRef.clear();
        activityRef = null;
    }

    public void initialize(Activity activity, @Nullable String fragmentTag) {
        Logger.d("initializeBottomNavBar");
        handler = new Handler(activity.getMainLooper());
        activityRef = new WeakReference<>(activity);

        // On the catalogs screen no banner is built, leaving rootView null so that show returns
        // early.
        if (!"catalogs".equals(fragmentTag)) {

            rootView = activity.getLayoutInflater().inflate(R.layout.view_navigation_banner, null);
            containerView = rootView.findViewById(R.id.banner_container);
            imageView = (ImageView)rootView.findViewById(R.id.imageView);
            iconView = (ImageView)rootView.findViewById(R.id.icon_image);
            titleText = (TornerexTextView)rootView.findViewById(R.id.banner_text);

            int screenWidth = GeneralUtils.getScreenSize(activity).x;

            // Measures at exactly the screen width with an unspecified height (spec 0), so the
            // popup gets the banner's natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.measure(widthSpec, 0);
            int width = rootView.getMeasuredWidth();
            int height = rootView.getMeasuredHeight();

            popupWindow = new PopupWindow(rootView, width, height, false);
            popupWindow.setAnimationStyle(R.style.NavbarBannerAlpha);
        }

        radioButton = (RadioButton)activity.findViewById(R.id.tab_right);
    }

    /**
     * Returns without showing when neither the banner variant nor an active catalog banner
     * applies, when a banner was already shown today, when one is showing now, or when initialize
     * built no banner.
     */
    public void show() {
        Date lastDate = SharedPreferencesUtil.getLastBannerDate();
        boolean isActive = AssetManager.getInstance().isCatalogBannerActive();
        boolean enabled = AssetManager.getInstance().getVariants().isBanner() || isActive;

        if (!enabled) {
            return;
        }

        // Passes only when no date is saved or the saved date is not today.
        if (!(lastDate == null || !DateUtils.isToday(lastDate.getTime()))) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (rootView == null) {
            return;
        }

        int[] location = new int[2];
        Point point = new Point();
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        if (isActive) {
            String title = null;
            Context context = activityRef.get();

            // Reached only when isCatalogBannerActive is true, so the banner getters have a banner
            // to read.
            int color = AssetManager.getInstance().getCatalogBannerColor();
            title = AssetManager.getInstance().getCatalogBannerText();
            Map<String, String> imageMap = AssetManager.getInstance().getCatalogBannerImages();

            titleText.setText(title);
            // the banner color comes without alpha, so make it fully opaque
            containerView.setBackgroundColor(color + 0xff000000);

            Picasso.get().load(ImageUtils.getImageUrl(context, imageMap)).into(imageView);
            // The icon is tinted with the same opaque color as the background.
            iconView.getDrawable().setColorFilter((color + 0xff000000), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            titleText.setText("test");
        }

        radioButton.getLocationOnScreen(location);
        point.set(location[0], location[1]);

        // Puts the popup's bottom edge on the tab's top edge.
        int y = point.y - height;
        int x = point.x;

        // Centers the banner over the tab: for a 200px tab and a 300px banner, marginH is (200 -
        // 300) / 2 = -50, which shifts the banner 50px left.
        int marginH = (radioButton.getWidth() - width) / 2;

        x += marginH;

        Activity activity = activityRef.get();
        // The date is saved only after the popup is actually shown, so a finishing activity does
        // not use up the day's banner.
        if (activity != null && !activity.isFinishing()) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
            SharedPreferencesUtil.setLastBannerDate(new Date());
        }
    }

    public void hideAndCancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // handler is created in initialize, so initialize must run before this.
        handler.removeCallbacks(showRunnable);
    }


    /**
     * Calls show when run; hideAndCancel removes it from the handler.
     */
    private Runnable showRunnable = new Runnable(){
        @Override
        public void run() {
            show();
        }
    };

}
