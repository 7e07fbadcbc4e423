/*
 * Shows how buyers rated a product's fit: a count and a progress bar each for too small, too large
 * and just right, taken from a SizingRatings. setSizingRatings stores the ratings and redraws at
 * once. The whole view is hidden when there are no ratings or fewer than two in total.
 */
package com.tornerex.features.lots.widget;

import android.annotation.TargetApi;
import android.content.Context;
import androidx.databinding.DataBindingUtil;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tornerex.R;
import com.tornerex.databinding.ViewProductSizeChartBinding;
import com.tornerex.models.product.SizingRatings;

public class ProductSizeChartView extends LinearLayout {
  private Context context;
  private ViewProductSizeChartBinding binding;
  private SizingRatings ratings;

  public ProductSizeChartView(Context context) {
    super(context);
    inflateBinding(context);
  }

  public ProductSizeChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateBinding(context);
  }

  public ProductSizeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateBinding(context);
  }

  /**
   * The four-argument superclass constructor exists only from API 21, which this annotation marks.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ProductSizeChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inflateBinding(context);
  }

  private void inflateBinding(@NonNull Context context) {
    this.context = context;
    binding = DataBindingUtil.inflate(LayoutInflater.from(this.context), R.layout.view_product_size_chart, this, true);
  }

  private void updateCharts() {
    if (binding == null) {
      return;
    }

    // Example: a total of 1 gives GONE and a total of 2 shows the charts. Passing null hides the
    // view too.
    if (ratings == null || ratings.getTotalCount() < 2) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
      binding.tooSmallTotal.setText(String.valueOf(ratings.getSmallCount()));
      binding.tooLargeTotal.setText(String.valueOf(ratings.getLargeCount()));
      binding.justRightTotal.setText(String.valueOf(ratings.getRightCount()));

      // Math.round turns each percentage into an int progress value, so 66.6 becomes 67 and 33.4
      // becomes 33. The three bars are rounded separately, so their sum can differ from 100.
      binding.tooSmallProgress.setProgress(Math.round(ratings.getSmallPercent()));
      binding.tooLargeProgress.setProgress(Math.round(ratings.getLargePercent()));
      binding.justRightProgress.setProgress(Math.round(ratings.getRightPercent()));
    }
  }

  public void setSizingRatings(SizingRatings ratings) {
    this.ratings = ratings;
    updateCharts();
  }
}
