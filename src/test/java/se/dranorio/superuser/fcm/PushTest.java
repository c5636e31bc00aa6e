package se.dranorio.superuser.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import se.dranorio.superuser.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushPostsANotificationShowingItsMessage() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Lisa is on her way");

        Robolectric.buildService(StaffFCMService.class, push).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lisa is on her way", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void everyNotificationOpensTheMainScreenWhenTapped() throws PendingIntent.CanceledException {
        for (String message : new String[] {"Lisa is on her way", "Lisa is here"}) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
            Robolectric.buildService(StaffFCMService.class, push).create().startCommand(0, 1);
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            notification.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theMainScreenStartsTheTokenServiceWhichLogsThatATokenIsThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(StaffFirebaseIdService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(StaffFirebaseIdService.class, start).create().startCommand(0, 1);

        assertEquals("Refreshed token available: true", ShadowLog.getLogsForTag("StaffFirebaseIdService").get(0).msg);
    }
}
