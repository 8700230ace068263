/*
 * Turns music rows of the media store into Song objects. Every read goes through query, which
 * always applies the IS_MUSIC filter and ANDs any caller's selection onto it. getSongs is shared
 * with AlbumSongLoader, and query is shared with AlbumLoader.
 */
package mahi.mp3musicpalyer.dataloder;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mahi.mp3musicpalyer.models.Song;

/**
 * Reads songs from the music rows of the media store, sorted by title.
 */
public class SongLoder {
    /**
     * The column order fixes the cursor indexes 0 to 4 that getSongs reads, so changing one means
     * changing the other.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};

    public List<Song> getAllSongs(Context context) {
        return getSongs(context, null, null);
    }

    /**
     * The song with this id, or null when the media store has no such music row.
     */
    public static Song getSong(Context context, long id) {
        // The id is bound as a selection argument in place of the ? rather than pasted into the
        // SQL text.
        List<Song> songs = getSongs(context, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)});
        return songs.isEmpty() ? null : songs.get(0);
    }

    static List<Song> getSongs(Context context, String selection, String[] selectionArgs) {
        List<Song> songs = new ArrayList<>();
        try (Cursor cursor = query(context, PROJECTION, selection, selectionArgs,
                MediaStore.Audio.Media.TITLE)) {
            // A null cursor from the resolver yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getString(4)));
            }
        }
        return songs;
    }

    /**
     * Queries the music rows of MediaStore.Audio.Media, narrowed by the selection when one is
     * given.
     */
    static Cursor query(Context context, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // For example, selection album_id=? becomes is_music!=0 AND album_id=?. The filter itself
        // adds no ?, so the caller's selectionArgs still line up.
        String where = MediaStore.Audio.Media.IS_MUSIC + "!=0";
        if (selection != null) {
            where += " AND " + selection;
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, where, selectionArgs, sortOrder);
    }
}
