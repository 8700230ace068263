/*
 * Shows the playback controls and the playing song's details, and keeps them in step with the
 * player held in MusicService.MyMedia. The views, the Handler and the two refresh runnables are
 * static, so the static methods initializeSeekBar, getAudioStats and setetxt can update them
 * without a fragment instance. initializeSeekBar starts a once-a-second loop that moves the seek
 * bar and the time labels. setetxt looks up the queue's current song and starts a once-a-second
 * loop that writes its title and artist. Clicks call static PlayerService methods and swap the
 * icons of both play buttons, while repeat and shuffle are kept in MainActivity.store and never
 * both turned on by a click.
 */
package mahi.mp3musicpalyer.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import mahi.mp3musicpalyer.MainActivity;
import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.dataloder.SongLoder;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.music.MusicService;
import mahi.mp3musicpalyer.music.Mynotificationservice;
import mahi.mp3musicpalyer.music.PlayerService;

public class ControllerFragment extends Fragment {
    public static View top_container;
    /**
     * These views are static and reassigned on each onCreateView, so the static update methods
     * write to the views of the latest onCreateView.
     */
    public static TextView audio_name,iv_song_title, iv_song_artist, iv_artist_name;
    static TextView total, current;
    static SeekBar seekBar;
    public static ImageView playbtn;
    public static ImageView ivplay,ivprevious,ivnext;
    public static ImageView ivrepeat,ivshuffal;
    RoundedImageView bidart;
    private static  Handler mHandler;
    /**
     * Player duration and position in milliseconds, stored as double and cast to long for
     * timerConversion.
     */
    static double  total_duration , current_pos;
    /**
     * The two once-a-second loops, kept so each can be removed before it is replaced and in
     * onDestroyView, and reposted by onCreateView.
     */
    private static Runnable mRunnable,msRunnable;
    /**
     * The song that plays, looked up once per setetxt and shown by every refresh loop.
     */
    private static volatile Song playing;
    MusicService musicService;

    private Song song;
    private long album_id;
    private static final String TAG = "abc";

