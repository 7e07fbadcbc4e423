/*
 * Styles a TextView as a tinted condition tag, or hides it. setupConditionTag loads the tag_shape
 * drawable, tints it with a color resource chosen from the lowercased label, sets it as the
 * background and shows the label in uppercase. Any unmet condition leaves the drawable null and
 * the view GONE.
 */
package com.tornerex.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;

public class Condition {

    public static void setupConditionTag(Context context, TextView conditionTextView, String conditionLabel) {
        Drawable mask = conditionTextView.getResources().getDrawable(R.drawable.tag_shape);
        // A disabled lot-condition variant, a null or empty label, or a missing drawable each skip
        // matching and hide the view.
        if (AssetManager.getInstance().getVariants().isLotCondition() && !TextUtils.isEmpty(conditionLabel) && mask != null) {
            conditionLabel = conditionLabel.toLowerCase();
            if (conditionLabel.equals(Condition$Text.NEW)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_new), PorterDuff.Mode.SRC);
            } else if (conditionLabel.equals(Condition$Text.VINTAGE)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_vintage), PorterDuff.Mode.SRC);
            } else if (conditionLabel.equals(Condition$Text.NEW_WITH_TAGS)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_new_with_tags), PorterDuff.Mode.SRC);
            } else if (conditionLabel.equals(Condition$Text.NEW_WITH_DEFECTS)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_new_with_defects), PorterDuff.Mode.SRC);
            } else if (conditionLabel.contains(Condition$Text.USED)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_used), PorterDuff.Mode.SRC);
            } else if (conditionLabel.equals(Condition$Text.REFURBISHED)) {
                mask.setColorFilter(context.getResources().getColor(R.color.condition_refurbished), PorterDuff.Mode.SRC);
            } else {
                mask = null;
            }
        } else {
            mask = null;
        }
        if (mask != null) {
            // setBackground needs API 16, so older devices fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                conditionTextView.setBackground(mask);
            } else {
                conditionTextView.setBackgroundDrawable(mask);
            }

            // Reached only after a label matched, so conditionLabel is non-null here. Any used
            // variant displays as plain USED; for example, "used - good" shows as "USED".
            if (conditionLabel.toLowerCase().contains(Condition$Text.USED)){
                conditionLabel = Condition$Text.USED;
            }

            conditionTextView.setText(conditionLabel.toUpperCase());

            conditionTextView.setVisibility(View.VISIBLE);
        } else {
            conditionTextView.setVisibility(View.GONE);
        }
    }
}
