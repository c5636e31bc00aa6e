/*
 * Turns each incoming push message into a system notification. handleIntent reads the raw intent's
 * "message" extra, logs it and passes it to showNotification. That method builds an
 * auto-dismissing notification which opens MainActivity when tapped.
 */
package se.dranorio.superuser.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Random;

import se.dranorio.superuser.R;
import se.dranorio.superuser.ui.MainActivity;

public class StaffFCMService extends FirebaseMessagingService {

    private static final String MESSAGE = "message";
    private static final String LOG_TAG = "Notification";

    /**
     * The title and ticker are the app name. BigTextStyle lets a long message expand in full
     * instead of being cut to one line.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 is used for every message, so all notifications share this one intent,
        // and it stays valid after a tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_push_notification)
                .setTicker(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(messageBody))
                .setContentText(messageBody);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id from 100000000 to 999999998 is drawn on each call, so messages usually stack
        // as separate notifications; a repeated id replaces the earlier one.
        notificationManager.notify(new Random().nextInt(899999999) + 100000000, notificationBuilder.build());
    }

    /**
     * Overriding this raw entry point means each delivered intent is handled here directly, with
     * the payload read from the intent's extras.
     */
    @Override
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String message = extras.getString(MESSAGE);
        Log.i(LOG_TAG, "onMessageReceived: " + message);
        showNotification(message);
    }
}
