package com.talviro.chess.eboard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.talviro.pgnviewer.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ActionBuilderAdapter;
import unnamed.ActionCompatHelper;
import unnamed.ActionExtrasHelper;
import unnamed.ArrayHolder;
import unnamed.AuthenticationHelper;
import unnamed.ChannelBuilderHelper;
import unnamed.ChessUiHelper;
import unnamed.ContextualHelper;
import unnamed.ForegroundNotifier;
import unnamed.ForegroundTypeFactory;
import unnamed.ForegroundTypeHelper;
import unnamed.IconConverter;
import unnamed.Logger2;
import unnamed.NotificationAction;
import unnamed.NotificationBuilderCompat;
import unnamed.NotificationExtras;
import unnamed.RemoteInputCompat;
import unnamed.SemanticActionHelper;

public class EBoardNotificationService extends Service {
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The channel created below, the lookup and the builder all use this one id. On O and
        // later they must match for the notification to be posted.
        String NOTIFICATION_CHANNEL_ID = "EBoardConnectionServiceChannel";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager1 = getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = mNotificationManager1.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            // The channel is created only on the first start. Later starts find it and reuse it as
            // it is.
            if (notificationChannel == null) {
                NotificationChannel mChannel1 = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        "Foreground Service Channel",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                mNotificationManager1.createNotificationChannel(mChannel1);
            }
        }

        // No component is set, so this implicit broadcast reaches any receiver registered for
        // "disconnect_eboard". Request code 123 together with this action identifies the
        // PendingIntent.
        Intent intent2 = new Intent();
        intent2.setAction("disconnect_eboard");
        PendingIntent removePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            removePendingIntent = PendingIntent.getBroadcast(getApplication(), 123, intent2, 67108864);
        } else {
            removePendingIntent = PendingIntent.getBroadcast(getApplication(), 123, intent2, 0);
        }

        IconCompat icon = IconCompat.b(R.drawable.outline_bluetooth_disabled_24);
        Bundle remoteBundle = new Bundle();
        CharSequence remoteTitle = NotificationBuilderCompat.toCharSequence("disconnect");
        ArrayList<RemoteInputCompat> remoteInputs = new ArrayList<>();
        RemoteInputCompat ris[] = null;
        ArrayList<RemoteInputCompat> remoteInputs2 = new ArrayList<>();
        RemoteInputCompat ris2[] = null;
        if (!remoteInputs.isEmpty()) {
            ris = (RemoteInputCompat[]) remoteInputs.toArray(new RemoteInputCompat[remoteInputs.size()]);
        }
        if (!remoteInputs2.isEmpty()) {
            ris2 = (RemoteInputCompat[]) remoteInputs2.toArray(new RemoteInputCompat[remoteInputs2.size()]);
        }

        // Both input lists stay empty, so ris2 is always null. The remote-input branch in the
        // action loop below therefore never runs.
        final NotificationAction notificationAction = new NotificationAction(icon, remoteTitle, removePendingIntent, remoteBundle, ris2);

        // The intent is read without a null check. START_NOT_STICKY below means the system does
        // not restart the service with a null intent.
        int icon2 = intent.getIntExtra("icon", R.drawable.ic_notify_board_connected);
        NotificationBuilderCompat builder = new NotificationBuilderCompat();
        builder.actions = new ArrayList();
        builder.wearableActions = new ArrayList();
        builder.invisibleActions = new ArrayList();
        builder.showWhen = true;
        Notification notification = new Notification();
        builder.notification = notification;
        builder.context = this;
        builder.channelId = NOTIFICATION_CHANNEL_ID;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        builder.people = new ArrayList();

        builder.contextual = true;

        builder.title = NotificationBuilderCompat.toCharSequence(getString(R.string.eboard_connected));
        builder.text = NotificationBuilderCompat.toCharSequence(getString(R.string.eboard_tap_to_disconnect));
        notification.icon = icon2;
        // This is the only action added, so the action loop below runs exactly once.
        builder.actions.add(notificationAction);

        int[] typeState = new int[1];
        typeState[0] = 0;
        ChessUiHelper extend = new ChessUiHelper((byte) 24, false);
        extend.state = typeState;
        builder.addExtender(extend);


        // Bit 2 is read back below through setOngoing, so the notification cannot be swiped away.
        notification.flags = notification.flags | 2;

        new ArrayList<>();
        Bundle extrasBundle = new Bundle();

        EBoardNotificationService ctx = builder.context;
        ArrayList people = builder.people;
        ArrayList wearExtenders = builder.wearableActions;
        String channelId = builder.channelId;
        ArrayList actionsWearable = builder.invisibleActions;

        Notification.Builder builderAndroid;
        // Channels exist only on O and later. Older builders take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builderAndroid = ChannelBuilderHelper.createBuilder(ctx, channelId);
        } else {
            builderAndroid = new Notification.Builder(ctx);
        }

        Notification notificationCompat = builder.notification;
        builderAndroid
                .setWhen(notificationCompat.when)
                .setSmallIcon(notificationCompat.icon, notificationCompat.iconLevel)
                .setContent(notificationCompat.contentView)
                .setTicker(notificationCompat.tickerText, null)
                .setVibrate(notificationCompat.vibrate)
                .setLights(notificationCompat.ledARGB, notificationCompat.ledOnMS, notificationCompat.ledOffMS)
                .setOngoing((notificationCompat.flags & 2) != 0)
                .setOnlyAlertOnce((notificationCompat.flags & 8) != 0)
                .setAutoCancel((notificationCompat.flags & 16) != 0)
                .setDefaults(notificationCompat.defaults)
                .setContentTitle(builder.title)
                .setContentText(builder.text)
                .setContentInfo(null)
                .setContentIntent(null)
                .setDeleteIntent(notificationCompat.deleteIntent)
                .setFullScreenIntent(null, (notificationCompat.flags & 128) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);

        // The Icon overload of setLargeIcon exists only from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            builderAndroid.setLargeIcon((Bitmap) null);
        } else {
            ActionBuilderAdapter.setLargeIcon(builderAndroid, null);
        }

        builderAndroid.setSubText(null).setUsesChronometer(false).setPriority(0);

        Iterator it = builder.actions.iterator();
        while (it.hasNext()) {
            NotificationAction notificationCompatAction = (NotificationAction) it.next();
            
            IconCompat icon2_;
            int icon2_id, sdk;
            PendingIntent action;
            CharSequence actionTitle;
            boolean allowGeneratedReplies;
            Bundle extrasAction;
            Bundle remoteBundle2;
            Notification.Action.Builder builderAndroidAction;

            icon2_ = notificationCompatAction.iconCompat;

            // An action given only a resource id gets its IconCompat built once. The result is
            // cached on the action.
            if (icon2_ == null && (icon2_id = notificationCompatAction.iconId) != 0) {
                icon2_ = IconCompat.b(icon2_id);
                notificationCompatAction.iconCompat = icon2_;
            }
            allowGeneratedReplies = notificationCompatAction.allowGeneratedReplies;
            extrasAction = notificationCompatAction.extras;
            action = notificationCompatAction.actionIntent;
            actionTitle = notificationCompatAction.title;
            sdk = Build.VERSION.SDK_INT;
            // From M on, the action builder takes an Icon. Earlier levels take a plain resource
            // id, which is 0 when there is no icon.
            if (sdk >= Build.VERSION_CODES.M) {
                Icon builderAndroidIcon = null;
                if (icon2_ != null) {
                    if (sdk < Build.VERSION_CODES.M) {
                        Logger2.warn("This method is only supported on API level 23+");
                        return 0;
                    } else {
                        builderAndroidIcon = IconConverter.toPlatformIcon(icon2_, null);
                    }
                }
                builderAndroidAction = ActionBuilderAdapter.createActionBuilder(builderAndroidIcon, actionTitle, action);
            } else {
                builderAndroidAction = ActionCompatHelper.createAction(icon2_ != null ? icon2_.c() : 0, actionTitle, action);
            }
            RemoteInputCompat[] remoteInputCompats = notificationCompatAction.remoteInputs;
            if (remoteInputCompats != null) {
                int length = remoteInputCompats.length;
                RemoteInput[] platformInputs = new RemoteInput[length];
                // remote inputs are never built in this app
                if (remoteInputCompats.length > 0) {
                    RemoteInputCompat remoteInputCompat = remoteInputCompats[0];
                    throw null;
                }

                for (int r13 = 0; r13 < length; r13++) {
                    ActionCompatHelper.addRemoteInput(builderAndroidAction, platformInputs[r13]);
                }
            }
            if (extrasAction != null) {
                // The extras are copied so the flags written below do not change the action's own
                // bundle.
                remoteBundle2 = new Bundle(extrasAction);
            } else {
                remoteBundle2 = new Bundle();
            }
            // The flag goes into extras on every level so older versions still carry it. The
            // native setter exists only from N on.
            remoteBundle2.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ActionExtrasHelper.setAllowGeneratedReplies(builderAndroidAction, allowGeneratedReplies);
            }
            remoteBundle2.putInt("android.support.action.semanticAction",
                    0);
            // The semantic action, contextual and authentication setters exist only from API 28,
            // 29 and 31. Each is set to its default value.
            if (Build.VERSION.SDK_INT >= 28) {
                SemanticActionHelper.setSemanticAction(builderAndroidAction, 0);
            }

            if (Build.VERSION.SDK_INT >= 29) {
                ContextualHelper.setContextual(builderAndroidAction, false);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                AuthenticationHelper.setAuthenticationRequired(builderAndroidAction, false);
            }
            remoteBundle2.putBoolean("android.support.action.showsUserInterface",
                    notificationCompatAction.showsUserInterface);
            ActionCompatHelper.addExtras(builderAndroidAction, remoteBundle2);
            ActionCompatHelper.addAction(builderAndroid, ActionCompatHelper.build(builderAndroidAction));
        }
        Bundle bundleExtras = builder.extras;
        if (bundleExtras != null) {
            extrasBundle.putAll(bundleExtras);
        }
        builderAndroid.setShowWhen(builder.showWhen);
        ActionCompatHelper.setLocalOnly(builderAndroid, false);
        ActionCompatHelper.setGroup(builderAndroid, null);
        ActionCompatHelper.setSortKey(builderAndroid, null);
        ActionCompatHelper.setGroupSummary(builderAndroid, false);
        NotificationExtras.setCategory(builderAndroid, null);
        NotificationExtras.setColor(builderAndroid, 0);
        NotificationExtras.setVisibility(builderAndroid, 0);
        NotificationExtras.setPublicVersion(builderAndroid, null);
        NotificationExtras.setSound(builderAndroid, notificationCompat.sound, notificationCompat.audioAttributes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ArrayList wearActionsObj;
            if (wearExtenders == null) {
                wearActionsObj = null;
            } else {
                wearActionsObj = new ArrayList(wearExtenders.size());
                Iterator it2 = wearExtenders.iterator();
                if (it2.hasNext()) {
                    it2.next().getClass();
                    Logger2.error();
                    return 0;
                }
            }
            if (wearActionsObj != null) {
                if (people == null) {
                    people = wearActionsObj;
                } else {
                    ArrayHolder merged = new ArrayHolder(wearActionsObj.size() + people.size());
                    merged.addAll(wearActionsObj);
                    merged.addAll(people);
                    people = new ArrayList<>(merged);
                }
            }
        }
        // builder.people starts empty, so as built here no person is added.
        if (people != null && !people.isEmpty()) {
            Iterator it3 = people.iterator();
            while (it3.hasNext()) {
                NotificationExtras.addPerson(builderAndroid, (String) it3.next());
            }
        }

        // invisible actions go into the car extensions bundle
        if (actionsWearable.size() > 0) {
            Bundle extrasBundle2 = builder.extras;
            if (extrasBundle2 == null) {
                extrasBundle2 = new Bundle();
                builder.extras = extrasBundle2;
            }
            Bundle carExtrasObj = extrasBundle2.getBundle("android.car.EXTENSIONS");
            if (carExtrasObj == null) {
                carExtrasObj = new Bundle();
            }
            Bundle carExtrasCopy = new Bundle(carExtrasObj);
            Bundle invisibleActionsBundle = new Bundle();
            // Each action is stored under its index as a string key: "0", "1", and so on.
            for (int i = 0; i < actionsWearable.size(); i++) {
                String indexStr = Integer.toString(i);
                NotificationAction invisibleActionCompat = (NotificationAction) actionsWearable.get(i);
                Bundle actionBundle = new Bundle();
                IconCompat actionIconCompat = invisibleActionCompat.iconCompat;
                if (actionIconCompat == null) {
                    int actionIconId = invisibleActionCompat.iconId;
                    if (actionIconId != 0) {
                        actionIconCompat = IconCompat.b(actionIconId);
                        invisibleActionCompat.iconCompat = actionIconCompat;
                    }
                }
                Bundle actionBundleExtras = invisibleActionCompat.extras;
                actionBundle.putInt("icon", actionIconCompat != null ? actionIconCompat.c() : 0);
                actionBundle.putCharSequence("title", invisibleActionCompat.title);
                actionBundle.putParcelable("actionIntent", invisibleActionCompat.actionIntent);
                if (actionBundleExtras != null) {
                    actionBundleExtras = new Bundle(actionBundleExtras);
                } else {
                    actionBundleExtras = new Bundle();
                }
                actionBundleExtras.putBoolean("android.support.allowGeneratedReplies", invisibleActionCompat.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionBundleExtras);
                RemoteInputCompat[] remoteInputsExtras = invisibleActionCompat.remoteInputs;
                Bundle[] remoteBundlesArray = null;
                if (remoteInputsExtras != null) {
                    remoteBundlesArray = new Bundle[remoteInputsExtras.length];
                    if (remoteInputsExtras.length > 0) {
                        RemoteInputCompat remoteInput = remoteInputsExtras[0];
                        new Bundle();
                        throw null;
                    }
                }
                actionBundle.putParcelableArray("remoteInputs", remoteBundlesArray);
                actionBundle.putBoolean("showsUserInterface", invisibleActionCompat.showsUserInterface);
                actionBundle.putInt("semanticAction",
                        0);
                invisibleActionsBundle.putBundle(indexStr, actionBundle);
            }
            // carExtrasObj goes into builder.extras, which is applied from N on. carExtrasCopy
            // goes into extrasBundle, which is applied only before N.
            carExtrasObj.putBundle("invisible_actions", invisibleActionsBundle);
            carExtrasCopy.putBundle("invisible_actions", invisibleActionsBundle);
            Bundle extrasC = builder.extras;
            if (extrasC == null) {
                extrasC = new Bundle();
                builder.extras = extrasC;
            }
            extrasC.putBundle("android.car.EXTENSIONS", carExtrasObj);
            extrasBundle.putBundle("android.car.EXTENSIONS", carExtrasCopy);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builderAndroid.setExtras(builder.extras);

            ActionExtrasHelper.setRemoteInputHistory(builderAndroid, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelBuilderHelper.setBadgeIconType(builderAndroid, 0);

            ChannelBuilderHelper.setSettingsText(builderAndroid, null);
            ChannelBuilderHelper.setShortcutId(builderAndroid, null);
            ChannelBuilderHelper.setTimeoutAfter(builderAndroid, 0L);
            ChannelBuilderHelper.setGroupAlertBehavior(builderAndroid, 0);
            // On O and later, sound, lights and vibration come from the channel, so the builder
            // values are cleared.
            if (!TextUtils.isEmpty(channelId)) {
                builderAndroid.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Iterator it4 = wearExtenders.iterator();
            if (it4.hasNext()) {
                it4.next().getClass();
                Logger2.error();
                return 0;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextualHelper.setAllowSystemGeneratedContextualActions(builderAndroid, builder.contextual);
            ContextualHelper.setBubbleMetadata(builderAndroid, null);
        }

        ChessUiHelper chessUiHelper = builder.chessUiHelper;
        if (chessUiHelper != null) {
            if (Build.VERSION.SDK_INT >= 34) {
                ForegroundTypeHelper.setStyle(builderAndroid, ForegroundTypeHelper.fillInStyle(
                        ForegroundTypeFactory.setRemotePlaybackInfo(ForegroundTypeHelper.createStyle(), null, 0, null, Boolean.FALSE),
                        (int[]) chessUiHelper.state, null));
            } else {
                ForegroundTypeHelper.setStyle(builderAndroid, ForegroundTypeHelper.fillInStyle(ForegroundTypeHelper.createStyle(), (int[]) chessUiHelper.state, null));
            }
        }

        // Before N, the collected extrasBundle is attached here because builder.extras is applied
        // only from N on.
        Notification notificationDone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationDone = builderAndroid.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationDone = builderAndroid.build();
        } else {
            builderAndroid.setExtras(extrasBundle);
            notificationDone = builderAndroid.build();
        }
        if (chessUiHelper != null) {
            builder.chessUiHelper.getClass();
        }
        if (chessUiHelper != null) {
            Bundle extrasBundle3 = notificationDone.extras;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundNotifier.startForegroundCompat(this, notificationDone);
        } else {
            // The notification id must not be 0, which startForeground rejects.
            startForeground(1, notificationDone);
        }
        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }


    /**
     * The service is only started, never bound.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
