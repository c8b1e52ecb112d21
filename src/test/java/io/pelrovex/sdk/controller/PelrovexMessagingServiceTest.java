/*
 * Exercises PelrovexMessagingService with RemoteMessages built from a Bundle. After each call,
 * awaitRequests lets the push status requests and the notification finish. The test then checks
 * the notifications posted, the "pushes" records the server stored, and the activity started on a
 * tap.
 */
package io.pelrovex.sdk.controller;

import static io.pelrovex.sdk.Servers.awaitRequests;
import static io.pelrovex.sdk.Servers.lastRecord;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.example.pelrovex_io_example.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import io.pelrovex.sdk.Servers;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PelrovexMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PelrovexMessagingService service = Robolectric.setupService(PelrovexMessagingService.class);

    @Before
    public void initializeOnce() throws Exception {
        // countUsage true and no callback. awaitRequests waits for the answer, so objectId is set
        // before each test.
        Pelrovex.initialize(app, "demo-app", "demo-key", true, null);
        awaitRequests();
    }

    private List<Notification> receive(String pushId, String data) throws Exception {
        Bundle message = new Bundle();
        message.putString("push_id", pushId);
        message.putString("channel", "offers");
        message.putString("data", data);
        service.onMessageReceived(new RemoteMessage(message));
        awaitRequests();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void assertRecorded(String pushId, String status) throws Exception {
        awaitRequests();
        assertEquals(pushId + " " + status, lastRecord("pushes").getString("push_id") + " " + lastRecord("pushes").getString("status"));
    }

    @Test
    public void aNewTokenLandsInANewProcess() throws Exception {
        String objectId = lastRecord("user").getString("objectId");
        // Clearing every static field by reflection mimics a new process in which the SDK was
        // never initialized.
        for (String name : new String[] {"context", "appId", "apiKey", "objectId", "userId"}) {
            Field field = Pelrovex.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        service.onNewToken("token-1");
        awaitRequests();
        // The same objectId shows the service reinitialized from the saved credentials and device
        // id, then sent the token for that user.
        assertEquals(objectId + " token-1", lastRecord("user").getString("objectId") + " " + lastRecord("user").getString("fcmToken"));
    }

    @Test
    public void aMessageIsRecordedAndShown() throws Exception {
        // The image URL comes from a local server, so the posted notification is expected to carry
        // the picture.
        Notification shown = receive("p1", "{\"title\": \"Sale\", \"alert\": \"Half price\", \"image\": \"" + Servers.picture("png") + "\"}").get(0);
        assertRecorded("p1", "receive");
        assertEquals("test notificain", ShadowLog.getLogsForTag("pelrovex").get(0).msg);
        assertEquals("Sale: Half price", shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.get(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aMessageWhoseDataIsNotJsonShowsNothing() throws Exception {
        // Data that is not JSON is expected to post no notification at all.
        assertTrue(receive("p2", "not json").isEmpty());
    }

    @Test
    public void dismissAndTapAreRecorded() throws Exception {
        Notification shown = receive("p3", "{\"title\": \"Hello\"}").get(0);
        // The delete broadcast reaches PelrovexPushReceiver, which records "dismiss".
        shown.deleteIntent.send();
        assertRecorded("p3", "dismiss");
        shown.contentIntent.send();
        assertRecorded("p3", "open");
        // An open also makes the receiver launch the app's launcher activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
