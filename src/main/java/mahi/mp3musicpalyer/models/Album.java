/*
 * Plain holder for one album as AlbumLoader builds it. numSong is mutable because the loader
 * counts songs into it after construction.
 */
package mahi.mp3musicpalyer.models;

public class Album {
    public long id;
    public String albumName;
    public String artistName;
    public int year;
    public int numSong;

    public Album(long id, String albumName, String artistName, int year, int numSong) {
        this.id = id;
        this.albumName = albumName;
        this.artistName = artistName;
        this.year = year;
        this.numSong = numSong;
    }
}
