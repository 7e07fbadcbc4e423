/*
 * Shows the licenses layout with a toolbar. The toolbar's home button closes the screen, and other
 * menu items go to the base class.
 */
package com.tornerex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.tornerex.R;

public class OpenSourceLicensesActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_licenses);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Runs in onPostCreate, after onCreate has already set the layout.
    setupToolbar();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    if (android.R.id.home == item.getItemId()) {
      finish();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }
}
