/*
 * Shows one album's header and song list from the values passed to newInstance. newInstance packs
 * the album id, album name, artist name, year and song count into the argument Bundle, and
 * onCreate copies them into fields. onCreateView then writes the header text, loads the Album
 * record and the album's songs through the loaders, fills a vertical list with dividers, and shows
 * the album art in the collapsing toolbar. The Album must be loaded before setDetails runs,
 * because the art lookup reads its id.
 */
package mahi.mp3musicpalyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.AlbumSongAdapter;
import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.dataloder.AlbumLoader;
import mahi.mp3musicpalyer.dataloder.AlbumSongLoader;
import mahi.mp3musicpalyer.models.Album;
import mahi.mp3musicpalyer.models.Song;

public class AlbumDetalisFragment extends Fragment implements IOnBackPressed {


    private long album_id;
    private ImageView imageViews;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private String albumName;
    private String artistName;
    private int year;
    private int numSong;
    TextView artname;
    TextView albumdetails;
    private Album album;
    private AlbumSongAdapter adapter;
    private List<Song> songList;
    private RecyclerView recyclerView;


    public AlbumDetalisFragment() { }

    /**
     * The keys _ID, _AN, _AR, _YR and _NS must match the ones onCreate reads. Values in the
     * arguments Bundle are kept when the system recreates the fragment, which plain fields are
     * not.
     */
    public static AlbumDetalisFragment newInstance(long id, String album_name, String artist_name, int year, int numbersofsong){

        Bundle args = new Bundle();
        args.putLong("_ID", id);
        args.putString("_AN", album_name);
        args.putString("_AR", artist_name);
        args.putInt("_YR", year);
        args.putInt("_NS", numbersofsong);
        AlbumDetalisFragment fragment = new AlbumDetalisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Needs the arguments from newInstance. With only the empty constructor, getArguments()
        // returns null and these reads throw.
        album_id=getArguments().getLong("_ID");
        albumName =getArguments().getString("_AN");
        artistName =getArguments().getString("_AR");
        year=getArguments().getInt("_YR");
        numSong=getArguments().getInt("_NS");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_album_detalis, container, false);
        imageViews = v.findViewById(R.id.iv_alb);
        collapsingToolbarLayout = v.findViewById(R.id.iv_collapsinglayout);
        artname = v.findViewById(R.id.art_name);
        albumdetails = v.findViewById(R.id.album_details);
        artname.setText(albumName);
        // Joins artist, year and song count with single spaces, for example "Artist 1975 12".
        String all_artist_detalis= artistName +" "+ year +" "+ numSong;
        albumdetails.setText(all_artist_detalis);

        // Loaded here because setDetails, called at the end of this method, reads album.id.
        album = new AlbumLoader().getAlbum(getActivity(), album_id);
        recyclerView= v.findViewById(R.id.detalis_recyclerview);
        // The layout manager is set before setupAlbumlist attaches the adapter and divider.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupAlbumlist();

        collapsingToolbarLayout.setTitle(albumName);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.collapsingToolbarLayoutTitleColor);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsingToolbarLayoutTitleColor);
        setDetails();

        return v;
    }

    private void setupAlbumlist() {

        // Songs are looked up by album_id, not through the Album loaded in onCreateView.
        songList = AlbumSongLoader.getAllAlbumSongs(getActivity(), album_id);
        adapter = new AlbumSongAdapter(getActivity(), songList);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

    }

    private void setDetails() {

        // The result of SongAdapter.getImage is turned into a string and given to ImageLoader as
        // the image URI. The play_bg drawable shows while it loads, the view is cleared before
        // each load, and the bitmap is kept in the memory cache.
        String image_id=String.valueOf(SongAdapter.getImage(album.id));
        ImageLoader.getInstance().displayImage(image_id,imageViews,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnLoading(R.drawable.play_bg) .resetViewBeforeLoading(true)
                        .build());
    }
    /**
     * Always reports true to callers that use IOnBackPressed.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

}
