/*
 * Lays out one numbered how-it-works row: a number column on the left, and a header stacked over a
 * body to its right. The constructor inflates the row layout and binds the three text views, and
 * bind fills them. The parent can fix the number column width through setNumberWidth so that its
 * rows line up. If it does not, onMeasure picks a width on the first pass and keeps it.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.models.containers.AssetsContainer$InvitationsCopy$Step;
import com.tornerex.utils.ViewUtils;

public class InviteFriendsVariableView$HowItWorksStepsView extends FrameLayout
{

    TextView stepNumber;
    TextView stepHeader;
    TextView stepBody;
    /**
     * -1 means unset. Once onMeasure or setNumberWidth stores a width, later passes reuse it
     * exactly.
     */
    private int numberWidth = -1;

    public InviteFriendsVariableView$HowItWorksStepsView(final Context context) {
        super(context);
        this.init(context, null, 0);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        LayoutInflater.from(context).inflate(2130903230, this, true);
        ButterKnife.inject(this);
    }

    public void bind(final String text, final AssetsContainer$InvitationsCopy$Step step) {
        this.stepNumber.setText(text);
        this.stepHeader.setText(step.header);
        this.stepBody.setText(step.body);
        this.requestLayout();
    }

    public void setNumberWidth(final int numberWidth) {
        this.numberWidth = numberWidth;
        this.requestLayout();
    }

    public String getNumber() {
        return this.stepNumber.getText().toString();
    }

    public Paint getNumberPaint() {
        return this.stepNumber.getPaint();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        final int margin = this.getResources().getDimensionPixelSize(2131427483);
        final int halfMargin = margin / 2;
        if (this.numberWidth == -1) {
            // Round the number width up to the next multiple of the line size.
            final int lineSize = (int)ViewUtils.dpToPx(10.0f);
            this.stepNumber.measure(MeasureSpec.makeMeasureSpec(size, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(0, 0));
            // Integer division rounds down and the 1 + then steps past it, so an exact multiple
            // still grows: with lineSize 30, a width of 45 becomes 60 and a width of 60 becomes
            // 90.
            this.numberWidth = lineSize * (1 + this.stepNumber.getMeasuredWidth() / lineSize);
            this.stepNumber.measure(MeasureSpec.makeMeasureSpec(this.numberWidth, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
        }
        else {
            this.stepNumber.measure(MeasureSpec.makeMeasureSpec(this.numberWidth, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
        }
        // The text column width is size minus three margins and the number column, e.g. 1000 - 40
        // - 60 - 40 - 40 = 820. Header and body get this as an upper bound.
        final int textWidthSpec = MeasureSpec.makeMeasureSpec(size - margin - this.stepNumber.getMeasuredWidth() - margin - margin, Integer.MIN_VALUE);
        this.stepHeader.measure(textWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        this.stepBody.measure(textWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        // Height is the taller of the number and the header-plus-body stack, plus halfMargin above
        // and below. With an odd margin such as 41, halfMargin * 2 is only 40.
        this.setMeasuredDimension(size, halfMargin * 2 + Math.max(this.stepNumber.getMeasuredHeight(), this.stepHeader.getMeasuredHeight() + this.stepBody.getMeasuredHeight()));
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(2131427483);
        final int halfMargin = dimensionPixelSize / 2;
        // Header and body start one margin right of the number, and the body sits directly under
        // the header. All three are offset halfMargin from the top to match onMeasure.
        ViewUtils.layoutAt(this.stepNumber, dimensionPixelSize, halfMargin);
        ViewUtils.layoutAt(this.stepHeader, dimensionPixelSize + this.stepNumber.getRight(), halfMargin);
        ViewUtils.layoutAt(this.stepBody, dimensionPixelSize + this.stepNumber.getRight(), this.stepHeader.getBottom());
    }
}
