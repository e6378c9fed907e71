/*
 * Sets up the toolbar with an up arrow and places SettingsFragment in the content frame.
 */
package com.brivolia.netquiz.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.brivolia.netquiz.R;
import com.brivolia.netquiz.ui.fragment.SettingsFragment;

/**
 * The settings screen: the toolbar above SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment by itself, so adding it only
        // when there is no saved state keeps a single copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new SettingsFragment())
                    .commit();
        }
    }
}
