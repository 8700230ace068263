/*
 * Robolectric test of the album tab. The grid lists two albums with their artists, and tapping one
 * opens its detail view with its songs. Playing a song there updates the service's queue position,
 * the controller and the notification. Back then removes the detail view and leaves the grid.
 * Before the album is opened, a song from the song list is played and paused, so the later check
 * that the new song starts near zero has a paused position to differ from.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.music.MusicService;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void anAlbumShowsItsSongsAndPlaysThemUntilBack() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        // Waits until both album rows are bound before reading their texts.
        Phone.waitFor(() -> Phone.rows(activity, R.id.recyclerview_album, R.id.album_name).size() == 2);
        assertEquals(Arrays.asList("First Light", "Second Wind"),
                Phone.rows(activity, R.id.recyclerview_album, R.id.album_name));
        assertEquals(Arrays.asList("Asha Rao", "Dev Mehta"),
                Phone.rows(activity, R.id.recyclerview_album, R.id.artist_name));

        // A song played and paused leaves a resume point behind.
        Phone.tap(activity, R.id.list_recyclerview, 0);
        // Lets 1.5 seconds of playback pass, so the pause below leaves a position above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ControllerFragment.ivplay.performClick();

        ((RecyclerView) activity.findViewById(R.id.recyclerview_album)).getChildAt(1).performClick();
        Phone.frames(activity, 100);
        assertEquals("Second Wind", ((TextView) activity.findViewById(R.id.art_name)).getText().toString());
        // The details line is the artist, the year and the song count separated by spaces; the
        // count 2 matches the two rows below.
        assertEquals("Dev Mehta 2021 2", ((TextView) activity.findViewById(R.id.album_details)).getText().toString());
        assertEquals(Arrays.asList("Night Drive", "River Song"),
                Phone.rows(activity, R.id.detalis_recyclerview, R.id.iv_songtitle));

        // Taps the second song, so the queue position must be 1 and the player's source must end
        // with that track's id.
        Phone.tap(activity, R.id.detalis_recyclerview, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf(MusicService.MyMedia.mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1, MusicService.mPlayPos);
        assertEquals(MusicService.mPlaylist.get(1).mId + "", player.getSourceUri().getLastPathSegment());
        // Under 100 ms: the new song starts from zero, not from where the earlier song was paused.
        assertTrue(MusicService.MyMedia.mMediaPlayer.getCurrentPosition() < 100);
        // Another second lets the controller's periodic refresh show the new title in both views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("River Song", ControllerFragment.audio_name.getText().toString());
        assertEquals("River Song", ControllerFragment.iv_song_title.getText().toString());
        Notification notification = Phone.notification();
        // Inflates the notification's RemoteViews to read the title it shows.
        assertEquals("River Song", ((TextView) notification.contentView.apply(activity.getApplication(), new FrameLayout(activity))
                .findViewById(R.id.notifiction_title)).getText().toString());

        activity.onBackPressed();
        Phone.frames(activity, 100);
        // After Back, main_container is empty and the detail views are gone, while the album grid
        // keeps its two rows.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        assertNull(activity.findViewById(R.id.art_name));
        assertEquals(2, Phone.rows(activity, R.id.recyclerview_album, R.id.album_name).size());
    }
}
