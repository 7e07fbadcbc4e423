/*
 * Decides whether, and with which picture, an ImageView shows a material badge for a lot. The Text
 * annotation holds lower-case material names used as switch labels, and Resource holds the
 * drawable id for each; setupMaterialBadge maps one to the other.
 */
package com.tornerex.models;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Material {

	public static void setupMaterialBadge(ImageView imageView, String material,
										  boolean hideBadge) {
		// The badge is hidden when the app variant turns lot materials off, when the material is
		// null or empty, or when the caller asks to hide it.
		if (!AssetManager.getInstance().getVariants().isLotMaterial() ||
				TextUtils.isEmpty(material) || hideBadge) {
			imageView.setVisibility(View.GONE);
			return;
		}

		imageView.setVisibility(View.VISIBLE);

		// Lower-casing makes the match case-insensitive, so "Rose Gold" matches "rose gold" and
		// shows the rose gold drawable; any other name hides the view again.
		switch (material.toLowerCase()) {
			case Text.PLATINUM: {
				imageView.setImageResource(Resource.PLATINUM);
				break;
			} case Text.ROSE_GOLD: {
				imageView.setImageResource(Resource.ROSE_GOLD);
				break;
			} case Text.TITANIUM: {
				imageView.setImageResource(Resource.TITANIUM);
				break;
			} case Text.WHITE_GOLD: {
				imageView.setImageResource(Resource.WHITE_GOLD);
				break;
			} case Text.YELLOW_GOLD: {
				imageView.setImageResource(Resource.YELLOW_GOLD);
				break;
			} case Text.STERLING_SILVER: {
				imageView.setImageResource(Resource.STERLING_SILVER);
				break;
			} default: {
				imageView.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Text {

		String PLATINUM = "platinum";
		String ROSE_GOLD = "rose gold";
		String TITANIUM = "titanium";
		String WHITE_GOLD = "white gold";
		String YELLOW_GOLD = "yellow gold";
		String STERLING_SILVER = "sterling silver";
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Resource {

		int PLATINUM = R.drawable.ic_material_platinum;
		int ROSE_GOLD = R.drawable.ic_material_rose_gold;
		int TITANIUM = R.drawable.ic_material_titanium;
		int WHITE_GOLD = R.drawable.ic_material_whitegold;
		int YELLOW_GOLD = R.drawable.ic_material_yellow_gold;
		int STERLING_SILVER = R.drawable.ic_material_sterling_silver;
	}
}
