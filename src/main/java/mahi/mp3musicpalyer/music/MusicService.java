/*
 * Runs music playback as a bound and started Android service around a static play queue of track
 * ids, an index into it and one shared MediaPlayer, driven by AIDL calls, media-session callbacks
 * and notification PendingIntents. onCreate restores the queue from SongPlayStatus and the index
 * from preferences, starts a background HandlerThread whose MyPlayerHandler runs volume fades,
 * audio focus changes, track completion and media-server recovery, and then builds the media
 * session. play() loads the current track's MediaStore URI into MyMedia, requests audio focus,
 * starts playback and restarts Mynotificationservice; pause, goToNext and previous_track go
 * through the same methods. The queue, index, playing flag and resume point are static and read by
 * other classes, while the service's own monitor serialises queue and player changes across
 * binder, handler and main threads.
 */
package mahi.mp3musicpalyer.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import mahi.mp3musicpalyer.MainActivity;
import mahi.mp3musicpalyer.MusicAIDL;
import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.PlayBackTrack;
import mahi.mp3musicpalyer.songdb.SongPlayStatus;
import mahi.mp3musicpalyer.util.AxUtil;
import mahi.mp3musicpalyer.util.ImageUtil;

public class MusicService extends Service {
    public static final String NEXT_ACTION = "mahi.mp3musicpalyer.ACTION_NEXT";
    public static final String PREVIOUS_ACTION = "mahi.mp3musicpalyer.ACTION_PREVIOUS";
    public static final String PAUSE_ACTION = "mahi.mp3musicpalyer.ACTION_PAUSE";
    public static final String PLAY_ACTION = "mahi.mp3musicpalyer.ACTION_PLAY";
    public static final String STOP_ACTION = "mahi.mp3musicpalyer.ACTION_STOP";
    /**
     * Queue of tracks being played; onCreate replaces this initial list with the one
     * SongPlayStatus returns, and open rebuilds it through addToPlaylist.
     */
    public static ArrayList<PlayBackTrack> mPlaylist = new ArrayList<PlayBackTrack>(100);
    public static MyMedia mPlayer;
    /**
     * Index into mPlaylist; it is -1 until onCreate reads "pos" from preferences, defaulting to 0.
     * getTrack returns null outside 0..size-1, which makes play() a no-op. updateMediaSession and
     * sendNotificatio use it to index SongAdapter.songList rather than mPlaylist.
     */
    public static int mPlayPos = -1;
    /**
     * Set true by play() once the player has started, and false by pause() or by a source that
     * fails to prepare; onUnbind, the focus handling and the notification icons read it.
     */
    public static boolean isSupposedToPlaying = false;
    public static ImageView play_pause;
    /**
     * Milliseconds passed to seekTo at every MyMedia.start(); MyMedia.pause() writes it, and track
     * changes reset it to 0.
     */
    public static int resume_position = 0;
    private static final String TAG = "MusicService";
    private static final int NOTIFICATION_MODE_NON = 0;
    private static final int NOTIFICATION_MODE_FOREGROUND = 1;
    private static final int NOTIFICATION_MODE_BACKGROUND = 2;
    /**
     * Message codes for MyPlayerHandler: SERVICE_DIED comes from MyMedia.onError, GO_TO_NEXT_TRACK
     * from onCompletion, FADE_UP from play() and focus gain, and FOCUSE_CHANGE from the focus
     * listener.
     */
    private static final int SERVICE_DIED = 10;
    private static final int FADE_UP = 11;
    private static final int FADE_DOWN = 12;
    private static final int FOCUSE_CHANGE = 13;
    public static final String ACTION_QUIT="mahi.mp3musicpalyer.ACTION_QUIT";
    public static final String TOGGLEPAUSE_ACTION = "mahi.mp3musicpalyer.togglepause";
    private static final int GO_TO_NEXT_TRACK = 22;
    private AudioManager mAudioManager;
    private HandlerThread mHandlerThread;
    private MyPlayerHandler myPlayerHandler;
    private Handler uiThreadHandler;
    private SharedPreferences preferences;
    private MediaSessionCompat mSession;
    private SongPlayStatus mSongPlayStatus;
    private int mNotify = NOTIFICATION_MODE_NON;
    Notification.Builder mBuilder;
    private NotificationManagerCompat mNotificationManager;
    NotificationCompat.Builder notificationBuilder;
    private int notiId;
    /**
     * Saves the queue on every unbind, then stops the service only if nothing is playing and it is
     * not waiting for focus to come back after a transient loss, so a track paused by a call can
     * still resume. Returning true asks the system to call onRebind for later clients.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mSongPlayStatus.saveSongInDb(mPlaylist);
        if (!isSupposedToPlaying && !mPausedByTransientLossOfFocus) {
            stopSelf();
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters below: SongPlayStatus must exist before the queue is read, the thread must
        // be started before its looper is used, and the session is built last because play() needs
        // mSession and mAudioManager.
        mNotificationManager = NotificationManagerCompat.from(this);
        // Created on the main thread with no explicit looper, so it binds to the main looper;
        // runOnUiThread posts to it.
        uiThreadHandler = new Handler();
        mSongPlayStatus = SongPlayStatus.getInstance(this);
        mPlaylist = mSongPlayStatus.getSongToDb();
        preferences = getSharedPreferences("musicservice", Context.MODE_PRIVATE);
        // Restores the position that open stored with the queue it saved.
        mPlayPos = preferences.getInt("pos", 0);
        mHandlerThread = new HandlerThread("MyPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        myPlayerHandler = new MyPlayerHandler(mHandlerThread.getLooper(), this);
        mPlayer = new MyMedia(this);
        // onCompletion and onError post to this handler, so it must be set before any track plays.
        mPlayer.setHandler(myPlayerHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TOGGLEPAUSE_ACTION);
        filter.addAction(PLAY_ACTION);
        filter.addAction(PAUSE_ACTION);
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREVIOUS_ACTION);
        filter.addAction(STOP_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setupMediaSession();
    }
    /**
     * The same SubStub is returned to every client; it holds the service weakly.
     */
    private final IBinder I_BINDER = new SubStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");
        return I_BINDER;
    }

    /**
     * Intents delivered by startService, including the PendingIntents from buildPendingIntent, go
     * to Mynotificationservice.commandhandler; a null intent, which a START_STICKY restart can
     * deliver, is skipped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Mynotificationservice.commandhandler(intent);
        }
        return Service.START_STICKY;
    }

    public static boolean isPlaying() {
        return isSupposedToPlaying;
    }

    /**
     * Releases the player (MyMedia.release leaves a fresh MediaPlayer in the static field) and
     * nulls mPlayer, gives up audio focus, unregisters the receiver, lets the player thread finish
     * messages already due before its looper stops, and releases the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.release();
        mPlayer = null;
        mAudioManager.abandonAudioFocus(focusChangeListener);
        unregisterReceiver(receiver);
        mHandlerThread.quitSafely();
        mSession.release();
    }

    /**
     * Creates a low-importance "musicx" channel; NotificationChannel requires API 26 or later.
     */
    private void notificationChannel() {
        NotificationChannel channel = new NotificationChannel("musicx", "musicx",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Routes media buttons and transport controls from the system to the service's own play,
     * pause, skip, stop and seek methods.
     */
    public void setupMediaSession() {
        mSession = new MediaSessionCompat(this, "musicx");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                play();
            }

            @Override
            public void onPause() {
                super.onPause();
                pause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                goToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                previous_track();
            }

            @Override
            public void onStop() {
                super.onStop();
                stop();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                // Seeks the shared player directly; resume_position is not changed here.
                MyMedia.seekTo(pos);
            }
        });
    }

    /**
     * Publishes title, artist and album art of SongAdapter.songList at mPlayPos, and the play
     * state at position(), which is -1 before the player is prepared, with speed 1.
     */
    private void updateMediaSession() {
        int playstatus = isSupposedToPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, SongAdapter.songList.get(mPlayPos).title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, SongAdapter.songList.get(mPlayPos).artistName)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, getBitmap(this, SongAdapter.songList.get(mPlayPos).albumId))
                .build();
        PlaybackStateCompat stateCompat = new PlaybackStateCompat.Builder()
                .setState(playstatus, position(), 1)
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE|PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS|PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build();
        mSession.setMetadata(metadataCompat);
        mSession.setPlaybackState(stateCompat);

    }
    /**
     * Builds a MediaStyle notification on MediaStyleHelper's base with three actions: previous,
     * play/pause toggle and next. The middle icon shows pause while playing and play otherwise.
     */
    private Notification createNotification() {
        int icon = isPlaying() ? R.drawable.ic_pauseff : R.drawable.ic_playff;
        NotificationCompat.Builder builder = MediaStyleHelper.from(MusicService.this, mSession);
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2, 3)
                .setMediaSession(mSession.getSessionToken()));
        builder.setSmallIcon(R.drawable.defaults)
                .setColor(getResources().getColor(R.color.purple_200)).addAction(R.drawable.ic_previous, getString(R.string.previous),
                MediaStyleHelper.getActionIntent(MusicService.this, PREVIOUS_ACTION))
                .addAction(icon, getString(R.string.previous),
                        MediaStyleHelper.getActionIntent(MusicService.this, TOGGLEPAUSE_ACTION)).addAction(R.drawable.ic_next, getString(R.string.next),
                MediaStyleHelper.getActionIntent(MusicService.this, NEXT_ACTION));

        return builder.build();
    }

    /**
     * Builds a custom RemoteViews notification for the current song. On API 26 and later it
     * registers channel "0" at minimum importance and uses notificationBuilder; earlier releases
     * use mBuilder, so the field that is filled depends on the platform version.
     */
    public Notification sendNotificatio() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel notificationChannel = new NotificationChannel("0", "My Background Service1", importance);
            NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this, "0");
            mNM.createNotificationChannel(notificationChannel);

        } else {
            mBuilder = new Notification.Builder(getApplicationContext());

        }
        // The intent's action is the package name, with new-task and clear-top flags for the
        // activity it opens.
        Intent intent = new Intent(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MusicService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, intent, 0);
        // The delete intent carries ACTION_QUIT with no component set.
        final PendingIntent deleteIntent = buildPendingIntent(this,
                ACTION_QUIT, null);
        remoteViews.setOnClickPendingIntent(R.id.notify, pendingIntent);
        // A separate view inflated from the same layout resource is kept in the static play_pause
        // field.
        play_pause = LayoutInflater.from(MusicService.this).inflate(remoteViews.getLayoutId(), null)
                .findViewById(R.id.noti_play);
        linkButtons(remoteViews);
        remoteViews.setTextViewText(R.id.notifiction_title, SongAdapter.songList.get(MusicService.mPlayPos).title);
        remoteViews.setTextViewText(R.id.notification_artistname, SongAdapter.songList.get(MusicService.mPlayPos).artistName);
        MaterialValueHelper.getPrimaryTextColor(this, false);
        int iconColor = getResources().getColor(R.color.black);
        // Each button icon is a vector drawable tinted black and rendered at 1.5 times its size.
        Bitmap previousIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, R.drawable.ff_previous, iconColor), 1.5f);
        Bitmap nextIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, R.drawable.ff_next, iconColor), 1.5f);
        Bitmap playPauseIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, isPlaying() ? R.drawable.ic_pauseff : R.drawable.ic_playff, iconColor), 1.5f);
        remoteViews.setImageViewBitmap(R.id.noti_previous, previousIcon);
        remoteViews.setImageViewBitmap(R.id.noti_next, nextIcon);
        remoteViews.setImageViewBitmap(R.id.noti_play, playPauseIcon);
        // On API 26 and later the notification stays ongoing only while playing; on earlier
        // releases it is ongoing in either state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setSmallIcon(R.drawable.defaults).setContent(remoteViews).setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing(isPlaying());
            return notificationBuilder.build();
        } else {
            mBuilder.setSmallIcon(R.drawable.defaults);
            mBuilder.setPriority(Notification.PRIORITY_MIN);
            mBuilder.setContent(remoteViews);
            mBuilder.setOngoing(true);
            return mBuilder.build();
        }

    }



    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Gives each of the previous, play/pause and next buttons a service PendingIntent for its
     * action, aimed explicitly at MusicService so onStartCommand receives it.
     */
    private void linkButtons(RemoteViews notificationView) {

        ComponentName serviceName = new ComponentName(this,
                MusicService.class);

        // Previous track
        notificationView.setOnClickPendingIntent(R.id.noti_previous,
                buildPendingIntent(this, PREVIOUS_ACTION,
                        serviceName));

        // Play and pause
        notificationView.setOnClickPendingIntent(R.id.noti_play,
                buildPendingIntent(this, TOGGLEPAUSE_ACTION,
                        serviceName));

        // Next track
        notificationView.setOnClickPendingIntent(R.id.noti_next,
                buildPendingIntent(this, NEXT_ACTION,
                        serviceName));


    }


    /**
     * Request code and flags are both 0; the intents still map to separate PendingIntents because
     * Intent.filterEquals compares actions, so PREVIOUS_ACTION and NEXT_ACTION do not collide.
     */
    private PendingIntent buildPendingIntent(Context context,
                                             String action, ComponentName serviceName) {

        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    public synchronized void previous_track() {
        // start() seeks to resume_position, in milliseconds. Resetting it
        // makes the new track play from 0.
        resume_position = 0;
        // Steps back one place inside the queue: position 3 becomes 2, while 0 stays 0 and replays
        // the first track.
        if (mPlayPos > 0 && mPlayPos < mPlaylist.size()) {
            mPlayPos = mPlayPos - 1;
        }
        // If the queue has shrunk below the position, for example position 7 in a 5-track queue,
        // it is clamped to the last index, 4. An empty queue gives -1, and play() then returns at
        // once.
        if (mPlayPos < mPlaylist.size()) {
            stop();
            play();
        } else {
            mPlayPos = mPlaylist.size() - 1;
            stop();
            play();
        }

    }

    public synchronized void goToNext() {
        resume_position = 0;
        // Repeat replays the current track from the start, because resume_position was just reset.
        if (MainActivity.store.isrepeat()) {
            stop();
            play();
        } else if (MainActivity.store.isshuffal()) {
            Random random = new Random();
            mPlayPos = random.nextInt(Math.max(mPlaylist.size(), 1));
            stop();
            play();

        } else {
            //increment pos
            if (mPlayPos < mPlaylist.size() && mPlayPos >= 0)
                mPlayPos = mPlayPos + 1;
            if (mPlayPos < mPlaylist.size()) {
                stop();
                play();
            } else {
                mPlayPos = 0;
                stop();
                play();

            }

        }
        Log.v("pos", "pos" + mPlayPos + mPlaylist.size());

    }

    /**
     * Lets code running on the player thread or binder threads post work to the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        uiThreadHandler.post(runnable);
    }

    /**
     * Returns -1 while no source is prepared, before MyMedia.position() would give 0.
     */
    public long position() {
        if (mPlayer.mIsinitialized) {
            return MusicService.mPlayer.position();
        }
        return -1;
    }


    /**
     * True when a transient focus loss paused active playback; AUDIOFOCUS_GAIN then resumes,
     * play() clears it, and onUnbind keeps the service alive while it is set.
     */
    private boolean mPausedByTransientLossOfFocus = false;

    /**
     * Replaces the queue with list unless the current queue already has the same length, in which
     * case the ids are not compared and the old queue is kept; for example, 10 new ids over a
     * 10-track queue only move the position. The queue and the index are written to storage only
     * when replaced, and nothing starts playing here.
     */
    private void open(long[] list, int position, long sourceid, AxUtil.IdType type) {
        synchronized (this) {
            int lenght = list.length;
            boolean mNewPlayList = true;
            if (mPlaylist.size() == lenght) {

                Log.v(TAG, " " + mPlaylist.size());
                // an empty list replacing an empty queue leaves it untouched
                mNewPlayList = lenght > 0;
            }
            if (mNewPlayList) {
                addToPlaylist(list, -1, sourceid, type);
                mSongPlayStatus.saveSongInDb(mPlaylist);
                preferences.edit().putInt("pos", position).apply();
            }
            // A negative position leaves mPlayPos unchanged.
            if (position >= 0) {
                mPlayPos = position;
            }
        }

    }

    /**
     * A negative position clears the queue and inserts at 0; a position past the end is clamped to
     * the size. Each id becomes a PlayBackTrack with the source id, type and its index within
     * list.
     */
    private void addToPlaylist(long[] list, int position, long sourceid, AxUtil.IdType type) {
        int adlistsize = list.length;
        if (position < 0) {
            mPlaylist.clear();
            position = 0;
        }
        mPlaylist.ensureCapacity(mPlaylist.size() + adlistsize);
        if (position > mPlaylist.size()) {
            position = mPlaylist.size();
        }
        ArrayList<PlayBackTrack> arrayList = new ArrayList<>(adlistsize);
        for (int i = 0; i < adlistsize; i++) {
            arrayList.add(new PlayBackTrack(list[i], sourceid, type, i));
        }
        mPlaylist.addAll(position, arrayList);

    }

    /**
     * Returns -1 when mPlayPos points outside the queue.
     */
    public long getAudioId() {
        PlayBackTrack track = getCurrentTrack();
        if (track != null) {
            return track.mId;
        }
        return -1;
    }

    public PlayBackTrack getCurrentTrack() {
        return getTrack(mPlayPos);
    }

    public synchronized PlayBackTrack getTrack(int index) {
        if (index < 0 || index >= mPlaylist.size()) {
            return null;
        }
        return mPlaylist.get(index);
    }

    private int getQueuePosition() {
        synchronized (this) {
            return mPlayPos;
        }

    }

    /**
     * Copies the queue's track ids in queue order under the service lock, so the array matches one
     * consistent queue.
     */
    public long[] getsaveIdList() {
        synchronized (this) {
            long[] savelist = new long[mPlaylist.size()];
            for (int i = 0; i < mPlaylist.size(); i++) {
                savelist[i] = mPlaylist.get(i).mId;
            }
            return savelist;
        }

    }

    /**
     * Only acts while playing; MyMedia.pause() records the resume point. Every notification this
     * app posted is cancelled and Mynotificationservice is started again. Audio focus is kept, so
     * a later focus change still reaches the listener.
     */
    public synchronized void pause() {
        if (isSupposedToPlaying) {
            mPlayer.pause();
            isSupposedToPlaying = false;
            NotificationManager manager = (NotificationManager)
                    (getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
            manager.cancelAll();
            startService(new Intent(this, Mynotificationservice.class));
        }
    }

    public synchronized void play() {
        // With no track at mPlayPos, such as an empty queue, there is nothing to play.
        PlayBackTrack track = getCurrentTrack();
        if (track == null) {
            return;
        }
        // The source is reloaded from the MediaStore content URI of the track id on every play. A
        // source that cannot be prepared leaves the player stopped. If audio focus is then
        // refused, the player stays prepared but not started, and isSupposedToPlaying is
        // unchanged.
        mPlayer.setDataSource(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + track.mId);
        if (!mPlayer.mIsinitialized) {
            isSupposedToPlaying = false;
            return;
        }
        int status = mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        // The session becomes active so media buttons reach it; start() seeks to resume_position
        // first. A pending duck is cancelled, and FADE_UP climbs from the handler's current volume
        // in steps of 0.1.
        mSession.setActive(true);
        mPlayer.start();
        myPlayerHandler.removeMessages(FADE_DOWN);
        myPlayerHandler.sendEmptyMessage(FADE_UP);
        isSupposedToPlaying = true;
        // Playing ends any wait for focus, so a later gain does not resume on its own.
        mPausedByTransientLossOfFocus = false;
        ControllerFragment.setetxt();
        notiId = hashCode();
        NotificationManager manager = (NotificationManager)
                (getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        manager.cancelAll();
        startService(new Intent(this, Mynotificationservice.class));
    }

    private int getAudioSession() {
        synchronized (this) {
            return mPlayer.getAudioSessionId();
        }
    }

    /**
     * Skips an unprepared player. It clears the prepared flag but leaves resume_position, so a
     * following play() of the same track starts from that point; track changes reset it
     * beforehand.
     */
    public synchronized void stop() {
        if (mPlayer.mIsinitialized) {
            mPlayer.stop();
        }
    }

    /**
     * Hands in-process callers the service itself; onBind returns SubStub instead.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Focus changes are forwarded to the player thread as FOCUSE_CHANGE with the change code in
     * arg1, so they are handled under the service lock.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            myPlayerHandler.obtainMessage(FOCUSE_CHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * Wraps the one static MediaPlayer that every instance and the static seekTo share;
     * mIsinitialized records whether the last source was prepared, and the service gates stop and
     * position on it.
     */
    public static class MyMedia implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

        public static MediaPlayer mMediaPlayer = new MediaPlayer();
        /**
         * The service is used as the Context for resolving content URIs.
         */
        private WeakReference<MusicService> mService;
        private Handler mHandler;
        private boolean mIsinitialized = false;
        private float mVolume;

        public MyMedia(MusicService subservice) {
            mService = new WeakReference<>(subservice);
        }


        public void setDataSource(String path) {
            mIsinitialized = setDataPath(mMediaPlayer, path);
        }

        private boolean setDataPath(MediaPlayer player, final String path) {
            try {
                player.reset();
                player.setOnPreparedListener(null);
                if (path.startsWith("content://")) {
                    player.setDataSource(mService.get(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                player.setOnErrorListener(this);

                player.setOnCompletionListener(this);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public boolean mIsinitialized() {
            return mIsinitialized;
        }

        public void setHandler(Handler handler) {
            mHandler = handler;
        }

        public void start() {
            // Seeking before start makes a paused track resume where it stopped, or from 0 after a
            // reset.
            mMediaPlayer.seekTo(MusicService.resume_position);
            mMediaPlayer.start();
            ControllerFragment.initializeSeekBar();
        }

        public void stop() {
            mMediaPlayer.stop();
            mIsinitialized = false;
        }

        public void pause() {
            mMediaPlayer.pause();
            // Stores the pause point in resume_position for the next start().
            MusicService.resume_position = mMediaPlayer.getCurrentPosition();
        }

        /**
         * A new shared player takes the released one's place, for the next MyMedia and the static
         * readers.
         */
        public void release() {
            // Stopping first also clears mIsinitialized before the player is released.
            stop();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
        }

        /**
         * Returns -1 until a source is prepared.
         */
        public long duration() {
            if (mMediaPlayer != null && mIsinitialized()) {
                return mMediaPlayer.getDuration();
            }
            return -1;
        }

        /**
         * Returns 0, unlike duration's -1, when nothing is prepared.
         */
        public long position() {
            if (mMediaPlayer != null && mIsinitialized()) {
                return mMediaPlayer.getCurrentPosition();
            }
            return 0;
        }

        /**
         * Sets both channels to the same level and records it.
         */
        public void setVolume(float vol) {
            mMediaPlayer.setVolume(vol, vol);
            mVolume = vol;
        }

        /**
         * The position is cast to int milliseconds and returned as requested, not as reached.
         */
        public static long seekTo(long whereto) {
            mMediaPlayer.seekTo((int) whereto);
            return whereto;

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completions from a player other than the current shared one are ignored; the
            // next-track move runs on the handler thread.
            if (mp == mMediaPlayer) {
                mHandler.sendEmptyMessage(GO_TO_NEXT_TRACK);
            }

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    mIsinitialized = false;
                    // The dead player is released and a fresh one takes the shared field, so
                    // static readers and the next setDataSource use it.
                    mp.release();
                    mMediaPlayer = new MediaPlayer();
                    Message msg = mHandler.obtainMessage(SERVICE_DIED);
                    // SERVICE_DIED is posted 2000 ms later to the player handler thread, which
                    // plays the track again on the new player.
                    mHandler.sendMessageDelayed(msg, 2000);
                    break;
                default:
                    break;
            }
            // Returning false makes MediaPlayer call onCompletion after the error, which posts
            // GO_TO_NEXT_TRACK, so an error moves on to the next track. A player that the server's
            // death replaced is no longer the shared one, so its completion is ignored.
            return false;
        }
        public int getAudioSessionId() {
            return mMediaPlayer.getAudioSessionId();
        }    }

    /**
     * Forwards each AIDL call from binder threads to the service through a weak reference; the
     * synchronized service methods keep these calls from interleaving with the player thread. open
     * converts the int type with AxUtil.IdType.getInstance.
     */
    private static final class SubStub extends MusicAIDL.Stub {
        private WeakReference<MusicService> mService;

        public SubStub(MusicService service) {
            mService = new WeakReference<MusicService>(service);

        }

        @Override
        public void play() throws RemoteException {
            mService.get().play();

        }

        @Override
        public void stop() throws RemoteException {
            mService.get().stop();

        }

        @Override
        public void pause() throws RemoteException {
            mService.get().pause();
        }

        @Override
        public void gotonext() throws RemoteException {
            mService.get().goToNext();

        }

        @Override
        public void previous() throws RemoteException {
            mService.get().previous_track();

        }

        @Override
        public void open(long[] list, int position, long sourceid, int type) throws RemoteException {
            mService.get().open(list, position, sourceid, AxUtil.IdType.getInstance(type));

        }

        @Override
        public long getAudioId() throws RemoteException {
            return mService.get().getAudioId();
        }

        @Override
        public int getCurrentPos() throws RemoteException {
            return mService.get().getQueuePosition();
        }

        @Override
        public long[] getsaveIdList() throws RemoteException {
            return mService.get().getsaveIdList();
        }
    }

    /**
     * Looks up album art under the album-art content URI with id appended and decodes it from a
     * file descriptor. When the file is missing or does not decode, the bundled defaults drawable
     * is returned, so the result is not null.
     */
    private Bitmap getBitmap(Context context, long id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaults);

        }
        return bitmap;
    }


    /**
     * Runs on mHandlerThread's looper; each message is handled while holding the service's
     * monitor, so it cannot interleave with the synchronized service methods.
     */
    public class MyPlayerHandler extends Handler {
        public WeakReference<MusicService> mService;
        /**
         * Fade level kept by the handler, starting at full volume; the FADE cases change it and
         * push it to the player.
         */
        private float mVolume = 1.0f;

        public MyPlayerHandler(Looper looper, MusicService service) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = mService.get();
            if (service == null) {
                return;
            }
            synchronized (service) {
                switch (msg.what) {
                    // Ducking drops 0.5 every 10 ms and stops at 0.2. From full volume one step
                    // gives 0.5 and the next clamps to 0.2; a duck while ducked stays at 0.2.
                    case FADE_DOWN:
                        mVolume -= 0.5f;
                        if (mVolume > 0.2f) {
                            sendEmptyMessageDelayed(FADE_DOWN, 10);
                        } else {
                            mVolume = 0.2f;
                        }
                        mPlayer.setVolume(mVolume);
                        break;
                    // Raises 0.1 every 10 ms and clamps at 1.0; from the duck floor of 0.2 that
                    // takes about eight steps, and from 0 about ten.
                    case FADE_UP:
                        mVolume += .1f;
                        if (mVolume < 1.0f) {
                            sendEmptyMessageDelayed(FADE_UP, 10);
                        } else {
                            mVolume = 1.0f;
                        }
                        mPlayer.setVolume(mVolume);
                        break;
                    case FOCUSE_CHANGE:
                        //audio focus stuff here.
                        switch (msg.arg1) {
                            // A permanent loss clears the resume flag when playing, so a later
                            // gain does not restart the track.
                            case AudioManager.AUDIOFOCUS_LOSS:
                                if (isSupposedToPlaying) {
                                    service.mPausedByTransientLossOfFocus = false;
                                }
                                service.pause();
                                break;
                            // The flag is set only if something was playing; the pause then
                            // records the resume point.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                if (isSupposedToPlaying) {
                                    service.mPausedByTransientLossOfFocus = true;
                                }
                                service.pause();
                                break;
                            // A pending fade-up is cancelled so it cannot fight the fade-down.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                removeMessages(FADE_UP);
                                sendEmptyMessage(FADE_DOWN);
                                break;
                            // When resuming after a transient loss, which paused the player, the
                            // volume is first set to 0 so that play() fades up from silence.
                            // Otherwise only the fade-up runs.
                            case AudioManager.AUDIOFOCUS_GAIN:
                                if (!isSupposedToPlaying && service.mPausedByTransientLossOfFocus) {
                                    service.mPausedByTransientLossOfFocus = false;
                                    mVolume = 0f;
                                    mPlayer.setVolume(mVolume);
                                    service.play();
                                } else {
                                    removeMessages(FADE_DOWN);
                                    sendEmptyMessage(FADE_UP);
                                }
                                break;
                            default:
                                break;
                        }

                        break;
                    case GO_TO_NEXT_TRACK:
                        // Completion moves on here; goToNext is synchronized on the same service
                        // monitor that is already held, which Java allows.
                        goToNext();
                        break;
                    case SERVICE_DIED:
                        // After the media server restarts, the current track is loaded on the new
                        // player and resumed only if playback was meant to continue.
                        if (isSupposedToPlaying) {
                            service.play();
                        }
                        break;

                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
