/*
 * Holds the process-wide MusicAIDL binder in one static field. The field is filled when the
 * connection reports the service and cleared if the service's process goes away. bindService
 * connects asynchronously. play, pause, gotonext, previous and playAll each use mService as it
 * stands, so a connection must have arrived before they are called.
 */
package mahi.mp3musicpalyer.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import mahi.mp3musicpalyer.MusicAIDL;
import mahi.mp3musicpalyer.util.AxUtil;

/**
 * The static face of MusicService: its calls go over the MusicAIDL binder that binding gives.
 * The binder is kept after unbinding, so the notification's buttons still reach a service that
 * goes on playing.
 */
public class PlayerService {
    private static MusicAIDL mService;

    /**
     * A single shared connection, so unbindFromService passes the same object that bindToService
     * bound.
     */
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = MusicAIDL.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process dies, not on unbindService.
            mService = null;
        }
    };

    /**
     * Starts MusicService, so it outlives the activity while it plays, and binds to it.
     */
    public static void bindToService(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        // Because the service is started as well as bound, unbinding alone does not stop it.
        context.startService(intent);
        context.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }

    public static void unbindFromService(Context context) {
        context.unbindService(CONNECTION);
    }

    public static void play() throws RemoteException {
        mService.play();
    }

    public static void pause() throws RemoteException {
        mService.pause();
    }

    public static void gotonext() throws RemoteException {
        mService.gotonext();
    }

    public static void previous() throws RemoteException {
        mService.previous();
    }

    /**
     * Makes the ids the queue, at position, then plays.
     */
    public static void playAll(long[] ids, int position, long sourceId, AxUtil.IdType type)
            throws RemoteException {
        // The type is sent as its ordinal, the int that AxUtil.IdType.getInstance maps back to a
        // constant.
        mService.open(ids, position, sourceId, type.ordinal());
        // play is sent only after open has returned.
        mService.play();
    }
}
