/*
 * RadioGroup that builds its own radio buttons from XML attributes. init reads text, font, shadow,
 * drawable, padding and spacing settings into fields. When both an id array and a label array are
 * given, init validates them and calls addRadioButtons. addRadioButtons styles each new
 * TornerexRadioButton from those fields, so the fields must be set before any buttons are added;
 * setRadioButtons reuses the same path with generated ids. In the layout editor, fixed ids, labels
 * and black text stand in for the resources.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tornerex.R;
import com.tornerex.utils.Logger;
import com.tornerex.utils.TornerexFont;
import com.tornerex.utils.ViewUtils;
import com.tornerex.widgets.tophatterfontviews.TornerexRadioButton;

public class CircleRadioGroup extends RadioGroup {
    /**
     * Kept from init so addRadioButtons can create buttons and spacer views later, including from
     * setRadioButtons.
     */
    private Context context;

    private TornerexFont font;
    private int textStyle;
    private int textColor;
    /**
     * Tells an explicit text color apart from none, since any int, -1 included, is a valid color;
     * buttons keep their own color when this is false.
     */
    private boolean hasTextColor;
    /**
     * Pixels; -1 means unset here and in buttonPadding and buttonSpacing, and the matching setting
     * is then skipped.
     */
    private int textSize;
    /**
     * Resource id of the button drawable; 0 keeps the button's default.
     */
    private int buttonDrawable;
    private int buttonPadding;
    private int shadowColor;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    /**
     * Height in pixels of the spacer view placed between neighboring buttons; -1 adds no spacers.
     */
    private int buttonSpacing;

    public CircleRadioGroup(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defaultStyle) {
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRadioGroup, defaultStyle, 0);

        // An absent attribute reads as -1 and falls back to Typeface.NORMAL, which is then passed
        // on to the font or to setTypeface.
        textStyle = a.getInt(R.styleable.CircleRadioGroup_crb_text_style, -1);
        if (textStyle == -1) {
            textStyle = Typeface.NORMAL;
        }

        // -1 means no font attribute, so font stays null and buttons use the default typeface in
        // textStyle.
        int typefaceIndex = a.getInteger(R.styleable.CircleRadioGroup_crb_typeface, -1);
        font = null;
        if (typefaceIndex != -1) {
            // The attribute value indexes TornerexFont.values(), so enum order must match the
            // attribute values. An out-of-range value throws.
            font = TornerexFont.values()[typefaceIndex];
        }

        // In the layout editor the color is forced to black and counted as set; otherwise it comes
        // from the attribute.
        textColor = isInEditMode() ? Color.BLACK : a.getInteger(R.styleable.CircleRadioGroup_crb_text_color, -1);
        hasTextColor = isInEditMode() || a.hasValue(R.styleable.CircleRadioGroup_crb_text_color);
        textSize = a.getDimensionPixelSize(R.styleable.CircleRadioGroup_crb_text_size, -1);
        buttonPadding = a.getDimensionPixelSize(R.styleable.CircleRadioGroup_crb_btn_padding, -1);
        buttonSpacing = a.getDimensionPixelSize(R.styleable.CircleRadioGroup_crb_btn_spacing, -1);
        Logger.d("RADIO :: " + buttonSpacing);

        // A shadow color == 0 indicates no shadow
        shadowColor = a.getInt(R.styleable.CircleRadioGroup_crb_text_shadow_color, 0);
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        if (shadowColor != 0) {
            // Offsets and radius are read only when there is a shadow color; otherwise they stay
            // 0.
            shadowDx = a.getFloat(R.styleable.CircleRadioGroup_crb_text_shadow_dx, 0);
            shadowDy = a.getFloat(R.styleable.CircleRadioGroup_crb_text_shadow_dy, 0);
            shadowRadius = a.getFloat(R.styleable.CircleRadioGroup_crb_text_shadow_radius, 0);
        }

        buttonDrawable = a.getResourceId(R.styleable.CircleRadioGroup_crb_btn_drawable, 0);

        // One typed array supplies the button ids and one string array supplies their labels;
        // unless both are given, init builds no buttons.
        int drawableResId = a.getResourceId(R.styleable.CircleRadioGroup_crb_btn_ids, 0);
        int stringResId = a.getResourceId(R.styleable.CircleRadioGroup_crb_strings, 0);
        // Recycled before the arrays are read, so a must not be used after this point.
        a.recycle();
        if (drawableResId != 0 && stringResId != 0) {
            Resources res = getResources();
            int[] buttonIds;
            if (!isInEditMode()) {
                TypedArray drawables = res.obtainTypedArray(drawableResId);
                // Each entry's resource id becomes a button id; an entry without a resource id
                // gives 0.
                buttonIds = new int[drawables.length()];
                for (int i = 0; i < drawables.length(); i++) {
                    buttonIds[i] = drawables.getResourceId(i, 0);
                }
                drawables.recycle();
            } else {
                // Placeholder ids for the layout editor
                buttonIds = new int[] { R.id.crb_btn_1, R.id.crb_btn_2, R.id.crb_btn_3 };
            }

            String[] strings;
            if (isInEditMode()) {
                // Placeholder labels for the layout editor
                strings = new String[] { "Sample 1", "Sample 2", "Sample 3" };
            } else {
                strings = res.getStringArray(stringResId);
            }

            // Each check throws IllegalArgumentException naming the resource. The arrays must be
            // non-empty and of equal length; for example, three ids with two labels fails.
            if (buttonIds == null) {
                throw new IllegalArgumentException(res.getResourceEntryName(drawableResId) + " does not exist");
            }

            if (strings == null) {
                throw new IllegalArgumentException(res.getResourceEntryName(stringResId) + " does not exist");
            }

            if (buttonIds.length == 0) {
                throw new IllegalArgumentException(res.getResourceEntryName(drawableResId) + " must have at least one element");
            }

            if (strings.length == 0) {
                throw new IllegalArgumentException(res.getResourceEntryName(stringResId) + " must have at least one element");
            }

            if (buttonIds.length != strings.length) {
                throw new IllegalArgumentException(res.getResourceEntryName(drawableResId) + " and " + res.getResourceEntryName(stringResId) + " must be the same size");
            }

            addRadioButtons(buttonIds, strings);
        }
    }

    /**
     * Appends one TornerexRadioButton per id and label pair, in array order, applying every style
     * field read in init; unset fields leave the button's defaults in place.
     */
    private void addRadioButtons(int[] buttonIds, String[] strings) {
        int length = buttonIds.length;
        for (int i = 0; i < length; i++) {
            TornerexRadioButton button = new TornerexRadioButton(context);

            // Fresh WRAP_CONTENT params for each button, because a spacer added after it gets its
            // own params.
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

            if (font != null) {
                // With a font set, its typeface for textStyle is used; without one, the default
                // typeface is used in textStyle.
                button.setTypeface(font.getTypeface(textStyle));
            } else {
                button.setTypeface(null, textStyle);
            }

            if (hasTextColor) {
                button.setTextColor(textColor);
            }

            if (textSize != -1) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (shadowColor != 0) {
                button.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            if (buttonDrawable != 0) {
                button.setButtonDrawable(buttonDrawable);
            }

            // Only the left padding changes, and the same value becomes the gap between the button
            // drawable and its label. For example, buttonPadding 12 on API 16 outside the editor
            // gives 12 + ViewUtils.dpToPx(24) for both.
            if (buttonPadding != -1) {
                int padding = buttonPadding;
                // Before API 17 the left padding is widened by 24dp
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isInEditMode()) {
                        // Not applied in the layout editor
                        padding += ViewUtils.dpToPx(24.0F);
                    }
                    button.setPadding(padding, button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
                } else {
                    button.setPadding(padding, button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
                }

                button.setCompoundDrawablePadding(padding);
            }

            // RadioGroup tracks the checked button by this id; with setRadioButtons the ids run
            // from 0 to n-1.
            button.setId(buttonIds[i]);
            button.setText(strings[i]);
            addView(button, mlp);
            // Spacers go only between buttons, never after the last one. Three buttons give the
            // children button, spacer, button, spacer, button, so child indexes do not match
            // button indexes.
            if (i != length - 1 && buttonSpacing != -1) {
                Logger.d("RADIO :: setting button padding (" + i + ") : " + buttonSpacing);
                mlp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT, buttonSpacing);
                addView(new View(context), mlp);
            }
        }
    }



    /**
     * Builds buttons at runtime from labels alone, numbering their ids by position; for example,
     * {"A", "B", "C"} gets ids 0, 1 and 2. They are added after any existing children, which stay
     * in place. The style fields from init still apply.
     */
    public void setRadioButtons(String[] strings) {
        int[] buttonIds = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            buttonIds[i] = i;
        }
        addRadioButtons(buttonIds, strings);
        // The new children change the group's content, so a redraw and a layout pass are
        // requested.
        invalidate();
        requestLayout();
    }
}
