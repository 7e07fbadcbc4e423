/*
 * Turns the button edit text into a clear field. The right icon shows only while the view has
 * focus and holds text, and tapping it empties the text. Construction registers the view as its
 * own focus listener and text watcher, after the parent's setup has already shown the icon. Caller
 * focus listeners are kept in focusListener and called after the icon update, so they do not
 * replace this wiring.
 */
package com.tornerex.widgets.tophatterfontviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.tornerex.interfaces.TextWatcherAdapter;


@Deprecated
public class ClearableEditText extends EditTextWithButton implements View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    protected OnFocusChangeListener focusListener;

    public ClearableEditText(Context context) {
        super(context);
        initIcon();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon();
    }

    private void initIcon() {
        // Hides the icon that the parent setup just made visible; focus and text changes show it
        // again.
        setIconVisible(false);
        // Calls super because the override below only stores the caller's listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus with text already present shows the icon; empty text keeps it hidden.
            setIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String newText) {
        // While unfocused the icon stays hidden, whatever the text.
        if (isFocused()) {
            setIconVisible(!TextUtils.isEmpty(newText));
        }
    }

    @Override
    public void onIconClick() {
        // setText notifies the registered text watchers of the emptied text.
        setText("");
    }
}
