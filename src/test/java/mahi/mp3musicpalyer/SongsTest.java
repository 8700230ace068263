/*
 * Tests playback from the song list and the saved play queue. The first test checks the titles and
 * artists listed from stubs/music, and that tapping a row loads that song's media-store URI,
 * starts it from zero and updates the controller and panel. It then checks that a freshly bound
 * MusicService restores the position and queue, and that a source that fails to open leaves
 * nothing playing. The second test uses SongPlayStatus directly to show that saving a queue
 * replaces the stored one.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.PlayBackTrack;
import mahi.mp3musicpalyer.music.MusicService;
import mahi.mp3musicpalyer.songdb.SongPlayStatus;
import mahi.mp3musicpalyer.util.AxUtil;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    @Test
    public void tappingASongPlaysItAndTheQueueOutlivesTheService() throws Exception {
        MainActivity activity = Phone.start(new File("stubs/music")).get();
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "River Song"),
                Phone.rows(activity, R.id.list_recyclerview, R.id.songname));
        assertEquals(Arrays.asList("Asha Rao", "Dev Mehta", "Dev Mehta"),
                Phone.rows(activity, R.id.list_recyclerview, R.id.artistname));

        Phone.tap(activity, R.id.list_recyclerview, 1);

        long id = SongAdapter.songList.get(1).id;
        ShadowMediaPlayer player = shadowOf(MusicService.MyMedia.mMediaPlayer);
        // The player is given the media-store content URI followed by the song's id, not the file
        // path.
        assertEquals(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id), player.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0, MusicService.MyMedia.mMediaPlayer.getCurrentPosition());
        assertEquals(1, MusicService.mPlayPos);
        assertEquals(R.drawable.ff_pause, shadowOf(ControllerFragment.ivplay.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ff_pause, shadowOf(ControllerFragment.playbtn.getBackground()).getCreatedFromResId());
        // One second of frames lets the controller labels fill in and the sliding panel finish
        // expanding.
        Phone.frames(activity, 1000);
        assertEquals("Night Drive", ControllerFragment.audio_name.getText().toString());
        assertEquals("Dev Mehta", ControllerFragment.iv_song_artist.getText().toString());
        assertTrue(MainActivity.panelLayout.isPanelExpanded());

        long[] queue = new long[3];
        for (int i = 0; i < 3; i++) {
            queue[i] = SongAdapter.songList.get(i).id;
        }
        // The static position is cleared so that the 1 read after binding must come from what the
        // new service restores from saved state.
        MusicService.mPlayPos = -1;
        Phone.bindMusicService();
        assertEquals(1, MusicService.mPlayPos);
        assertEquals(3, MusicService.mPlaylist.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(queue[i], MusicService.mPlaylist.get(i).mId);
        }

        // ShadowMediaPlayer will throw this IOException when the first song's URI is set as a data
        // source, so tapping row 0 must end with nothing playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity,
                Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + queue[0])), new IOException("unreadable"));
        Phone.tap(activity, R.id.list_recyclerview, 0);
        assertFalse(MusicService.isPlaying());
    }

    @Test
    public void savingTheQueueReplacesTheSavedOneInOrder() {
        SongPlayStatus store = SongPlayStatus.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<PlayBackTrack> queue = new ArrayList<>();
        for (long id : new long[]{7, 3, 5}) {
            // The fourth argument is the index the track had when added, giving 7→0, 3→1 and 5→2.
            queue.add(new PlayBackTrack(id, 1, AxUtil.IdType.NA, queue.size()));
        }
        store.saveSongInDb(queue);
        queue.remove(0);
        // The second save of [3, 5] must replace the earlier [7, 3, 5] rather than add to it. The
        // track with id 5 keeps its source position 2 rather than being renumbered.
        store.saveSongInDb(queue);
        ArrayList<PlayBackTrack> saved = store.getSongToDb();
        assertEquals(2, saved.size());
        assertEquals(3, saved.get(0).mId);
        assertEquals(5, saved.get(1).mId);
        assertEquals(2, saved.get(1).mSourcePosition);
    }
}
