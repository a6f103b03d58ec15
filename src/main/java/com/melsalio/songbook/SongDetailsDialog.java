/*
 * Shows one song's text in a dialog whose toolbar menu depends on where it was opened. The
 * caller's arguments supply isSetlistItem, songName, songText and, for setlists, setlistName.
 * onCreateDialog reads these before onCreateView and setupToolbarMenu use them, and setItem may
 * supply the current SongItem. Opened from the library, the song's text can be edited and saved
 * through songManager, or the song added to a setlist. Opened from a setlist, the up and down
 * items step through it with setlistManager, replacing songItem, songName and songText at each
 * step.
 */
package com.melsalio.songbook;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class SongDetailsDialog extends DialogFragment {
    TextView songDetailsText;
    EditText songEdit;
    String songText;
    String songName;
    String setlistName;
    boolean isSetlistItem;
    /**
     * The cursor for setlist steps: each up or down step finds its neighbour by this item's name,
     * then replaces it.
     */
    private SongItem songItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //Set the animation
        if (dialog.getWindow() != null ) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTransition;
        }

        //Set initial song text
        Bundle arguments = getArguments();
        // The caller must set arguments, or these reads throw. Because they are re-read whenever
        // the dialog is built, a recreated dialog shows the opening song again, not the last one
        // stepped to.
        isSetlistItem = arguments.getBoolean("isSetlistItem");
        songName = arguments.getString("songName");
        songText = arguments.getString("songText");

        if (isSetlistItem) {
            setlistName = arguments.getString("setlistName");
            //made again after a rotation without setItem: the song is found in the setlist by its name
            if (songItem == null) {
                // Setlist lookups compare only names, so an item holding just songName lets
                // getNextSong and getPreviousSong find its position.
                songItem = new SongItem();
                songItem.setName(songName);
            }
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //Show song details
        View rootView = inflater.inflate(R.layout.song_details_dialog, container , false);
        final Toolbar detailsToolbar = rootView.findViewById(R.id.details_dialog_toolbar);
        if (detailsToolbar != null){
            detailsToolbar.setTitle(songName);
            if (MainActivity.isLightTheme){
                detailsToolbar.setTitleTextColor(Color.WHITE);
            }
            // The background is the activity theme's colorPrimary, resolved at runtime so it
            // follows either theme.
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
            int toolbarBackgroundColor = tv.data;
            detailsToolbar.setBackgroundColor(toolbarBackgroundColor);
            setupToolbarMenu(detailsToolbar);
        }

        songDetailsText = rootView.findViewById(R.id.song_details_text);
        songDetailsText.setText(songText);

        //Set the edittext's text to the songText
        songEdit = rootView.findViewById(R.id.song_details_edit_text);
        // The read-only view and the edit field start with the same text; the edit item swaps
        // which one is visible.
        songEdit.setText(songText);
        return rootView ;
    }

    //The parameter songItem is supplied by the song adapter, to get song values from a adapter position
    public void setItem(SongItem songItem) {
        this.songItem = songItem;
    }

    private void setupToolbarMenu(final Toolbar detailsToolbar){
        //The visibility of items depends on whether the song is shown from a setlist
        detailsToolbar.inflateMenu(R.menu.song_details_menu);
        Menu toolbarMenu = detailsToolbar.getMenu();

        // Setlist mode hides editing and adding and shows the step items; library mode reverses
        // this, except that the add item keeps the visibility its menu XML gives it.
        if (isSetlistItem) {
            toolbarMenu.findItem(R.id.menu_details_edit).setVisible(false);
            toolbarMenu.findItem(R.id.menu_details_setlist_down).setVisible(true);
            toolbarMenu.findItem(R.id.menu_details_setlist_up).setVisible(true);
            toolbarMenu.findItem(R.id.menu_details_add_to_setlist).setVisible(false);
        }else {
            toolbarMenu.findItem(R.id.menu_details_edit).setVisible(true);
            toolbarMenu.findItem(R.id.menu_details_setlist_down).setVisible(false);
            toolbarMenu.findItem(R.id.menu_details_setlist_up).setVisible(false);
        }

        //In this song details window, the `song details menu` holds the menu options
        detailsToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menu_details_edit:
                        // INVISIBLE rather than GONE keeps both text views' space in the layout,
                        // so the swap doesn't shift the dialog.
                        detailsToolbar.getMenu().findItem(R.id.menu_details_save).setVisible(true);
                        detailsToolbar.getMenu().findItem(R.id.menu_details_edit).setVisible(false);
                        songDetailsText.setVisibility(View.INVISIBLE);
                        songEdit.setVisibility(View.VISIBLE);
                        break;
                    case R.id.menu_details_save:
                        detailsToolbar.getMenu().findItem(R.id.menu_details_save).setVisible(false);
                        detailsToolbar.getMenu().findItem(R.id.menu_details_edit).setVisible(true);
                        String editedText = songEdit.getText().toString();
                        // Writes the edited text under songName. Setting updateList and calling
                        // onResume directly then refreshes the list behind the dialog; the cast
                        // fails unless the host is MainActivity.
                        MainActivity.songManager.editSongContent(getActivity(), songName, editedText);
                        songDetailsText.setText(editedText);
                        songDetailsText.setVisibility(View.VISIBLE);
                        songEdit.setVisibility(View.INVISIBLE);
                        //Refresh the song list
                        MainActivity.updateList = true;
                        ((MainActivity)getActivity()).onResume();
                        break;
                    case R.id.menu_details_setlist_down:
                        // Returns null at the last song or when the name isn't in the setlist, and
                        // the view stays unchanged. For example, with A, B, C showing C, down does
                        // nothing and up shows B.
                        SongItem nextSong = MainActivity.setlistManager.getNextSong(songItem, setlistName);
                        if (nextSong != null) {
                            //The song exists
                            songDetailsText.setText(songText = nextSong.getContent());
                            detailsToolbar.setTitle(songName = nextSong.getName());
                            songItem = nextSong;
                        }
                        break;
                    case R.id.menu_details_setlist_up:
                        SongItem previousSong = MainActivity.setlistManager.getPreviousSong(songItem, setlistName);
                        if (previousSong != null) {
                            songDetailsText.setText(songText = previousSong.getContent());
                            detailsToolbar.setTitle(songName = previousSong.getName());
                            songItem = previousSong;
                        }
                        break;
                    case R.id.menu_details_add_to_setlist:
                        //Popup listing the setlists
                        PopupMenu setlistMenu = new PopupMenu(getActivity(), detailsToolbar.findViewById(R.id.menu_details_add_to_setlist));
                        // Lists every setlist name, then the new-setlist entry last. If the
                        // directory can't be listed, getSetlistNames returns an empty array, so
                        // only that entry appears.
                        for (String setlist: MainActivity.setlistManager.getSetlistNames()) {
                            setlistMenu.getMenu().add(setlist);
                        }
                        setlistMenu.getMenu().add(R.string.new_setlist_title);
                        setlistMenu.show();
                        // Items are told apart by title, so a setlist named exactly like the
                        // new-setlist entry opens the create dialog instead. Any other title has
                        // songName appended to that setlist's file.
                        setlistMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                //Analyze what button the user clicked, and take action
                                if (item.getTitle().equals(getActivity().getResources().getString(R.string.new_setlist_title))) {
                                    AddSetlistDialog dialog = new AddSetlistDialog();
                                    dialog.fromMain = true;
                                    dialog.setSongName(songName);
                                    dialog.setBaseView(getActivity().findViewById(R.id.main_content));
                                    dialog.show(getActivity().getFragmentManager(), "AddSetlistDialog");
                                } else {
                                    //Add a song to a setlist
                                    MainActivity.setlistManager.addSongToSetlist(getActivity(), item.getTitle().toString(), songName);
                                }
                                return false;
                            }
                        });
                        break;
                    // Unknown ids return false so other handlers may take them; handled items fall
                    // through to return true.
                    default:
                        return false;
                }
                return true;
            }
        });
    }
}
