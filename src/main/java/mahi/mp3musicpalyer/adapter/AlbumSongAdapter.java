/*
 * Lists the songs of one album by title and artist, and starts playback when a row is tapped. The
 * song ids are copied into mIds once, in list order, so a row position doubles as an index into
 * the play queue handed to PlayerService.playAll. After playback starts, the shared
 * ControllerFragment play buttons are switched to the pause drawable.
 */
package mahi.mp3musicpalyer.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.music.MusicService;
import mahi.mp3musicpalyer.music.PlayerService;
import mahi.mp3musicpalyer.util.AxUtil;

public class AlbumSongAdapter extends RecyclerView.Adapter<AlbumSongAdapter.AlbumSongHolder> {

    private Activity context;
    private List<Song> albumSongList;
    private  long[] mIds;


    public AlbumSongAdapter(Activity context, List<Song> albumSongList) {
        this.context = context;
        this.albumSongList = albumSongList;
        // getIds relies on getItemCount, so albumSongList must be assigned first; a null list
        // gives an empty array.
        mIds = getIds();
    }

    private  long[] getIds(){

        long[] id=new long[getItemCount()];

        for(int i = 0; i < getItemCount(); i++) {
            id[i] =albumSongList.get(i).id;
        }

        return id;
    }

    @Override
    public AlbumSongHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AlbumSongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(AlbumSongHolder holder, int position) {
        Song song=albumSongList.get(position);

        if(song!=null)
        {
            holder.songtitle.setText(song.title);
            holder.detalis.setText(song.artistName);

        }
    }

    @Override
    public int getItemCount() {
        return albumSongList!=null ? albumSongList.size():0;
    }

    public class AlbumSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songtitle;
        TextView number;
        TextView detalis;

        public AlbumSongHolder(View view) {
            super(view);
            songtitle=view.findViewById(R.id.iv_songtitle);
            detalis=view.findViewById(R.id.iv_detalis);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The no-argument Handler posts to the looper of the clicking thread, so playback
            // starts about 100 ms after the tap on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    try {

                        // The shared resume_position is reset to 0 before a new queue is started.
                        MusicService.resume_position=0;
                        // Tapping row 3 passes the whole album's ids, start index 3 and the id at
                        // list position 3; because mIds follows list order, the index and the id
                        // name the same song.
                        PlayerService.playAll(mIds,
                                getAdapterPosition(),
                                albumSongList.get(getAdapterPosition()).id,
                                AxUtil.IdType.NA);
                        ControllerFragment.ivplay.setBackgroundResource(R.drawable.ff_pause);
                        ControllerFragment.playbtn.setBackgroundResource(R.drawable.ff_pause);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }
}
