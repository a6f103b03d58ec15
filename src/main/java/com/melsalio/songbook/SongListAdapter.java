/*
 * Shows songs as RecyclerView rows in one of two modes chosen by the constructor. In the full song
 * list, each row gets an options button for setlist membership and deletion. In one setlist's
 * list, rows are numbered and can be dragged to reorder or dismissed. Binding copies a SongItem's
 * name and artist into the views and caches its key, tempo and duration in the holder, so a long
 * press can show them without reading the array. A tap opens SongDetailsDialog for the row's
 * current position, while reorder and dismiss edit the array, persist through
 * MainActivity.setlistManager, then notify the RecyclerView.
 */
package com.melsalio.songbook;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Adapter for songs list and setlist songs list
 */

class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.RecyclerViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Used to inflate popups, show dialogs through its fragment manager, read preferences and find
     * the main_content view that snackbars attach to.
     */
    private Activity activity;
    /**
     * Backing array: onItemMove rewrites it in place, so the caller's array sees the new order,
     * while onItemDismiss replaces it with a shorter copy, after which the caller's array no
     * longer follows changes.
     */
    private SongItem[] listSongItems;
    /**
     * Set only by the setlist constructor and null in songs-list mode; it is the name passed to
     * setlistManager on every reorder and index-based removal.
     */
    private String setlistName;
    /**
     * Mode flag read both when binding and when each holder is built, deciding row numbering,
     * which button shows and what the details dialog is told.
     */
    private boolean isSetlistList;
    /**
     * Receives the holder when its reorder handle is pressed; only the setlist constructor sets
     * it.
     */
    private ItemOnStartDragListener onStartDragListener;

    /**
     * Constructor for adapter for songs list
     * @param activity Reference to activity
     * @param listSongItems Array of songs to load
     */
    SongListAdapter(Activity activity, SongItem[] listSongItems) {
        this.activity = activity;
        this.listSongItems = listSongItems;
        this.isSetlistList = false;
    }

    /**
     * Constructor for adapter for setlist songs list
     * @param activity Reference to activity
     * @param listSongItems Array of songs to load
     * @param setlistName Name of setlist
     * @param onStartDragListener Listener for reordering setlist songs
     */
    SongListAdapter(Activity activity, SongItem[] listSongItems, String setlistName, ItemOnStartDragListener onStartDragListener) {
        this.activity = activity;
        this.listSongItems = listSongItems;
        this.setlistName = setlistName;
        this.onStartDragListener = onStartDragListener;
        this.isSetlistList = true;
    }

    /**
     * Create ViewHolder for Recyclerview
     * @param parent Parent ViewGroup
     * @param viewType ViewType
     * @return RecyclerViewHolder
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; both
        // modes use the same row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Bind ViewHolder to RecyclerView. Pass song property here and set it when user
     * requests it
     * @param holder ViewHolder
     * @param position Position in array
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Numbering is one-based, so the row at adapter position 0 shows "1"; in songs-list mode
        // the index view keeps whatever text the layout gives it.
        if (isSetlistList) {
            holder.listItemIndex.setText(String.valueOf(holder.getAdapterPosition()+1));
        }
        holder.name.setText(listSongItems[position].getName());
        // An empty artist hides the line with GONE and also clears its text, because the
        // long-press listener reads the artist from this TextView and the properties dialog then
        // shows its no-value text.
        if (listSongItems[position].getArtist().length() != 0) {
            holder.artist.setText(listSongItems[position].getArtist());
            holder.artist.setVisibility(View.VISIBLE);
        }else{
            holder.artist.setText("");
            holder.artist.setVisibility(View.GONE);
        }
        // Holders are reused, so these are copied on every bind; otherwise a recycled row would
        // report the previous song's key, tempo or duration on long press.
        holder.contentText = listSongItems[position].getContent();
        holder.songKey = listSongItems[position].getKey();
        holder.songDuration = listSongItems[position].getDurationInSeconds();
        holder.songTempo = listSongItems[position].getBeatsPerMinute();

        // The touch listener is attached on every bind in both modes.
        setupReorderButton(holder);
    }

    /**
     * Get size of array holding items
     * @return Size of array of SongItems
     */
    @Override
    public int getItemCount() {
        // Follows the current array, so once onItemDismiss swaps in the shorter copy the count has
        // already dropped by one when notifyItemRemoved runs.
        return listSongItems.length;
    }

    /**
     * Reorder items by swapping two items.
     * @param fromPosition source item position
     * @param toPosition target move position
     *
     * @return should return true, meaning move happened
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Rebuilds the order by swapping the two entries. For [A, B, C] with fromPosition 1 and
        // toPosition 2: index 0 adds A, index 1 adds the item at 2 (C), index 2 adds the item at 1
        // (B), giving [A, C, B].
        ArrayList<SongItem> newItems = new ArrayList<>();
        for (int i = 0; i < listSongItems.length; i++){
            if (i != fromPosition && i != toPosition){
                newItems.add(listSongItems[i]);
            }
            if (i == fromPosition){
                newItems.add(listSongItems[toPosition]);
            }

            if (i == toPosition){
                newItems.add(listSongItems[fromPosition]);
            }
        }
        // Copies back into the same array, so click listeners that index listSongItems see the new
        // order at once.
        for (int i = 0; i < listSongItems.length; i++){
            listSongItems[i] = newItems.get(i);
        }

        // The whole reordered array is saved under the setlist name before the view is told about
        // the move.
        MainActivity.setlistManager.rearrangeSetlist(activity, listSongItems, setlistName);
        // Lets the RecyclerView animate the row to its new place without rebinding it.
        notifyItemMoved(fromPosition, toPosition);
        // Both rows are bound again for their new numbers. The payload keeps the dragged row's
        // holder, so the drag goes on.
        notifyItemChanged(fromPosition, "index");
        notifyItemChanged(toPosition, "index");
        return true;
    }

    /**
     * Remove item from setlist
     * @param position Position of item in adapter array
     */
    @Override
    public void onItemDismiss(int position) {
        // Builds a copy one shorter that skips the dismissed index; with [A, B, C] and position 1
        // the loop writes A to slot 0 and C to slot 1.
        SongItem[] newItems = new SongItem[listSongItems.length - 1];
        int index = 0;
        for (int i = 0; i < listSongItems.length; i++){
            if (i != position){
                newItems[index] = listSongItems[i];
                index++;
            }
        }
        // Swapped in before notifying, so getItemCount already matches the removal.
        listSongItems = newItems;
        // The stored setlist is addressed here by position, not by song name, using the same index
        // the adapter just dropped.
        MainActivity.setlistManager.removeSongFromSetlist(activity, position, setlistName);
        notifyItemRemoved(position);
        // The rows after it move up one, so their numbers are bound again.
        notifyItemRangeChanged(position, listSongItems.length - position);
    }

    /**
     * ViewHolder for RecycleView
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView artist;
        ImageButton moreButton;
        ImageButton reorderButton;
        TextView listItemIndex;
        /**
         * These three are filled by onBindViewHolder and read only by the long-press listener.
         */
        String songKey;
        int songDuration;
        int songTempo;

        String contentText;

        /**
         * Constructor for ViewHolder
         * @param itemView View to use
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            artist = itemView.findViewById(R.id.item_artist);
            moreButton = itemView.findViewById(R.id.item_more_button);
            reorderButton = itemView.findViewById(R.id.item_reorder_button);
            listItemIndex = itemView.findViewById(R.id.item_list_index);
            // Icons are picked once when the holder is built, so a theme change reaches rows only
            // through newly created holders.
            if (MainActivity.isLightTheme) {
                reorderButton.setImageResource(R.mipmap.ic_reorder_black_24dp);
                moreButton.setImageResource(R.mipmap.ic_more_horiz_black_24dp);
            }
            // Reads the outer adapter's mode. INVISIBLE rather than GONE keeps the more button's
            // space in the row, and in songs-list mode the reorder button stays as the layout
            // defines it.
            if (isSetlistList){
                reorderButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
            }else{
                setupSongOptionsButton(moreButton);
            }

            // The listeners read the views and the current adapter position at click time, so they
            // act on whichever song is bound when pressed.
            itemView.setOnClickListener(new View.OnClickListener() {
                /**
                 * Listener for item element. Creates and dispatches dialog.
                 * @param v View from OnClick
                 */
                @Override
                public void onClick(View v) {
                    //a row being removed or moved has no position to open
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    SongDetailsDialog dialog = new SongDetailsDialog();
                    // The style is read from the stored preference on every tap, which also
                    // updates MainActivity.isLightTheme as a side effect.
                    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, getThemeFromSettings());
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isSetlistItem", isSetlistList);
                    // The name comes from the TextView but the text comes from the array at the
                    // current position, so both reflect the latest bind and reorder.
                    arguments.putString("songName", name.getText().toString());
                    arguments.putString("songText", listSongItems[getAdapterPosition()].getContent());
                    if (isSetlistList) {
                        // The setlist name is added only in setlist mode, alongside the
                        // isSetlistItem flag.
                        arguments.putString("setlistName", setlistName);
                    }
                    dialog.setArguments(arguments);
                    // Besides the bundle, the SongItem object itself is handed to the dialog.
                    dialog.setItem(listSongItems[getAdapterPosition()]);

                    dialog.show(activity.getFragmentManager(), "SongDetailsDialog");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The keys must match those SongPropertiesDialog.onCreate reads; the values
                    // come from the bound views and cached fields, not from the array.
                    SongPropertiesDialog dialog = new SongPropertiesDialog();
                    Bundle args = new Bundle();
                    args.putString("songName", name.getText().toString());
                    args.putString("songArtist", artist.getText().toString());
                    args.putString("songKey", songKey);
                    args.putInt("songTempo", songTempo);
                    args.putInt("songDuration", songDuration);
                    dialog.setArguments(args);
                    dialog.show(activity.getFragmentManager(), "SongPropertiesDialog");
                    // Returning true consumes the long press, so the click listener does not also
                    // open the details dialog.
                    return true;
                }
            });
        }

        /**
         * Decides if app should get light or dark theme to apply for dialog
         * @return Style to apply to dialog window
         */
        private int getThemeFromSettings(){
            // Reads "AppTheme" with "Dark" as the default; any other stored value falls through
            // the switch, returns the dark style and leaves isLightTheme unchanged.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            String theme = sp.getString("AppTheme", "Dark");
            int style = R.style.AppThemeDark;
            switch (theme){
                case "Light":{
                    MainActivity.isLightTheme = true;
                    style = R.style.AppThemeLight;
                    break;
                }
                case "Dark":{
                    MainActivity.isLightTheme = false;
                    style = R.style.AppThemeDark;
                    break;
                }
            }
            return style;
        }

        /**
         * Creates and sets opiton button for items. Opens menu to operate on a single item.
         * @param button "More" button form Songlist layout
         */
        private void setupSongOptionsButton(ImageButton button){
            button.setOnClickListener(new View.OnClickListener() {
                /**
                 * Listener for options menu button
                 * @param v View
                 */
                @Override
                public void onClick(final View v) {
                    // The popup anchors on the pressed button; v is final because the nested
                    // setlist popups anchor on it too.
                    final PopupMenu menu = new PopupMenu(activity, v);
                    menu.inflate(R.menu.item_menu);
                    menu.show();

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        /**
                         * Listener for menu items
                         * @param item MenuItem
                         * @return Boolean
                         */
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()){
                                //Removes this song from a chosen setlist containing it
                                case R.id.remove_item_from_setlist: {
                                    // With no setlists at all it shows a toast and builds no menu.
                                    if (!(MainActivity.setlistManager.getSetlistNames().length == 0)) {
                                        PopupMenu removeFromSetlistMenu = new PopupMenu(activity, v);
                                        // Each setlist is scanned for a song whose name equals
                                        // this row's name. The break adds a setlist at most once,
                                        // so the popup lists only setlists containing the song.
                                        for (String setlist : MainActivity.setlistManager.getSetlistNames()) {
                                            SongItem[] setlistSongs = MainActivity.setlistManager.getSongsInSetlist(setlist);
                                            for (SongItem setlistSong : setlistSongs) {
                                                if (setlistSong.getName().equals(name.getText().toString())) {
                                                    removeFromSetlistMenu.getMenu().add(setlist);
                                                    break;
                                                }
                                            }
                                        }

                                        // If no setlist contains it, a toast is shown instead of
                                        // an empty popup.
                                        if (removeFromSetlistMenu.getMenu().size() > 0) {
                                            removeFromSetlistMenu.show();
                                            removeFromSetlistMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(final MenuItem setlistItem) {

                                                    // Removal is deferred: the snackbar offers Undo, and
                                                    // the song is removed only when the snackbar goes
                                                    // away for a reason other than its action button.
                                                    Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content), R.string.song_removed_from_setlist, Snackbar.LENGTH_LONG);
                                                    snackbar.addCallback(new Snackbar.Callback() {
                                                        @Override
                                                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                                            super.onDismissed(transientBottomBar, event);
                                                            // Pressing Undo dismisses with DISMISS_EVENT_ACTION,
                                                            // so skipping here is what cancels; any other
                                                            // dismiss event removes the song by name from the
                                                            // chosen setlist.
                                                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION){
                                                                MainActivity.setlistManager.removeSongFromSetlist(activity, name.getText().toString(), setlistItem.getTitle().toString());
                                                            }
                                                        }
                                                    });
                                                    // The action needs no body: setting it adds the Undo
                                                    // button, and the dismiss callback above checks for
                                                    // it.
                                                    snackbar.setAction(R.string.snackbar_undo_action, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    });
                                                    snackbar.show();
                                                    return true;
                                                }
                                            });
                                        }else{
                                            Toast.makeText(activity, R.string.song_not_in_setlists, Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(activity, R.string.create_new_setlist_first, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                //Deletes song from file storage and is removed from showing lists
                                //after restart -> resume
                                case R.id.delete_item_option: {
                                    // Deletion asks for confirmation first; the negative button
                                    // only closes the alert.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setMessage(R.string.song_delete_confirmation);

                                    alert.setNegativeButton(R.string.alert_negative_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.setPositiveButton(R.string.alert_positive_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The song is taken out of every setlist by name
                                            // before its file is removed.
                                            for (String setlist : MainActivity.setlistManager.getSetlistNames()) {
                                                MainActivity.setlistManager.removeSongFromSetlist(activity, name.getText().toString(), setlist);
                                            }
                                            MainActivity.songManager.removeSong(activity, name.getText().toString());
                                            // The flag is set before onResume is called directly,
                                            // so the activity's resume path runs at once with the
                                            // flag on.
                                            MainActivity.updateList = true;
                                            ((MainActivity) activity).onResume();
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.show();
                                    break;
                                }
                                //Adds song to setlist
                                case R.id.add_item_to_setlist: {
                                    // Offers every existing setlist plus a last entry for creating
                                    // a new one.
                                    PopupMenu setlists = new PopupMenu(activity, v);
                                    for (String setlist : MainActivity.setlistManager.getSetlistNames()) {
                                        setlists.getMenu().add(setlist);
                                    }
                                    setlists.getMenu().add(R.string.new_setlist_title);
                                    setlists.show();

                                    setlists.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem setlistItem) {
                                            // The new-setlist entry is recognised by comparing the
                                            // title with the resource string and opens
                                            // AddSetlistDialog with this song's name and the
                                            // main_content view; any other title adds the song to
                                            // that setlist by name.
                                            if (setlistItem.getTitle().equals(activity.getResources().getString(R.string.new_setlist_title))) {
                                                AddSetlistDialog dialog = new AddSetlistDialog();
                                                dialog.fromMain = true;
                                                dialog.setSongName(name.getText().toString());
                                                dialog.setBaseView(activity.findViewById(R.id.main_content));
                                                dialog.show(activity.getFragmentManager(), "AddSetlistDialog");
                                            } else {
                                                MainActivity.setlistManager.addSongToSetlist(activity, setlistItem.getTitle().toString(), name.getText().toString());
                                                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content), R.string.song_added_to_setlist, Snackbar.LENGTH_SHORT);
                                                snackbar.show();
                                            }
                                            return false;
                                        }
                                    });
                                    break;
                                }
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    //Touch listener for reorder setlist item button.
    private void setupReorderButton(final RecyclerViewHolder holder){
        holder.reorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the drag on the handle's finger-down; returning false leaves the touch
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

}
