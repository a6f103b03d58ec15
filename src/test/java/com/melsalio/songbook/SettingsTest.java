/*
 * Tests SettingsActivity's preferences and the premium purchase flow. Preferences are reached
 * through the static fields of SettingsActivity.SettingsFragment. Each is tapped through its row
 * in the fragment's list, so the click takes the same path a user's would. The tests cover the
 * theme choice and the MainActivity restart it causes, the duration-warning switch as
 * SetlistActivity reads it, and the storage permission summary and second request. They also cover
 * deleting all user files, the version title, and buying premium against BillingServiceStandIn,
 * where the start-up check and a purchase result both set MainActivity.hasPremiumFeatures.
 */
package com.melsalio.songbook;

import static com.melsalio.songbook.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the purchase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity openSettings() {
        // The settings screen is built without an intent, as the drawer would open it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsActivity settings, Preference preference) {
        // The preference fragment fills android.R.id.content, and its rows live in the standard
        // android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matching uses ==, so the static preference must be the very object that the settings
            // screen just opened is showing.
            if (list.getItemAtPosition(i) == preference) {
                // getChildAt(i) assumes that the row at position i is on screen and not scrolled
                // away.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference row " + preference.getKey());
    }

    @Test
    public void lightThemeIsStoredAndTheMainScreenRestartsInIt() {
        startMain();
        SettingsActivity settings = openSettings();
        tap(settings, SettingsActivity.SettingsFragment.appTheme);
        // Item 1 of the theme dialog stores "Light" under AppTheme. The settings screen then
        // starts MainActivity again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Light", PreferenceManager.getDefaultSharedPreferences(settings).getString("AppTheme", null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // MainActivity built from the restart intent must pick up the light theme, so its
        // colorPrimary resolves to lightPrimary.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(main.getResources().getColor(R.color.lightPrimary), primary.data);
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        boolean whiteTitle = false;
        // The toolbar title is a TextView child of the toolbar. The scan passes if any child
        // TextView draws in white.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            whiteTitle |= child instanceof TextView && ((TextView) child).getCurrentTextColor() == Color.WHITE;
        }
        assertTrue(whiteTitle);
    }

    @Test
    public void durationWarningSwitchIsReadByTheSetlists() throws Exception {
        song("NoTime", "Band", "", "C", 100, 0);
        write("userSetlists/Gig", "NoTime\n");
        startMain();
        SettingsActivity settings = openSettings();
        // The switch starts checked. One tap clears the stored value, and the check uses default
        // true so that a missing key would fail.
        assertTrue(SettingsActivity.SettingsFragment.showDurationWarnings.isChecked());
        tap(settings, SettingsActivity.SettingsFragment.showDurationWarnings);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("showDurationWarnings", true));
        SetlistActivity setlists = Robolectric.buildActivity(SetlistActivity.class).setup().get();
        idle();
        // NoTime has a zero duration and would show the icon if warnings were on. A
        // SetlistActivity built after the tap reads the new value.
        assertEquals(View.GONE, row(setlists.setlistList, 0).findViewById(R.id.duration_warning_icon).getVisibility());
    }

    @Test
    public void permissionSummaryAndAskingAgainWhenDenied() {
        // freshProcess runs without grantStorage, so MainActivity starts with the permission
        // denied and settings shows that in the summary.
        freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = openSettings();
        Preference permission = SettingsActivity.SettingsFragment.userPermissions;
        assertEquals("Permission denied", permission.getSummary());
        tap(settings, permission);
        // The tap brings up a dialog, and only its positive button leads to the permission
        // request.
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant comes before the result is delivered, so any permission check made while
        // handling the result finds it granted.
        grantStorage();
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", permission.getSummary());
        // Handling the granted result updates the summary and creates the userSongs folder.
        assertTrue(storage("userSongs").isDirectory());
        tap(settings, permission);
        // Tapping while the permission is granted shows a toast and asks again for nothing.
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAllDeletesEverythingAndEmptiesTheMainList() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        write("userSetlists/Gig", "Hey Jude\n");
        ActivityController<MainActivity> main = startMain();
        SettingsActivity settings = openSettings();
        tap(settings, SettingsActivity.SettingsFragment.removeUserItems);
        confirm();
        assertEquals("All songs and setlists deleted", ShadowToast.getTextOfLatestToast());
        // Both folders are left empty after the deletion, and the settings screen finishes.
        assertEquals(0, storage("userSongs").list().length + storage("userSetlists").list().length);
        assertTrue(settings.isFinishing());
        // Pausing and resuming MainActivity makes it reload, and the list comes back empty with
        // the empty-state text shown.
        main.pause().resume();
        assertEquals(0, main.get().itemList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.no_songs_text).getVisibility());

        // storage() recreates the folder and delete() then removes it, since it is empty. The
        // second run deletes all with userSetlists missing and still reports success.
        storage("userSetlists").delete();
        tap(openSettings(), SettingsActivity.SettingsFragment.removeUserItems);
        confirm();
        assertEquals("All songs and setlists deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionTitleShowsTheManifestsVersionName() {
        startMain();
        openSettings();
        // The title is built from the versionName in the manifest.
        assertEquals("Version 1.0", SettingsActivity.SettingsFragment.appVersion.getTitle());
    }

    @Test
    public void startUpPurchaseCheckKeepsOrHidesTheBanner() {
        // With no purchase recorded, the start-up check leaves hasPremiumFeatures false and the ad
        // banner keeps its height.
        MainActivity unpaid = startMain().get();
        assertFalse(MainActivity.hasPremiumFeatures);
        assertTrue(unpaid.findViewById(R.id.ad_view).getHeight() > 0);
        // The second startMain resets the flags and binds a new store that owns "premium" before
        // start. The check then sets the flag, and the banner collapses to zero height.
        MainActivity premium = startMain("premium").get();
        assertTrue(MainActivity.hasPremiumFeatures);
        assertEquals(0, premium.findViewById(R.id.ad_view).getHeight());
    }

    @Test
    public void buyReachesTheStoresPurchaseScreenAndAResultSetsPremium() {
        MainActivity main = startMain().get();
        // The drawer item starts BillingActivity, which is built from that very intent.
        openDrawerItem(main, R.id.nav_no_ads);
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        click(billing.findViewById(R.id.iab_button));
        ShadowActivity.IntentSenderRequest purchase = shadowOf(billing).getLastIntentSenderRequest();
        // The buy button starts an intent sender for a result with request code 1001.
        assertEquals(1001, purchase.requestCode);
        // Sending it opens the store's purchase screen for the sku "premium".
        purchase.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingServiceStandIn.ACTION_PURCHASE_SCREEN, screen.getAction());
        assertEquals("premium", screen.getStringExtra("sku"));
        idle();
        // Opening the screen alone buys nothing, so the flag is still false.
        assertFalse(MainActivity.hasPremiumFeatures);

        // A RESULT_OK for code 1001, carrying purchase JSON whose productId is "premium",
        // completes the buy and shows the toast.
        shadowOf(billing).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\"}"));
        assertEquals("premium was bought", ShadowToast.getTextOfLatestToast());
        openDrawerItem(main, R.id.nav_no_ads);
        // After the buy, the drawer item only reports that premium is already bought.
        assertEquals("Premium is already bought", ShadowToast.getTextOfLatestToast());
    }
}
