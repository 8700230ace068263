/*
 * Lists one album's songs by narrowing SongLoder.getSongs to its album id. The songs therefore
 * come sorted by title, and only music rows are included.
 */
package mahi.mp3musicpalyer.dataloder;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import mahi.mp3musicpalyer.models.Song;

public class AlbumSongLoader {
    public static List<Song> getAllAlbumSongs(Context context, long albumId) {
        return SongLoder.getSongs(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)});
    }
}
