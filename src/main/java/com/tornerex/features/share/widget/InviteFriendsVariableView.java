/*
 * Builds an invitation panel: a title, a row of two share buttons, a box showing an invite link
 * with a copy button, and an optional numbered "how it works" list. Text and steps are loaded from
 * AssetManager.getInvitationsCopy() in onFinishInflate, which also sets hasSteps; both onMeasure
 * and onLayout read that flag to decide whether the steps title and container take part. Each of
 * the four FrameLayout subclasses measures its children with explicit specs and then places them
 * with ViewUtils.layoutView at computed coordinates, so layout depends on the sizes from the
 * preceding measure pass. Step numbers share one width, the widest measured number text, so the
 * step text columns line up.
 */
package com.tornerex.features.share.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.managers.AssetManager;
import com.tornerex.managers.InvitationsCopy;
import com.tornerex.managers.Step;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsVariableView extends FrameLayout {

  private TextView title;
  private ShareButtonView facebookShareButton;
  private ShareButtonView shareButton;
  private UniqueLinkContainerView uniqueLinkContainer;
  private TextView howItWorksTitle;
  private LinearLayout stepsContainer;

  /**
   * Step views in Step order, kept so their number widths can be compared and then set to one
   * shared value.
   */
  List<HowItWorksStepsView> stepViews = new ArrayList<>();
  /**
   * Set only in onFinishInflate; when false, the steps title and container are hidden and skipped
   * in both measure and layout.
   */
  private boolean hasSteps = false;

  /**
   * -1 means not computed yet; afterwards holds the widest step-number text width in pixels.
   */
  private int numberWidth = -1;

  InvitationsCopy invitationsCopy;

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

  /**
   * Child lookups happen here because the XML children do not exist yet while the constructor
   * runs; a missing id leaves the field null and later calls on it throw.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    title = (TextView) findViewById(R.id.invite_friend_title);
    uniqueLinkContainer = (UniqueLinkContainerView) findViewById(R.id.invite_friend_unique_link_container);
    facebookShareButton = (ShareButtonView) findViewById(R.id.invite_friend_facebook_share);
    shareButton = (ShareButtonView) findViewById(R.id.invite_friend_share);
    howItWorksTitle = (TextView) findViewById(R.id.invite_friend_how_it_works);
    stepsContainer = (LinearLayout) findViewById(R.id.invite_friend_steps);

    // With no copy, the title keeps whatever text the XML gave it and the steps section is hidden.
    invitationsCopy = AssetManager.getInvitationsCopy();
    if (invitationsCopy != null) {
      title.setText(invitationsCopy.getTitle());
      // A null or empty step list is treated the same as having no copy at all.
      if (invitationsCopy.getSteps() == null || invitationsCopy.getSteps().size() == 0)
      {
        hasSteps = false;
        howItWorksTitle.setVisibility(GONE);
        stepsContainer.setVisibility(GONE);
      } else {
        hasSteps = true;
        // Numbering starts at 1, so three steps are labelled "1", "2" and "3".
        int i = 1;
        for (Step step : invitationsCopy.getSteps()) {
          HowItWorksStepsView hws = new HowItWorksStepsView(getContext());
          hws.bind(String.valueOf(i++), step);
          stepViews.add(hws);
          stepsContainer.addView(hws);
        }
        // Measures each number string with that view's own TextView paint; the +1 adds slack after
        // the int truncation, so 17.4px becomes 18.
        if (numberWidth == -1) {
          for (HowItWorksStepsView hws : stepViews) {
            Paint textPaint = hws.getNumberPaint();
            int currentNumWidth = (int) (textPaint.measureText(hws.getNumber()) + 1);
            if (currentNumWidth > numberWidth) {
              numberWidth = currentNumWidth;
            }
          }
        }
        // Giving every step the same width also stops each HowItWorksStepsView from rounding its
        // own width in onMeasure, because its numberWidth is no longer -1.
        for (HowItWorksStepsView hws : stepViews) {
          hws.setNumberWidth(numberWidth);
        }
      }
    } else {
      hasSteps = false;
      howItWorksTitle.setVisibility(GONE);
      stepsContainer.setVisibility(GONE);
    }
  }

  /**
   * Forwarded to ShareButtonView.setOnClickListener, which wires the image, the button and the
   * frame itself.
   */
  public void setFacebookOnClickListener(OnClickListener onClickListener) {
    facebookShareButton.setOnClickListener(onClickListener);
  }

  public void setShareOnClickListener(OnClickListener onClickListener) {
    shareButton.setOnClickListener(onClickListener);
  }

  /**
   * Width is capped by GeneralUtils.getContentWidth; the height is the running sum of child
   * heights and gaps. Example: halfPadding 8, margin 16, title 40, link box 100 and button 120
   * give 8+16+40 + 8+100 + 8+120 = 300 before the steps.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mStrayWidth = MeasureSpec.getSize(widthMeasureSpec);
    int mWidth = Math.min(mStrayWidth, GeneralUtils.getContentWidth(getContext()));
    int halfPadding = getResources().getDimensionPixelSize(R.dimen.padding);
    int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
    int paddingVertical = getResources().getDimensionPixelSize(R.dimen.double_large_padding) / 2;
    int desiredHeight = 0;
    // The title and buttons use the capped width minus a margin on each side, e.g. a 400 cap with
    // a 16 margin gives 368.
    int desiredWidth = mWidth - marginVertical * 2;
    int measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
    // The link box and steps use the full parent width minus margins, not the capped width.
    int measureStrayWidth = MeasureSpec.makeMeasureSpec(mStrayWidth - (marginVertical * 2),
        MeasureSpec.EXACTLY);

    // A spec of 0 is UNSPECIFIED mode, so children choose their own height.
    title.measure(measureWidth, 0);
    desiredHeight += halfPadding + marginVertical + title.getMeasuredHeight();
    uniqueLinkContainer.measure(measureStrayWidth, 0);
    desiredHeight += halfPadding + uniqueLinkContainer.getMeasuredHeight();
    // The two buttons share the width with a halfPadding gap between them: (368 - 8) / 2 = 180
    // each.
    int smallWidth = (desiredWidth - halfPadding) / 2;
    measureWidth = MeasureSpec.makeMeasureSpec(smallWidth, MeasureSpec.EXACTLY);
    facebookShareButton.measure(measureWidth, 0);
    shareButton.measure(measureWidth, 0);
    // The row height is taken from the Facebook button alone.
    desiredHeight += halfPadding + facebookShareButton.getMeasuredHeight();
    if (hasSteps) {
      howItWorksTitle.measure(measureStrayWidth, 0);
      desiredHeight += halfPadding + howItWorksTitle.getMeasuredHeight();
      measureStrayWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureStrayWidth), MeasureSpec.EXACTLY);
      // The padding is set before measuring so that the container's measured height includes it.
      stepsContainer.setPadding(0, paddingVertical, 0, paddingVertical);
      stepsContainer.measure(measureStrayWidth, 0);
      desiredHeight += stepsContainer.getMeasuredHeight() + marginVertical;
    }
    // The reported width is the full parent size, not the capped width, so the content column is
    // centred in onLayout.
    setMeasuredDimension(mStrayWidth, desiredHeight);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int mWidth = Math.min(getMeasuredWidth(), GeneralUtils.getContentWidth(getContext()));
    int halfPadding = getResources().getDimensionPixelSize(R.dimen.padding);
    int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
    int paddingVertical = getResources().getDimensionPixelSize(R.dimen.double_large_padding) / 2;
    int layoutY = marginVertical;
    // Centres the capped column, e.g. measured 600, cap 400, margin 16 gives 16 + 100 = 116.
    int layoutX = marginVertical + (getMeasuredWidth() - mWidth) / 2;
    ViewUtils.layoutView(title, layoutX, layoutY);
    layoutY = title.getBottom() + marginVertical;
    // The button pair is centred around the midline: with width 600, padding 8 and buttons 180
    // wide, Facebook starts at 300 - 4 - 180 = 116 and share at 116 + 180 + 8 = 304.
    layoutX = getMeasuredWidth() / 2 - halfPadding / 2 - facebookShareButton.getMeasuredWidth();
    ViewUtils.layoutView(facebookShareButton, layoutX, layoutY);
    layoutX = facebookShareButton.getRight() + halfPadding;
    ViewUtils.layoutView(shareButton, layoutX, layoutY);
    layoutY = shareButton.getBottom() + halfPadding;
    // The link box and steps start at the plain margin rather than the centred offset, matching
    // their wider measure.
    layoutX = marginVertical;
    ViewUtils.layoutView(uniqueLinkContainer, layoutX, layoutY);
    layoutY = uniqueLinkContainer.getBottom() + halfPadding;

    if (hasSteps) {
      ViewUtils.layoutView(howItWorksTitle, layoutX, layoutY);
      layoutY = howItWorksTitle.getBottom() + halfPadding;

      layoutX = marginVertical;
      ViewUtils.layoutView(stepsContainer, layoutX, layoutY);
    }
  }

  /**
   * A share tile with an image above a button; its text and drawable come from the ShareButtonView
   * styled attributes.
   */
  public static class ShareButtonView extends FrameLayout {
    private ImageView image;
    private Button button;
    private String text;
    private Drawable drawable;

    public ShareButtonView(Context context) {
      super(context);
      init(context, null, 0);
    }

    public ShareButtonView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs, 0);
    }

    public ShareButtonView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
      // Children are inflated here but looked up only in onFinishInflate, so this view must come
      // from XML inflation; created in code, image and button stay null.
      LayoutInflater.from(context).inflate(R.layout.widget_invite_friend_share_button, this, true);
      TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
          R.styleable.ShareButtonView, defStyle, 0);
      // Indices 0 and 1 follow the attribute order in R.styleable.ShareButtonView. A missing
      // attribute gives null, which setText shows as empty. The TypedArray is recycled because the
      // framework pools them.
      text = styledAttributes.getString(0);
      drawable = styledAttributes.getDrawable(1);
      styledAttributes.recycle();
    }

    @Override protected void onFinishInflate() {
      super.onFinishInflate();
      image = (ImageView) findViewById(R.id.invite_friend_share_image);
      button = (Button) findViewById(R.id.invite_friend_share_button);
      button.setText(text);
      image.setImageDrawable(drawable);
    }

    public void setImageViewSource(int res) {
      image.setImageResource(res);
      image.invalidate();
    }

    public void setButtonText(String text) {
      button.setText(text);
      button.invalidate();
    }

    /**
     * Sending the listener to the image, the frame and the button means a tap on any of them fires
     * it; passing null also makes the image and the frame non-clickable.
     */
    @Override public void setOnClickListener(OnClickListener onClickListener) {
      image.setOnClickListener(onClickListener);
      super.setOnClickListener(onClickListener);
      image.setClickable(onClickListener != null);
      setClickable(onClickListener != null);
      button.setOnClickListener(onClickListener);
    }

    /**
     * Height = 2 * marginVertical + button height + padding + image size, where the image is
     * square with side width - 4 * doublePadding; a width of 180 with doublePadding 24 gives an
     * 84px image.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int mWidth = MeasureSpec.getSize(widthMeasureSpec);
      int padding = getResources().getDimensionPixelSize(R.dimen.padding);
      int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
      int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_large_padding);
      int mDesiredHeight = marginVertical + marginVertical;

      int desiredWidth = mWidth - padding * 2;
      int measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth,
          MeasureSpec.EXACTLY);
      button.measure(measureWidth, 0);
      mDesiredHeight += button.getMeasuredHeight();

      int desiredHeight = mWidth - doublePadding * 4;
      measureWidth = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

      image.measure(measureWidth, measureWidth);
      mDesiredHeight += padding + desiredHeight;
      setMeasuredDimension(mWidth, mDesiredHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int padding = getResources().getDimensionPixelSize(R.dimen.padding);
      int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
      int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_large_padding);
      // The button is pinned to the bottom with padding below it; the image is placed at x = 2 *
      // doublePadding, which centres it, e.g. 48 + 84 + 48 = 180.
      int layoutY = getMeasuredHeight() - padding - button.getMeasuredHeight();
      int layoutX = padding;
      ViewUtils.layoutView(button, layoutX, layoutY);

      layoutY = marginVertical;
      layoutX = doublePadding * 2;
      ViewUtils.layoutView(image, layoutX, layoutY);
    }
  }

  /**
   * Shows an invite link beside a copy button, under an "or" label and a link title.
   */
  public static class UniqueLinkContainerView extends FrameLayout {
    private TextView orText;
    private TextView linkTitle;
    private TextView link;
    private Button copyButton;

    public UniqueLinkContainerView(Context context) {
      super(context);
      init(context, null, 0);
    }

    public UniqueLinkContainerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs, 0);
    }

    public UniqueLinkContainerView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override protected void onFinishInflate() {
      super.onFinishInflate();
      orText = (TextView) findViewById(R.id.invite_friend_or);
      linkTitle = (TextView) findViewById(R.id.invite_friend_unique_link_title);
      link = (TextView) findViewById(R.id.invite_friend_unique_link);
      copyButton = (Button) findViewById(R.id.invite_friend_unique_link_copy);
      // Copies whatever link text is currently shown, so later setLink calls change what gets
      // copied.
      copyButton.setOnClickListener(view -> onCopyClicked(view));

      // The initial link comes from GeneralUtils.getInviteLink with these two arguments; setLink
      // may replace it later.
      setLink(GeneralUtils.getInviteLink(getContext(), "inv", "copy"));
    }

    private void onCopyClicked(View view) {
      copyLink(view);
    }

    public void setLink(String link) {
      this.link.setText(link);
      // Relayout is requested because the link width changes how the link and button row is
      // centred.
      requestLayout();
    }

    public void copyLink(View view) {
      ClipboardManager clipboard = (ClipboardManager) getContext()
          .getSystemService(
              Context.CLIPBOARD_SERVICE);
      // "label" is only the clip's description; the clipboard content is the link text.
      ClipData clip = ClipData.newPlainText("label", link.getText());
      clipboard.setPrimaryClip(clip);
      GeneralUtils.showToast("Link copied to clipboard.");
    }

    /**
     * The labels take the full width minus padding. The copy button is measured AT_MOST within the
     * content width, and the link gets the rest EXACTLY at the button's height, so both sit in one
     * row. Example: content 400, margin 16, padding 8 gives 352; a 100px button leaves 352 - 108 =
     * 244 for the link.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int mStrayWidth = MeasureSpec.getSize(widthMeasureSpec);
      int mWidth = GeneralUtils.getContentWidth(getContext());
      int halfPadding = getResources().getDimensionPixelSize(R.dimen.padding);
      int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
      int halfDoublePadding = getResources().getDimensionPixelSize(R.dimen.double_large_padding) / 2;
      int mDesiredHeight = 0;

      int desiredWidth = mWidth - marginVertical * 2 - halfPadding * 2;
      int strayDesiredWidth = mStrayWidth - halfPadding * 2;
      int measureStrayWidth = MeasureSpec.makeMeasureSpec(strayDesiredWidth,
          MeasureSpec.EXACTLY);
      int measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth,
          MeasureSpec.AT_MOST);
      orText.measure(measureStrayWidth, 0);
      mDesiredHeight += halfPadding + orText.getMeasuredHeight();
      linkTitle.measure(measureStrayWidth, 0);
      mDesiredHeight += halfPadding + linkTitle.getMeasuredHeight();

      copyButton.measure(measureWidth, 0);
      desiredWidth -= copyButton.getMeasuredWidth() + halfPadding;
      measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth,
          MeasureSpec.EXACTLY);
      int measureH = MeasureSpec.makeMeasureSpec(copyButton.getMeasuredHeight(),
          MeasureSpec.EXACTLY);

      link.measure(measureWidth, measureH);
      mDesiredHeight += halfPadding + link.getMeasuredHeight() + halfPadding;

      setMeasuredDimension(mStrayWidth, mDesiredHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int showPadding = getResources().getDimensionPixelSize(R.dimen.padding);
      int marginVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
      int halfDoublePadding = getResources().getDimensionPixelSize(R.dimen.double_large_padding) / 2;
      int layoutY = showPadding;
      int layoutX = showPadding;
      ViewUtils.layoutView(orText, layoutX, layoutY);
      layoutY = orText.getBottom() + showPadding;
      ViewUtils.layoutView(linkTitle, layoutX, layoutY);
      layoutY = linkTitle.getBottom() + showPadding;

      // Centres the link, gap and button as one group: width 600, link 244, padding 8 and button
      // 100 give x = (600 - 352) / 2 = 124.
      layoutX = link.getMeasuredWidth() + showPadding + copyButton.getMeasuredWidth();
      layoutX = (getMeasuredWidth() - layoutX) / 2;
      ViewUtils.layoutView(link, layoutX, layoutY);
      layoutX = link.getRight() + showPadding;
      ViewUtils.layoutView(copyButton, layoutX, layoutY);
    }
  }

  /**
   * One numbered step: a number column on the left, with the header and body stacked to its right.
   */
  public static class HowItWorksStepsView extends FrameLayout {
    private TextView number;
    private TextView body;
    private TextView header;

    private int numberWidth = -1;

    public HowItWorksStepsView(Context context) {
      super(context);
      init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
      // Inflated and looked up in init, since this view is built in code and never runs an XML
      // onFinishInflate.
      LayoutInflater.from(context).inflate(R.layout.widget_invite_friend_how_it_works_steps, this,
          true);
      number = (TextView) findViewById(R.id.step_number);
      header = (TextView) findViewById(R.id.step_header);
      body = (TextView) findViewById(R.id.step_body);
    }

    /**
     * step must be non-null; the number text set here is what getNumber and the parent's width
     * pass read.
     */
    public void bind(String stepNum, Step step) {
      number.setText(stepNum);
      header.setText(step.getHeader());
      body.setText(step.getBody());
      requestLayout();
    }

    /**
     * A width set by the parent replaces the self-rounded width computed in onMeasure.
     */
    public void setNumberWidth(int width) {
      numberWidth = width;
      requestLayout();
    }

    public String getNumber() {
      return number.getText().toString();
    }

    public Paint getNumberPaint() {
      return number.getPaint();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int mWidth = MeasureSpec.getSize(widthMeasureSpec);
      int padding = getResources().getDimensionPixelSize(R.dimen.double_large_padding);
      int halfPadding = padding / 2;

      int desiredWidth;
      int measureWidth;

      if (numberWidth == -1) {
        // With roundTo 30px, a measured width of 45 becomes (1 + 1) * 30 = 60, and an exact 60
        // becomes 90, so the result is always strictly larger. The value is stored, so later
        // passes skip this branch.
        int roundTo = (int) ViewUtils.dpToPx(10.0F);
        number.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST), 0);
        // Round the number width up to the next multiple of 10dp and remember it
        desiredWidth = numberWidth = (number.getMeasuredWidth() / roundTo + 1) * roundTo;
        measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth,
            MeasureSpec.EXACTLY);
        number.measure(measureWidth, 0);
      } else {
        measureWidth = MeasureSpec.makeMeasureSpec(numberWidth, MeasureSpec.EXACTLY);
        number.measure(measureWidth, 0);
      }

      // The text width is the total minus the number and three paddings (left edge, gap, right
      // edge): 600 - 18 - 72 = 510 with padding 24.
      desiredWidth = mWidth - padding - number.getMeasuredWidth() - padding - padding;
      measureWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.AT_MOST);

      header.measure(measureWidth, 0);
      body.measure(measureWidth, 0);

      int desiredHeight = header.getMeasuredHeight() + body.getMeasuredHeight();
      // The row is as tall as the taller of the number and header plus body, with halfPadding
      // above and below.
      desiredHeight = Math.max(number.getMeasuredHeight(), desiredHeight) + halfPadding + halfPadding;

      setMeasuredDimension(mWidth, desiredHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int padding = getResources().getDimensionPixelSize(R.dimen.double_large_padding);
      int halfPadding = padding / 2;

      // The number sits at (padding, halfPadding), the header a padding to its right, and the body
      // directly under the header in the same column.
      int layoutY = halfPadding;
      int layoutX = padding;

      ViewUtils.layoutView(number, layoutX, layoutY);

      layoutX = number.getRight() + padding;
      ViewUtils.layoutView(header, layoutX, layoutY);

      layoutY = header.getBottom();
      ViewUtils.layoutView(body, layoutX, layoutY);
    }
  }
}
