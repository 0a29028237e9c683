/*
 * Turns each incoming push message into in-app refresh signals and, for most messages, a user
 * notification. onMessageReceived reads the "message" payload and checks it against three exact
 * reload commands, then two substrings, and otherwise falls through to a default branch. Each
 * branch sends one or two local broadcasts whose actions come from QuickstartPreferences. The
 * non-command branches also call sendNotification, unless the "enablenots" flag in the "MyPref"
 * preferences is false.
 */
package org.daltefen.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.daltefen.FriendsActivity;
import org.daltefen.MainActivity;
import org.daltefen.R;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // Exact command strings are tested before the substring checks, so "reloadfriend" only
        // refreshes views and never notifies, while any other text reaches a notifying branch.
        if (message.equals("reload")) {
            Intent reload = new Intent(QuickstartPreferences.RELOAD);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);
        }
        else if (message.equals("reloadgameview")) {
            Intent reload = new Intent(QuickstartPreferences.RELOADGV);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);
        }
        else if (message.equals("reloadfriend")) {
            Intent reload = new Intent(QuickstartPreferences.RELOADFRIENDS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);
        }
        else if (message.contains("reund")) {
            Intent reload = new Intent(QuickstartPreferences.RELOADFRIENDS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);

            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
            // Defaults to true, so notifications appear until the preference is explicitly stored
            // as false.
            boolean notfriends = settings.getBoolean("enablenots",true);
            if(notfriends) sendNotification(message,FriendsActivity.class);
        }
        else if (message.contains("hat das Spiel aufgegeben")) {
            Intent reload = new Intent(QuickstartPreferences.RELOADGV);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);

            Intent reload2 = new Intent(QuickstartPreferences.RELOAD);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload2);

            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
            boolean not = settings.getBoolean("enablenots",true);
            if(not)sendNotification(message,MainActivity.class);
        }
        else{
            Intent reload = new Intent(QuickstartPreferences.RELOAD);
            LocalBroadcastManager.getInstance(this).sendBroadcast(reload);

            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
            boolean not = settings.getBoolean("enablenots",true);
            if(not) sendNotification(message, MainActivity.class);
        }
    }

    /**
     * Builds and posts a notification whose tap opens the given activity class, using the message
     * as both the short and the expanded text.
     */
    private void sendNotification(String message,Class klasse) {
        Intent intent = new Intent(this, klasse);
       // If the target activity is already in the task, the activities above it are closed instead
       // of a new copy being stacked on top.
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every call, and FLAG_ONE_SHOT lets the pending intent be
        // used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_nq)
                .setContentTitle("DalteFen")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed ID 0 means each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
