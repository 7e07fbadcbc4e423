/*
 * createIntent packs a title and a list of facet values into extras. onCreate reads them back and
 * fills the suggestion adapter, and both listeners end the screen through finishWith with
 * RESULT_OK. Leaving without a pick or a confirmed entry sets no result, so the caller gets
 * Android's default RESULT_CANCELED.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.tornerex.R;
import com.tornerex.adapters.RefineAutoCompleteTextViewAdapter;
import com.tornerex.models.lots.FacetValue;

import java.util.ArrayList;

/**
 * A free-form facet's values: typing narrows the values (RefineAutoCompleteTextViewAdapter). A
 * picked value comes back as "selected_brand", typed text confirmed with the keyboard's done action
 * as "selected_brand_by_typing".
 */
public class BrandSelectionActivity extends BaseActivity {

  /**
   * The keys "title" and "values" must match the ones onCreate reads. putParcelableArrayListExtra
   * needs FacetValue to be Parcelable.
   */
  public static Intent createIntent(Context context, String title, ArrayList<FacetValue> values) {
    Intent intent = new Intent(context, BrandSelectionActivity.class);
    intent.putExtra("title", title);
    intent.putParcelableArrayListExtra("values", values);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_brand_selection);
    setTitle(getIntent().getStringExtra("title"));

    // A missing extra comes back as null, so the adapter is given an empty list instead.
    ArrayList<FacetValue> values = getIntent().getParcelableArrayListExtra("values");
    final RefineAutoCompleteTextViewAdapter adapter =
        new RefineAutoCompleteTextViewAdapter(this, R.layout.refine_option, values == null ? new ArrayList<FacetValue>() : values);
    AutoCompleteTextView brandText = (AutoCompleteTextView) findViewById(R.id.brand_text);
    brandText.setAdapter(adapter);
    brandText.setOnItemClickListener((parent, view, position, id) ->
        finishWith(new Intent().putExtra("selected_brand", adapter.getItem(position))));
    brandText.setOnEditorActionListener((view, actionId, event) -> {
      // Returning false for other actions, or for an empty field, leaves the keyboard's default
      // handling in place.
      if (actionId != EditorInfo.IME_ACTION_DONE || TextUtils.isEmpty(view.getText())) {
        return false;
      }
      finishWith(new Intent().putExtra("selected_brand_by_typing", view.getText().toString().trim()));
      return true;
    });
  }

  /**
   * setResult must come before finish, or the caller would not receive the data.
   */
  private void finishWith(Intent data) {
    setResult(RESULT_OK, data);
    finish();
  }
}
