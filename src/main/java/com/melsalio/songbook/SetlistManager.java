package com.melsalio.songbook;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Setlists are plain files in STORAGE_SETLIST_DIRECTORY, one file per setlist and named after it.
 * Each line holds one song name, and that name is also a file name in STORAGE_SONG_DIRECTORY.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
class SetlistManager extends FileManager {

    /**
     * Creates a new setlist file in external storage
     * @param context Required to display a toast on fail
     * @param setlistName Must match exactly, i.e. "Mixed EP",
     * @param songsInSetlist The string should be written in this order:
     *                       SongName1
     *                       SongName2
     * If hasStoragePermission is true, a file named setlistName is written to STORAGE_SETLIST_DIRECTORY
     * with songsInSetlist as its content. Otherwise a toast is shown.
     */
    void newSetlist(Context context, String setlistName, String songsInSetlist){
        if (hasStoragePermission) {
            // Only the cached hasStoragePermission flag is checked. Without it nothing is written
            // and only a toast appears.
            writeFileToStorage(context, setlistName, STORAGE_SETLIST_DIRECTORY.getAbsolutePath(), songsInSetlist);
        }else {
           Toast.makeText(context, context.getString(R.string.no_storage_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes a setlist.
     * @param context Required to display a toast on fail
     * @param setlistName The name of the setlist file to be deleted. Must match exactly
     */
    void removeSetlist(Context context, String setlistName){
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();
        // Names are compared with equals, so matching is case-sensitive. If no file matches,
        // nothing happens and no message is shown.
        for (File setlistFile: setlistFiles) {
            if (setlistFile.getName().equals(setlistName)) {
                //If delete fails, show error
                if (!setlistFile.delete()) {
                    Toast.makeText(context, R.string.storage_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Rename a setlist file in external storage
     * @param setlistName Name of the setlist to be renamed
     * @param setlistNewName New name for the setlist
     */
    void renameSetlist(String setlistName, String setlistNewName){
        // The new name is resolved in the same directory. If no file matches or renameTo returns
        // false, the setlist keeps its old name silently.
        File setlistNewNameFile = new File(STORAGE_SETLIST_DIRECTORY + "/" + setlistNewName); //The file name has to be changed using a File
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();
        for (File setlistFile: setlistFiles) {
            if (setlistFile.getName().equals(setlistName)) {
                // The loop stops only after a rename succeeds. A failed rename lets it go on
                // checking the remaining files.
                if (setlistFile.renameTo(setlistNewNameFile)){
                    break;
                }
            }
        }
    }

    /**
     * Returns the names of all setlist files, or an empty array if the directory can't be listed
     */
    String[] getSetlistNames(){
        String[] setlistNames;
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();
        if (setlistFiles != null) {
            // The names come in whatever order listFiles returns them, which is not sorted.
            setlistNames = new String[setlistFiles.length];
            for (int i = 0; i < setlistFiles.length; i++) {
                setlistNames[i] = setlistFiles[i].getName();
            }
        }else {
            setlistNames = new String[0];
        }
        return setlistNames;
    }

    /**
     * Returns an array of all songs in a setlist
     * @param setlistName Name of the setlist to be scanned. Must match exactly
     */
    SongItem[] getSongsInSetlist(String setlistName){
        //Reads a setlist and returns an array of songs, in the order they are sorted
        ArrayList<String> songNames = new ArrayList<>();
        // Lines are read in file order, so the result keeps the setlist order. If the file can't
        // be read, the error is printed and the lines read so far are used, possibly none.
        File setlistFile = new File(STORAGE_SETLIST_DIRECTORY + "/" + setlistName);
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(setlistFile)));
            String receiveString;
            while ((receiveString = bufferedReader.readLine() ) != null ) {
                songNames.add(receiveString);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SongItem[] setlistSongs = new SongItem[songNames.size()];
        for (int j = 0; j < songNames.size(); j++) {
            // There is one slot per line read, and each is loaded from STORAGE_SONG_DIRECTORY plus
            // the stored name.
            setlistSongs[j] = readItem(new File(STORAGE_SONG_DIRECTORY + "/" + songNames.get(j))); //This item will be fetched from the exernal storage, so a file has to be used
        }
        return setlistSongs;
    }

    /**
     * Rearranges the songs in a setlist
     * @param context Required to delete the old file
     * @param rearrangedSongs The songs in their new order
     */
    void rearrangeSetlist(Context context, SongItem[] rearrangedSongs, String setlistName){
        //Simply delete the old setlist and write a new one.
        removeSetlist(context, setlistName);
        // The old file is removed before the new one is written. newSetlist writes only when
        // hasStoragePermission is true, so without it the setlist is left deleted.
        String newSetlistString = "";
        for (SongItem s: rearrangedSongs){
            // Each name gets a trailing newline. Songs A and B give "A\nB\n", the same layout that
            // getSongsInSetlist reads back.
            newSetlistString += (s.getName() + "\n");
        }
        newSetlist(context, setlistName, newSetlistString);
    }

    /**
     * This method adds a song to a specified setlist.
     * @param context Required to display a toast
     * @param songToAdd This item will be added.
     */
    void addSongToSetlist(Context context, String setlistName, String songToAdd){
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();

        //First it searches for the setlist with the given name
        for (File setlistFile: setlistFiles) {
            if (setlistFile.getName().equals(setlistName)) {
                //Add the songs to setlistString.
                String setlistString = "";
                try {
                    //This reads the content of a file
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(setlistFile)));
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine() ) != null) {
                        // readLine strips the terminator, so it is added back to keep one name per
                        // line.
                        setlistString += (receiveString + "\n"); //If there is no line change, there will be one song per row
                    }
                    //Finally close the bufferedReader
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // songToAdd is appended without a newline, so "A\nB\n" becomes "A\nB\nC". readLine
                // still returns an unterminated last line. Duplicates are not checked, so adding a
                // listed song gives a second line.
                setlistString += songToAdd;
                //Let FileManager do the heavy lifting, using writeFileToStorage(). No repetitive and tedious code here!
                writeFileToStorage(context, setlistFile, setlistString);
                break;
            }
        }
    }

    /**
     * Removes a song from a specified setlist
     * @param context Required to display a toast
     * @param songToRemove The name of the song to be removed. Must match exactly
     * @param setlistName Name of the setlist to be scanned. Must match exactly
     */
    void removeSongFromSetlist(Context context, String songToRemove, String setlistName){
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();

        //First it searches for the setlist with the given name
        for (File setlistFile: setlistFiles) {
            if (setlistFile.getName().equals(setlistName)) {
                //Copy the songsInSetlist string and remove the song in question
                String setlistString = "";
                try {
                    //This reads the content of a file
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(setlistFile)));
                    String receiveString;
                    // Every line equal to songToRemove is dropped. A song listed twice loses all
                    // its occurrences.
                    while ((receiveString = bufferedReader.readLine() ) != null) {
                        //If songToRemove is not found, add the song title  it to setlistString. Else, skip it
                        if (!receiveString.equals(songToRemove)){
                            setlistString += (receiveString + "\n"); //If there is no line change, there will be one song per row
                        }
                    }
                    //Finaly close the bufferedReader
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                writeFileToStorage(context, setlistFile, setlistString);
                break;
            }
        }
    }

    // Only the line at the 0-based songIndexInSetlist is dropped, so a song listed twice loses
    // just that occurrence. An index outside the list keeps every line, but the file is still
    // rewritten.
    void removeSongFromSetlist(Context context, int songIndexInSetlist, String setlistName){
        for (File setlistFile: STORAGE_SETLIST_DIRECTORY.listFiles()) {
            if (setlistFile.getName().equals(setlistName)) {
                //Copy the songsInSetlist string and remove the song in question
                String setlistString = "";
                try {
                    //This reads the content of a file
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(setlistFile)));
                    String receiveString;
                    int counter = 0;
                    while ((receiveString = bufferedReader.readLine() ) != null) {
                        //Keep every line except the one at songIndexInSetlist
                        if (counter != songIndexInSetlist){
                            setlistString += (receiveString + "\n"); //If there is no line change, there will be one song per row
                        }
                        counter ++;
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                writeFileToStorage(context, setlistFile, setlistString);
            }
        }
    }

    /**
     * Returns the next song in the setlist
     * @param currentSong The current song
     * @param currentSetlist The setlist to be scanned. Must match exactly
     * @return next song. May return null.
     */
    SongItem getNextSong(SongItem currentSong, String currentSetlist){
        // The setlist file is read again on every call. Songs are matched by name, so when a song
        // is duplicated its first occurrence decides. Returns null when the current song is last
        // or not in the setlist.
        SongItem[] allSongItems= getSongsInSetlist(currentSetlist);
        for (int i = 0; i < allSongItems.length; i++) {
            if (allSongItems[i].getName().equals(currentSong.getName())){
                if (i < allSongItems.length - 1) { //See if there are more songs
                    return allSongItems[i+1];
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns the previous song in the setlist
     * @param currentSong The current song
     * @param currentSetlist The setlist to be scanned. Must match exactly
     * @return previous song. May return null.
     */
    SongItem getPreviousSong(SongItem currentSong, String currentSetlist){
        // This works like getNextSong. It returns null when the current song is first or not in
        // the setlist.
        SongItem[] allSongItems= getSongsInSetlist(currentSetlist);
        for (int i = 0; i < allSongItems.length; i++) {
            if (allSongItems[i].getName().equals(currentSong.getName())){
                if (i > 0) { //See if there are earlier songs
                    return allSongItems[i-1];
                }
                break;
            }
        }
        return null;
    }
}