    public ControllerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_controller, container, false);

        top_container = v.findViewById(R.id.top_container);
        musicService = new MusicService();
        // A new Handler for each view. The runnables read the static mHandler each time they
        // reschedule, so after this they keep running on the new one.
        mHandler = new Handler();
        // The refresh loops that onDestroyView stopped go on here.
        if (mRunnable != null) {
            mHandler.postDelayed(mRunnable, 1000);
        }
        if (msRunnable != null) {
            mHandler.postDelayed(msRunnable, 1000);
        }

        playbtn = v.findViewById(R.id.iv_playff);
        ivprevious = v.findViewById(R.id.iv_prev);
        ivplay = v.findViewById(R.id.iv_play);
        ivnext = v.findViewById(R.id.iv_next);
        current = v.findViewById(R.id.current);
        total = v.findViewById(R.id.total);
        ivrepeat = v.findViewById(R.id.repeat);
        // Repeat and shuffle icons start black when the store has them on, else gray.
        ivrepeat.setColorFilter(ContextCompat.getColor(getContext(), MainActivity.store.isrepeat() ? R.color.black : R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
        ivshuffal = v.findViewById(R.id.iv_shuffal);
        ivshuffal.setColorFilter(ContextCompat.getColor(getContext(), MainActivity.store.isshuffal() ? R.color.black : R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
        audio_name = v.findViewById(R.id.audio_name);
        iv_artist_name = v.findViewById(R.id.iv_artist_name);
        iv_song_title = v.findViewById(R.id.iv_song_title);
        iv_song_artist = v.findViewById(R.id.iv_song_artist);
        seekBar = v.findViewById(R.id.seekbar);
        bidart = v.findViewById(R.id.bid_art);

        handleAllAction();

        return v;
    }



    /**
     * Wires every control to the player and sets the starting play icons. It runs once per
     * onCreateView, after all views are found, because the listeners and icon calls use them.
     */
    public void handleAllAction() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Only user drags (b true) seek, so the refresh loop's own setProgress calls don't
                // seek the player back. Progress is in seconds and is multiplied by 1000 for
                // milliseconds: dragging to 90 seeks to 90000.
                if (musicService != null && b) {

                    MusicService.MyMedia.mMediaPlayer.seekTo(i * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ivrepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Turning repeat on also turns shuffle off and grays its icon. Turning repeat off
                // leaves shuffle as it is.
                if (MainActivity.store.isrepeat()){

                    MainActivity.store.putrepeat(false);
                    ivrepeat.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);

                }
                else {

                    MainActivity.store.putrepeat(true);
                    ivrepeat.setColorFilter(ContextCompat.getColor(getContext(), R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);

                    MainActivity.store.putshuffal(false);
                    ivshuffal.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);

                }
            }
        });


        ivshuffal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the repeat toggle: turning shuffle on forces repeat off.
                if (MainActivity.store.isshuffal()) {

                    MainActivity.store.putshuffal(false);
                    ivshuffal.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);

                }

                else {

                    MainActivity.store.putshuffal(true);
                    ivshuffal.setColorFilter(ContextCompat.getColor(getContext(), R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);

                    MainActivity.store.putrepeat(false);
                    ivrepeat.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);

                }
            }
        });

        // Starting icon for ivplay: pause while playing, play otherwise. playbtn gets the same
        // treatment further down.
        if (musicService.isPlaying()){

            ivplay.setBackgroundResource(R.drawable.ff_pause);

        }
        else {

            ivplay.setBackgroundResource(R.drawable.ff_itemplay);
        }

        ivplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses when playing, else plays. It then sets isSupposedToPlaying, swaps both
                // play icons, cancels all of the app's notifications and starts
                // Mynotificationservice. PlayerService is called first, so if it throws
                // RemoteException the flag, icons and notifications stay as they were and only the
                // trace is printed.
                if (musicService.isPlaying()){

                    try {

                        PlayerService.pause();
                        musicService.isSupposedToPlaying=false;
                        ivplay.setBackgroundResource(0);
                        ivplay.setBackgroundResource(R.drawable.ff_itemplay);
                        playbtn.setBackgroundResource(R.drawable.ff_itemplay);
                        NotificationManager notificationManager = (NotificationManager)getActivity().getApplicationContext().getSystemService(getContext().NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        Intent myIntent = new Intent(getActivity(), Mynotificationservice.class);
                        getActivity().startService(myIntent);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    try {
                        PlayerService.play();
                        musicService.isSupposedToPlaying=true;
                        ivplay.setBackgroundResource(0);
                        ivplay.setBackgroundResource(R.drawable.ff_pause);
                        playbtn.setBackgroundResource(R.drawable.ff_pause);
                        NotificationManager notificationManager = (NotificationManager)getActivity().getApplicationContext().getSystemService(getContext().NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        Intent myIntent = new Intent(getActivity(), Mynotificationservice.class);
                        getActivity().startService(myIntent);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        if (musicService.isPlaying()) {

            playbtn.setBackgroundResource(R.drawable.ff_pause);
        } else {

            playbtn.setBackgroundResource(R.drawable.ff_itemplay);
        }


        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same toggle as ivplay and keeps both icons in step, but it cancels no
                // notifications and starts no Mynotificationservice.
                if (musicService.isPlaying()) {

                    try {
                        PlayerService.pause();
                        musicService.isSupposedToPlaying = false;
                        playbtn.setBackgroundResource(0);
                        playbtn.setBackgroundResource(R.drawable.ff_itemplay);
                        ivplay.setBackgroundResource(R.drawable.ff_itemplay);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        PlayerService.play();
                        musicService.isSupposedToPlaying = true;
                        playbtn.setBackgroundResource(0);
                        playbtn.setBackgroundResource(R.drawable.ff_pause);
                        ivplay.setBackgroundResource(R.drawable.ff_pause);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Only the track changes here; unlike the next button, the play icons are left
                    // as they are.
                    PlayerService.previous();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        ivnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    PlayerService.gotonext();
                    // After a skip, both play buttons show pause, whatever they showed before.
                    updateUi();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The worker thread does nothing but post back through getActivity().runOnUiThread, where both
     * play buttons get the pause icon.
     */
    public void updateUi() {

        Thread background = new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        playbtn.setBackgroundResource(R.drawable.ff_pause);
                        ivplay.setBackgroundResource(R.drawable.ff_pause);

                    }
                });
            }
        };
        background.start();
    }


    /**
     * Runs on every seek-bar tick; a position of 83000 ms shows as "01:23".
     */
    public static void getAudioStats()
    {
        total_duration = MusicService.MyMedia.mMediaPlayer.getDuration();
        current_pos = MusicService.MyMedia.mMediaPlayer.getCurrentPosition();

        total.setText(timerConversion((long) total_duration));
        current.setText(timerConversion((long) current_pos));
    }


    public static void initializeSeekBar()
    {
        // The bar counts whole seconds: a 245000 ms track gives a max of 245. This matches the
        // position / 1000 progress below and the * 1000 in the seek listener.
        seekBar.setMax(MusicService.MyMedia.mMediaPlayer.getDuration()/1000);

        mHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable()
        {
            @Override
            public void run() {

                if( MusicService.MyMedia.mMediaPlayer!=null)
                {
                    // Integer division drops the milliseconds, so the bar moves in whole-second
                    // steps.
                    int mCurrentPos =  MusicService.MyMedia.mMediaPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(mCurrentPos);
                    getAudioStats();
                }

                // Reschedules itself every second even when no player exists. Each call to
                // initializeSeekBar removes the loop it had started before starting another.
                mHandler.postDelayed(mRunnable,1000);
            }
        };
        mHandler.postDelayed(mRunnable,1000);
    }

    /**
     * Needs onCreateView to have run, because it uses audio_name's context and mHandler. It
     * expects MusicService.mPlayPos to point at an entry of MusicService.mPlaylist.
     */
    public static void setetxt()
    {

        // Shows the song that plays: the track of the queue at MusicService.mPlayPos, whichever
        // list the queue came from. The refresh repeats every second.
        playing = SongLoder.getSong(audio_name.getContext(), MusicService.mPlaylist.get(MusicService.mPlayPos).mId);
        // Replacing the loop keeps one title refresh running. A track change shows only after
        // setetxt is called again, because the loop keeps writing the same looked-up song.
        mHandler.removeCallbacks(msRunnable);
        msRunnable = new Runnable()
        {
            @Override
            public void run() {

                // Each tick writes the title to two labels and the artist to two others.
                audio_name.setText(playing.title);
                iv_artist_name.setText(playing.artistName);

                iv_song_title.setText(playing.title);
                iv_song_artist.setText(playing.artistName);

                mHandler.postDelayed(msRunnable,1000);
            }
        };
        mHandler.postDelayed(msRunnable,1000);
    }

    /**
     * Stops the refresh loops with the view; onCreateView starts them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(msRunnable);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3725000 gives 1, 2 and 5, so
     * "01:02:05", and 185000 gives 0 hours and shows "03:05". Hours appear only when nonzero.
     */
    public static String timerConversion(long value)
    {
        String audioTime;
        int dur = (int) value;
        int hrs = (dur / 3600000);
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        if (hrs > 0) {
            audioTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
        } else {
            audioTime = String.format("%02d:%02d", mns, scs);
        }
        return audioTime;
    }
}
