package com.melsalio.songbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Setlist names are copied once in the constructor. After a change, the host activity replaces the
 * whole adapter, because this array is never refreshed.
 */
class SetlistAdapter extends RecyclerView.Adapter<SetlistAdapter.RecyclerViewHolder> {
	private String[] setlistNames;
	private SetlistManager setlistManager;
	private Activity activity;
	private boolean showDurationWarnings;

	SetlistAdapter(Activity setlistActivity, SetlistManager manager, boolean showDurWarn) {
		activity = setlistActivity;
		setlistManager = manager;

		//Set setings using the settings passed in
		showDurationWarnings = showDurWarn;

		//Get the names of all the setlists
		setlistNames = manager.getSetlistNames();
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//inflate the view to be used in the recycler view
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setlist_list_item, parent, false);

		//Return a new recycler view holder
		return new RecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		holder.name.setText(setlistNames[position]);

		//Get songs in this setlist so that the song amount and setlist duration can be set accurately
		SongItem[] songsInSetlist = setlistManager.getSongsInSetlist(setlistNames[position]);

		// Besides returning the text, this call sets up or hides the holder's warning icon.
		holder.setlistDuration.setText(getSetlistTime(songsInSetlist, holder.durationWarning));

		// The singular label is used only for exactly one song. Zero songs uses the plural label.
		if (songsInSetlist.length == 1) {
			holder.setlistSongAmount.setText("(" + songsInSetlist.length + " " + activity.getString(R.string.setlist_song_amount_single) + ")");
		} else {
			holder.setlistSongAmount.setText("(" + songsInSetlist.length + " " + activity.getString(R.string.setlist_song_amount_multiple) + ")");
		}
	}

	@Override
	public int getItemCount() {
		return setlistNames.length;
	}

	/**
	 * A song with a duration of 0 counts as having no duration. It adds nothing to the total and
	 * triggers the warning. The result is HH:MM:SS. For example, 3725 seconds gives "01:02:05".
	 * Hours are not capped, so 360000 seconds gives "100:00:00".
	 */
	private String getSetlistTime(SongItem[] songs, ImageView durationWarning) {
		String setlistTime = "";
		int cumulativeSetlistTime = 0;
		boolean hasAllSongDurations = true;

		//Add the duration of each song in the setlist to the variable cumulativeSetlistTime
		for (SongItem song: songs) {
			if (song.getDurationInSeconds() != 0) {
				cumulativeSetlistTime += song.getDurationInSeconds();
			} else {
				hasAllSongDurations = false;
			}
		}

		//If the user has not set the time for at least one song then show an icon showing that the time is not accurate
		if (!hasAllSongDurations && showDurationWarnings) {
			// The icon is shown with a click handler only when a duration is missing and warnings
			// are on. Otherwise it is removed from the layout.
			durationWarning.setVisibility(View.VISIBLE);
			durationWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//Create a dialog to show a warning
					AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
					warningDialog.setMessage(activity.getString(R.string.song_duration_warning));
					warningDialog.setPositiveButton(R.string.alert_positive_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

					warningDialog.show();
				}
			});
		} else {
			durationWarning.setVisibility(View.GONE);
		}

		int cumulativeTime = cumulativeSetlistTime;
		int hours = 0;
		int minutes = 0;
		int seconds;

		//Get the minutes, hours and seconds from the provided cumulativeTime
		if (cumulativeTime >= 3600) {
			// For example, 3725 / 3600 = 1, which leaves 125.
			hours = cumulativeTime / 3600;
			cumulativeTime -= hours * 3600;
		}
		if (cumulativeTime >= 60) {
			minutes = cumulativeTime / 60;
			cumulativeTime -= minutes * 60;
		}
		seconds = cumulativeTime;

		//Convert the integers to a string and make sure there is a leading zero if they are in single digits
		//Convert the hours to a string value
		if (hours < 10) {
			// Values below 10 get a leading zero, so each field has at least two digits.
			setlistTime += "0" + hours + ":";
		} else {
			setlistTime += hours + ":";
		}

		//Convert the minutes to a string value
		if (minutes < 10) {
			setlistTime += "0" + minutes + ":";
		} else {
			setlistTime += minutes + ":";
		}

		//Convert the seconds to a string value
		if (seconds < 10) {
			setlistTime += "0" + seconds;
		} else {
			setlistTime += seconds;
		}

		return setlistTime;
	}

	class RecyclerViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {
		TextView name;
		TextView setlistDuration;
		TextView setlistSongAmount;
		ImageView durationWarning;

		RecyclerViewHolder(View itemView) {
			super(itemView);

			name = itemView.findViewById(R.id.setlist_item_name);
			setlistDuration = itemView.findViewById(R.id.setlist_duration_text);
			setlistSongAmount = itemView.findViewById(R.id.setlist_song_amount_text);
			durationWarning = itemView.findViewById(R.id.duration_warning_icon);

			//Set the onClickListener and onLongClickListener for this recycler view holder
			itemView.setOnLongClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public boolean onLongClick(View view) {
			//Create and show an action dialog when the holder is long clicked
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(name.getText().toString());

			//Set the items to the dialog
			String[] dialogOptions = {"Rename", "Remove"};
			builder.setItems(dialogOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i) {
						case 0:
							AddSetlistDialog editDialog = new AddSetlistDialog();
							editDialog.setEditSetlist(name.getText().toString());
							editDialog.show(activity.getFragmentManager(), "AddSetlistDialog");
							break;
						case 1:
							//Show the confirmation dialog
							AlertDialog.Builder removeDialog = new AlertDialog.Builder(activity);
							removeDialog.setMessage(R.string.setlist_delete_confirmation);
							removeDialog.setNegativeButton(R.string.alert_negative_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});

							//Confirm removal of the setlist
							removeDialog.setPositiveButton(R.string.alert_positive_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// After removal the activity is cast to SetlistActivity, so
									// removal only works when this adapter is hosted there.
									setlistManager.removeSetlist(activity, name.getText().toString());
									((SetlistActivity) activity).updateList();
								}
							});

							removeDialog.show();
					}
				}
			});

			//Show the dialog
			builder.create().show();

			//consumed, so the click does not also open the setlist
			return true;
		}

		@Override
		public void onClick(View view) {
			// The "setlistName" extra is the key SetlistDetailsActivity reads. The displayed text
			// is used as the setlist's identity.
			activity.startActivity(new Intent(activity, SetlistDetailsActivity.class)
					.putExtra("setlistName", (String) name.getText()));
		}
	}
}
