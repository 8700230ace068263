/*
 * Lists songs with title, artist and album art, starts playback of the whole list when a row is
 * tapped, and offers delete, share and file details through each row's overflow menu. The list
 * lives in a static field, so every instance and any code reading SongAdapter.songList see the
 * list given to the most recently built adapter. mIds mirrors that list in order and is rebuilt
 * after each delete so that a row position stays a valid play-queue index. The static getImage is
 * also used by the album grid for cover art.
 */
package mahi.mp3musicpalyer.adapter;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mahi.mp3musicpalyer.MainActivity;
import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.music.MusicService;
import mahi.mp3musicpalyer.music.PlayerService;
import mahi.mp3musicpalyer.util.AxUtil;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    Context context;
    /**
     * Static, so the list passed to the latest constructor is the one every instance reads.
     */
    public static List<Song> songList;

    private  long[] mIds;
    public SongAdapter(Context context, List<Song> songList) {
        this.context = context;
        this.songList = songList;
        // Must follow the assignment above, since getIds sizes its array from getItemCount.
        mIds = getIds();

    }

    /**
     * Ids are copied in list order, so an index in mIds matches a row position. They are taken in
     * the constructor and again after a delete. A null list gives an empty array.
     */
    private  long[] getIds(){

        long[] id=new long[getItemCount()];

        for(int i = 0; i < getItemCount(); i++) {
            id[i] = songList.get(i).id ;
        }

        return id;
    }
    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows inflate item_list; the holder wires its click listeners once per created view, not
        // on each bind.
        return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list,parent,false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song=songList.get(position);

        if(song!=null)
        {
            holder.songtitle.setText(song.title);
            holder.artistname.setText(song.artistName);

            // Art is looked up by the song's album id, so songs of one album share one URI and one
            // cached image.
            ImageLoader.getInstance().displayImage(String.valueOf(getImage(song.albumId)),
                    holder.imageView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnLoading(R.drawable.defaults)
                            .resetViewBeforeLoading(true)
                            .build());

        }
    }

    public static Uri getImage(long albumId){
      return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
               albumId);
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return songList!=null ? songList.size():0;
    }

    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songtitle,audioname;
        ImageView imageView,ivmore;
        TextView artistname;

        public SongHolder(View itemView) {
            super(itemView);
            songtitle= itemView.findViewById(R.id.songname);
            artistname=itemView.findViewById(R.id.artistname);
            imageView=itemView.findViewById(R.id.imageView);
            ivmore=itemView.findViewById(R.id.iv_more);
            itemView.setOnClickListener(this);
            ivmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the whole row rather than the more icon, and the
                    // right gravity set below aligns it with the row's right edge.
                    PopupMenu popupMenu=new PopupMenu(ivmore.getContext(),itemView);
                    popupMenu.inflate(R.menu.main_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()){

                                // Every action reads the row at the moment the menu item is
                                // chosen, through getAdapterPosition.
                                case R.id.iv_delete:

                                    try {
                                        deleteItem(getAdapterPosition(),
                                                songList.get(getAdapterPosition()).audioUri);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.iv_share:
                                    // Share and details both take audioUri as a file system path
                                    // and build a File from it.
                                    createShareSongFileIntent(
                                            songList.get(getAdapterPosition()).audioUri);
                                    break;
                                case R.id.iv_detali:
                                    initDetailsDialog(
                                            songList.get(getAdapterPosition()).audioUri);
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.setGravity(Gravity.RIGHT);
                    popupMenu.show();
                }
            });
        }




        /**
         * Shares the file through a FileProvider content URI whose authority is the application
         * package name plus ".provider"; a provider with that authority must be declared, and
         * getUriForFile throws IllegalArgumentException when the file lies outside its configured
         * paths, which lands in the catch and shows a toast.
         */
        public void createShareSongFileIntent(String audioUri) {
            try {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                        (SongAdapter.this.context,
                                SongAdapter.this.context.getApplicationContext()
                                        .getPackageName() + ".provider",
                                new File(audioUri)));
                intent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play" +
                        ".google" +
                        ".com/store/apps/details?id=" + context.getPackageName());
                // Without this grant the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SongAdapter.this.context.startActivity(Intent.createChooser(intent, "Share via"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Toast.makeText(SongAdapter.this.context,
                        "Could not share this file, I'm aware of the issue.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        private Spanned makeTextWithTitle(Context context, int resourceId, String text) {
            // The label is bolded and followed by a colon; the value is HTML-escaped so a name
            // containing < or & shows literally instead of being parsed as markup.
            return Html.fromHtml("<b>" + context.getResources().getString(resourceId) + ": </b>" +
                    TextUtils.htmlEncode(text));
        }

        private String getFileSizeString(long bytes) {
            // Integer division truncates: 5,500,000 bytes gives 5371 KiB and then 5 MB, and
            // anything under 1,048,576 bytes shows as 0 MB.
            return bytes / 1024 / 1024 + " MB";
        }

        private void initDetailsDialog( String audioUri) {

            Dialog dialog = new Dialog(SongAdapter.this.context);
            dialog.setContentView(R.layout.dialog_file_details);
            TextView txtFileName = dialog.findViewById(R.id.file_name);
            TextView txtFilePath = dialog.findViewById(R.id.file_path);
            TextView txtFileSize = dialog.findViewById(R.id.file_size);
            TextView txtFileFormat = dialog.findViewById(R.id.file_format);
            TextView txtBitRate = dialog.findViewById(R.id.bitrate);
            TextView txtSamplingRate = dialog.findViewById(R.id.sampling_rate);
            // Every field first shows "-", so whatever cannot be filled in below stays as a dash.
            txtFileName.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_file_name, "-"));
            txtFilePath.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_file_path, "-"));
            txtFileSize.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_file_size, "-"));
            txtFileFormat.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_file_format, "-"));
            txtBitRate.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_bit_rate, "-"));
            txtSamplingRate.setText(makeTextWithTitle(SongAdapter.this.context,
                    R.string.label_sampling_rate, "-"));

            File file = new File(audioUri);
            // A missing file leaves all six fields as dashes; the dialog is still shown.
            if (file.exists())
            {
                txtFileName.setText(makeTextWithTitle(SongAdapter.this.context,
                        R.string.label_file_name, file.getName()));
                txtFilePath.setText(makeTextWithTitle(SongAdapter.this.context,
                        R.string.label_file_path, file.getAbsolutePath()));
                txtFileSize.setText(makeTextWithTitle(SongAdapter.this.context,
                        R.string.label_file_size, getFileSizeString(file.length())));
                try
                {
                    // jaudiotagger parses the header; if any listed exception is thrown, format,
                    // bit rate and sampling rate keep their dashes while name, path and size are
                    // already set.
                    AudioFile audioFile = AudioFileIO.read(file);
                    AudioHeader header = audioFile.getAudioHeader();

                    txtFileFormat.setText(makeTextWithTitle(SongAdapter.this.context,
                            R.string.label_file_format, header.getFormat()));
                    // Units are appended as plain text: a bit rate of 320 shows as "320 kb/s" and
                    // a sample rate of 44100 as "44100 Hz".
                    txtBitRate.setText(makeTextWithTitle(SongAdapter.this.context,
                            R.string.label_bit_rate, header.getBitRate() + " kb/s"));
                    txtSamplingRate.setText(makeTextWithTitle(SongAdapter.this.context,
                            R.string.label_sampling_rate, header.getSampleRate() + " Hz"));
                } catch (CannotReadException | IOException | TagException
                        | ReadOnlyFileException | InvalidAudioFrameException e) {

                }

            }

            dialog.show();

        }

        /**
         * The order is: delete the file, notify the media store, then remove the row from the
         * list. notifyItemRemoved reports only that position, so the rows below shift up. A file
         * that is still there after the delete keeps its row.
         */
        public void deleteItem(int position,String audioPath) throws IOException {

            Log.d("songpath", "tracks deleted=" + audioPath);
            File file = new File(audioPath);
            // The row is still removed when delete fails because the file was already gone, so an
            // entry for a missing file can be cleared.
            if (!file.delete() && file.exists()) {
                return;
            }
            callBroadCast(file);
            // The list is shrunk before mIds is rebuilt, so the id array matches the remaining
            // rows; with five songs, deleting position 2 leaves four ids and the former position 3
            // becomes 2.
            songList.remove(position);
            mIds = getIds();
            notifyItemRemoved(position);


        }




        // Tells the media store that the file has changed
        void callBroadCast(File path) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(path));
                SongAdapter.this.context.sendBroadcast(intent);
            } else {
                SongAdapter.this.context.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + path)));
            }
        }


        @Override
        public void onClick(View view) {

            // Playback starts about 100 ms after the tap, on the looper of the clicking thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    try {

                        // The shared resume_position is cleared before a new queue starts.
                        MusicService.resume_position=0;
                        // The queue is every song in the list; the tapped position and its id name
                        // the same song because mIds follows list order.
                        PlayerService.playAll(mIds,
                                getAdapterPosition(),
                                songList.get(getAdapterPosition()).id,
                                AxUtil.IdType.NA);
                        ControllerFragment.ivplay.setBackgroundResource(R.drawable.ff_pause);
                      ControllerFragment.playbtn.setBackgroundResource(R.drawable.ff_pause);
                        // Besides switching both buttons to pause, ivplay is made visible and the
                        // static MainActivity.panelLayout is enabled and expanded.
                        ControllerFragment.ivplay.setVisibility(View.VISIBLE);
                        MainActivity.panelLayout.setEnabled(true);
                        MainActivity.panelLayout.expandPanel();


                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }
}
