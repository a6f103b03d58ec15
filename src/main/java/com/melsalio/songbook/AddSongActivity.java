/*
 * Collects a new song's details from two swipeable tabs and saves them through the shared song
 * manager as one block of tagged text. onCreate applies the theme chosen in preferences before
 * inflating the layout, styles the toolbar, and attaches AddSongTabAdapter to the pager and tab
 * strip. addSongToCollection and pasteFromClipBoard take a View argument and find their inputs by
 * id in the activity's view tree, which holds the views of both tab fragments. After a successful
 * save it sets MainActivity.updateList and leaves the screen.
 */
package com.melsalio.songbook;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

//add a new song to the collection
public class AddSongActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so that the inflated views pick up the
        // selected style.
        setTheme(getThemeFromSettings());
        setContentView(R.layout.activity_add_song);

        //custom toolbar
        Toolbar toolbar = findViewById(R.id.add_song_toolbar);
        setSupportActionBar(toolbar);
        if (MainActivity.isLightTheme)
            toolbar.setTitleTextColor(Color.WHITE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.add_song_title);
            // Resolves colorPrimary from the theme just applied and paints the action bar with it,
            // so the bar matches the light or dark style.
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
            int toolbarBackgroundColor = tv.data;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
        }

        //setup tabs and swipe between them
        TabLayout tabLayout = findViewById(R.id.new_song_tab_layout);
        final ViewPager viewPager = findViewById(R.id.new_song_view_pager);
        viewPager.setAdapter(new AddSongTabAdapter(getSupportFragmentManager(), getApplicationContext()));
        tabLayout.setupWithViewPager(viewPager);

        //navigate between tabs
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

    }

    /**
     * Builds the tagged format that FileManager.readItem parses. For example, artist "Band", key
     * selection "G", tempo "120" and a duration of 3 min 5 s give
     * "[ARTIST]{Band}\n[TEXT]{...}\n[KEY]{G}\n[TEMPO]{120}\n[DURATION]{185}".
     */
    public void addSongToCollection(View view) {
        //get the views to fetch information
        EditText songName = findViewById(R.id.edit_song_name);
        EditText songArtist = findViewById(R.id.edit_song_artist);
        EditText songText = findViewById(R.id.edit_chords_text);
        Spinner songKey = findViewById(R.id.song_key_spinner);
        EditText songTempo = findViewById(R.id.song_tempo_edit);
        EditText songDurationMinutes = findViewById(R.id.song_duration_minute_edit);
        EditText songDurationSeconds = findViewById(R.id.song_duration_seconds_edit);

        //song name is required
        if (songName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.no_song_name_entered), Toast.LENGTH_SHORT).show();
        } else {
            //build the tagged fields of the song file
            String artist = "[ARTIST]{" + songArtist.getText().toString() + "}";
            String text = "[TEXT]{" + songText.getText().toString() + "}";
            // The selected spinner item is concatenated through its string form.
            String key = "[KEY]{" + songKey.getSelectedItem() + "}";
            String tempo = "[TEMPO]{" + songTempo.getText().toString() + "}";
            int songDuration;
            int minutes = 0, seconds = 0;
            // A blank minutes or seconds field counts as 0.
            if (!songDurationMinutes.getText().toString().isEmpty()) {
                minutes = Integer.valueOf(songDurationMinutes.getText().toString());
            }
            if (!songDurationSeconds.getText().toString().isEmpty()) {
                seconds = Integer.valueOf(songDurationSeconds.getText().toString());
            }
            // The duration is stored as total seconds: 3 minutes and 5 seconds give 3 * 60 + 5 =
            // 185.
            songDuration = minutes * 60 + seconds;
            String duration = "[DURATION]{" + String.valueOf(songDuration) + "}";

            //the full text saved to file
            String content = artist + "\n" + text + "\n" + key + "\n" + tempo + "\n" + duration;

            MainActivity.songManager.addSong(this, songName.getText().toString(), content);

            //update the list
            MainActivity.updateList = true;

            // Leaves the screen the same way as the back button.
            onBackPressed(); //exit
        }
    }

    //paste contents of clipboard into the chords/lyrics edittext
    public void pasteFromClipBoard(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        EditText chordEdit = findViewById(R.id.edit_chords_text);
        // Pastes only when a primary clip exists, and takes the text of its first item, replacing
        // whatever the field held.
        if (clipboardManager.hasPrimaryClip()) {
            chordEdit.setText(clipboardManager.getPrimaryClip().getItemAt(0).getText());
        }
    }

    //get the theme set by user
    private int getThemeFromSettings() {
        // Dark is used when the preference is missing or holds any value other than "Light".
        int theme = R.style.AppThemeDark;
        String themeName = PreferenceManager.getDefaultSharedPreferences(this).getString("AppTheme", "Dark");
        switch (themeName) {
            case "Light":
                theme = R.style.AppThemeLight;
                break;
            case "Dark":
                theme = R.style.AppThemeDark;
                break;
        }
        return theme;
    }
}
