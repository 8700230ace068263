/*
 * Tests the playback notification, the audio-focus handling and the media-session callback of
 * MusicService, each starting from Phone.start over stubs/music and a tapped song row.
 * Notification buttons are tested by inflating the notification's RemoteViews into real views,
 * clicking them, and handing the recorded service intent to MusicService.onStartCommand, because
 * Robolectric only records started services. Focus changes go through the listener the app last
 * registered with AudioManager. Player state is read through ShadowMediaPlayer on the shared
 * static MediaPlayer, and effects that run on the player's handler thread are awaited with
 * Phone.waitFor instead of a single looper idle.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.music.MusicService;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test instance is built, so every assertion assumes MusicService keeps
     * playing through this same static MediaPlayer.
     */
    private final MediaPlayer player = MusicService.MyMedia.mMediaPlayer;

    private static void assertImage(View notification, int id, String drawable) {
        ImageView image = notification.findViewById(id);
        // The cast relies on the image having been set as a bitmap; the shadow bitmap's
        // description records the resource it was decoded from, so the check matches
        // "drawable/<name>" rather than pixels.
        assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription()
                .contains("drawable/" + drawable));
    }

    /**
     * Clicks a button of the notification and hands the intent it sends to MusicService.
     */
    private void press(View notification, int button) {
        // Cleared first so that getNextStartedService below returns the intent sent by this click
        // and not one left over from earlier.
        shadowOf(app).clearStartedServices();
        notification.findViewById(button).performClick();
        // The recorded intent is handed to the running service directly, with flags 0 and start id
        // 1, because Robolectric does not deliver it.
        Phone.musicService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Runs whatever the command posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void focusChange(int change) {
        // Calls the listener of the last focus request, which is the one MusicService registered,
        // as the system would on a focus change.
        shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    /**
     * Lets the given time pass for the player's handler thread.
     */
    private void lapse(long millis) throws InterruptedException {
        // Each waitFor pass moves the main looper's clock 1 ms and sleeps 5 ms of real time, so
        // lapse(100) lets simulated uptime reach 100 ms while the background thread gets roughly
        // half a second of wall time.
        long end = SystemClock.uptimeMillis() + millis;
        Phone.waitFor(() -> SystemClock.uptimeMillis() >= end);
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsReachThePlayer() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        // Row 1 is "Night Drive" by Dev Mehta, the second of the three songs listed from
        // stubs/music.
        Phone.tap(activity, R.id.list_recyclerview, 1);

        Notification notification = Phone.notification();
        // The RemoteViews are inflated into a throwaway FrameLayout so their texts, images and
        // click handlers can be checked like ordinary views.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Night Drive", ((TextView) view.findViewById(R.id.notifiction_title)).getText().toString());
        assertEquals("Dev Mehta", ((TextView) view.findViewById(R.id.notification_artistname)).getText().toString());
        // While playing, the play slot shows the pause image.
        assertImage(view, R.id.noti_play, "ic_pauseff");
        assertImage(view, R.id.noti_next, "ff_next");

        // A pause sent from the notification must also switch both of ControllerFragment's buttons
        // to the play image, so notification and in-app controls stay in step.
        press(view, R.id.noti_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.ff_itemplay, shadowOf(ControllerFragment.ivplay.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ff_itemplay, shadowOf(ControllerFragment.playbtn.getBackground()).getCreatedFromResId());
        // The notification is fetched and inflated again because the earlier view still shows the
        // old state; the later presses keep using this new view.
        view = Phone.notification().contentView.apply(app, new FrameLayout(app));
        assertImage(view, R.id.noti_play, "ic_playff");
        press(view, R.id.noti_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(R.drawable.ff_pause, shadowOf(ControllerFragment.ivplay.getBackground()).getCreatedFromResId());

        // Next moves from position 1 to 2, and previous returns to 1. The source URI then ends
        // with the id of song 1, so the player really reloaded that song.
        press(view, R.id.noti_next);
        assertEquals(2, MusicService.mPlayPos);
        press(view, R.id.noti_previous);
        assertEquals(1, MusicService.mPlayPos);
        assertEquals(SongAdapter.songList.get(1).id + "", shadowOf(player).getSourceUri().getLastPathSegment());

        // The content intent is a PendingIntent; its saved intent must resolve to MainActivity, so
        // tapping the notification body opens the app.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void audioFocusPausesDucksAndFadesBackUp() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        Phone.tap(activity, R.id.list_recyclerview, 0);
        // One second of looper time passes while playing, which is why the position can be
        // required to reach at least 1000 ms after the duck and fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.2 instead of pausing. The second duck request below must
        // leave it at 0.2 rather than lowering it again.
        Phone.waitFor(() -> shadowOf(player).getLeftVolume() == 0.2f);
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        lapse(100);
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0f);
        // Regaining focus fades the volume back up to 1.0 without restarting the song, since the
        // position stays at or past 1000 ms.
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        Phone.waitFor(() -> shadowOf(player).getLeftVolume() == 1.0f);
        assertTrue(player.getCurrentPosition() >= 1000);

        // A transient loss pauses playback, and the next gain resumes it from where it stopped
        // rather than from the start.
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Phone.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PAUSED);
        int pausedAt = player.getCurrentPosition();
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        Phone.waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(player.getCurrentPosition() >= pausedAt);

        // After the user has paused with ivplay, a later focus gain must not resume playback, even
        // after 100 ms.
        ControllerFragment.ivplay.performClick();
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        lapse(100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void theMediaSessionControlsThePlayer() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        Phone.tap(activity, R.id.list_recyclerview, 0);
        // Robolectric's media session service delivers no controller commands, so the callback
        // that MusicService set is called as the session would call it.
        Field field = MusicService.class.getDeclaredField("mSession");
        field.setAccessible(true);
        Object session = field.get(Phone.musicService);
        // mImpl holds MediaSessionCompat's internal implementation, and its getCallback gives the
        // callback MusicService installed; this depends on private names inside the support media
        // library.
        field = MediaSessionCompat.class.getDeclaredField("mImpl");
        field.setAccessible(true);
        // getMethod is looked up on the field's declared type, so the call goes through that
        // interface rather than the concrete class.
        Method getCallback = field.getType().getMethod("getCallback");
        getCallback.setAccessible(true);
        MediaSessionCompat.Callback controls = (MediaSessionCompat.Callback) getCallback.invoke(field.get(session));

        // Each control call is followed by a looper idle so that work posted by the callback runs
        // before the check.
        controls.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        controls.onPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Starting at position 0, skip-to-next gives 1 and skip-to-previous returns to 0.
        controls.onSkipToNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MusicService.mPlayPos);
        controls.onSkipToPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MusicService.mPlayPos);
        // A seek to 2000 must land the player at exactly 2000 ms.
        controls.onSeekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
    }
}
