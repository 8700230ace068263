/*
 * Groups the music rows of the media store into Album objects keyed by album id, so each album
 * appears once with its song count. Both public methods go through getAlbums, which reads via
 * SongLoder.query and so sees only rows with IS_MUSIC set.
 */
package mahi.mp3musicpalyer.dataloder;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mahi.mp3musicpalyer.models.Album;

/**
 * Builds the albums from the audio rows of the media store, sorted by album name, counting the
 * songs of each. Every media store serves these rows; not every one serves an albums view.
 */
public class AlbumLoader {
    private static final String[] PROJECTION = {MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.YEAR};

    public List<Album> albumList(Context context) {
        return getAlbums(context, null, null);
    }

    /**
     * The album with this id, or null when no music row belongs to it.
     */
    public Album getAlbum(Context context, long id) {
        List<Album> albums = getAlbums(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(id)});
        return albums.isEmpty() ? null : albums.get(0);
    }

    private static List<Album> getAlbums(Context context, String selection, String[] selectionArgs) {
        Map<Long, Album> albums = new LinkedHashMap<>();
        try (Cursor cursor = SongLoder.query(context, PROJECTION, selection, selectionArgs,
                MediaStore.Audio.Media.ALBUM)) {
            // The resolver may return a null cursor; that gives an empty list, and
            // try-with-resources skips closing a null resource.
            while (cursor != null && cursor.moveToNext()) {
                // An album's rows need not be adjacent. The map gathers them wherever they fall,
                // and LinkedHashMap keeps first-seen order: rows A, B, A give A with 2 songs, then
                // B with 1.
                Album album = albums.get(cursor.getLong(0));
                if (album == null) {
                    // Name, artist and year come from the album's first row; later rows only add
                    // to the count. The count starts at 0 because the increment below also counts
                    // this row.
                    album = new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), 0);
                    albums.put(album.id, album);
                }
                album.numSong++;
            }
        }
        return new ArrayList<>(albums.values());
    }
}
