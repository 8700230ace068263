/*
 * Shows albums as a grid where each cell carries the album name, the artist and cover art fetched
 * by ImageLoader from the media store URI that SongAdapter.getImage builds from the album id.
 * Tapping a cell reads that album's id, name, artist, year and song count and adds an
 * AlbumDetalisFragment over main_container through the hosting activity's support fragment
 * manager, so the activity passed in must be an AppCompatActivity.
 */
package mahi.mp3musicpalyer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.fragment.AlbumDetalisFragment;
import mahi.mp3musicpalyer.models.Album;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    private Activity context;
    private List<Album> albumList;
    private AdapterView.OnItemClickListener listener;

    public AlbumAdapter(List<Album> albumList, Activity context) {
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_gride, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        Album album = albumList.get(position);

        // A null entry is skipped, so a recycled holder keeps the text and image it showed before.
        if (album != null) {

            holder.albumName.setText(album.albumName);
            holder.artistName.setText(album.artistName);

            ImageLoader.getInstance().displayImage(String.valueOf(SongAdapter.getImage(album.id)),
                    holder.albimageView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnLoading(R.drawable.defaults)
                            .resetViewBeforeLoading(true)
                            .build());
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return albumList != null ? albumList.size() : 0;
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView albimageView;
        TextView albumName;
        TextView artistName;

        public AlbumHolder(View view) {
            super(view);
            albimageView = view.findViewById(R.id.iv_albums);
            albumName = view.findViewById(R.id.album_name);
            artistName = view.findViewById(R.id.artist_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the album opened is the one currently
                    // in that row.
                    long id = albumList.get(getAdapterPosition()).id;
                    String albumN = albumList.get(getAdapterPosition()).albumName;
                    String artist = albumList.get(getAdapterPosition()).artistName;
                    int year = albumList.get(getAdapterPosition()).year;
                    int numsong = albumList.get(getAdapterPosition()).numSong;


                    FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                    Fragment fragment= AlbumDetalisFragment.newInstance(id,albumN, artist,year,numsong);
                    // Added rather than replaced, so the album grid stays underneath; the
                    // back-stack entry lets the back button pop the details and return to the
                    // grid.
                    fragmentTransaction.add(R.id.main_container, fragment);
                    fragmentTransaction.addToBackStack(null).commit();

                }
            });

        }


    }
}
