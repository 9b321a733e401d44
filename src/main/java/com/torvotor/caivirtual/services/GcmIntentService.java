package com.torvotor.caivirtual.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.activity.MainActivity;
import com.torvotor.caivirtual.activity.SplashActivity;
import com.torvotor.caivirtual.utils.Utils;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} to release the wake
 * lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * The name passed to super names the worker thread that runs onHandleIntent; intents are
     * handled one at a time on it.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip all handling, but still reach completeWakefulIntent below,
        // so the wake lock is always released.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any other message
			 * type is ignored.
			 */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i("GoogleCloudMessaging", "Send error: "
                        + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i("GoogleCloudMessaging", "Deleted messages on server: "
                        + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                // The title is always the app name. "mensaje" and "report" may be missing, and
                // then null goes to the notification text and the intent extra.
                showNotification(GcmIntentService.this, getResources().getString(R.string.app_name), extras.getString("mensaje"), extras.getString("report"));
                Log.i("GoogleCloudMessaging", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(Context context, String mTitle,
                                  String mDescription, String reporteId) {
        int id = Utils.uniqueId();
        Log.d("Notification Id", String.valueOf(id));
        NotificationCompat.Builder mBuilder;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Falls back to the ringtone when no default notification sound is set. If both are
        // null, setSound(null) posts the notification silently.
        if (alarmSound == null) {
            alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }

        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon)
                .setContentTitle(mTitle).setContentText(mDescription)
                .setSound(alarmSound).setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("reporteId", reporteId);
        // The back stack comes from the parents declared for SplashActivity in the manifest, with
        // MainActivity on top. Back from MainActivity walks those parents rather than leaving the
        // app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and opens with its own "reporteId".
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Posting with an id already on screen replaces that notification instead of adding one.
        Notification notific = mBuilder.build();

        // The id allows updating the notification later on.
        mNotificationManager.notify(id, notific);
    }
}
