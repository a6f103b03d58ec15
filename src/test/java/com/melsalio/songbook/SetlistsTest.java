/*
 * Tests the setlist screens against files written under userSetlists and userSongs, where a
 * setlist file names one song per line in order. Each test writes its files first and then opens
 * the screens, because startMain resets the app's statics and the screens read storage as they
 * start. The tests check the row summaries: song count, total time as hh:mm:ss, and a warning icon
 * tied to zero-length songs. They also check creating, renaming and removing setlists through
 * dialogs. Reordering and swiping go through real touch events on the details list, so
 * ItemTouchHelperCallback and the adapter are exercised end to end. The last tests step through
 * the details dialog and call SetlistManager's two removal methods directly.
 */
package com.melsalio.songbook;

import static com.melsalio.songbook.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Setlists and their songs. */
@RunWith(RobolectricTestRunner.class)
public class SetlistsTest {

    private static SetlistActivity openSetlists() {
        // MainActivity starts first so that the storage permission and the static managers are set
        // up as they would be in use. SetlistActivity is then built on its own rather than from an
        // intent.
        startMain();
        SetlistActivity setlists = Robolectric.buildActivity(SetlistActivity.class).setup().get();
        idle();
        return setlists;
    }

    /** The row of the named setlist; setlists come in no fixed order. */
    private static View setlistRow(SetlistActivity setlists, String name) {
        // The rows are scanned in adapter order and their name text is compared. Every row must be
        // laid out for row() to find it.
        for (int i = 0; i < setlists.setlistList.getAdapter().getItemCount(); i++) {
            if (text(row(setlists.setlistList, i), R.id.setlist_item_name).equals(name)) {
                return row(setlists.setlistList, i);
            }
        }
        throw new AssertionError("no setlist row " + name);
    }

    /** A finger holds the row until the long press fires, then lifts. */
    private static void longPressMenu(SetlistActivity setlists, String name, int option) {
        View row = setlistRow(setlists, name);
        // ACTION_DOWN and ACTION_UP share one down time, and the up is stamped 1000 ms later. The
        // one-second idle in between passes the long-press timeout, so the long click fires while
        // the finger is still down.
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // If no activity was started, the lift after a long press was not also taken as a tap that
        // opens the setlist.
        assertNull(shadowOf(setlists).getNextStartedActivity());
        // The option indexes the long-press list. The tests below use 0 to open the rename dialog
        // and 1 to remove.
        dialog().getListView().performItemClick(null, option, option);
        idle();
    }

    private static ActivityController<SetlistDetailsActivity> openSetlist(String name) {
        SetlistActivity setlists = openSetlists();
        click(setlistRow(setlists, name));
        // Tapping a row starts SetlistDetailsActivity. Its intent is passed to buildActivity so
        // the details screen receives the same extras a real start would.
        Intent next = shadowOf(setlists).getNextStartedActivity();
        ActivityController<SetlistDetailsActivity> details = Robolectric.buildActivity(SetlistDetailsActivity.class, next).setup();
        idle();
        return details;
    }

    private static void songs(String... names) throws Exception {
        for (String name : names) {
            // Every song's text is its name plus " chords", which lets the details test tell the
            // songs apart by their text.
            song(name, "Band", name + " chords", "C", 100, 60);
        }
    }

