/*
 * Abstract card that inflates a subclass layout into itself and fills a title row with an optional
 * icon, the title text and a "more" button, plus a divider; it hands the area below to subclass
 * hooks. onMeasure sizes the title row, the divider and the content in turn and sums their
 * heights. onLayout stacks them top to bottom using the same paddings and margins. setLot stores
 * the lot, lets the subclass bind it and asks for a new layout. Subclasses override
 * measureContent, getContentHeight and positionContent together; the defaults give a card with
 * only a title row.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.ViewUtils;

/**
 * Base class for information cards with a title row, a divider and a content area
 */
public abstract class LotCardBase extends FrameLayout {
    /**
     * Set by setLot and read by subclasses through getLot.
     */
    private Lot lot;

    protected ImageView titleIcon;
    protected TextView titleView;
    protected Button moreButton;
    protected View titleDivider;

    public LotCardBase(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public LotCardBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LotCardBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the superclass constructor, so the getLayoutResId, getTitle, getTitleIconResId and
     * getMoreButtonOnClickListener overrides are called before subclass fields are assigned. The
     * inflated layout must contain the four title views looked up below.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

        titleIcon = (ImageView) findViewById(R.id.lot_description_card_title_icon);
        titleView = (TextView) findViewById(R.id.lot_description_card_title);
        moreButton = (Button) findViewById(R.id.lot_description_card_more);
        titleDivider = findViewById(R.id.lot_description_card_title_divider);

        // Zero means no icon; the same check gates the icon's width allowance in onMeasure and its
        // placement in onLayout.
        if (getTitleIconResId() != 0) {
            titleIcon.setImageResource(getTitleIconResId());
        }

        titleView.setText(getTitle());

        moreButton.setOnClickListener(getMoreButtonOnClickListener());
    }

    public void setLot(Lot lot) {
        this.lot = lot;
        refresh();
    }

    public Lot getLot() {
        return lot;
    }

    /**
     * requestLayout is needed because new content can change the card height that onMeasure
     * computes.
     */
    private void refresh() {
        bindContent();
        requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = width - getHorizontalPadding() * 2;
        // Content width is the card width less horizontal padding on both sides, e.g. 1080 - 2*48
        // = 984.
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        int contentWidthExactSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int standardMargin = getResources().getDimensionPixelSize(R.dimen.lot_card_standard_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);

        // A height spec of 0 is an UNSPECIFIED spec, so the button takes its natural height.
        moreButton.measure(contentWidthSpec, 0);
        // The title gets what is left beside the button: with a 200px button and a 16px margin,
        // 984 - 200 - 16 = 768, and a 60px icon with 48px padding takes a further 108, leaving
        // 660.
        int effectiveTitleWidth = contentWidth - moreButton.getMeasuredWidth() - standardMargin;

        if (getTitleIconResId() != 0) {
            effectiveTitleWidth -= (titleIcon.getMeasuredWidth() + padding);
        }

        int titleWidthSpec = MeasureSpec.makeMeasureSpec(effectiveTitleWidth, MeasureSpec.AT_MOST);
        titleView.measure(titleWidthSpec, 0);

        if (getTitleIconResId() != 0) {
            // The icon is made square, with its side equal to the measured title height, so it
            // matches the text line.
            int iconMeasureSpec = MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            titleIcon.measure(iconMeasureSpec, iconMeasureSpec);
        }

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.lot_card_divider_height);
        titleDivider.measure(contentWidthExactSpec, MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));

        // Receives the card's own specs, not the content width, so overrides subtract the
        // horizontal padding themselves.
        measureContent(widthMeasureSpec, heightMeasureSpec);

        // Width is taken as given; height is the title block plus the subclass content plus bottom
        // padding, whatever the height spec allows.
        setMeasuredDimension(width, getTitleHeight() + getContentHeight() + getBottomPadding());
    }

    protected int getTopPadding() {
        return getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
    }

    protected int getBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
    }

    protected int getHorizontalPadding() {
        return getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
    }

    /**
     * The sum mirrors onLayout: top padding, title, margin, divider, margin, e.g. 48 + 60 + 16 + 2
     * + 16 = 142 before the content starts.
     */
    protected int getTitleHeight() {
        int standardMargin = getResources().getDimensionPixelSize(R.dimen.lot_card_standard_margin);
        int contentPadding = getTopPadding();
        int titleTotalHeight = 0;

        titleTotalHeight += contentPadding;
        titleTotalHeight += titleView.getMeasuredHeight();
        titleTotalHeight += standardMargin + titleDivider.getMeasuredHeight();
        titleTotalHeight += standardMargin;

        return titleTotalHeight;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int topStartPoint = getTopPadding();
        int sideStartPoint = getHorizontalPadding();
        int standardMargin = getResources().getDimensionPixelSize(R.dimen.lot_card_standard_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.lot_card_padding);
        getResources().getDimensionPixelSize(R.dimen.lot_card_divider_margin);

        if (getTitleIconResId() != 0) {
            ViewUtils.layoutView(titleIcon, sideStartPoint, topStartPoint);
        }

        int titleStartPoint = sideStartPoint;

        if (getTitleIconResId() != 0) {
            // Reads the icon's right edge, so the icon has to be laid out first.
            titleStartPoint = titleIcon.getRight() + padding;
        }

        ViewUtils.layoutView(titleView, titleStartPoint, topStartPoint);

        // Right-aligns the button, leaving the same horizontal padding on the right as on the
        // left.
        int moreButtonStartPoint = getMeasuredWidth() - moreButton.getMeasuredWidth() - sideStartPoint;

        ViewUtils.layoutView(moreButton, moreButtonStartPoint, topStartPoint);

        int dividerTopMargin = titleView.getBottom() + standardMargin;

        ViewUtils.layoutView(titleDivider, sideStartPoint, dividerTopMargin);

        // Content starts one standard margin below the divider, matching getTitleHeight.
        int contentTopMargin = titleDivider.getBottom() + standardMargin;

        positionContent(contentTopMargin);
    }

    /**
     * The default content hooks measure nothing, report zero height and place nothing.
     */
    protected void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        return;
    }

    protected int getContentHeight() {
        return 0;
    }

    protected abstract void bindContent();
    protected void positionContent(int topMargin) {
        return;
    }
    protected abstract String getTitle();
    protected abstract int getLayoutResId();

    protected int getTitleIconResId() {
        return 0;
    }

    /**
     * A null default leaves the button with no click listener.
     */
    protected OnClickListener getMoreButtonOnClickListener() {
        return null;
    }
}
