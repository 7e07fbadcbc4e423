package com.tornerex.base;

import android.view.MenuItem;

import com.tornerex.features.home.BaseNavDrawerActivity;

/**
 * Activity whose up button finishes it like the back button.
 */
public abstract class UpButtonAsBackActivity extends BaseNavDrawerActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the event still goes on to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
