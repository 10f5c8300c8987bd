/*
 * Robolectric tests of PrideVexService, which builds the connection notification, reports traffic
 * and ends the tunnel. The service never gets a NotificationManager, so every start and every
 * notification update ends in a NullPointerException. The tests use that stop as a marker of how
 * far each path ran, then check the builder, the static flags and Logger's output. The service
 * listens to Logger for state and traffic, and statics such as usesRealtimeStats and isStopping
 * outlive it, so tearDown removes the listeners and resets those flags.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppPreferences;
import unnamed.ConnectionMode;
import unnamed.Logger;
import unnamed.StringIds;

@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {

    private Application app;
    private PrideVexService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the cached preferences singleton so that each test starts from fresh settings.
        AppPreferences.instance = null;
    }

    @After
    public void tearDown() {
        Logger.removeStateListener(service);
        Logger.removeTrafficListener(service);
        Logger.updateState(ConnectionMode.IDLE.name(), "");
        PrideVexService.usesRealtimeStats = false;
        PrideVexService.isStopping = false;
    }

    // the start as the main screen's connect sends it; getSystemService("") (hidden name) gives no
    // NotificationManager, so the start stops where the notification channel is created
    private void start() {
        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class,
                new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_START));
        service = controller.create().get();
        // create leaves notificationManager null, so startCommand throws where the channel is set
        // up.
        assertNull(service.notificationManager);
        assertThrows(NullPointerException.class, () -> controller.startCommand(0, 1));
    }

    @Test
    public void startActionBuildsTheNotificationAsFarAsTheMissingNotificationManager() {
        start();
        assertNotNull(service.notificationBuilder);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(PrideVexService.isRunning());
    }

    @Test
    public void stopFromTheAppOrTheNotificationLandsInTheStartBranch() {
        start();
        NotificationCompat.Builder first = service.notificationBuilder;
        // the notification never got its restart and stop actions: they are added after the channel
        assertNull(first.build().actions);
        // ACTION_STOP is hidden ("", as ACTION_START): the app's stop intent starts the notification again
        // instead of stopping the tunnel and the services it drives
        Intent stop = new Intent(app, PrideVexService.class).setAction(PrideVexService.ACTION_STOP);
        assertThrows(NullPointerException.class, () -> service.onStartCommand(stop, 0, 2));
        assertNotSame(first, service.notificationBuilder);
        // The stop runs the start branch again and builds a new notification builder; isStopping
        // stays false and no other service is started.
        assertFalse(PrideVexService.isStopping);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aStopWithNoReasonGivenEndsTheTunnel() {
        // the reason travels in an extra whose name is hidden; before any start, or without it, there is none
        PrideVexService.statusText = null;
        service = Robolectric.buildService(PrideVexService.class).create().get();
        List<String> told = new ArrayList<>();
        Logger.ConnectionStateListener listener = (text, state, id, mode) -> told.add(text);
        // A listener added just for this call collects the status texts Logger reports, and
        // finally removes it even if shutdownTunnel throws.
        Logger.addStateListener(listener);
        try {
            service.shutdownTunnel();
        } finally {
            Logger.removeStateListener(listener);
        }
        // (its cleanup thread then stops at the missing NotificationManager, as the start does)
        assertTrue(PrideVexService.isStopping);
        // Exactly one report, the disconnected text.
        assertEquals(List.of(app.getString(StringIds.disconnected)), told);
    }

    @Test
    public void trafficFiguresGoIntoTheNotificationText() {
        // a first count, so that the next one of the same totals gives speeds of 0
        Logger.updateByteCount(500, 700);
        start();
        // connected: the notification shows live figures; each update stops at notify (no NotificationManager)
        assertThrows(NullPointerException.class, () -> Logger.updateState(ConnectionMode.CONNECTED.name(), ""));
        assertTrue(PrideVexService.usesRealtimeStats);
        // The same totals as the first count give a speed of 0 in both directions, so the text is
        // built from 500, 0, 700 and 0.
        assertThrows(NullPointerException.class, () -> Logger.updateByteCount(500, 700));
        // The builder still holds the text that was set before notify failed.
        Notification notification = service.notificationBuilder.build();
        assertEquals(app.getString(StringIds.trafficFormat, "500", "0", "700", "0"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
