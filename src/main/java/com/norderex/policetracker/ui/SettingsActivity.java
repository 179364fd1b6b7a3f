/*
 * Shows the settings screen: the base onCreate builds the shell and progress view, then the
 * settings layout is appended and the action bar titled.
 */
package com.norderex.policetracker.ui;

import android.os.Bundle;

import com.norderex.policetracker.R;

public class SettingsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.settings_layout);
		
        if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.settings_title);
		}
	}

}
