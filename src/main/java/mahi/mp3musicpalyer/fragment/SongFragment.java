/*
 * Lists the device's songs in a vertical RecyclerView. onCreateView inflates the layout,
 * configures the list and starts a loadData task, then returns the still-empty view. The task
 * builds a SongAdapter from SongLoder's songs on a background thread and attaches it on the UI
 * thread. The two steps share the outer songAdapter field: it is written in doInBackground and
 * read in onPostExecute.
 */
package mahi.mp3musicpalyer.fragment;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.dataloder.SongLoder;

public class SongFragment extends Fragment {
    private RecyclerView recyclerView;
    private SongAdapter songAdapter;
    MediaPlayer mediaPlayer;

    double total_duration;
    double current_pos;
    TextView audio_name;
    TextView current;
    TextView total;
    ImageView pause;
    ImageView prev;
    ImageView next;
    SeekBar seekBar;
    int audio_index = 0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_song, container, false);
        recyclerView = view.findViewById(R.id.list_recyclerview);
        // LinearLayoutManager's default orientation is vertical, so rows stack top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayouting itself when items change.
        recyclerView.setHasFixedSize(true);
        // The empty-string argument is not read by doInBackground. The list stays blank until the
        // task finishes.
        new loadData().execute("");
        return view;

    }


    public class loadData extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The fragment can be detached while the task runs. In that case no adapter is
            // created, and onPostExecute makes the same check and skips attaching.
            if (getActivity() != null) {
                songAdapter = new SongAdapter(getContext(),new SongLoder().getAllSongs(getActivity()));
            }
            // onPostExecute ignores this value and only uses the songAdapter field.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) { // this is executed in UI thread
            if (getActivity() != null) {
                recyclerView.setAdapter(songAdapter);
            }

        }
    }
}
