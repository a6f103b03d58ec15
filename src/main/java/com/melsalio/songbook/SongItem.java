/*
 * Holds one song's name, artist, content, duration, key and tempo, each read and written through
 * its own package-private accessor.
 */
package com.melsalio.songbook;

/**
 * Plain holder for one song's fields with no validation. durationInSeconds counts seconds, so 210
 * means 3:30.
 */
class SongItem {
    /**
     * SetlistManager compares only this field when locating a song, so two items with the same
     * name count as the same song there.
     */
    private String name;
    private String artist;
    private String content;
    /**
     * Unset fields read back as null for strings and 0 for these ints; an item built with only
     * setName has null content.
     */
    private int durationInSeconds;
    private String key;
    private int beatsPerMinute;

    String getName() {
        return name;
    }

    String getArtist() {
        return artist;
    }

    String getContent() {
        return content;
    }

    int getDurationInSeconds() {
        return durationInSeconds;
    }

    String getKey() { return key; }

    int getBeatsPerMinute() { return beatsPerMinute; }

    void setName(String name) {
        this.name = name;
    }

    void setArtist(String artist) {
        this.artist = artist;
    }

    void setContent(String content) {
        this.content = content;
    }

    void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setBeatsPerMinute(int beatsPerMinute) {
        this.beatsPerMinute = beatsPerMinute;
    }
}
