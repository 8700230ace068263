/*
 * Lists all albums in a one-column grid with a spacing of 20. onCreateView sets the layout manager
 * and starts an AsyncTask. Its doInBackground builds the AlbumAdapter from AlbumLoader's list off
 * the main thread, and onPostExecute attaches it on the main thread and adds the spacing
 * decoration.
 */
package mahi.mp3musicpalyer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.AlbumAdapter;
import mahi.mp3musicpalyer.adapter.GridSpacingItemDecoration;
import mahi.mp3musicpalyer.dataloder.AlbumLoader;

public class AlbumFragment extends Fragment {
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;

    /**
     * Shared by the GridLayoutManager and GridSpacingItemDecoration, so the column count and
     * spacing stay the same for both; spanCount 1 gives a single column.
     */
    int spanCount = 1;
    int spacing = 20;
    boolean includeEdge = false;

    public AlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = v.findViewById(R.id.recyclerview_album);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),spanCount));
        // Loading runs on an AsyncTask worker thread. The view is returned before the adapter
        // exists, and the list fills in when onPostExecute runs.
        new loadData().execute("");
        return v;
    }

    public class loadData extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... Params) {
            // Skipped when the fragment is no longer attached; albumAdapter then stays as it was
            // when onPostExecute sets it.
            if(getActivity()!=null)
                albumAdapter = new AlbumAdapter(new AlbumLoader().albumList(getActivity()), getActivity());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String Result) {
            recyclerView.setAdapter(albumAdapter);
            // The spacing decoration is added only while attached, once per task run.
            if(getActivity()!=null)
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
