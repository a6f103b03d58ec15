package com.melsalio.songbook;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

//handles the dialog displayed in order to add/edit a setlist
public class AddSetlistDialog extends DialogFragment {

    String setlistName;
    boolean edit = false;

    String songName;

    View baseView;
    boolean fromMain = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        //inflate the dialog layout and display it
        final View layout = inflater.inflate(R.layout.setlist_dialog, container, false);
        final EditText nameInput = layout.findViewById(R.id.setlist_name_text);

        //set setlist name if applicable
        if (edit && setlistName != null) {
            nameInput.setText(setlistName);

            TextView title = layout.findViewById(R.id.add_setlist_title);
            title.setText(getString(R.string.setlist_dialog_edit_title));
        }

        //save button saves the setlist
        layout.findViewById(R.id.add_setlist_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get entered name and save it
                String name = nameInput.getText().toString();

                //if nothing is entered, display error
                if (name.isEmpty()) {
                    Toast.makeText(layout.getContext(), R.string.no_setlist_name_entered, Toast.LENGTH_SHORT).show();
                } else if (edit) {
                    //rename setlist
                    MainActivity.setlistManager.renameSetlist(setlistName, name);
                    ((SetlistActivity) getActivity()).updateList();
                    dismiss();
                } else {
                    //save setlist

                    //create the setlist file
                    MainActivity.setlistManager.newSetlist(layout.getContext(), name, "");

                    if (fromMain) {
                        //display snackbar message
                        Snackbar addBar = Snackbar.make(baseView, R.string.song_added_to_setlist, Snackbar.LENGTH_SHORT);
                        addBar.show();

                        //add song to setlist
                        MainActivity.setlistManager.addSongToSetlist(layout.getContext(), name, songName);

                        //dismiss the dialog
                        dismiss();

                    } else {
                        //update the setlist list for the new setlist and dismiss dialog
                        ((SetlistActivity) getActivity()).updateList();
                        dismiss();
                    }
                }
            }
        });

        layout.findViewById(R.id.add_setlist_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss dialog on cancel
                dismiss();
            }
        });

        return layout;
    }

    public void setBaseView(View view) {
        this.baseView = view;
    }

    public void setEditSetlist(String setlistName) {
        edit = true;
        this.setlistName = setlistName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

}
