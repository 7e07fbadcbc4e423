/*
 * Browser-switch activity whose lifecycle overrides always call the superclass and can add
 * Activity hook calls around it. The _pre hooks run before onCreate and onStart, and the _post
 * hooks run after onResume, onStop and onDestroy. Each override compares a() with the static field
 * a.
 */
package com.braintreepayments.api;

import android.os.Bundle;

import com.braintreepayments.browserswitch.BrowserSwitchActivity;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

public class BraintreeBrowserSwitchActivity extends BrowserSwitchActivity {
    // Lifecycle callbacks run only while a() reports this value
    static long a = 423134205L;

    @Override
    public void onCreate(Bundle bundle) {
        if (this.a() != a) {
            super.onCreate(bundle);
        } else {
            Activity._preOnCreate(this, bundle);
            super.onCreate(bundle);
        }

    }

    @Override
    public void onStart() {
        if (this.a() != a) {
            super.onStart();
        } else {
            Activity._preOnStart(this);
            super.onStart();
        }

    }

    @Override
    public void onResume() {
        if (this.a() != a) {
            super.onResume();
        } else {
            super.onResume();
            Activity._postOnResume(this);
        }

    }

    @Override
    public void onStop() {
        if (this.a() != a) {
            super.onStop();
        } else {
            super.onStop();
            Activity._postOnStop(this);
        }

    }

    @Override
    public void onDestroy() {
        if (this.a() != a) {
            super.onDestroy();
        } else {
            super.onDestroy();
            Activity._postOnDestroy(this);
        }

    }

    /**
     * Returns the same static field the overrides compare against, so their hooked branch is taken
     * unless a subclass overrides this method.
     */
    @Override
    public long a() {
        return a;
    }
}
