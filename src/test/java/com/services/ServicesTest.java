/*
 * Runs three services under Robolectric. A Firebase messaging service posts a notification from
 * each message. SignalRService feeds subscribers from the Firebase Realtime Database and shows a
 * loading dialog when bound. IService toasts, logs, stops itself and asks to be started again when
 * its task is removed. posted() is the path both message tests share: it delivers one message to a
 * freshly set up service and returns the single notification, after checking its channel and what
 * a tap opens.
 */
package com.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.welnonex.LoginActivity;
import com.welnonex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.ApiClient;
import app.data.SessionStore;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ServerTest {

    /**
     * Asserts exactly one notification, so nothing may have been posted earlier in the same test.
     */
    private Notification posted(RemoteMessage message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals("fleet_channel", notification.getChannelId());
        // The channel must also be registered on the manager, not only named on the notification.
        assertEquals("fleet_channel", manager.getNotificationChannel("fleet_channel").getId());
        // contentIntent is a PendingIntent, and the shadow hands back the Intent it wraps, so the
        // tap target can be compared by class name.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return notification;
    }

    @Test
    public void dataMessagePostsNotificationOpeningMain() {
        // A data-only message, so the title and body can only come from the data_title and
        // data_body keys.
        Notification notification = posted(new RemoteMessage.Builder("fleet@fcm.googleapis.com")
                .addData("data_title", "Overspeed").addData("data_body", "Car 12 at 140 km/h").build());
        assertEquals("Overspeed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Car 12 at 140 km/h", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationMessageWithoutDataPostsItsTitleAndBody() {
        // Builds the bundle form of a notification message with no data keys, so the service must
        // read the title and body from the notification part instead.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Geofence");
        bundle.putString("gcm.n.body", "Car 7 left the depot");
        Notification notification = posted(new RemoteMessage(bundle));
        assertEquals("Geofence", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Car 7 left the depot", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void liveListenersAreOnePerCallerAndGoWithTheService() {
        // Empties the database so no node left by an earlier test fires the subscribers.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // The session's names decide which database children are listened to; SN9 is the child
        // written below.
        SessionStore.getInstance().setNames(new ArrayList<>(Collections.singletonList("SN9")));
        ServiceController<SignalRService> controller = Robolectric.buildService(SignalRService.class).create();
        int[] calls = {0};
        // Subscribes twice. The later count of exactly one call per write means the two
        // subscriptions must not both be invoked.
        for (int i = 0; i < 2; i++) controller.get().subscribe(data -> calls[0]++);
        waitFor(() -> true);
        // Calls caused by subscribing or by the empty node are dropped, so only the write below is
        // counted.
        calls[0] = 0;
        FirebaseDatabase.getInstance().getReference().child("SN9").setValue(Collections.singletonMap("Speed", 40));
        waitFor(() -> true);
        assertEquals(1, calls[0]);
        // Once the service is destroyed, the second write must leave the count at 1.
        controller.destroy();
        FirebaseDatabase.getInstance().getReference().child("SN9").setValue(Collections.singletonMap("Speed", 50));
        waitFor(() -> true);
        assertEquals(1, calls[0]);
    }

    @Test
    public void aFailedVehicleListHidesTheLoadingDialog() {
        Robolectric.setupActivity(LoginActivity.class);
        String serverUrl = ApiClient.baseUrl;
        // Port 1 on the loopback address refuses connections, so the vehicle list request fails.
        // The finally block restores the URL for later tests.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        try {
            Robolectric.setupService(SignalRService.class).onBind(new Intent());
            // The dialog is already showing right after binding; the wait then requires the failed
            // request to hide it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiClient.baseUrl = serverUrl;
        }
    }

    @Test
    public void iServiceLogsToastsStopsAfterASecondAndRestartsWhenTaskRemoved() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<IService> controller = Robolectric.buildService(IService.class).create().startCommand(0, 1);
        IService service = controller.get();
        assertEquals("Service onStartCommand", ShadowToast.getTextOfLatestToast());
        // By the time the start command returns there are two toasts and two HelloService log
        // lines, and the latest toast is the one from onStartCommand.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, ShadowLog.getLogsForTag("HelloService").size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The service must not stop at once but stop itself later; a third log line, "Service
        // running", exists by then.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("Service running", ShadowLog.getLogsForTag("HelloService").get(2).msg);

        // Removing the task must start IService again; the restart is read from the application's
        // queue of started services.
        service.onTaskRemoved(new Intent());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IService.class.getName(), restart.getComponent().getClassName());
    }
}
