/*
 * Vertical card that shows the lot title, the description with the facets listed above it, and a
 * size chart, plus a button that switches the description between a line-limited view and a full
 * view. It inflates its layout in the constructor and looks up its children in onFinishInflate, so
 * setLot and toggling rely on that lookup having run.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.lots.Lot;

import java.util.List;

/**
 * Card showing the lot title, its description with facets and a sizing chart; the description can be expanded
 */
public class LotCardDescription extends LinearLayout {
    private TextView titleView;
    private TextView descriptionView;
    private View divider;
    private TextView moreButtonText;
    private ImageView moreButtonIcon;
    private ProductSizeChartView sizeChart;
    /**
     * True means the next toggle lifts the line limit; false means the next toggle restores it.
     * Starts as true.
     */
    private boolean expanded = true;

    public LotCardDescription(Context context) {
        super(context);
        initView(context);
    }

    public LotCardDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LotCardDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
        // Bottom padding is zero, leaving the bottom edge to the layout content.
        setPadding(padding, padding, padding, 0);
        setOrientation(VERTICAL);

        // Attached directly to this LinearLayout, so the layout's children stack vertically inside
        // the padding.
        LayoutInflater.from(context).inflate(R.layout.lot_card_description, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.txt_lot_title);
        descriptionView = findViewById(R.id.lot_description_card_text_view);
        divider = findViewById(R.id.horizontal_divider);
        moreButtonText = findViewById(R.id.more_button_text);
        moreButtonIcon = findViewById(R.id.more_button_image);
        sizeChart = findViewById(R.id.lot_sizing_chart);
        findViewById(R.id.more_button).setOnClickListener(this::onMoreClicked);
    }

    private void onMoreClicked(View v) {
        toggleDescription();
    }

    public void setLot(@NonNull Lot lot) {
        // The title and size chart are set on every call; an empty or null description leaves any
        // earlier description text unchanged.
        String description = lot.getDescription();
        titleView.setText(lot.getTitle());
        if (!TextUtils.isEmpty(description)) {
            if (lot.getFacetsList().size() > 0) {
                // The leading newline puts a blank line before the first facet.
                SpannableStringBuilder sb = new SpannableStringBuilder("\n");

                for (List<String> pair : lot.getFacetsList()) {
                    // Each facet entry must hold at least two items, key first and value second;
                    // any further items are ignored.
                    String key = pair.get(0),
                            value = pair.get(1);

                    sb.append(key).append(": ");

                    // Bold covers the value and its newline but not the key; e.g. facet [Size, M]
                    // with description "Soft" gives "\nSize: M\n\nSoft" with "M\n" bold.
                    int start = sb.length();

                    sb.append(value).append("\n");

                    int end = sb.length();

                    // With INCLUSIVE_EXCLUSIVE, text later inserted at the span start would be
                    // bold and text at its end would not.
                    sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                sb.append("\n").append(description);

                descriptionView.setText(sb);
            }
            else {
                descriptionView.setText(description);
            }
        }
        sizeChart.setSizingRatings(lot.getSizingRatings());
    }

    /**
     * Sets only the button label and icon; the line limit is changed in toggleDescription.
     */
    protected void showCollapsed() {
        moreButtonText.setText(R.string.show_more);
        moreButtonIcon.setImageResource(R.drawable.ic_expand_more_grey600_36dp);
    }

    protected void showExpanded() {
        moreButtonText.setText(R.string.show_less);
        moreButtonIcon.setImageResource(R.drawable.ic_expand_less_grey600_36dp);
    }

    /*package*/void toggleDescription() {
        if (expanded) {
            // Integer.MAX_VALUE removes the line limit, so the whole description shows.
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            showExpanded();
            expanded = false;
        } else {
            // Restores the line limit from the integer resource.
            descriptionView.setMaxLines(getResources().getInteger(R.integer.lot_description_max_lines));
            showCollapsed();
            expanded = true;
        }

    }
}
