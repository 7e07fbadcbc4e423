package com.tornerex.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A sensible {@link android.text.TextWatcher} implementation with empty methods and the post method
 * directly giving you a text String
 */
public class TextWatcherAdapter implements TextWatcher {
    private final TextWatcherListener listener;
    private final EditText editText;

    /**
     * listener must not be null, because every text change calls it.
     */
    public TextWatcherAdapter(EditText editText, TextWatcherListener listener){
        this.editText = editText;
        this.listener = listener;
    }

    /**
     * Passes the watched EditText along with the text, so one listener can tell several fields
     * apart. The before and after hooks do nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onTextChanged(editText, s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //empty
    }

    @Override
    public void afterTextChanged(Editable s) {
        //empty
    }

    public interface TextWatcherListener {
        public void onTextChanged(EditText editText, String text);
    }
}
