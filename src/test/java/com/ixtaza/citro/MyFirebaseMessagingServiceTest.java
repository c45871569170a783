/*
 * Delivers push messages to MyFirebaseMessagingService as the platform would, as a started service
 * with the MESSAGING_EVENT action, then reads what it posted from the shadow NotificationManager.
 * deliver first checks that the manifest resolves that action to this service, so a missing intent
 * filter fails there instead of posting nothing. opens finds a notification by title and returns
 * the intent its PendingIntent would send, which shows where a tap leads.
 */
package com.ixtaza.citro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void deliver(Intent push) {
        push.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the parent class
        // builds a RemoteMessage from the extras and passes it to onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /**
     * Objects.equals lets a null title find the notification posted without one.
     */
    private Intent opens(String title) {
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (Objects.equals(title, posted.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals("Default", posted.getChannelId());
                return shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void eachMessagePostsANotificationThatOpensItsTarget() {
        deliver(new Intent().putExtra("title", "Factura").putExtra("body", "Ya puedes pagar")
                .putExtra("url", "https://portal.example/facturas/"));
        deliver(new Intent().putExtra("title", "Aviso").putExtra("body", "Mantenimiento el lunes"));
        deliver(new Intent().putExtra("title", "Pago").putExtra("body", "Recibido")
                .putExtra("url", "https://portal.example/recibos/"));

        // Three notifications rather than one show that each message got its own id instead of
        // replacing the one before.
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
        Intent invoice = opens("Factura");
        assertEquals(MainActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals("https://portal.example/facturas/", invoice.getStringExtra("url"));
        assertEquals("https://portal.example/recibos/", opens("Pago").getStringExtra("url"));
        Intent notice = opens("Aviso");
        assertEquals(NotificationActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Aviso", notice.getStringExtra("title"));
        assertEquals("Mantenimiento el lunes", notice.getStringExtra("message"));

        // A message with only a url has no notification part, yet a notification without a title
        // is still expected, carrying that url.
        deliver(new Intent().putExtra("url", "https://portal.example/datos/"));
        assertEquals("https://portal.example/datos/", opens(null).getStringExtra("url"));
        // a new process counts from 0 again, while the first notification is still shown
        ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "count", 0);
        // After the reset, the new notification must still open its own url.
        deliver(new Intent().putExtra("title", "Corte").putExtra("body", "Hoy").putExtra("url", "https://portal.example/corte/"));
        assertEquals("https://portal.example/corte/", opens("Corte").getStringExtra("url"));
    }
}
