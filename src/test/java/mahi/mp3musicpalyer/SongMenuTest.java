/*
 * Tests the overflow menu on each song row: delete, share and details. choose() clicks a row's
 * iv_more button and takes the newest popup from ShadowPopupMenu. It then calls the popup's item
 * listener as a tap on the item would, and draws frames for 500 ms so that list changes and
 * animations settle. Each test starts from Phone.start over stubs/music, whose three songs list as
 * Morning Light, Night Drive and River Song.
 */
package mahi.mp3musicpalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.music.MusicService;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    /**
     * Set by each test before list() or choose() is used.
     */
    private MainActivity activity;

    private RecyclerView list() {
        return activity.findViewById(R.id.list_recyclerview);
    }

    private void choose(int row, int item) {
        // The row is a child index among the laid-out views, not an adapter position; the two
        // match here only because all three rows fit on screen.
        list().getChildAt(row).findViewById(R.id.iv_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Drawing frames lets the row-removal animation finish, so the rows read afterwards are
        // the final ones.
        Phone.frames(activity, 500);
    }

    private String line(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteRemovesTheFileAndTheRowAndTheRowsBelowStillPlayTheirSong() throws Exception {
        activity = Phone.start(new File("stubs/music")).get();
        // Both songs are taken before the delete, because the delete removes the second entry from
        // songList.
        Song second = SongAdapter.songList.get(1);
        Song third = SongAdapter.songList.get(2);
        choose(1, R.id.iv_delete);

        // The file the store's path points to must be gone. The first broadcast must be a
        // media-scan request naming that same file, so the store drops it too.
        assertFalse(new File(second.audioUri).exists());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(second.audioUri)), scan.getData());
        assertEquals(Arrays.asList("Morning Light", "River Song"),
                Phone.rows(activity, R.id.list_recyclerview, R.id.songname));
        // After the delete, row 1 holds the former third song, and tapping it must play that
        // song's id. This shows positions shift with the list rather than pointing at the removed
        // entry.
        Phone.tap(activity, R.id.list_recyclerview, 1);
        assertEquals(third.id + "", shadowOf(MusicService.MyMedia.mMediaPlayer).getSourceUri().getLastPathSegment());
    }

    @Test
    public void shareSendsTheFileThroughTheAppsProvider() throws Exception {
        activity = Phone.start(new File("stubs/music")).get();
        // Sharing must wrap an ACTION_SEND in a chooser, with a content URI from the app's own
        // provider authority whose path ends with the song's file name.
        choose(0, R.id.iv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("mahi.mp3musicpalyer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(SongAdapter.songList.get(0).audioUri).getName()));

        ((SongAdapter.SongHolder) list().getChildViewHolder(list().getChildAt(0)))
                .createShareSongFileIntent("/outside/the/roots.mp3");
        assertEquals("Could not share this file, I'm aware of the issue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsDescribeTheFileOrShowDashes() throws Exception {
        activity = Phone.start(new File("stubs/music")).get();
        File file = new File(SongAdapter.songList.get(0).audioUri);
        // The details dialog reads the actual file: the small stub MP3 gives 0 MB, and its header
        // gives 32 kb/s and 22050 Hz.
        choose(0, R.id.iv_detali);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("File name: " + file.getName(), line(dialog, R.id.file_name));
        assertEquals("File path: " + file.getAbsolutePath(), line(dialog, R.id.file_path));
        assertEquals("Size: 0 MB", line(dialog, R.id.file_size));
        assertEquals("Format: Mp3", line(dialog, R.id.file_format));
        assertEquals("Bit rate: 32 kb/s", line(dialog, R.id.bitrate));
        assertEquals("Sampling rate: 22050 Hz", line(dialog, R.id.sampling_rate));

        // Once the file is deleted, every line of the dialog must fall back to a dash after its
        // label.
        file.delete();
        choose(0, R.id.iv_detali);
        dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.file_name, R.id.file_path, R.id.file_size, R.id.file_format,
                R.id.bitrate, R.id.sampling_rate}) {
            assertTrue(line(dialog, id).endsWith(": -"));
        }
    }
}