    /** A finger goes down at the centre of view, moves by dx, dy in steps, and lifts. */
    private static void drag(RecyclerView list, View view, float dx, float dy) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Subtracting the list's window position turns the view's position into list coordinates,
        // and half the size finds the centre. For example, a 48 px handle at window x 300 in a
        // list at x 0 gives x = 324.
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 100 ms apart each add a quarter of the offset. With dy = 120, y rises by 30,
        // 60, 90 and 120. The steps let ItemTouchHelper pass its touch slop and follow the finger.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        // The finger lifts at the full offset, 500 ms after it went down, and the idle lets any
        // settle animation and its callbacks finish.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    @Test
    public void setlistRowsShowCountTotalAndWarning() throws Exception {
        // Song A runs 200 s and song B 0 s. Gig holds A alone, and Set holds A and B, so only Set
        // contains a song with no duration.
        song("A", "Band", "", "C", 100, 200);
        song("B", "Band", "", "C", 100, 0);
        write("userSetlists/Gig", "A\n");
        write("userSetlists/Set", "A\nB\n");
        SetlistActivity setlists = openSetlists();
        View gig = setlistRow(setlists, "Gig");
        assertEquals("(1 song)", text(gig, R.id.setlist_song_amount_text));
        // 200 s is 3 min 20 s, which shows as 00:03:20.
        assertEquals("00:03:20", text(gig, R.id.setlist_duration_text));
        assertEquals(View.GONE, gig.findViewById(R.id.duration_warning_icon).getVisibility());
        View set = setlistRow(setlists, "Set");
        assertEquals("(2 songs)", text(set, R.id.setlist_song_amount_text));
        // B adds nothing to the total, so Set's time equals Gig's even though it counts two songs.
        assertEquals("00:03:20", text(set, R.id.setlist_duration_text));
        // A row that showed no warning, bound again to a setlist that needs one, shows it.
        SetlistAdapter adapter = (SetlistAdapter) setlists.setlistList.getAdapter();
        // One holder is bound to positions 0, 1, 0 and 1 in turn. Setlist order is not fixed, so
        // the expected icon state is chosen from the name just bound. This checks that a bind
        // hides the icon again, not only that it shows it.
        SetlistAdapter.RecyclerViewHolder recycled = adapter.onCreateViewHolder(setlists.setlistList, 0);
        for (int position : new int[]{0, 1, 0, 1}) {
            adapter.onBindViewHolder(recycled, position);
            assertEquals(recycled.name.getText().equals("Set") ? View.VISIBLE : View.GONE, recycled.durationWarning.getVisibility());
        }
        // Tapping the icon opens a dialog whose message is the song_duration_warning string.
        click(set.findViewById(R.id.duration_warning_icon));
        assertEquals(setlists.getString(R.string.song_duration_warning), text(dialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void setlistTotalsCountsAndTheWarningSetting() throws Exception {
        // 36005 s is 10 h 0 min 5 s, so the total reads 10:00:05 and the hours field grows past
        // one digit.
        song("Long", "Band", "", "C", 100, 36005);
        song("NoTime", "Band", "", "C", 100, 0);
        write("userSetlists/Night", "Long\nNoTime\n");
        write("userSetlists/Empty", "");
        // The preference is committed before the screen opens, so the adapter reads it when it
        // binds. The icon then stays GONE even though NoTime has a zero duration.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showDurationWarnings", false).commit();
        SetlistActivity setlists = openSetlists();
        View night = setlistRow(setlists, "Night");
        assertEquals("10:00:05", text(night, R.id.setlist_duration_text));
        assertEquals(View.GONE, night.findViewById(R.id.duration_warning_icon).getVisibility());
        // An empty file counts as zero songs and gives a total of 00:00:00.
        assertEquals("(0 songs)", text(setlistRow(setlists, "Empty"), R.id.setlist_song_amount_text));
        assertEquals("00:00:00", text(setlistRow(setlists, "Empty"), R.id.setlist_duration_text));
    }

    @Test
    public void newSetlistAndEmptyNameToast() throws Exception {
        SetlistActivity setlists = openSetlists();
        // With no setlist files, the empty-state text is visible.
        assertEquals(View.VISIBLE, setlists.findViewById(R.id.no_setlists_text).getVisibility());
        click(setlists.findViewById(R.id.new_setlist_button));
        View dialog = fragmentView(setlists, "AddSetlistDialog");
        // Saving with an empty name only shows a toast. The dialog stays open, so the same view is
        // used for the second try.
        click(dialog.findViewById(R.id.add_setlist_button));
        assertEquals("Enter a setlist name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.setlist_name_text)).setText("Gig");
        click(dialog.findViewById(R.id.add_setlist_button));
        assertTrue(storage("userSetlists/Gig").exists());
        assertEquals("(0 songs)", text(setlistRow(setlists, "Gig"), R.id.setlist_song_amount_text));
        // Once a setlist exists, the empty-state text becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, setlists.findViewById(R.id.no_setlists_text).getVisibility());
    }

    @Test
    public void renameSetlist() throws Exception {
        songs("A");
        write("userSetlists/Gig", "A\n");
        SetlistActivity setlists = openSetlists();
        // Option 0 reuses AddSetlistDialog under a rename title, with the current name already
        // filled in.
        longPressMenu(setlists, "Gig", 0);
        View dialog = fragmentView(setlists, "AddSetlistDialog");
        assertEquals("Rename setlist", text(dialog, R.id.add_setlist_title));
        assertEquals("Gig", text(dialog, R.id.setlist_name_text));
        ((EditText) dialog.findViewById(R.id.setlist_name_text)).setText("Tour");
        click(dialog.findViewById(R.id.add_setlist_button));
        // The dialog is gone after a successful rename.
        assertNull(setlists.getFragmentManager().findFragmentByTag("AddSetlistDialog"));
        assertFalse(storage("userSetlists/Gig").exists());
        // The old file is gone and the new one holds the same lines, so a rename moves the content
        // unchanged.
        assertEquals("A\n", read("userSetlists/Tour"));
        assertEquals("(1 song)", text(setlistRow(setlists, "Tour"), R.id.setlist_song_amount_text));
        // Only one row remains, so the renamed setlist takes the old one's place instead of being
        // added beside it.
        assertEquals(1, setlists.setlistList.getAdapter().getItemCount());
    }

    @Test
    public void removeSetlist() throws Exception {
        write("userSetlists/Gig", "");
        SetlistActivity setlists = openSetlists();
        // Option 1 asks for confirmation, and nothing is deleted until confirm() presses the
        // positive button.
        longPressMenu(setlists, "Gig", 1);
        confirm();
        assertFalse(storage("userSetlists/Gig").exists());
        assertEquals(0, setlists.setlistList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, setlists.findViewById(R.id.no_setlists_text).getVisibility());
    }

    @Test
    public void openSetlistListsSongsInStoredOrderFromOne() throws Exception {
        songs("A", "B", "C");
        // The file order is C, A, B, and the rows follow it with their index labels numbered from
        // 1.
        write("userSetlists/Gig", "C\nA\nB\n");
        SetlistDetailsActivity details = openSetlist("Gig").get();
        assertEquals("Gig", details.getSupportActionBar().getTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), text(row(details.setlistList, i), R.id.item_list_index));
            assertEquals("CAB".substring(i, i + 1), text(row(details.setlistList, i), R.id.item_name));
        }
        // The reorder handle shows on the details rows. Drags start only from it, because
        // long-press drag is off.
        assertEquals(View.VISIBLE, row(details.setlistList, 0).findViewById(R.id.item_reorder_button).getVisibility());
    }

    @Test
    public void dragTheHandleReordersTheStoredSetlist() throws Exception {
        songs("A", "B", "C");
        write("userSetlists/Gig", "A\nB\nC\n");
        SetlistDetailsActivity details = openSetlist("Gig").get();
        View first = row(details.setlistList, 0);
        // Dragging the first row's handle down 1.2 row heights carries it past the second row. A
        // and B swap, and the file is rewritten as B, A, C.
        drag(details.setlistList, first.findViewById(R.id.item_reorder_button), 0, first.getHeight() * 1.2f);
        assertEquals("B\nA\nC\n", read("userSetlists/Gig"));
        for (int i = 0; i < 3; i++) {
            // Each row's name and index are read together. For example, "B1" means that B now sits
            // first and that the labels were renumbered after the move.
            assertEquals("BAC".substring(i, i + 1) + (i + 1), text(row(details.setlistList, i), R.id.item_name) + text(row(details.setlistList, i), R.id.item_list_index));
        }
    }

    @Test
    public void swipeRemovesTheSongFromTheSetlistOnly() throws Exception {
        songs("A", "B");
        write("userSetlists/Gig", "A\nB\n");
        SetlistDetailsActivity details = openSetlist("Gig").get();
        View first = row(details.setlistList, 0);
        // A horizontal drag of 0.8 row widths on the name counts as a swipe, which the callback
        // allows both ways. The swipe removes the song from Gig only.
        drag(details.setlistList, first.findViewById(R.id.item_name), first.getWidth() * 0.8f, 0);
        assertEquals("B\n", read("userSetlists/Gig"));
        assertTrue(storage("userSongs/A").exists());
        assertEquals(1, details.setlistList.getAdapter().getItemCount());
        // The row that is left is renumbered to 1.
        assertEquals("1", text(row(details.setlistList, 0), R.id.item_list_index));
    }

    @Test
    public void detailsStepThroughTheSetlistAndStopAtBothEnds() throws Exception {
        songs("A", "B");
        write("userSetlists/Gig", "A\nB\n");
        ActivityController<SetlistDetailsActivity> controller = openSetlist("Gig");
        // Tapping the first row opens SongDetailsDialog on song A.
        click(row(controller.get().setlistList, 0));
        // Turned: the dialog is made again from its arguments.
        controller.recreate();
        idle();
        View dialog = fragmentView(controller.get(), "SongDetailsDialog");
        // A dialog opened from a setlist has no edit button.
        assertNull(dialog.findViewById(R.id.menu_details_edit));
        // Going up from the first song stays on A, and going down from the last song stays on B.
        // Stepping stops at both ends instead of wrapping.
        click(dialog.findViewById(R.id.menu_details_setlist_up));
        assertEquals("A chords", text(dialog, R.id.song_details_text));
        click(dialog.findViewById(R.id.menu_details_setlist_down));
        assertEquals("B chords", text(dialog, R.id.song_details_text));
        click(dialog.findViewById(R.id.menu_details_setlist_down));
        assertEquals("B chords", text(dialog, R.id.song_details_text));
        click(dialog.findViewById(R.id.menu_details_setlist_up));
        assertEquals("A chords", text(dialog, R.id.song_details_text));
    }

    @Test
    public void removalByIndexDropsOneOccurrenceAndByNameAll() throws Exception {
        songs("A", "B");
        write("userSetlists/Gig", "A\nB\nA\n");
        startMain();
        // Index 2 is the third line, the second A, so removal by index is zero-based and takes
        // only that line. "A\nB\nA\n" becomes "A\nB\n".
        MainActivity.setlistManager.removeSongFromSetlist(RuntimeEnvironment.getApplication(), 2, "Gig");
        assertEquals("A\nB\n", read("userSetlists/Gig"));
        MainActivity.setlistManager.addSongToSetlist(RuntimeEnvironment.getApplication(), "Gig", "A");
        // After A is added once more, removal by name drops every A, which leaves "B\n".
        MainActivity.setlistManager.removeSongFromSetlist(RuntimeEnvironment.getApplication(), "A", "Gig");
        assertEquals("B\n", read("userSetlists/Gig"));
    }
}
