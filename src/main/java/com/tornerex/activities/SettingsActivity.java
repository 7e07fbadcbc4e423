/*
 * Shows the settings layout under a title taken from resources, and closes when the toolbar's home
 * button is pressed; all other menu items go to BaseActivity.
 */
package com.tornerex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.tornerex.R;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_settings);

        setToolbarTitle(getString(R.string.settings_page_title));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Only calls the superclass; nothing else runs after creation here.
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The home (up) button ends this screen instead of going up the navigation stack.
        if (android.R.id.home == item.getItemId()) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
