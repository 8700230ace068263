/*
 * Keeps MusicService's current track in a foreground media notification and turns button actions
 * into PlayerService calls. onStartCommand builds the notification only when MusicService.mPlayPos
 * indexes into mPlaylist. sendNotificatio reads that track, fills a RemoteViews layout with title,
 * artist and tinted control icons, and links the buttons to intents for MusicService. It picks a
 * channel-based NotificationCompat builder on Android O and later, and the platform builder before
 * that. Static commandhandler dispatches on an action string; its toggle branch uses play_pause,
 * which only sendNotificatio assigns, so a notification must be built first.
 */
package mahi.mp3musicpalyer.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

import mahi.mp3musicpalyer.R;
import mahi.mp3musicpalyer.adapter.SongAdapter;
import mahi.mp3musicpalyer.dataloder.SongLoder;
import mahi.mp3musicpalyer.fragment.ControllerFragment;
import mahi.mp3musicpalyer.models.Song;
import mahi.mp3musicpalyer.util.ImageUtil;

public class Mynotificationservice extends Service {

    /**
     * Only one of the two builders is used per call, depending on API level, and each is recreated
     * on every sendNotificatio call.
     */
    NotificationCompat.Builder notificationBuilder;
    Notification.Builder mBuilder;
    /**
     * Static so that static commandhandler can reach it. It points into a locally inflated layout,
     * not into the RemoteViews the system displays.
     */
    public static ImageView play_pause;
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification shows the track of the queue at MusicService.mPlayPos; with no track
        // there, such as when play is pressed on an empty queue, there is none to show.
        if (MusicService.mPlayPos >= 0 && MusicService.mPlayPos < MusicService.mPlaylist.size()) {
            // Reusing id 1 on each start replaces the shown notification instead of adding
            // another.
            startForeground(1,sendNotificatio());
        }
        // Returns Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removes the notification along with foreground status, then ends the service.
     */
    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }
    public Notification sendNotificatio() {

        final RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "1" must match the id given to the builder. Creating a channel whose id
            // already exists does not change that channel's importance.
            NotificationChannel channel = new NotificationChannel("1",
                    "My Background Service1",
                    NotificationManager.IMPORTANCE_MIN);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this, "1");
            manager.createNotificationChannel(channel);
        } else {
            mBuilder=new Notification.Builder(getApplicationContext());

        }

        final Intent intent = new Intent(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The activity intent's action is the package name. This one opens on a tap of the notify
        // view, while pendingIntent becomes the whole notification's content intent on O and
        // later.
        final PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // A null component leaves this intent to resolve by action alone. It fires when the
        // notification is dismissed, but only the O-and-later builder sets it.
        final PendingIntent deleteIntent = buildPendingIntent(this, MusicService.ACTION_QUIT, null);
        collapsedView.setOnClickPendingIntent(R.id.notify, activity);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View notificationLayout = inflater.inflate(collapsedView.getLayoutId(), null);
        play_pause = notificationLayout.findViewById(R.id.noti_play);
        linkButtons(collapsedView);

        // Safe to index because onStartCommand checks mPlayPos against mPlaylist's size before
        // calling here.
        Song song = SongLoder.getSong(this, MusicService.mPlaylist.get(MusicService.mPlayPos).mId);
        collapsedView.setTextViewText(R.id.notifiction_title, song.title);
        collapsedView.setTextViewText(R.id.notification_artistname, song.artistName);
        MaterialValueHelper.getPrimaryTextColor(this, false);

        float mNotificationControlSize =1.5f;
        int color = getResources().getColor(R.color.black);
        Bitmap previousIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, R.drawable.ff_previous, color), mNotificationControlSize);
        Bitmap nextIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, R.drawable.ff_next, color), mNotificationControlSize);
        // The play or pause icon reflects the state at build time, so the notification must be
        // rebuilt to show a change.
        Bitmap playPauseIcon = ImageUtil.createBitmap(ImageUtil.getTintedVectorDrawable(this, MusicService.isPlaying() ? R.drawable.ic_pauseff : R.drawable.ic_playff, color), mNotificationControlSize);

        collapsedView.setImageViewBitmap(R.id.noti_previous, previousIcon);
        collapsedView.setImageViewBitmap(R.id.noti_next, nextIcon);
        collapsedView.setImageViewBitmap(R.id.noti_play, playPauseIcon);

        // On O and later the notification gets high priority plus content and delete intents.
        // Before O it gets min priority and neither intent. While playing, setOngoing stops the
        // user from swiping it away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder.setSmallIcon(R.drawable.defaults)
                    .setContent(collapsedView)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deleteIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(MusicService.isPlaying());
            return notificationBuilder.build();
        }
            mBuilder.setSmallIcon(R.drawable.defaults);
            mBuilder.setPriority(Notification.PRIORITY_MIN);
            mBuilder.setContent(collapsedView);
            mBuilder.setOngoing(MusicService.isPlaying());
            return mBuilder.build();

    }
    /**
     * Each button targets MusicService explicitly and carries its own action string.
     */
    private void linkButtons(final RemoteViews collapsedView) {
        final ComponentName serviceName = new ComponentName(this, MusicService.class);
        collapsedView.setOnClickPendingIntent(R.id.noti_previous,buildPendingIntent(this, MusicService.PREVIOUS_ACTION, serviceName));
        collapsedView.setOnClickPendingIntent(R.id.noti_play,buildPendingIntent(this, MusicService.TOGGLEPAUSE_ACTION, serviceName));
        collapsedView.setOnClickPendingIntent(R.id.noti_next,buildPendingIntent(this, MusicService.NEXT_ACTION, serviceName));

    }
    /**
     * Every call uses request code 0 and no flags. The PendingIntents still stay distinct because
     * intent matching compares action and component.
     */
    private PendingIntent buildPendingIntent(Context context, final String action, final ComponentName serviceName) {
        final Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(context, 0, intent, 0);
    }
    /**
     * Calling equals on the constants means a null or unknown action simply matches no branch and
     * does nothing.
     */
    public static void commandhandler(Intent intent)
    {
        final String action = intent.getAction();
        if (MusicService.TOGGLEPAUSE_ACTION.equals(action)) {
            // The branch is chosen from MusicService.isPlaying() at call time.
            if (MusicService.isPlaying()) {
                try {
                    PlayerService.pause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Only the pause branch clears this flag; the play branch leaves it as it was.
                MusicService.isSupposedToPlaying=false;
                ControllerFragment.ivplay.setBackgroundResource(R.drawable.ff_itemplay);
                ControllerFragment.playbtn.setBackgroundResource(R.drawable.ff_itemplay);
                play_pause.setBackgroundResource(R.drawable.ff_itemplay);

            }
            else {
                try {
                    PlayerService.play();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Both ControllerFragment button views must already exist, because they are set
                // here without a check.
                ControllerFragment.ivplay.setBackgroundResource(R.drawable.ff_pause);
                ControllerFragment.playbtn.setBackgroundResource(R.drawable.ff_pause);
                play_pause.setBackgroundResource(R.drawable.ff_pause);
               }
        } else if (MusicService.PLAY_ACTION.equals(action)) {
            try {
                PlayerService.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (MusicService.PAUSE_ACTION.equals(action)) {
            try {
                PlayerService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (MusicService.NEXT_ACTION.equals(action)) {
            try {
                PlayerService.gotonext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (MusicService.PREVIOUS_ACTION.equals(action)) {
            try {
                PlayerService.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
}
