/*
 * Shows a titled, horizontally scrolling list of related lots, with a progress bar until content
 * is ready. Inflation builds the list, the caller supplies the adapter through setAdapter, and
 * updateVisibility then decides whether the section shows. updateVisibility reads the adapter's
 * item count, so calling it before setAdapter throws NullPointerException.
 */
package com.tornerex.features.lots.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.features.lots.LotDetailsFragment;
import com.tornerex.features.lots.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.models.lots.Lot;

public class LotRelatedProductsView extends LinearLayout {
  private Lot lot;
  private String source;

  private TextView title;
  private RecyclerView lotList;
  private ProgressBar progressBar;

  protected SourcedLotCardArrayAdapter adapter;

  public LotRelatedProductsView(Context context) {
    super(context);
    inflateLayout(context);
  }

  public LotRelatedProductsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);
  }

  public LotRelatedProductsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.lot_related_products, this, true);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    title = (TextView) findViewById(R.id.title);
    lotList = (RecyclerView) findViewById(R.id.lot_list);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    // The list scrolls horizontally in normal order. setHasFixedSize tells RecyclerView that
    // adapter changes never change the list's own size, so it can skip re-measuring.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    lotList.setHasFixedSize(true);
    lotList.setLayoutManager(layoutManager);
  }

  public void setLotAndSource(@NonNull Lot lot, @NonNull String source) {
    this.lot = lot;
    this.source = source;
  }

  public void setTitle(String title) {
    this.title.setText(title);
  }

  public void setTitle(int resId) {
    title.setText(resId);
  }

  public void setAdapter(LotDetailsFragment.RelatedProductsListAdapter adapter) {
    this.adapter = adapter;
    lotList.setAdapter(this.adapter);
  }

  /**
   * Fewer than three items hides the whole section, so 2 items gives GONE and 3 items shows it.
   * The hidden branch leaves the list and progress bar untouched; only a later call with at least
   * three items swaps the progress bar for the list.
   */
  public void updateVisibility() {
    if (adapter.getItemCount() < 3) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
      lotList.setVisibility(VISIBLE);
      progressBar.setVisibility(GONE);
    }
  }
}
