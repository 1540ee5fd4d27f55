/*
 * Runs as a started foreground service whose ongoing notification shows that an e-board is
 * connected and offers a disconnect button. Each start command makes sure the notification channel
 * exists. It then builds a PendingIntent that broadcasts "disconnect_eboard" and attaches it as
 * the notification's action. Finally it moves the service to the foreground with notification id
 * 1. Binding is not supported.
 */
package com.talviro.chess.eboard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.talviro.pgnviewer.R;

public class EBoardNotificationService extends Service {
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String NOTIFICATION_CHANNEL_ID = "EBoardConnectionServiceChannel";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager1 = getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = mNotificationManager1.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            // The channel is created only when it is missing, so later start commands reuse the
            // existing one instead of making another.
            if (notificationChannel == null) {
                NotificationChannel mChannel1 = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "Foreground Service Channel",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                mNotificationManager1.createNotificationChannel(mChannel1);
            }
        }

        // No component is set, so this broadcast reaches the app's receiver registered for
        // "disconnect_eboard". Request code 123 together with this action identifies the
        // PendingIntent.
        Intent intent2 = new Intent();
        intent2.setAction("disconnect_eboard");
        // kept inside the app, where the receiver is registered not exported
        intent2.setPackage(getPackageName());
        PendingIntent removePendingIntent;
        // Only the flags value differs between the branches; the request code and the intent are
        // the same on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            removePendingIntent = PendingIntent.getBroadcast(getApplication(), 123, intent2, 67108864);
        } else {
            removePendingIntent = PendingIntent.getBroadcast(getApplication(), 123, intent2, 0);
        }

        IconCompat icon = IconCompat.createWithResource(this, R.drawable.outline_bluetooth_disabled_24);
        // The one action, shown as a button; it sends the "disconnect_eboard" broadcast.
        final NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(icon, "disconnect", removePendingIntent).build();

        // The caller can choose the small icon through the "icon" int extra; without that extra,
        // the default connected-board icon is used.
        int icon2 = intent.getIntExtra("icon", R.drawable.ic_notify_board_connected);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(getString(R.string.eboard_connected));
        builder.setContentText(getString(R.string.eboard_tap_to_disconnect));
        builder.setSmallIcon(icon2);
        builder.addAction(notificationAction);
        builder.setAllowSystemGeneratedContextualActions(true);
        // Ongoing, so the notification cannot be swiped away.
        builder.setOngoing(true);
        Notification notificationDone = builder.build();
        // On Q and later the foreground start also declares the connected-device service type;
        // older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notificationDone, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1, notificationDone);
        }
        // Not sticky, so if the system kills the service it is not recreated until another start
        // command arrives.
        return START_NOT_STICKY;
    }


    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }
}
