/*
 * Builds the parts of MusicService's media notification. from returns a builder: tapping the
 * notification opens the session's activity, and dismissing it sends STOP_ACTION to the service.
 * getActionIntent makes the PendingIntent for any action. The builder comes back with no actions
 * or style set.
 */
package mahi.mp3musicpalyer.music;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

public class MediaStyleHelper {
    /**
     * A notification builder on MusicService's "musicx" channel, filled from the session's
     * current metadata.
     */
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "musicx")
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(getActionIntent(context, MusicService.STOP_ACTION))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // When the session has no metadata yet, the builder has no title, text or large icon.
        if (controller.getMetadata() != null) {
            MediaDescriptionCompat description = controller.getMetadata().getDescription();
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(description.getIconBitmap());
        }
        return builder;
    }

    /**
     * A PendingIntent that sends this action to MusicService.
     */
    public static PendingIntent getActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, MusicService.class));
        // Every action uses request code 0 and differs only in the Intent's action.
        // Intent.filterEquals compares the action, so each action gets its own PendingIntent
        // instead of replacing another one.
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
