package com.tornerex.activities;

import android.view.MenuItem;

/**
 * Shared activity class for any activity whose up button should finish the activity,
 * the way the back button does.
 */
public abstract class UpButtonAsBackActivity extends BaseNavDrawerActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes this activity instead of navigating to a parent. Super still sees
                // the item afterwards.
                finish();
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }
}
