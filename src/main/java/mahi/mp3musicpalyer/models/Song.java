/*
 * Immutable holder for one song. It keeps Object's equals and hashCode, so two Songs are equal
 * only when they are the same instance.
 */
package mahi.mp3musicpalyer.models;

/**
 * One music row of the media store. audioUri is the file path, MediaStore's _data.
 */
public class Song {
    public final long id;
    public final String title;
    public final String artistName;
    public final long albumId;
    public final String audioUri;

    public Song(long id, String title, String artistName, long albumId, String audioUri) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumId = albumId;
        this.audioUri = audioUri;
    }
}
