package com.tornerex.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

/**
 * The older screens' base between BaseActivity and their activities (the first commit lacks it;
 * written from its subclasses): a subclass says whether it has the up button and the toolbar
 * menu. The older layouts have no drawer, so isNavDrawerEnabled only answers subclasses.
 */
public abstract class BaseNavDrawerActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isUpButtonEnabled());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return isToolbarMenuEnabled() && super.onCreateOptionsMenu(menu);
    }

    protected boolean isNavDrawerEnabled() {
        return true;
    }

    protected boolean isToolbarMenuEnabled() {
        return true;
    }

    protected boolean isUpButtonEnabled() {
        return true;
    }
}
