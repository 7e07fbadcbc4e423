/*
 * Shows a dismissible card, holding a message and a dismiss button, only while
 * SharedPreferencesUtil still reports that the notice under its required prefKey should be shown.
 * init reads the styled attributes and decides visibility once. onFinishInflate applies the text,
 * colors and sizes to the child views it looks up. Clicking dismiss records the dismissal under
 * prefKey and calls the registered close listener.
 */
package com.tornerex.features.catalogs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.utils.SharedPreferencesUtil;

public class OneTimeNotice extends CardView {

  /**
   * onDismissClicked calls this without a null check, so setListener must be called before the
   * button can be clicked.
   */
  private OnOneTimeNoticeCloseListener closeListener;

  /**
   * Names the notice in shared preferences. It must be non-empty, or construction fails.
   */
  private String prefKey;
  private String text;
  private int textColor;
  private float textSize;
  private String dismissText;
  private float dismissTextSize;
  private int dismissTextColor;
  private boolean hasTextColor;
  private boolean hasDismissTextColor;

  private TextView messageView;

  private TextView dismissButton;

  public OneTimeNotice(Context context) {
    super(context);
    init(context, null, 0);
  }

  public OneTimeNotice(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public OneTimeNotice(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    LayoutInflater.from(context).inflate(R.layout.one_time_notice, this, true);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OneTimeNotice, defStyle, 0);
    prefKey = ta.getString(R.styleable.OneTimeNotice_prefKey);
    // The TypedArray is recycled before the throw, so it is released on the failure path too.
    if (TextUtils.isEmpty(prefKey)) {
      ta.recycle();
      throw new IllegalArgumentException("Must provide a key");
    }

    // Visibility is decided only here, at construction. Dismissing later updates the preference
    // and calls the listener, but does not hide this view.
    if (!SharedPreferencesUtil.shouldShowNotice(prefKey)) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
    }

    text = ta.getString(R.styleable.OneTimeNotice_text);
    // -1 for a size, or a false flag for a color, means the attribute was not given, so the
    // layout's own style is kept. The edit-mode preview uses black.
    textColor = isInEditMode() ? Color.BLACK : ta.getInteger(R.styleable.OneTimeNotice_textColor, -1);
    hasTextColor = isInEditMode() || ta.hasValue(R.styleable.OneTimeNotice_textColor);
    textSize = ta.getDimensionPixelSize(R.styleable.OneTimeNotice_textSize, -1);
    dismissText = ta.getString(R.styleable.OneTimeNotice_dismissText);
    dismissTextColor = isInEditMode() ? Color.BLACK : ta.getInteger(R.styleable.OneTimeNotice_dismissTextColor, -1);
    hasDismissTextColor = isInEditMode() || ta.hasValue(R.styleable.OneTimeNotice_dismissTextColor);
    dismissTextSize = ta.getDimensionPixelSize(R.styleable.OneTimeNotice_dismissTextSize, -1);
    ta.recycle();
  }

  /**
   * Applies the values read in init to the looked-up children. A color is set only when its flag
   * is true, and a size only when it is not -1. Sizes use pixel units because
   * getDimensionPixelSize already converted them.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    messageView = (TextView) findViewById(R.id.notice_text_view);

    dismissButton = (TextView) findViewById(R.id.dismiss_button);
    findViewById(R.id.dismiss_button).setOnClickListener(this::onDismissClicked);

    messageView.setText(text);
    if (hasTextColor) {
      messageView.setTextColor(textColor);
    }
    if (textSize != -1) {
      messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    dismissButton.setText(dismissText);
    if (hasDismissTextColor) {
      dismissButton.setTextColor(dismissTextColor);
    }
    if (dismissTextSize != -1) {
      dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dismissTextSize);
    }
  }

  private void onDismissClicked(View v) {
    SharedPreferencesUtil.dismissNotice(prefKey);
    closeListener.onClose();
  }

  /**
   * Forces the width to exactly the size offered, so AT_MOST 800 becomes EXACTLY 800 and the card
   * fills the available width. The height spec passes through unchanged.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

    int contentMeasureWidth = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
    super.onMeasure(contentMeasureWidth, heightMeasureSpec);
  }

  public void setListener(OnOneTimeNoticeCloseListener listener) {
    this.closeListener = listener;
  }

  /**
   * These setters need messageView and dismissButton, which are set in onFinishInflate. They
   * replace the text that came from the attributes.
   */
  public void setText(int resid) {
    messageView.setText(resid);
  }

  public void setText(CharSequence text) {
    messageView.setText(text);
  }

  public void setDismissText(int resid) {
    dismissButton.setText(resid);
  }

  public void setDismissText(CharSequence text) {
    dismissButton.setText(text);
  }

  /**
   * Called after the dismissal has been written to preferences.
   */
  public interface OnOneTimeNoticeCloseListener {
    void onClose();
  }
}
