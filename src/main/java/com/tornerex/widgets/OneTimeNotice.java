/*
 * Card showing a dismissible notice whose visibility is stored under a key from XML. init inflates
 * the layout, requires the key, shows or hides the card from the stored boolean, and caches the
 * text, color and size attributes. onFinishInflate applies these to the two text views. onDismiss
 * stores false under the key and calls the listener, without hiding the card itself.
 */
package com.tornerex.widgets;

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

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.utils.SharedPreferencesUtil;

public class OneTimeNotice extends CardView {

    private String key;
    private String text;
    private float textSize;
    private int textColor;
    private boolean hasTextColor;

    private String dismissLabel;
    private float dismissTextSize;
    private int dismissTextColor;
    private boolean hasDismissTextColor;

    private OneTimeNotice$OnOneTimeNoticeCloseListener closeListener;

    TextView mNoticeTextView;
    TextView mDismissButton;

    public OneTimeNotice(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public OneTimeNotice(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OneTimeNotice(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        LayoutInflater.from(context).inflate(2130903309, this, true);

        // With null attrs and defStyleAttr 0, getString returns null for the key, so the
        // one-argument constructor throws.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OneTimeNotice, defStyleAttr, 0);

        // Attributes are read by index. As used here, 0 is the key, 1 the text, 2 its size, 3 its
        // color, 4 the dismiss label, 5 its size and 6 its color.
        key = attributes.getString(0);
        if (TextUtils.isEmpty(key)) {
            attributes.recycle();
            throw new IllegalArgumentException("Must provide a key");
        }

        // The stored flag means shown: true makes the card visible, and false, which onDismiss
        // writes, hides it.
        boolean visible = SharedPreferencesUtil.getBoolean(key);
        if (!visible) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        text = attributes.getString(1);
        // -1 marks a size as not given; a color counts as given when the attribute is present, so
        // opaque white (-1) applies too. In edit mode both colors are black.
        textColor = (isInEditMode() ? Color.BLACK : attributes.getInteger(3, -1));
        hasTextColor = isInEditMode() || attributes.hasValue(3);
        // An absent size returns the default -1. onFinishInflate compares against -1, so the
        // layout's own size is kept in that case.
        textSize = attributes.getDimensionPixelSize(2, -1);

        dismissLabel = attributes.getString(4);
        dismissTextColor = (isInEditMode() ? Color.BLACK : attributes.getInteger(6, -1));
        hasDismissTextColor = isInEditMode() || attributes.hasValue(6);
        dismissTextSize = attributes.getDimensionPixelSize(5, -1);
        attributes.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.a(this);

        // Runs after init, so the cached attribute values are ready. The public setters called
        // later override these texts.
        mNoticeTextView.setText(text);
        if (hasTextColor) {
            mNoticeTextView.setTextColor(textColor);
        }
        if (textSize != -1) {
            mNoticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        mDismissButton.setText(dismissLabel);
        if (hasDismissTextColor) {
            mDismissButton.setTextColor(dismissTextColor);
        }
        if (dismissTextSize != -1) {
            mDismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dismissTextSize);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Turns the parent's offered width into an EXACTLY spec, so under a wrap_content or
        // AT_MOST width the card still takes the full offered width.
        final int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(final OneTimeNotice$OnOneTimeNoticeCloseListener listener) {
        closeListener = listener;
    }

    public void setText(int text) {
        mNoticeTextView.setText(text);
    }

    public void setText(CharSequence text) {
        mNoticeTextView.setText(text);
    }

    public void setDismissText(int text) {
        mDismissButton.setText(text);
    }

    public void setDismissText(CharSequence text) {
        mDismissButton.setText(text);
    }

    /**
     * setListener must be called beforehand, since a null closeListener throws after the flag is
     * already stored. Because the dismissal is stored, later cards with the same key start hidden.
     */
    void onDismiss() {
        SharedPreferencesUtil.putBoolean(key, false);
        closeListener.onClose();
    }
}
