/*
 * Lists the songs of one setlist, named by the "setlistName" intent extra, and lets the user
 * reorder them by dragging. The songs come from the shared MainActivity.setlistManager, and an
 * ItemTouchHelper driven by ItemTouchHelperCallback carries out the moves. The adapter gets this
 * activity as its ItemOnStartDragListener and asks for a drag through onStartDrag, which hands the
 * holder to that helper.
 */
package com.melsalio.songbook;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;

public class SetlistDetailsActivity extends AppCompatActivity implements ItemOnStartDragListener {
	String setlistName;
	RecyclerView setlistList;
	SongListAdapter songListAdapter;
	ItemTouchHelper itemTouchHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set before setContentView so the layout and the colorPrimary lookup use the chosen
        // theme.
        setTheme(getThemeFromSettings());
		setContentView(R.layout.activity_setlist_details);

		//Get the name of the setlist
		setlistName = getIntent().getStringExtra("setlistName");

		//Setup the toolbar
		Toolbar toolbar = findViewById(R.id.setlist_details_toolbar);
		setSupportActionBar(toolbar);
        // Read from MainActivity's static flag, which only MainActivity's own theme lookup writes.
        if (MainActivity.isLightTheme) {
            toolbar.setTitleTextColor(Color.WHITE);
        }

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(setlistName);

			//Get colour from theme to set colour background of the toolbar
			TypedValue tv = new TypedValue();
			getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
			int toolbarBackgroundColor = tv.data;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
		}

		//Setup RecyclerView
		setlistList = findViewById(R.id.setlist_songs_list);
		setlistList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		setlistList.setHasFixedSize(true);
		setlistList.setLayoutManager(new LinearLayoutManager(this));
		// The setlist name and this activity, as ItemOnStartDragListener, go to the adapter so it
		// can report drag starts back through onStartDrag.
		setlistList.setAdapter(songListAdapter = new SongListAdapter(this, MainActivity.setlistManager.getSongsInSetlist(setlistName), setlistName, this));

		// The callback wraps the same adapter shown in the list, so moves made by the helper reach
		// that adapter.
		ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(songListAdapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(setlistList);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Relies on itemTouchHelper, which is assigned at the end of onCreate, after the adapter
		// is built.
		itemTouchHelper.startDrag(viewHolder);
	}

    private int getThemeFromSettings() {
        int themeStyle = R.style.AppThemeDark;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = preferences.getString("AppTheme", "Dark");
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
