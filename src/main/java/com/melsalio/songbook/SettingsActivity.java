/*
 * Shows the settings screen. The activity applies the saved theme, then hosts a preference
 * fragment that ties each preference from R.xml.settings_preferences to a shared-preferences key
 * or a click action. The fragment keeps its preferences in static fields, so the activity can
 * update the permission summary when a permission answer arrives; this needs the fragment to have
 * been created first. Both classes read the static FileManager.hasStoragePermission flag, and the
 * activity sets it. Deleting content and changing the theme pass control back to MainActivity,
 * either through its static updateList flag or by starting it again.
 */
package com.melsalio.songbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {
    /**
     *  Displays settings from settings_preferences.xml
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the fragment transaction attaches the preference screen, so that
        // screen is built under the chosen theme.
        setTheme(getThemeFromSettings());
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /**
     * Maps the stored "AppTheme" string to a style. A missing key reads as "Dark", and any value
     * other than "Dark" or "Light", such as "Blue", keeps the dark style assigned before the
     * switch.
     */
    private int getThemeFromSettings(){
        //Get app theme
        int appTheme = R.style.AppThemeDark;
        String themeName = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this)
                .getString("AppTheme", "Dark");
        switch (themeName){
            case "Dark":
                appTheme = R.style.AppThemeDark;
                break;
            case "Light":
                appTheme = R.style.AppThemeLight;
                break;
        }
        return appTheme;
    }


    /**
     * Updates the permission summary after the user answers the storage permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled, and only the first grant result is checked. An
        // empty grantResults array, which Android passes when the request is cancelled, counts as
        // denied.
        if (requestCode == FileManager.REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SettingsFragment.userPermissions.setSummary(R.string.settings_permission_summary_granted);
                FileManager.hasStoragePermission = true;
                MainActivity.songManager.checkDirectories(this);
            }else{
                SettingsFragment.userPermissions.setSummary(R.string.settings_permission_summary_denied);
                FileManager.hasStoragePermission = false;
            }
        }
    }

    /**
     * Does anything only with storage permission; without it, confirming the dialog does nothing
     * and shows no message. The boolean from removeAllContent picks which toast appears.
     */
    private void removeAllUserItems(){
        //First delete all files in the external storage
        if (FileManager.hasStoragePermission){
            if (MainActivity.songManager.removeAllContent()){
                Toast.makeText(this, R.string.all_content_deleted ,Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(this, R.string.not_all_content_deleted ,Toast.LENGTH_LONG).show();
            }
            // updateList marks the main list for refresh before onBackPressed closes this screen.
            MainActivity.updateList = true;
            onBackPressed();
        }
    }

    /**
     * The static fields let the enclosing activity reach userPermissions from
     * onRequestPermissionsResult. They hold the preferences of the most recently created fragment.
     */
    public static class SettingsFragment extends PreferenceFragment {
        static ListPreference appTheme;
        static Preference removeUserItems, userPermissions, appVersion;
        static CheckBoxPreference showDurationWarnings;
        static SharedPreferences preferences;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_preferences);

            preferences = getPreferenceManager().getSharedPreferences();
            // Each key must match one in the preferences XML. An unmatched key leaves the field
            // null, and the listener setup below then throws.
            removeUserItems = findPreference("remove_user_items");
            userPermissions = findPreference("user_permissions");
            appVersion = findPreference("app_version_display");
            showDurationWarnings = (CheckBoxPreference) findPreference("show_duration_warning");
            appTheme = (ListPreference) findPreference("theme");

            //The initial text is obtained using the id for convenient translation
            try {
                // If the package lookup fails, the exception is printed and the version entry
                // keeps its title from the XML.
                appVersion.setTitle(getResources().getString(R.string.settings_version_text) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Check if allowed to write and set summary accordingly
            if (FileManager.hasStoragePermission) {
                userPermissions.setSummary(R.string.settings_permission_summary_granted);
            }else{
                userPermissions.setSummary(R.string.settings_permission_summary_denied);
            }
            // The summary above reflects the flag at creation time. A click either confirms the
            // permission with a toast or hands the activity to songManager.hasStoragePermission.
            // Returning false leaves the click unconsumed.
            userPermissions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (FileManager.hasStoragePermission){
                        Toast.makeText(getActivity(), R.string.settings_permission_summary_granted, Toast.LENGTH_SHORT).show();
                    }else{
                        MainActivity.songManager.hasStoragePermission(getActivity());
                    }
                    return false;
                }
            });

            //Set a delete dialog
            removeUserItems.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                    // The positive button reaches the activity's private removeAllUserItems
                    // through a cast, so this fragment must be hosted by SettingsActivity.
                    confirmDialog.setPositiveButton(R.string.alert_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SettingsActivity)getActivity()).removeAllUserItems();
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.setNegativeButton(R.string.alert_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.setMessage(R.string.confirm_delete_data);
                    confirmDialog.create().show();
                return false;
                }
            });

            //Duration setting
            showDurationWarnings.setChecked(preferences.getBoolean("showDurationWarnings", true));
            // The state is mirrored into "showDurationWarnings", which differs from the
            // preference's own key "show_duration_warning". That mirrored key, defaulting to true,
            // is what sets the box above. Returning true accepts the change.
            showDurationWarnings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    //Set the sharedPref to the value of the checkbox state
                    preferences.edit().putBoolean("showDurationWarnings", (boolean) newValue).apply();
                    return true;
                }
            });

            //Theme setting
            appTheme.setValue(preferences.getString("AppTheme", "Dark"));
            // The value is stored under "AppTheme", the key getThemeFromSettings reads, so list
            // values other than "Dark" and "Light" fall back to the dark style there. MainActivity
            // is then started again to pick up the theme.
            appTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    //Set the sharedPref to the selected theme
                    preferences.edit().putString("AppTheme", (String) newValue).apply();
                    //Restart the main activity
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    return true;
                }
            });
        }
    }
}
