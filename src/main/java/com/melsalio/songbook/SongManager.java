package com.melsalio.songbook;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages song files, methods to add/remove/load/editing songs
 */

class SongManager extends FileManager {

    SongManager(Activity activity){
        // The hasStoragePermission field is read right after this call. Directories are checked
        // only when that flag is set.
        hasStoragePermission(activity);
        if (hasStoragePermission){
            checkDirectories(activity);
        }
    }

    /**
     * Creates new song file filling it with content
     * @param context Application context
     * @param songName Name of song, also filename
     * @param songFileContent Song content, [ARTIST]{some artist} [TEXT]{some text}
     */
    void addSong(Context context, String songName, String songFileContent){
        // Every song operation is gated on the flag. Without permission, nothing is read or
        // written, and writes and deletes show a toast.
        if (hasStoragePermission) {
            writeFileToStorage(context, songName, STORAGE_SONG_DIRECTORY.getAbsolutePath(), songFileContent);
        }else{
            Toast.makeText(context, context.getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes file from storage, checks each file to find the right one
     * @param context Application context
     * @param songName Name of song, also filename
     */
    void removeSong(Context context, String songName){
        if (hasStoragePermission) {
            // Every file whose name equals songName exactly is deleted, with one toast per match.
            // No match produces no message.
            for (File file : STORAGE_SONG_DIRECTORY.listFiles()){
                if (file.getName().equals(songName)){
                    if (file.delete()){
                        Toast.makeText(context, R.string.song_deleted, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, R.string.storage_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            Toast.makeText(context, context.getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites file content with changed song text.
     * @param context Application context
     * @param songName Name of song, also filename
     * @param newContent Changed song text content
     */
    void editSongContent(Context context, String songName, String newContent) {
        if (hasStoragePermission) {
            for (File file : STORAGE_SONG_DIRECTORY.listFiles()){
                if (file.getName().equals(songName)){
                    SongItem song = readItem(file);
                    song.setContent(newContent);
                    // Rewrites the whole file in the layout AddSongActivity writes. The stored artist,
                    // key, tempo and duration are kept and only the text is replaced.
                    String fileContent = "[ARTIST]{" + song.getArtist() + "}\n[TEXT]{" + song.getContent() + "}"
                            + "\n[KEY]{" + song.getKey() + "}\n[TEMPO]{" + song.getBeatsPerMinute() + "}\n[DURATION]{" + song.getDurationInSeconds() + "}";
                    writeFileToStorage(context, songName, STORAGE_SONG_DIRECTORY.getAbsolutePath(), fileContent);
                    // Only the first file with that name is rewritten.
                    break;
                }
            }
        }else{
            Toast.makeText(context, context.getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches reader methods and gets ready song items
     * @return SongItem array
     */
    SongItem[] getAllItems(){
        return readAllItems();
    }

    /**
     * Reads all files as song items
     * @return Array of SongItems
     */
    private SongItem[] readAllItems(){
        // Produces one item per file, in the order listFiles returns them, which is not sorted.
        // Without permission the result is an empty array, never null.
        SongItem[] songItems;
        if (hasStoragePermission) {
            ArrayList<SongItem> songItemArray = new ArrayList<>();
            for (File file : STORAGE_SONG_DIRECTORY.listFiles()){
                songItemArray.add(readItem(file));
            }
            songItems = new SongItem[songItemArray.size()];
            for (int i =0; i < songItemArray.size(); i++){
                songItems[i] = songItemArray.get(i);
            }
        }else{
            songItems = new SongItem[0];
        }
        return songItems;
    }
}
