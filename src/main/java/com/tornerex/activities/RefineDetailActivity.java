/*
 * Shows the values of one facet as a list and returns the value the user taps to the caller. The
 * launch intent carries a title and the FacetValue list. RefineDetailListAdapter renders the list
 * and reports a tap by position through onItemSelected. That method returns the chosen FacetValue
 * under selected_refine_detail_item with RESULT_OK, the shape RefineActivity reads for request
 * code 1.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.adapters.RefineDetailListAdapter;
import com.tornerex.models.lots.FacetValue;

import java.util.ArrayList;

public class RefineDetailActivity extends BaseActivity implements RefineDetailListAdapter.RefineDetailListAdapterListener {

  RecyclerView refineDetailList;
  private String title;
  private ArrayList<FacetValue> refineDetailItems;

  public static Intent createIntent(Context context, String title, ArrayList<FacetValue> facetValues) {

    Intent intent = new Intent(context, RefineDetailActivity.class);
    intent.putExtra("title", title);
    intent.putParcelableArrayListExtra("refine_detail_items", facetValues);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_refine_detail);
    ButterKnife.inject(this);

    title = getIntent().getStringExtra("title");
    // The adapter and onItemSelected both use this same list, so adapter positions map directly to
    // entries.
    refineDetailItems = getIntent().getParcelableArrayListExtra("refine_detail_items");
    refineDetailList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    refineDetailList.setLayoutManager(layoutManager);
    RefineDetailListAdapter refineDetailListAdapter = new RefineDetailListAdapter(refineDetailItems, this);
    refineDetailList.setAdapter(refineDetailListAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up finishes without setting a result, so the caller receives a cancelled request and no
        // filter is added.
        finish();
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override
  public void onItemSelected(int index) {

    Intent data = new Intent();
    // index is the adapter position of the tapped row and selects the matching FacetValue.
    data.putExtra("selected_refine_detail_item", refineDetailItems.get(index));
    setResult(RESULT_OK, data);
    finish();

  }
}
