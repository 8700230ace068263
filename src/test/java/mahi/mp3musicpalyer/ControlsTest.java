/*
 * Robolectric tests of playback. They drive the controller's buttons and seek bar against
 * MusicService's MediaPlayer and check the repeat and shuffle flags and their persistence. They
 * also check the once-a-second refresh that stops with the activity, and a new player after the
 * media server dies or the service is recreated. Two pure helpers are covered too: the shuffle
 * order and the time format. The tests read MusicService's static player, position and queue
 * directly.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.ShuffleHelper;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.music.MusicService;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Captured when the test object is built, so a test that replaces the player can compare
     * against the one it started with.
     */
    private final MediaPlayer player = MusicService.MyMedia.mMediaPlayer;

    /**
     * Matches the playing source to the song by its id, the last path segment of the source URI;
     * both play buttons must show the given icon.
     */
    private void assertPlaying(int position, int icon) {
        assertEquals(position, MusicService.mPlayPos);
        assertEquals(SongAdapter.songList.get(position).id + "",
                shadowOf(player).getSourceUri().getLastPathSegment());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(icon, shadowOf(ControllerFragment.ivplay.getBackground()).getCreatedFromResId());
        assertEquals(icon, shadowOf(ControllerFragment.playbtn.getBackground()).getCreatedFromResId());
    }

    private void finishSong() throws InterruptedException {
        // Advances the clock 1 ms past the time left, so the song completes. For example, duration
        // 5000 and position 2000 give 3001 ms. The helper then waits until the next track is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(player.getDuration() - player.getCurrentPosition() + 1));
        Phone.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void theControlsDriveThePlayer() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        // With nothing queued, play, next and previous must not post a notification.
        ControllerFragment.ivplay.performClick();
        ControllerFragment.ivnext.performClick();
        ControllerFragment.ivprevious.performClick();
        assertNull(Phone.notification());
        Phone.tap(activity, R.id.list_recyclerview, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ControllerFragment.ivplay.performClick();
        // A click on ivplay while playing pauses the player, and both buttons switch to the play
        // icon.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.ff_itemplay, shadowOf(ControllerFragment.ivplay.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ff_itemplay, shadowOf(ControllerFragment.playbtn.getBackground()).getCreatedFromResId());
        int pausedAt = player.getCurrentPosition();
        assertTrue(pausedAt > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Resumes from playbtn after 500 ms; the position must be unchanged, because a paused
        // player does not advance.
        ControllerFragment.playbtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(1, R.drawable.ff_pause);
        assertEquals(pausedAt, player.getCurrentPosition());

        // next starts the following song from position 0 ms.
        ControllerFragment.ivnext.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(2, R.drawable.ff_pause);
        assertEquals(0, player.getCurrentPosition());
        // next from the last of the three songs wraps to position 0, and previous at position 0
        // plays position 0 again.
        ControllerFragment.ivnext.performClick();
        assertEquals(0, MusicService.mPlayPos);
        ControllerFragment.ivprevious.performClick();
        assertPlaying(0, R.drawable.ff_pause);

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Progress counts seconds, so progress 2 seeks to 2000 ms. One second later, the elapsed
        // label reads 00:03 against a 00:05 total.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.current)).getText().toString());
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.total)).getText().toString());

        // Shuffle on and then repeat on leaves only repeat set; the click on shuffle further down
        // clears repeat again, so the two flags exclude each other.
        activity.findViewById(R.id.iv_shuffal).performClick();
        activity.findViewById(R.id.repeat).performClick();
        assertTrue(MainActivity.store.isrepeat());
        assertFalse(MainActivity.store.isshuffal());
        // With repeat, the end of the song restarts position 0 from its beginning.
        finishSong();
        assertPlaying(0, R.drawable.ff_pause);
        assertTrue(player.getCurrentPosition() < 1000);

        activity.findViewById(R.id.iv_shuffal).performClick();
        assertFalse(MainActivity.store.isrepeat());
        // With shuffle, the next song may be any of the three.
        finishSong();
        assertTrue(MusicService.mPlayPos >= 0 && MusicService.mPlayPos < 3);

        // A new activity makes a new Store, which must read both flags back from preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.store.isshuffal());
        assertFalse(MainActivity.store.isrepeat());
    }

    /**
     * Counts text changes on a view, so a test can tell how many times a refresh rewrote it.
     */
    private static AtomicInteger countChanges(TextView text) {
        AtomicInteger changes = new AtomicInteger();
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changes.incrementAndGet();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return changes;
    }

    @Test
    public void theControllerRefreshesOnceASecondUntilItsViewIsGone() throws Exception {
        ActivityController<MainActivity> controller = Phone.start(new File("stubs/music"));
        Phone.tap(controller.get(), R.id.list_recyclerview, 0);
        ControllerFragment.ivnext.performClick();
        ControllerFragment.ivnext.performClick();
        AtomicInteger names = countChanges(ControllerFragment.audio_name);
        AtomicInteger times = countChanges(controller.get().findViewById(R.id.current));
        // One second gives exactly one refresh of the title and of the elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, names.get());
        assertEquals(1, times.get());

        // Once the activity is destroyed, another second must leave both views untouched.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, names.get());
        assertEquals(1, times.get());
    }

    @Test
    public void aNewPlayerTakesOverWhenTheMediaServerDiesOrTheServiceIsMadeAgain() throws Exception {
        // A phone's MediaPlayer answers getDuration before it has a source; Robolectric's needs one.
        DataSource nothing = DataSource.toDataSource("nothing");
        ShadowMediaPlayer.addMediaInfo(nothing, new ShadowMediaPlayer.MediaInfo(0, 0));
        // Every player Robolectric creates gets that empty source first, so getDuration works on
        // it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.doSetDataSource(nothing));
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        Phone.tap(activity, R.id.list_recyclerview, 0);
        // Simulates the media server dying; within two seconds a new MediaPlayer must replace the
        // old one and play the same song.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.waitFor(() -> MusicService.MyMedia.mMediaPlayer != player
                && shadowOf(MusicService.MyMedia.mMediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(SongAdapter.songList.get(0).id + "",
                shadowOf(MusicService.MyMedia.mMediaPlayer).getSourceUri().getLastPathSegment());

        // A released player throws, as on a phone.
        MediaPlayer released = MusicService.MyMedia.mMediaPlayer;
        // EMULATE makes calls on the released player throw, so the test fails if the recreated
        // service still uses it.
        shadowOf(released).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The service is destroyed and bound again, and a new activity is opened; playing from it
        // must use a new player that is started.
        Phone.musicService.onDestroy();
        Phone.bindMusicService();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(() -> Phone.rows(again, R.id.list_recyclerview, R.id.songname).size() > 0);
        Phone.tap(again, R.id.list_recyclerview, 2);
        assertNotSame(released, MusicService.MyMedia.mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MusicService.MyMedia.mMediaPlayer).getState());
    }

    @Test
    public void shuffleKeepsTheCurrentSongFirst() {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            songs.add(new Song(i, "t" + i, "a", 1, "/m" + i));
        }
        List<Song> shuffled = new ArrayList<>(songs);
        ShuffleHelper.makeShuffleList(shuffled, 3);
        assertEquals(songs.get(3), shuffled.get(0));
        assertEquals(new HashSet<>(songs), new HashSet<>(shuffled));
        shuffled = new ArrayList<>(songs);
        ShuffleHelper.makeShuffleList(shuffled, -1);
        assertEquals(new HashSet<>(songs), new HashSet<>(shuffled));
        ShuffleHelper.makeShuffleList(new ArrayList<>(), 0);
    }

    @Test
    public void timesOfAnHourOrMoreShowTheHours() {
        // 3725000 ms is 1 h 2 min 5 s, so the hours are shown; 3599000 ms is 59 min 59 s and keeps
        // the mm:ss form.
        assertEquals("01:02:05", ControllerFragment.timerConversion(3725000));
        assertEquals("59:59", ControllerFragment.timerConversion(3599000));
    }
}
