/*
 * Builds the invite-friends section: a title, two share tiles side by side, the unique-link box
 * and an optional numbered how-it-works list. onFinishInflate binds the children, reads the
 * invitation copy from the AssetManager singleton, builds one row per step and gives every row the
 * same number-column width. It also sets hasSteps, which then decides whether onMeasure and
 * onLayout include the how-it-works part. The title and tiles are sized to a width capped at the
 * screen width, while the link box and steps use the full given width.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.assets.AssetManager;
import com.tornerex.models.containers.AssetsContainer$InvitationsCopy;
import com.tornerex.models.containers.AssetsContainer$InvitationsCopy$Step;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsVariableView extends FrameLayout {
    TextView titleView;
    InviteFriendsVariableView$UniqueLinkContainerView uniqueLinkContainer;
    InviteFriendsVariableView$ShareButtonView facebookShareButton;
    InviteFriendsVariableView$ShareButtonView shareButton;
    TextView howItWorksView;
    LinearLayout stepsContainer;

    AssetsContainer$InvitationsCopy invitationsCopy;
    /**
     * Holds the rows created in onFinishInflate, so that their number widths can be compared and
     * set once all of them exist.
     */
    List<InviteFriendsVariableView$HowItWorksStepsView> stepViews = new ArrayList<>();

    private boolean hasSteps = false;
    /**
     * Starts at -1, below any width the loop computes, so the first comparison in onFinishInflate
     * always takes the first row's width.
     */
    private int numberWidth = -1;

    public InviteFriendsVariableView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public InviteFriendsVariableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public InviteFriendsVariableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        // Populate text views
        invitationsCopy = AssetManager.getInstance().getInvitationsCopy();
        // A null copy hides the how-it-works header and the steps container, and leaves the title
        // as inflated.
        if (invitationsCopy != null) {
            titleView.setText(invitationsCopy.title);

            // Null and empty step lists are treated alike: no rows are built, and the header and
            // container are hidden.
            if (invitationsCopy.steps == null || invitationsCopy.steps.size() == 0) {
                hasSteps = false;
                howItWorksView.setVisibility(GONE);
                stepsContainer.setVisibility(GONE);
            } else {
                hasSteps = true;

                // Process Steps.
                int stepCounter = 0;
                for (AssetsContainer$InvitationsCopy$Step step : invitationsCopy.steps) {
                    InviteFriendsVariableView$HowItWorksStepsView stepView = new InviteFriendsVariableView$HowItWorksStepsView(getContext());
                    stepView.bind(String.valueOf(++stepCounter), step);
                    stepViews.add(stepView);
                    stepsContainer.addView(stepView);
                }

                // Adjust the widths of the step numbers to the max number width
                if (numberWidth == -1) {
                    for (InviteFriendsVariableView$HowItWorksStepsView stepView : stepViews) {
                        Paint numberPaint = stepView.getNumberPaint();
                        // Adding 1 before the int cast keeps the whole fractional pixel, e.g. a
                        // width of 27.4 becomes 28.
                        int width = (int) (numberPaint.measureText(stepView.getNumber()) + 1);
                        if (width > numberWidth) {
                            numberWidth = width;
                        }
                    }
                }
                // Handing the widest width to each row skips the row's own rounding in its
                // onMeasure, so all number columns match.
                for (InviteFriendsVariableView$HowItWorksStepsView stepView : stepViews) {
                    stepView.setNumberWidth(numberWidth);
                }
            }
        } else {
            hasSteps = false;
            // Turn off HIW
            howItWorksView.setVisibility(GONE);
            stepsContainer.setVisibility(GONE);
        }
    }

    /**
     * ShareButtonView's override attaches the listener to the tile, its image and its button. A
     * null listener makes the tile and the image unclickable.
     */
    public void setFacebookOnClickListener(OnClickListener onClickListener) {
        facebookShareButton.setOnClickListener(onClickListener);
    }

    public void setShareOnClickListener(OnClickListener onClickListener) {
        shareButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.min(measureWidth, GeneralUtils.getScreenWidth(getContext()));

        // Measure temps
        int smallMargin = getResources().getDimensionPixelSize(2131427472);
        int mediumMargin = getResources().getDimensionPixelSize(2131427415);
        int smallPadding = getResources().getDimensionPixelSize(2131427483) / 2;

        // Handle the padding of items.
        int measureMinusMargins = contentWidth - mediumMargin * 2;
        // For a 1200 px view on a 1080 px screen with mediumMargin 32, the title gets 1080 - 64 =
        // 1016 while the link box gets 1200 - 64 = 1136.
        int measureMinusMarginsWidthSpec = MeasureSpec.makeMeasureSpec(measureMinusMargins, MeasureSpec.EXACTLY);
        int measureWidthSpec = MeasureSpec.makeMeasureSpec(measureWidth - mediumMargin * 2, MeasureSpec.EXACTLY);

        // Determine the measured height
        titleView.measure(measureMinusMarginsWidthSpec, MeasureSpec.UNSPECIFIED);
        int measuredHeight = mediumMargin + titleView.getMeasuredHeight() + smallMargin;

        uniqueLinkContainer.measure(measureWidthSpec, MeasureSpec.UNSPECIFIED);
        measuredHeight += uniqueLinkContainer.getMeasuredHeight() + smallMargin;

        // Each tile gets half of the capped width left after the gap between them, e.g. (1016 -
        // 16) / 2 = 500 with smallMargin 16. Only the Facebook tile's height is added, since both
        // tiles are measured with the same spec.
        int buttonWidthSpec = MeasureSpec.makeMeasureSpec((measureMinusMargins - smallMargin) / 2, MeasureSpec.EXACTLY);
        facebookShareButton.measure(buttonWidthSpec, MeasureSpec.UNSPECIFIED);
        shareButton.measure(buttonWidthSpec, MeasureSpec.UNSPECIFIED);
        measuredHeight += facebookShareButton.getMeasuredHeight() + smallMargin;

        if (hasSteps) {
            // HIW Title
            howItWorksView.measure(measureWidthSpec, MeasureSpec.UNSPECIFIED);
            measuredHeight += smallMargin + howItWorksView.getMeasuredHeight();

            // StepContainer
            measureWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureWidthSpec), MeasureSpec.EXACTLY);
            // The padding is set before measuring so that the container's measured height includes
            // it.
            stepsContainer.setPadding(0, smallPadding, 0, smallPadding);
            stepsContainer.measure(measureWidthSpec, MeasureSpec.UNSPECIFIED);
            // The closing mediumMargin is added only when steps exist. Otherwise the height ends
            // with the smallMargin after the tiles.
            measuredHeight += stepsContainer.getMeasuredHeight() + mediumMargin;
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On screen the order is title, share tiles, link box, then the how-it-works header and
        // steps. Each child is placed below the bottom edge of the one before it.
        int screenWidth = GeneralUtils.getScreenWidth(getContext());
        int measureWidth = getMeasuredWidth();
        int smallMargin = getResources().getDimensionPixelSize(2131427472);
        int mediumMargin = getResources().getDimensionPixelSize(2131427415);
        getResources().getDimensionPixelSize(2131427483);

        // Half of how far the view is wider than the screen, e.g. 1200 on a 1080 screen gives 60,
        // and 0 when it is not wider. Only the title is shifted by it.
        int padding = (measureWidth - Math.min(measureWidth, screenWidth)) / 2;

        // Title
        ViewUtils.layoutAt(titleView,
                padding + mediumMargin,
                mediumMargin);
        // Buttons
        ViewUtils.layoutAt(facebookShareButton,
                (getMeasuredWidth() / 2) - (smallMargin /2) - (facebookShareButton.getMeasuredWidth()),
                titleView.getBottom() + mediumMargin);
        // The Facebook tile ends at width / 2 - smallMargin / 2 and this one starts smallMargin
        // later, which centers the pair. With width 1080, smallMargin 16 and 500 px tiles, they
        // span 32 to 532 and 548 to 1048.
        ViewUtils.layoutAt(shareButton,
                facebookShareButton.getRight() + smallMargin,
                titleView.getBottom() + mediumMargin);
        // Unique Link
        ViewUtils.layoutAt(uniqueLinkContainer,
                mediumMargin,
                shareButton.getBottom() + smallMargin);
        // HIW
        if (hasSteps) {
            // Skipped when hasSteps is false. Both views are GONE then, and they were left out of
            // the measured height.
            ViewUtils.layoutAt(howItWorksView,
                    mediumMargin,
                    uniqueLinkContainer.getBottom() + smallMargin);
            // Steps
            ViewUtils.layoutAt(stepsContainer,
                    mediumMargin,
                    howItWorksView.getBottom() + smallMargin);
        }
    }
}
