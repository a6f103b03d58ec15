/*
 * Reads and writes song and setlist text files kept in two folders at the top of external storage,
 * and handles the write permission and folder creation. Songs are stored as tagged "[TAG]{value}"
 * blocks; readItem scans a file line by line and hands each tagged line to getItemInfo, which may
 * read on through further lines, then fills a SongItem named after the file. The static
 * REQUEST_STORAGE and hasStoragePermission are shared by all instances. removeAllContent empties
 * both folders.
 */
package com.melsalio.songbook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

class FileManager {

    //storage location
    File STORAGE_SONG_DIRECTORY = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/userSongs");
    File STORAGE_SETLIST_DIRECTORY = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/userSetlists");

    /**
     * Passed to requestPermissions as the request code.
     */
    static int REQUEST_STORAGE;
    /**
     * Set true when the permission is already granted and false when the user declines in the
     * dialog; the positive button only sends the request and does not change it.
     */
    static boolean hasStoragePermission = false;

    //create a SongItem object to be displayed in list
    SongItem readItem(File file) {
        SongItem songItem = new SongItem();
        // Tags that are missing from the file keep these empty defaults.
        String artist = "", content = "", key = "", tempo = "", lineContent = "", duration = "";

        //get the song items
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            while ((lineContent = reader.readLine()) != null) {

                //get the items
                if (lineContent.contains("[ARTIST]")) {
                    artist = getItemInfo(reader, lineContent);
                }
                if (lineContent.contains("[TEXT]")) {
                    content = getItemInfo(reader, lineContent);
                }
                if (lineContent.contains("[KEY]")) {
                    key = getItemInfo(reader, lineContent);
                }
                if (lineContent.contains("[TEMPO]")) {
                    tempo = getItemInfo(reader, lineContent);
                }
                if (lineContent.contains("[DURATION]")) {
                    duration = getItemInfo(reader, lineContent);
                }
            }

            //create a song with those details
            songItem.setName(file.getName());
            songItem.setArtist(artist);
            songItem.setContent(content);
            songItem.setKey(key);
            // Integer.valueOf throws on an empty or non-numeric value, and the catch below
            // swallows it. Duration is parsed before tempo, so a bad duration also leaves tempo
            // unset, while name, artist, content and key are already filled.
            songItem.setDurationInSeconds(Integer.valueOf(duration));
            songItem.setBeatsPerMinute(Integer.valueOf(tempo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //return item
        return songItem;
    }

    /**
     * Collects the characters after the first '{'. Every '}' is dropped but does not end the
     * value: "[KEY]{G}" gives "G". If the line ends while the value is still open, the method
     * reads further lines until one contains '}'. For example, "[TEXT]{Am", "line two", "C}" give
     * "Am\nline two\nC". At the end of the file readLine returns null, and the resulting exception
     * returns what has been collected so far.
     */
    private String getItemInfo(BufferedReader reader, String lineContent) {

        String info = "";
        boolean valid = false;

        for (int i = 0; i < lineContent.length(); i++) {
            if (lineContent.charAt(i) == '{') {
                valid = true;
            } else if (valid && lineContent.charAt(i) != '}') {
                info += lineContent.charAt(i);
            }
            if (valid && lineContent.charAt(i) != '}') {
                // if its the last char of the line, the '{' itself included
                //read the following lines until '}', or to the end of the file
                if (i == lineContent.length() - 1) {
                    while (valid) {
                        try {
                            lineContent = reader.readLine();
                            if (!lineContent.contains("}")) {
                                info += "\n" + lineContent;
                            } else {
                                valid = false;
                                // Drops the last character on the assumption that the closing '}'
                                // ends the line.
                                info += "\n" + lineContent.substring(0, lineContent.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return info;
                        }
                    }
                }
            }
        }
        return info;
    }

    //write the contents of file to the given dir
    void writeFileToStorage(Context context, String filename, String directory, String fileContent) {
        //write file
        File songFile = new File(directory + "/" + filename); //load new song file
        try (FileOutputStream outputStream = new FileOutputStream(songFile)) {
            // Encoded with the platform default charset.
            outputStream.write(fileContent.getBytes());
        } catch (Exception e) {
            // Failures are reported with a toast and not passed on to the caller.
            Toast.makeText(context, context.getString(R.string.storage_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    //overloaded write to storage method
    void writeFileToStorage(Context context, File directory, String fileContent) {
        // Despite its name, the File argument is the target file itself and is written to
        // directly.
        try (FileOutputStream outputStream = new FileOutputStream(directory)) {
            outputStream.write(fileContent.getBytes());
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.storage_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    //present a dialog with request for permission
    void hasStoragePermission(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //present dialog to request permission
            AlertDialog.Builder userInfo = new AlertDialog.Builder(activity);
            userInfo.setPositiveButton(R.string.alert_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The outcome arrives in the activity's permission-result callback, not here.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                }
            });
            userInfo.setNegativeButton(R.string.alert_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    hasStoragePermission = false;
                }
            });
            userInfo.setMessage(R.string.permission_alert_text);
            userInfo.create().show();
        } else {
            hasStoragePermission = true;
        }
    }

    //check that the required storage directories exist, create if not
    void checkDirectories(Activity activity) {
        // Acts only when at least one of the two folders is missing.
        if (!STORAGE_SONG_DIRECTORY.exists() || !STORAGE_SETLIST_DIRECTORY.exists()) {
            //if not then make
            //first time use ensure that the directories are created on device storage
            try {
                // Short-circuiting calls mkdir only for a folder that does not exist yet; a toast
                // is shown if either folder is still absent. mkdir creates one level only, so the
                // storage root must exist.
                if (!(STORAGE_SONG_DIRECTORY.exists() || STORAGE_SONG_DIRECTORY.mkdir()) || !(STORAGE_SETLIST_DIRECTORY.exists() || STORAGE_SETLIST_DIRECTORY.mkdir())) {
                    Toast.makeText(activity, R.string.storage_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //remove all song and setlist files on the device
    boolean removeAllContent() {
        boolean deleted = true;

        //get all setlist files and delete
        //a missing folder holds nothing to delete
        File[] setlistFiles = STORAGE_SETLIST_DIRECTORY.listFiles();
        // listFiles returns null for a missing or unreadable folder, and that case is treated as
        // an empty folder.
        for (File setlistFile : setlistFiles == null ? new File[0] : setlistFiles) {
            if (!setlistFile.delete())
                deleted = false;
        }

        //get all song files and delete
        File[] songs = STORAGE_SONG_DIRECTORY.listFiles();
        for (File song : songs == null ? new File[0] : songs) {
            if (!song.delete())
                deleted = false;
        }

        // True only if every delete succeeded; a failed delete does not stop the remaining
        // deletions.
        return deleted;
    }

}
