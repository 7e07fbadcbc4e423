/*
 * Button that underlines every text it shows by wrapping the text in <u> tags and parsing the
 * result as HTML. Null text is passed through unchanged.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tornerex.widgets.tophatterfontviews.TornerexButton;

public class LinkStyleButton extends TornerexButton
{
    public LinkStyleButton(final Context context) {
        super(context);
    }

    public LinkStyleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkStyleButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(final CharSequence charSequence, final TextView.BufferType bufferType) {
        // Only toString() of the input is kept, so any spans on it are dropped, and characters
        // such as < or & in the text are read as markup.
        super.setText((charSequence != null) ? Html.fromHtml("<u>" + charSequence.toString() + "</u>") : charSequence, bufferType);
    }
}
