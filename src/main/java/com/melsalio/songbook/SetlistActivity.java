/*
 * Shows every setlist held by the shared MainActivity.setlistManager in a RecyclerView, using the
 * theme and duration-warning setting read from the default shared preferences. onCreate builds the
 * toolbar, the list and the add button, and the add button opens AddSetlistDialog. SetlistAdapter
 * calls updateList after a removal, so the list and the empty-list text are rebuilt from the
 * manager.
 */
package com.melsalio.songbook;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;

public class SetlistActivity extends AppCompatActivity {
	RecyclerView setlistList;
	SetlistAdapter setlistAdapter;
	/**
	 * Read once in onCreate (default true) and passed to every adapter built here, so the
	 * missing-duration icon follows the setting in effect when the activity was created.
	 */
	boolean showDurationWarnings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout and the colorPrimary
        // lookup below use it.
        setTheme(getThemeFromSettings());
		setContentView(R.layout.activity_setlist);

		//Set up the toolbar
		Toolbar toolbar = findViewById(R.id.setlist_toolbar);
		setSupportActionBar(toolbar);
        // This static flag is written only by MainActivity's own theme lookup, not by
        // getThemeFromSettings here.
        if (MainActivity.isLightTheme) {
            toolbar.setTitleTextColor(Color.WHITE);
        }

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.nav_setlist_title);

			//Get color from theme to set the color of the background
			TypedValue tv = new TypedValue();
			getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
			int toolbarBackgroundColor = tv.data;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
		}

		//Get shared preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//Get settings and set parameter arguments
        showDurationWarnings = preferences.getBoolean("showDurationWarnings", true);

		//Setup RecyclerView
		setlistList = findViewById(R.id.setlist_list);
		setlistList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
		setlistList.setHasFixedSize(true);
		setlistList.setLayoutManager(new LinearLayoutManager(this));
		// SetlistAdapter copies the setlist names from the manager when it is built, so a fresh
		// adapter is needed whenever setlists change.
		setlistList.setAdapter(setlistAdapter = new SetlistAdapter(this, MainActivity.setlistManager, showDurationWarnings));

		//Hide the no items text if there are setlists in the list
		if (setlistAdapter.getItemCount() > 0) {
			findViewById(R.id.no_setlists_text).setVisibility(View.INVISIBLE);
		}

		//Setup the new setlist button to show the add setlist dialog
		FloatingActionButton addSetlistButton = findViewById(R.id.new_setlist_button);
		addSetlistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new AddSetlistDialog().show(getFragmentManager(), "AddSetlistDialog");
			}
		});
	}

	/**
	 * Replacing the adapter re-reads the names from the manager. The empty-list text is shown
	 * again when the count drops to zero, which onCreate never does.
	 */
	public void updateList() {
		setlistList.setAdapter(setlistAdapter = new SetlistAdapter(this, MainActivity.setlistManager, showDurationWarnings));

		//Update the list and change the textview
		if (setlistAdapter != null) {
			if (setlistAdapter.getItemCount() > 0) {
				findViewById(R.id.no_setlists_text).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.no_setlists_text).setVisibility(View.VISIBLE);
			}
		}
	}

    private int getThemeFromSettings() {
        int themeStyle = R.style.AppThemeDark;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = preferences.getString("AppTheme", "Dark");
        // Any stored value other than "Light", including the "Dark" default, keeps the dark style.
        switch (themeName) {
            case "Light":
                themeStyle = R.style.AppThemeLight;
                break;
            case "Dark":
                break;
        }

        return themeStyle;
    }
}
