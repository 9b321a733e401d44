/*
 * Follows a push message from the system broadcast to the report history screen. The broadcast
 * starts GcmIntentService, and that service, built by hand with the captured intent, posts one
 * notification. The notification's title is the app name and its text is the "mensaje" extra. The
 * last intent saved in its PendingIntent opens MainActivity, which forwards the "report" value as
 * "reporteId" to HistorialActivity. Notifications are read back from the shadow
 * NotificationManager. The other tests check that each report gets its own notification and that
 * send_error and deleted_messages messages post nothing.
 */
package com.torvotor.caivirtual.services;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.HistorialActivity;
import com.torvotor.caivirtual.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        // Every notification posted in the test app so far is returned, so each test counts only
        // its own.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheReportHistory() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.torvotor.caivirtual").setPackage("com.torvotor.caivirtual")
                .putExtra("mensaje", "Nuevo reporte de Sofia").putExtra("report", "21"));
        // Running the main looper delivers the broadcast to its receiver, which then asks for the
        // service.
        idleFor(0);
        // Robolectric records the service start instead of running it, so the captured intent is
        // used to build and run the service directly.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuevo reporte de Sofia",
                notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The last of the saved intents is the one that is opened; any intents before it form the
        // back stack.
        Intent open = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity does not show the report itself; it starts HistorialActivity while it is
        // being created.
        Intent historial = shadowOf(main).getNextStartedActivity();
        assertEquals(HistorialActivity.class.getName(), historial.getComponent().getClassName());
        assertEquals("21", historial.getStringExtra("reporteId"));

        Activity screen = Robolectric.buildActivity(HistorialActivity.class, historial).setup().get();
        TextView nombre = screen.findViewById(R.id.historial_txv_nombre);
        // The device name shows up only after the screen has loaded, so it is polled.
        waitFor(() -> nombre.getText().toString().equals("Tablet Sofia"));
    }

    @Test
    public void eachNotificationOpensItsOwnReport() {
        for (String report : new String[]{"21", "22"}) {
            // These intents go straight to the service, skipping the broadcast receiver.
            Intent intent = new Intent(app, GcmIntentService.class).putExtra("mensaje", "Nuevo reporte")
                    .putExtra("report", report);
            Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
        }
        List<String> opened = new ArrayList<>();
        for (Notification notification : notifications()) {
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            // Each notification's own intent must carry its report; sorting makes the check
            // independent of the order notifications are listed in.
            opened.add(stack[stack.length - 1].getStringExtra("reporteId"));
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList("21", "22"), opened);
    }

    @Test
    public void sendErrorAndDeletedMessagesPostNothing() {
        for (String type : new String[]{"send_error", "deleted_messages"}) {
            // Either message_type stops the service from posting, even though a message and a
            // report are present.
            Intent intent = new Intent(app, GcmIntentService.class).putExtra("message_type", type)
                    .putExtra("mensaje", "x").putExtra("report", "21");
            Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
        }
        assertTrue(notifications().isEmpty());
    }
}
