/*
 * Bare activity that only inflates the fragment_test layout when created, adding no behavior of
 * its own.
 */
package com.tornerex.test.fragments;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.tornerex.R;

public class BlankActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_test);
    }
}
