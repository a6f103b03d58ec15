/*
 * Shows a song's name, artist, key, tempo and duration in a dialog. The values are read from the
 * arguments bundle in onCreate and written into the layout's labels in onCreateView. An empty
 * artist or key shows a no-value string, and the duration in seconds is shown as zero-padded
 * minutes and seconds around a spacer string.
 */
package com.melsalio.songbook;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dialog fragment showing some properties of the song
 */

public class SongPropertiesDialog extends DialogFragment {

    private String songName;
    private String songArtist;
    private String songKey;

    private int songDuration; //In seconds
    private int songTempo; //Beats per minute

    /**
     * Arguments must be set before the dialog is created; the keys match those SongListAdapter's
     * long-press listener puts, and a missing int reads as 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        songName = arguments.getString("songName");
        songArtist = arguments.getString("songArtist");
        songKey = arguments.getString("songKey");
        songTempo = arguments.getInt("songTempo");
        songDuration = arguments.getInt("songDuration");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.song_properties_dialog, container, false);

        TextView title = contentView.findViewById(R.id.song_properties_title_value);
        TextView artist = contentView.findViewById(R.id.song_properties_artist_value);
        TextView key = contentView.findViewById(R.id.song_properties_key_value);
        TextView tempo = contentView.findViewById(R.id.song_properties_tempo_value);
        TextView duration = contentView.findViewById(R.id.song_properties_duration_value);

        title.setText(songName);
        setupTextView(inflater.getContext(), songArtist, artist);
        setupTextView(inflater.getContext(), songKey, key);
        // Tempo goes through String.valueOf, so 0 shows as "0" and never gets the no-value text.
        setupTextView(inflater.getContext(), String.valueOf(songTempo), tempo);

        // For 125 seconds, minutes is 2 and seconds is 5, padded to "02" and "05"; minutes of 100
        // or more print all their digits.
        int minutes = songDuration / 60;
        int seconds = songDuration % 60;
        String formattedMinutes;
        String formattedSeconds;

        if (minutes < 10){
            formattedMinutes = "0" + String.valueOf(minutes);
        }else{
            formattedMinutes = String.valueOf(minutes);
        }

        if (seconds < 10){
            formattedSeconds = "0" + String.valueOf(seconds);
        }else{
            formattedSeconds = String.valueOf(seconds);
        }

        duration.setText(formattedMinutes + " " + inflater.getContext().getString(R.string.song_duration_spacer) + " " + formattedSeconds);

        return contentView;
    }

    /**
     * Prepares fields for display
     * @param context Application context
     * @param value String property value
     * @param view TextView to display
     */
    private void setupTextView(Context context, String value, TextView view){
        // Only the empty string counts as no value; a value of spaces is shown as it is.
        if (value.equals("")){
            view.setText(context.getString(R.string.song_properties_no_value));
        }else{
            view.setText(value);
        }
    }
}
