/*
 * Shows a share link with a copy button beneath two stacked lines of text, and copies the shown
 * link to the clipboard on click. onFinishInflate binds the children, which also wires the copy
 * button to copyClick, and then fills the link from GeneralUtils.getShareLink; setLink can replace
 * it later. Measurement caps the link row by the screen width rather than by the given width, and
 * layout centers that row.
 */
package com.tornerex.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ViewUtils;

public class InviteFriendsVariableView$UniqueLinkContainerView extends FrameLayout
{
    TextView orText;
    TextView titleText;
    TextView linkText;
    Button copyButton;

    public InviteFriendsVariableView$UniqueLinkContainerView(final Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public InviteFriendsVariableView$UniqueLinkContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public InviteFriendsVariableView$UniqueLinkContainerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        this.setLink(GeneralUtils.getShareLink("inv", "copy"));
    }

    public void setLink(final String text) {
        this.linkText.setText(text);
        this.requestLayout();
    }

    /**
     * Copies the text linkText shows at click time, so a link set through setLink is what lands on
     * the clipboard. It then logs link_copied and shows a confirmation message.
     */
    public void copyClick(final View view) {
        ((ClipboardManager)this.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("label", this.linkText.getText()));
        AnalyticsUtil.trackEvent("link_copied");
        GeneralUtils.showMessage("Link copied to clipboard.");
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        final int screenWidth = GeneralUtils.getScreenWidth(this.getContext());
        final int margin = this.getResources().getDimensionPixelSize(2131427472);
        final int outerMargin = this.getResources().getDimensionPixelSize(2131427415);
        this.getResources().getDimensionPixelSize(2131427483);
        // The link row width comes from the screen, not from size: screenWidth - 2 * outerMargin -
        // 2 * margin, e.g. 1080 - 64 - 32 = 984 with outerMargin 32 and margin 16.
        final int maxLinkWidth = screenWidth - outerMargin * 2 - margin * 2;
        final int stackedWidthSpec = MeasureSpec.makeMeasureSpec(size - margin * 2, 1073741824);
        final int maxWidthSpec = MeasureSpec.makeMeasureSpec(maxLinkWidth, Integer.MIN_VALUE);
        this.orText.measure(stackedWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        this.titleText.measure(stackedWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        this.copyButton.measure(maxWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        // The link takes whatever the button leaves after a margin gap: 984 - 200 - 16 = 768 for a
        // 200 px button. It also gets exactly the button's height, so the two line up.
        final int linkWidthSpec = MeasureSpec.makeMeasureSpec(maxLinkWidth - this.copyButton.getMeasuredWidth() - margin, 1073741824);
        final int linkHeightSpec = MeasureSpec.makeMeasureSpec(this.copyButton.getMeasuredHeight(), 1073741824);
        this.linkText.measure(linkWidthSpec, linkHeightSpec);
        // Height is five margins plus the or, title and link heights. Layout puts three margins
        // above the link, which leaves two below it.
        this.setMeasuredDimension(size, margin + (margin + (this.orText.getMeasuredHeight() + margin + this.titleText.getMeasuredHeight()) + margin + this.linkText.getMeasuredHeight()) + margin);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(2131427472);
        this.getResources().getDimensionPixelSize(2131427415);
        this.getResources().getDimensionPixelSize(2131427483);
        ViewUtils.layoutAt(this.orText, dimensionPixelSize, dimensionPixelSize);
        ViewUtils.layoutAt(this.titleText, dimensionPixelSize, dimensionPixelSize + this.orText.getBottom());
        // Center the link text and the copy button together.
        ViewUtils.layoutAt(this.linkText, (this.getMeasuredWidth() - (dimensionPixelSize + this.linkText.getMeasuredWidth() + this.copyButton.getMeasuredWidth())) / 2, dimensionPixelSize + this.titleText.getBottom());
        // With width 1000, margin 16, link 768 and button 200, the link starts at (1000 - 984) / 2
        // = 8 and the button at 8 + 768 + 16 = 792.
        ViewUtils.layoutAt(this.copyButton, dimensionPixelSize + this.linkText.getRight(), dimensionPixelSize + this.titleText.getBottom());
    }
}
