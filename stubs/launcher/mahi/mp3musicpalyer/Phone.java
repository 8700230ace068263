// Stand-in for the phone, with Robolectric as the host: it grants the storage permission, puts
// the songs of a folder into the media store as the media scanner would, gives MediaPlayer their
// durations, hands MusicService's binder to bindService, and starts MainActivity. Run as the
// README says, it prints what the two tabs list and writes a screenshot under target/.
package mahi.mp3musicpalyer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mahi.mp3musicpalyer.music.MusicService;
import mahi.mp3musicpalyer.music.Mynotificationservice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * The service that start() created and handed to bindService.
     */
    public static MusicService musicService;

    /**
     * The phone's part, then MainActivity started and shown.
     */
    public static ActivityController<MainActivity> start(File folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan(folder);
        musicService = bindMusicService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> rows(controller.get(), R.id.list_recyclerview, R.id.songname).size() > 0);
        return controller;
    }

    /**
     * Inserts each MP3 of the folder into the media store with the tags that jaudiotagger reads,
     * one album_id per album, copies the file to the path the store gives it, and tells
     * MediaPlayer its duration.
     */
    public static void scan(File folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Long> albumIds = new HashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp3"));
        Arrays.sort(files);
        for (File file : files) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            String album = tag.getFirst(FieldKey.ALBUM);
            long duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, tag.getFirst(FieldKey.TITLE));
            values.put(MediaStore.Audio.Media.ARTIST, tag.getFirst(FieldKey.ARTIST));
            values.put(MediaStore.Audio.Media.ALBUM, album);
            // Album ids are numbered 1, 2, … in order of first appearance across the name-sorted
            // files, not by the store; files sharing an album name share one id.
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumIds.computeIfAbsent(album, a -> albumIds.size() + 1L));
            values.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(tag.getFirst(FieldKey.YEAR)));
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            // The MIME type, IS_MUSIC flag and Music/ folder are fixed for every file here, where
            // a real media scanner works them out per file.
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
            Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor cursor = app.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                File data = new File(cursor.getString(1));
                data.getParentFile().mkdirs();
                Files.copy(file.toPath(), data.toPath());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                        Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(0))),
                        new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            }
        }
    }

    /**
     * Creates MusicService and hands its binder to bindService, as Android does.
     */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call builds a new MusicService, where Android would bind to the one already
        // running; the earlier instance is never destroyed.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper, lets the app's background threads work, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Shows frames for the given time, as a phone's display does, so that animations that run
     * while views draw go on.
     */
    public static void frames(MainActivity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Frames are drawn every 16 ms of looper time into an offscreen bitmap, not driven by a
        // display's vsync.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Taps a row of a list and lets the 100 ms pass after which the adapters act on a tap.
     */
    public static void tap(MainActivity activity, int list, int row) {
        ((RecyclerView) activity.findViewById(list)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Starts Mynotificationservice with the intent that the app last sent it, as Android would,
     * and gives the foreground notification that it shows.
     */
    public static Notification notification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(Mynotificationservice.class.getName())) {
                intent = next;
            }
        }
        // A new Mynotificationservice is created on each call and given only the last intent sent
        // to it, where Android delivers every intent to one running service.
        Mynotificationservice service = Robolectric.buildService(Mynotificationservice.class, intent)
                .create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    /**
     * The texts of one view in each laid out row of a list.
     */
    public static List<String> rows(MainActivity activity, int list, int text) {
        List<String> texts = new ArrayList<>();
        RecyclerView recyclerView = activity.findViewById(list);
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            texts.add(((TextView) recyclerView.getChildAt(i).findViewById(text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = start(new File(System.getProperty("music", "stubs/music"))).get();
        waitFor(() -> rows(activity, R.id.recyclerview_album, R.id.album_name).size() > 0);
        System.out.println("Songs: " + rows(activity, R.id.list_recyclerview, R.id.songname));
        System.out.println("Albums: " + rows(activity, R.id.recyclerview_album, R.id.album_name));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
