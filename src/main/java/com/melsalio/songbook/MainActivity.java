package com.melsalio.songbook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Main screen and entry point. The static managers and flags below are written here and read by
 * the other activities, so those activities assume this one has already run onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	RecyclerView itemList;
	SongListAdapter defaultAdapter;
	static SongManager songManager;
	static SetlistManager setlistManager;
	ActionBarDrawerToggle drawerToggle;
	DrawerLayout mainDrawer;
	/**
	 * Set to ask for a reload of the song list. onResume uses the flag once and then clears it.
	 */
	static boolean updateList;
    static boolean hasPremiumFeatures;
    /**
     * Set only by getThemeFromSettings in this class. The setlist screens read it to choose their
     * toolbar title colour.
     */
    static boolean isLightTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //Set the appropriate theme
        setTheme(getThemeFromSettings());
		// The theme must be applied before this call, because views take their styling from the
		// theme that is active when they are inflated.
		setContentView(R.layout.activity_main);

		//Set up the toolbar
		Toolbar mainToolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(mainToolbar);
        // Reliable only because getThemeFromSettings has already run above and set this flag.
        if (isLightTheme) {
            mainToolbar.setTitleTextColor(Color.WHITE);
        }

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			//Get color from theme to set the color of the background
			TypedValue tv = new TypedValue();
			// With resolveRefs set to true, tv.data holds the final colour value from the theme
			// applied above, not a reference to it.
			getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
			int toolbarBackgroundColor = tv.data;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
		}

		//Create an ad request to display the banner ad
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        AdView adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		//Create SongManager and SetlistManager objects to manage songs and setlists
		songManager = new SongManager(this);
		setlistManager = new SetlistManager();

		//Create objects and listeners and setup the drawer
		mainDrawer = findViewById(R.id.main_drawer);
		drawerToggle = new ActionBarDrawerToggle(this, mainDrawer, mainToolbar, R.string.open_drawer, R.string.close_drawer);
		NavigationView drawerNavigation = findViewById(R.id.nav_menu);
		drawerNavigation.setNavigationItemSelectedListener(this);
		mainDrawer.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		//Get the main song list and set its parameters
		itemList = findViewById(R.id.song_list);
		itemList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		itemList.setHasFixedSize(true);
		itemList.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is kept so that clearing the search can restore the full list without
		// reading the songs again.
		itemList.setAdapter(defaultAdapter = new SongListAdapter(this, songManager.getAllItems()));

		//If there are songs in the list remove the empty list text
		if (defaultAdapter.getItemCount() > 0) {
			// Only hidden here. updateMainList shows the text again when the list becomes empty.
			findViewById(R.id.no_songs_text).setVisibility(View.INVISIBLE);
		}

		//Setup the add song button to open the add song activity
		FloatingActionButton newSongButton = findViewById(R.id.add_song_button);
		newSongButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), AddSongActivity.class));
			}
		});

        //Initialize the billing for IN-App purchases
        BillingManager billingManager = new BillingManager(this);
        // The listener is attached before setupServiceConnection so that it is in place when setup
        // reports back. Until then hasPremiumFeatures stays false.
        billingManager.finishedListener = new IABFinishedListener() {
            @Override
            public void onSetupFinished(boolean result) {
                hasPremiumFeatures = result;

                if (hasPremiumFeatures) {
                    // Shrinks the banner to zero height instead of removing the view.
                    findViewById(R.id.ad_view).getLayoutParams().height = 0;
                }
            }
        };
        billingManager.setupServiceConnection(true);
	}

	@Override
	protected void onResume() {
		//If we need to update the list then update it and then set the updateList to false
		if (updateList) {
			// The flag is cleared straight after the reload, so each request reloads the list only
			// once.
			updateMainList();
			updateList = false;
		}

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);

		//Get search manager and setup search functionality
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				//If the query is empty then use the default adapter otherwise search
				if (!query.equals("")) {
					// Every submit or keystroke builds a new adapter from all songs. An empty
					// query puts back the stored default adapter.
					itemList.setAdapter(getSearchAdapter(query));
				} else {
					itemList.setAdapter(defaultAdapter);
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				//If the query is empty then use the default adapter otherwise search
				if (!s.equals("")) {
					itemList.setAdapter(getSearchAdapter(s));
				} else {
					itemList.setAdapter(defaultAdapter);
				}

				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		mainDrawer.closeDrawer(GravityCompat.START);

		//Setup the drawer to navigate to different activities depending on which item has been selected
		switch(item.getItemId()) {
			case R.id.nav_setlists:
				startActivity(new Intent(getApplicationContext(), SetlistActivity.class));
				break;
            // Depends on hasPremiumFeatures, which stays false until the billing callback reports
            // a purchase.
            case R.id.nav_no_ads:
                if (!hasPremiumFeatures) {
                    startActivity(new Intent(getApplicationContext(), BillingActivity.class));
                } else {
                    Toast.makeText(this, R.string.premium_already_bought, Toast.LENGTH_LONG).show();
                }
                break;
			case R.id.nav_settings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				break;
		}

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Called again after state is restored, so the drawer icon matches whether the drawer is
		// open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		//If the drawer is open and the user presses the back button close the drawer otherwise complete the default action
		if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
			mainDrawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		//Set the update list flag if we have the permission so that the list is refreshed and the app can read the files
		if (requestCode == FileManager.REQUEST_STORAGE && grantResults.length > 0) {
			// Only the first result is checked, because a single storage permission is expected
			// for this request code.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				FileManager.hasStoragePermission = true;
				songManager.checkDirectories(this);
				updateList = true;

				// Called directly so the flag is used and the list reloads at once, rather than
				// waiting for the next resume.
				onResume();
			}
		}
	}

	/**
	 * Replaces defaultAdapter itself, so a later empty search restores the refreshed list and not
	 * an old one.
	 */
	private void updateMainList() {
		//Update the main list by getting the default adapter and setting it to the list
		itemList.setAdapter(defaultAdapter = new SongListAdapter(this, songManager.getAllItems()));

		//Set the visibility of the no items text depending on how many items there are in the list
		if (defaultAdapter.getItemCount() > 0) {
			findViewById(R.id.no_songs_text).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.no_songs_text).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Case-insensitive substring match on name or artist. For example, "bea" matches an artist
	 * "The Beatles". An empty result still gives a valid adapter with zero items.
	 */
	private SongListAdapter getSearchAdapter(String searchQuery) {
		//Create variable to store the searched songs
		SongItem[] searchSongItems;
		ArrayList<SongItem> resultSongItems = new ArrayList<>();

		//Go through all the songs and if they contain the search query add them to the result songs list
		for (SongItem song : songManager.getAllItems()) {
			if (song.getName().toLowerCase().contains(searchQuery.toLowerCase()) || song.getArtist().toLowerCase().contains(searchQuery.toLowerCase())) {
				resultSongItems.add(song);
			}
		}

		//Add all search results to an array
		searchSongItems = new SongItem[resultSongItems.size()];
		for (int index = 0; index < resultSongItems.size(); index++) {
			searchSongItems[index] = resultSongItems.get(index);
		}

		return new SongListAdapter(this, searchSongItems);
	}

    /**
     * Also sets isLightTheme as a side effect, so it must run before any toolbar code reads that
     * flag. Any stored value other than "Light" or "Dark" uses the dark style and leaves
     * isLightTheme unchanged.
     */
    private int getThemeFromSettings() {
        int themeStyle = R.style.AppThemeDark;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = preferences.getString("AppTheme", "Dark");
        switch (themeName) {
            case "Light":
                isLightTheme = true;
                themeStyle = R.style.AppThemeLight;
                break;
            case "Dark":
                isLightTheme = false;
        }

        return themeStyle;
    }
}
