package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a list's or grid's items evenly: each item gets the spacing (a dimension resource) on
 * every side, so neighbours end up twice the spacing apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;

  public SpacesItemDecoration(Context context, int spacingDimensionResId) {
    spacing = context.getResources().getDimensionPixelSize(spacingDimensionResId);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(spacing, spacing, spacing, spacing);
  }
}
