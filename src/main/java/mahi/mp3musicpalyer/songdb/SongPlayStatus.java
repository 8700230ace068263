/*
 * Stores MusicService's queue in SQLite, one row per PlayBackTrack, with its IdType kept as the
 * ordinal. saveSongInDb replaces the whole table in one transaction, and getSongToDb rebuilds the
 * tracks by reading rows ordered by _id. Each getInstance call creates a new helper over the same
 * database file.
 */
package mahi.mp3musicpalyer.songdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import mahi.mp3musicpalyer.models.PlayBackTrack;
import mahi.mp3musicpalyer.util.AxUtil;

/**
 * Keeps MusicService's queue in SQLite so it outlives the service. Rows are read back in the
 * order they were saved.
 */
public class SongPlayStatus extends SQLiteOpenHelper {
    private static final String TABLE = "playbackqueue";
    private SongPlayStatus(Context context) {
        // Version 1. Raising the version runs onUpgrade, which drops the saved queue rather than
        // migrating it.
        super(context, "songplaystatus.db", null, 1);
    }

    /**
     * A helper on the app's queue database; helpers on the same file may live side by side.
     */
    public static SongPlayStatus getInstance(Context context) {
        // Uses the application context, so the helper never holds on to an activity.
        return new SongPlayStatus(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, even after the delete in saveSongInDb, so ordering by _id
        // gives insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " track_id INTEGER NOT NULL, source_id INTEGER NOT NULL,"
                + " source_type INTEGER NOT NULL, source_position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Replaces the saved queue with this one.
     */
    public void saveSongInDb(ArrayList<PlayBackTrack> list) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old queue stays.
        db.beginTransaction();
        try {
            // An empty list leaves the table empty, so the next read returns an empty queue.
            db.delete(TABLE, null, null);
            for (PlayBackTrack track : list) {
                ContentValues values = new ContentValues(4);
                values.put("track_id", track.mId);
                values.put("source_id", track.mSourceId);
                // Rows keep only the ordinal, so reordering or removing IdType constants changes
                // what saved rows mean.
                values.put("source_type", track.mIdType.ordinal());
                values.put("source_position", track.mSourcePosition);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<PlayBackTrack> getSongToDb() {
        ArrayList<PlayBackTrack> list = new ArrayList<>();
        // The columns are listed in the order the constructor below reads them, indexes 0 to 3.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"track_id",
                "source_id", "source_type", "source_position"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                list.add(new PlayBackTrack(cursor.getLong(0), cursor.getLong(1),
                        AxUtil.IdType.getInstance(cursor.getInt(2)), cursor.getInt(3)));
            }
        }
        return list;
    }
}
