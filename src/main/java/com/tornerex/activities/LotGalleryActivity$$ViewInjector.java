/*
 * Fills the gallery activity's image and thumbnail-list fields from what the finder returns for
 * the given source; reset sets both fields back to null.
 */
package com.tornerex.activities;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.tornerex.widgets.TouchImageView;

public class LotGalleryActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, LotGalleryActivity target, Object source) {
        target.lotImage = (TouchImageView) finder.a(source, 2131755245, "field 'mLotImage'");
        target.thumbnailList = (RecyclerView) finder.a(source, 2131755246, "field 'mThumbnailList'");
    }

    public static void reset(LotGalleryActivity target) {
        target.lotImage = null;
        target.thumbnailList = null;
    }
}
