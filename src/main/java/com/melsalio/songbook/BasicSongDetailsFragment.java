/*
 * Inflates the basic song-details page with the theme chosen in preferences, wrapped around the
 * host activity, so the page follows the selected style even when the inflater it receives carries
 * another theme.
 */
package com.melsalio.songbook;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//first of the two song detail tabs
public class BasicSongDetailsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // cloneInContext with a ContextThemeWrapper applies the chosen style to this inflation
        // only.
        LayoutInflater basicInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getThemeFromSettings()));
        return basicInflater.inflate(R.layout.fragment_basic_song_details, container, false);
    }

    private int getThemeFromSettings() {
        // Any preference value other than "Light" yields the dark theme.
        int theme = R.style.AppThemeDark;
        String themeName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("AppTheme", "Dark");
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
