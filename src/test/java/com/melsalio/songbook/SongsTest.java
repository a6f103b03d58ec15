/*
 * Tests the main screen and everything reached from it. The covered areas are: loading songs from
 * userSongs, the first-start permission prompt, search, adding songs through AddSongActivity, and
 * viewing and editing in SongDetailsDialog. They also include the properties dialog opened by a
 * long press, adding to and removing from setlists through popups with snackbars and undo,
 * deleting a song, drawer navigation and FileManager's reading of the bracketed song format. Songs
 * are written before startMain so that the first load finds them. Where two or more songs are
 * loaded, rows are compared as a set, because their order is not relied on.
 */
package com.melsalio.songbook;

import static com.melsalio.songbook.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The main screen and its songs. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    private static String rowText(RecyclerView list, int position) {
        // The name and artist are joined with "/", giving keys such as "Hey Jude/The Beatles" that
        // compare in one string.
        return text(row(list, position), R.id.item_name) + "/" + text(row(list, position), R.id.item_artist);
    }

    private static View more(MainActivity main) {
        // The first row's more button. The tests that use it load a single song, so the first row
        // is that song.
        return row(main.itemList, 0).findViewById(R.id.item_more_button);
    }

    private static String snackbar(MainActivity main) {
        // The snackbar sits inside main_content, and its text view carries the design library's
        // own id.
        return text(main.findViewById(R.id.main_content), android.support.design.R.id.snackbar_text);
    }

    private static SearchView searchView(MainActivity main) {
        // The SearchView is the action view of the toolbar's search item, so setting its query
        // drives the same filter typing would.
        return (SearchView) ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private static View openDetails(MainActivity main) {
        click(row(main.itemList, 0));
        return fragmentView(main, "SongDetailsDialog");
    }

    private static View longPressFirstSong() {
        MainActivity main = startMain().get();
        // A long press on the row opens SongPropertiesDialog rather than the details.
        row(main.itemList, 0).performLongClick();
        idle();
        return fragmentView(main, "SongPropertiesDialog");
    }

    @Test
    public void startListsSongsFromStorage() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        song("Angie", "The Rolling Stones", "Am", "Am", 68, 270);
        // storage() first creates the setlists folder and delete() then removes it, leaving only
        // the songs folder. Starting the app must create the setlists folder again.
        storage("userSetlists").delete();
        MainActivity main = startMain().get();
        // Only the songs folder was there: the start makes the setlists one too.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "userSetlists").isDirectory());
        assertEquals(2, main.itemList.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList("Hey Jude/The Beatles", "Angie/The Rolling Stones")),
                new HashSet<>(Arrays.asList(rowText(main.itemList, 0), rowText(main.itemList, 1))));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_songs_text).getVisibility());
    }

    @Test
    public void firstStartAsksForStorageAndLoadsOnceGranted() {
        freshProcess();
        // With no storage grant, the start shows an explanation dialog, and the permission is
        // requested only after confirm.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        grantStorage();
        // After the grant, the result makes the app create both folders and load an empty list,
        // which shows the no-songs text.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(storage("userSongs").isDirectory() && storage("userSetlists").isDirectory());
        assertEquals(0, main.itemList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_songs_text).getVisibility());
    }

    @Test
    public void searchFiltersAndEmptyQueryShowsAll() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        song("Angie", "The Rolling Stones", "Am", "Am", 68, 270);
        MainActivity main = startMain().get();
        SearchView search = searchView(main);
        // The lower-case "angie" still finds "Angie", so matching ignores case.
        search.setQuery("angie", false);
        idle();
        assertEquals(1, main.itemList.getAdapter().getItemCount());
        assertEquals("Angie/The Rolling Stones", rowText(main.itemList, 0));
        search.setQuery("", false);
        // Clearing the query puts back the very defaultAdapter object, not a filtered copy holding
        // every song.
        assertSame(main.defaultAdapter, main.itemList.getAdapter());
    }

    @Test
    public void searchMatchesNameOrArtistInAnyCase() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        song("Yesterday", "Paul McCartney", "F", "F", 96, 125);
        song("Angie", "The Rolling Stones", "Am", "Am", 68, 270);
        MainActivity main = startMain().get();
        SearchView search = searchView(main);
        // "BEA" matches only The Beatles. "y" matches Hey Jude and Yesterday by name. "the"
        // matches The Beatles and The Rolling Stones by artist. "zz" matches nothing.
        search.setQuery("BEA", false);
        assertEquals(1, main.itemList.getAdapter().getItemCount());
        // Submitting with true filters the same as typing does.
        search.setQuery("y", true);
        assertEquals(2, main.itemList.getAdapter().getItemCount());
        search.setQuery("the", false);
        assertEquals(2, main.itemList.getAdapter().getItemCount());
        search.setQuery("zz", false);
        assertEquals(0, main.itemList.getAdapter().getItemCount());
    }

    @Test
    public void addSongSavesItAndTheListShowsIt() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.add_song_button));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSongActivity.class.getName(), next.getComponent().getClassName());
        AddSongActivity add = Robolectric.buildActivity(AddSongActivity.class, next).setup().get();
        idle();
        // Saving without a name shows a toast and writes no file.
        click(add.findViewById(R.id.save_song_button));
        assertEquals("Enter a song name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storage("userSongs").list().length);

        ((EditText) add.findViewById(R.id.edit_song_name)).setText("Wonderwall");
        ((EditText) add.findViewById(R.id.edit_song_artist)).setText("Oasis");
        ((ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Em7 G"));
        // The paste button copies the clipboard's text into the song text field.
        click(add.findViewById(R.id.paste_button));
        ((Spinner) add.findViewById(R.id.song_key_spinner)).setSelection(4);
        ((EditText) add.findViewById(R.id.song_duration_minute_edit)).setText("4");
        ((EditText) add.findViewById(R.id.song_duration_seconds_edit)).setText("18");
        // Spinner position 4 is read back below as key "E". 4 min 18 s is saved as 4 × 60 + 18 =
        // 258 s. No tempo was entered.
        click(add.findViewById(R.id.save_song_button));
        assertTrue(add.isFinishing());
        // Pausing and resuming MainActivity reloads the list, so the new song shows in it.
        controller.pause().resume();
        idle();
        assertEquals("Wonderwall/Oasis", rowText(main.itemList, 0));
        // Saved without a tempo: the duration still reads back.
        SongItem saved = MainActivity.songManager.getAllItems()[0];
        assertEquals("Em7 G", saved.getContent());
        assertEquals("E", saved.getKey());
        assertEquals(258, saved.getDurationInSeconds());

        // A second AddSongActivity is built from the same intent. It has minutes and no seconds,
        // so it saves 3 × 60 = 180 s, and the blank seconds count as zero.
        AddSongActivity minutesOnly = Robolectric.buildActivity(AddSongActivity.class, next).setup().get();
        ((EditText) minutesOnly.findViewById(R.id.edit_song_name)).setText("Minutes");
        ((EditText) minutesOnly.findViewById(R.id.song_duration_minute_edit)).setText("3");
        click(minutesOnly.findViewById(R.id.save_song_button));
        assertTrue(read("userSongs/Minutes").endsWith("[DURATION]{180}"));
    }

    @Test
    public void viewAndEditKeepsTheSongsOtherFields() throws Exception {
        song("Hey Jude", "The Beatles", "C\nF", "C", 70, 420);
        MainActivity main = startMain().get();
        View details = openDetails(main);
        assertEquals("C\nF", text(details, R.id.song_details_text));
        // The edit button swaps the text view for an editable field.
        click(details.findViewById(R.id.menu_details_edit));
        assertEquals(View.VISIBLE, details.findViewById(R.id.song_details_edit_text).getVisibility());
        ((EditText) details.findViewById(R.id.song_details_edit_text)).setText("C G\nF C");
        // Saving shows the text view again with the new text and keeps artist, key, tempo and
        // duration as they were.
        click(details.findViewById(R.id.menu_details_save));
        assertEquals("C G\nF C", text(details, R.id.song_details_text));
        assertEquals(View.VISIBLE, details.findViewById(R.id.song_details_text).getVisibility());
        SongItem edited = MainActivity.songManager.getAllItems()[0];
        assertEquals("C G\nF C", edited.getContent());
        assertEquals("The Beatles", edited.getArtist());
        assertEquals("C", edited.getKey());
        assertEquals(70, edited.getBeatsPerMinute());
        assertEquals(420, edited.getDurationInSeconds());
        // Opening the details again shows the edited text, so the change reached storage and not
        // only the open dialog.
        assertEquals("C G\nF C", text(openDetails(main), R.id.song_details_text));
    }

    @Test
    public void longPressShowsProperties() throws Exception {
        song("Hey Jude", "The Beatles", "C", "F", 74, 425);
        View properties = longPressFirstSong();
        assertEquals("Hey Jude", text(properties, R.id.song_properties_title_value));
        assertEquals("The Beatles", text(properties, R.id.song_properties_artist_value));
        assertEquals("F", text(properties, R.id.song_properties_key_value));
        assertEquals("74", text(properties, R.id.song_properties_tempo_value));
        // 425 s is 7 min 5 s, and both parts are padded to two digits, giving "07 min 05".
        assertEquals("07 min 05", text(properties, R.id.song_properties_duration_value));
    }

    @Test
    public void propertiesFormatLongDurationsAndShowNoValueForEmptyFields() throws Exception {
        song("Jam", "", "", "", 0, 754);
        View properties = longPressFirstSong();
        assertEquals("-", text(properties, R.id.song_properties_artist_value));
        assertEquals("-", text(properties, R.id.song_properties_key_value));
        assertEquals("0", text(properties, R.id.song_properties_tempo_value));
        // 754 s is 12 × 60 + 34. The empty artist and key show "-", while a tempo of 0 is shown as
        // "0".
        assertEquals("12 min 34", text(properties, R.id.song_properties_duration_value));
    }

    @Test
    public void addToExistingOrNewSetlistFromTheRowMenu() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        write("userSetlists/Gig", "Angie\n");
        MainActivity main = startMain().get();
        click(more(main));
        // The row menu opens a second popup listing the setlists, and clicking "Gig" appends the
        // song.
        clickPopup("Add to setlist");
        clickPopup("Gig");
        // The added name is written with no newline after it. "Angie\n" therefore becomes
        // "Angie\nHey Jude".
        assertEquals("Angie\nHey Jude", read("userSetlists/Gig"));
        assertEquals("Song added to setlist", snackbar(main));

        click(more(main));
        clickPopup("Add to setlist");
        // "New setlist" in the same popup opens AddSetlistDialog. The new setlist is created
        // already holding the song.
        clickPopup("New setlist");
        View dialog = fragmentView(main, "AddSetlistDialog");
        ((EditText) dialog.findViewById(R.id.setlist_name_text)).setText("Tour");
        click(dialog.findViewById(R.id.add_setlist_button));
        assertEquals("Hey Jude", read("userSetlists/Tour"));
        assertEquals("Song added to setlist", snackbar(main));
    }

    @Test
    public void newSetlistFromTheDetailsDialog() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        MainActivity main = startMain().get();
        // The details dialog's add button opens the same setlist popup, with its "New setlist"
        // entry.
        click(openDetails(main).findViewById(R.id.menu_details_add_to_setlist));
        clickPopup("New setlist");
        View dialog = fragmentView(main, "AddSetlistDialog");
        ((EditText) dialog.findViewById(R.id.setlist_name_text)).setText("Encore");
        click(dialog.findViewById(R.id.add_setlist_button));
        assertEquals("Hey Jude", read("userSetlists/Encore"));
        assertEquals("Song added to setlist", snackbar(main));
    }

    @Test
    public void removeFromSetlistWithUndoAndItsToasts() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        MainActivity main = startMain().get();
        click(more(main));
        clickPopup("Remove from setlist");
        // With no setlist files at all, removal stops at a toast.
        assertEquals("Create a setlist first", ShadowToast.getTextOfLatestToast());
        write("userSetlists/Other", "");
        click(more(main));
        clickPopup("Remove from setlist");
        // If setlists exist but none holds the song, the toast says so instead.
        assertEquals("The song is in no setlist", ShadowToast.getTextOfLatestToast());

        write("userSetlists/Gig", "Hey Jude\n");
        click(more(main));
        clickPopup("Remove from setlist");
        clickPopup("Gig");
        assertEquals("Song removed from setlist", snackbar(main));
        // The snackbar's undo action puts the song back into Gig as "Hey Jude\n".
        click(main.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals("Hey Jude\n", read("userSetlists/Gig"));
        click(more(main));
        clickPopup("Remove from setlist");
        clickPopup("Gig");
        // The file is read only after three one-second idles, so any delayed work queued by the
        // removal and its snackbar has had three simulated seconds to run.
        idle();
        idle();
        idle();
        assertEquals("", read("userSetlists/Gig"));
    }

    @Test
    public void deleteSongFromStorageSetlistsAndList() throws Exception {
        song("Hey Jude", "The Beatles", "C", "C", 70, 420);
        write("userSetlists/Gig", "Hey Jude\nAngie\n");
        MainActivity main = startMain().get();
        click(more(main));
        clickPopup("Delete");
        // A confirmed delete removes the song file and takes the song out of every setlist file,
        // while other entries such as Angie stay.
        confirm();
        assertFalse(storage("userSongs/Hey Jude").exists());
        assertEquals("Angie\n", read("userSetlists/Gig"));
        // The main list is updated at once, with no pause or resume, and shows the empty-state
        // text.
        assertEquals(0, main.itemList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_songs_text).getVisibility());
    }

    @Test
    public void drawerOpensSetlistsRemoveAdsAndSettings() {
        MainActivity main = startMain().get();
        // Each drawer item starts its own activity, and the next started intent names it.
        openDrawerItem(main, R.id.nav_setlists);
        assertEquals(SetlistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openDrawerItem(main, R.id.nav_no_ads);
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openDrawerItem(main, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readsMultiLineTextAndEveryField() throws Exception {
        // TEXT spans several lines, including a blank line, and is read whole up to its closing
        // brace. The numeric fields come back as ints.
        write("userSongs/Song", "[ARTIST]{Band}\n[TEXT]{Am G\n\nC F\nG}\n[KEY]{Am}\n[TEMPO]{90}\n[DURATION]{61}");
        SongItem song = new FileManager().readItem(new File(storage("userSongs"), "Song"));
        assertEquals("Song", song.getName());
        assertEquals("Band", song.getArtist());
        assertEquals("Am G\n\nC F\nG", song.getContent());
        assertEquals("Am", song.getKey());
        assertEquals(90, song.getBeatsPerMinute());
        assertEquals(61, song.getDurationInSeconds());
    }

    @Test
    public void aTextLeftOpenAtTheEndOfTheFileReadsToTheEnd() throws Exception {
        write("userSongs/Open", "[ARTIST]{Band}\n[TEXT]{Am G\nC");
        // A TEXT left without a closing brace is read on a separate thread with a ten-second
        // limit. A read that never ends then fails the test instead of hanging it, and the daemon
        // flag keeps a stuck thread from holding the JVM open.
        FutureTask<SongItem> reading = new FutureTask<>(() -> new FileManager().readItem(new File(storage("userSongs"), "Open")));
        Thread reader = new Thread(reading);
        reader.setDaemon(true);
        reader.start();
        SongItem song = reading.get(10, TimeUnit.SECONDS);
        assertEquals("Open", song.getName());
        // The text runs to the end of the file.
        assertEquals("Am G\nC", song.getContent());
    }
}
