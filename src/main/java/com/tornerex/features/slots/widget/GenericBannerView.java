/*
 * Shows a GenericBanner as one styled text block inside a bordered layout. setGenericBanner stores
 * the banner and renders it: an optional background color, then each line as a span with optional
 * bold, italic or strikethrough style and an optional magenta, underlined link appended after a
 * space, with lines joined by newlines. A link with the "catalogs" action opens the navigation
 * screen and posts a sticky CategoryNameEvent carrying the line's category; a link without an
 * action opens a web view at the configured base URL plus the href.
 */
package com.tornerex.features.slots.widget;

import android.content.Context;
import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tornerex.R;
import com.tornerex.THConfig;
import com.tornerex.databinding.ViewGenericBannerBinding;
import com.tornerex.features.home.NavigationActivity;
import com.tornerex.features.slots.event.banners.CategoryNameEvent;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.models.slots.GenericBanner;
import com.tornerex.models.slots.GenericBannerLine;

import org.greenrobot.eventbus.EventBus;

public class GenericBannerView extends RelativeLayout {

    ViewGenericBannerBinding binding;
    GenericBanner banner;

    /**
     * Only a code-created constructor exists, so the view is built in code rather than from XML.
     */
    public GenericBannerView(Context context) {
        super(context);
        init(context);
    }

    private void init(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_generic_banner, this, true);
        setBackgroundResource(R.drawable.border_banner);
    }

    public void setGenericBanner(GenericBanner banner) {
        this.banner = banner;
        render();
    }

    private void render() {
        // Set background color
        if (null != banner.getBackgroundColor() && banner.getBackgroundColor().length() >= 7) {
            // Only strings of at least 7 characters, such as "#RRGGBB", are parsed; shorter values
            // keep the current background. Color.parseColor throws IllegalArgumentException for
            // text it cannot parse.
            binding.bannerBackground.setBackgroundColor(Color.parseColor(banner.getBackgroundColor()));
        }
        // Set text.
        if (banner.getLines().size() > 0) {
            // getLines() must be non-null; an empty list leaves the text view's previous content
            // unchanged.
            SpannableStringBuilder bannerText = new SpannableStringBuilder();
            for (int i = 0; i < banner.getLines().size(); i++) {
                SpannableStringBuilder span = new SpannableStringBuilder(banner.getLines().get(i).getText());
                // set style
                if (!TextUtils.isEmpty(banner.getLines().get(i).getStyle())) {
                    // Style names match case-insensitively; any other style adds no span.
                    if (banner.getLines().get(i).getStyle().equalsIgnoreCase("bold")) {
                        span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (banner.getLines().get(i).getStyle().equalsIgnoreCase("italic")) {
                        span.setSpan(new StyleSpan(Typeface.ITALIC), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (banner.getLines().get(i).getStyle().equalsIgnoreCase("strikethrough")) {
                        span.setSpan(new StrikethroughSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // A link is added only when the line has an href; its text falls back to the
                // learn_more string when no link text is given.
                if (!TextUtils.isEmpty(banner.getLines().get(i).getHref())) {
                    span.append(" ");
                    final String action = banner.getLines().get(i).getAction();
                    final String category = banner.getLines().get(i).getCategory();
                    final String href = banner.getLines().get(i).getHref();
                    SpannableStringBuilder link;
                    if (!TextUtils.isEmpty(banner.getLines().get(i).getLinkText())) {
                        link = new SpannableStringBuilder(banner.getLines().get(i).getLinkText());
                    } else {
                        link = new SpannableStringBuilder(getResources().getString(R.string.learn_more));
                    }
                    link.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (!TextUtils.isEmpty(action)) {
                                // A non-empty action other than "catalogs" makes the link do
                                // nothing on tap.
                                switch (action) {
                                    case "catalogs":
                                        Intent intent = NavigationActivity.Companion.newIntent(getContext());
                                        getContext().startActivity(intent);
                                        // A sticky post is kept by EventBus, so the category is
                                        // still delivered to a subscriber that registers after the
                                        // started activity comes up.
                                        EventBus.getDefault().postSticky(new CategoryNameEvent(category));
                                        break;
                                }
                            } else {
                                // Without an action the link is opened in the web view
                                getContext().startActivity(WebViewActivity.Companion.buildIntentForUrl(getContext(), THConfig.INSTANCE.getBaseUrl() + "/" + href));
                            }
                        }
                    }, 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what lets the text view deliver taps to the
                    // ClickableSpan.
                    binding.bannerText.setMovementMethod(LinkMovementMethod.getInstance());
                    link
                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.magenta)), 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    link.setSpan(new UnderlineSpan(), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (link.length() > 0) {
                        span.append(link);
                    }
                }
                bannerText.append(span);
                // Only add new line if not the last item
                if (i < banner.getLines().size() - 1) {
                    bannerText.append("\n");
                }
            }
            binding.bannerText.setText(bannerText);
        }
    }
}
