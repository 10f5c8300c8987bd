/*
 * Robolectric tests for the wifiTethering screen. They cover the start button's port check,
 * PortCheckTask on a busy and a free port, stopping ProxyService from the stop button and the back
 * arrow, the help dialog, and the refresh that recreates the activity. setUp drops the
 * AppPreferences instance so each screen reads fresh settings.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.privatesocialv2ray.service.ProxyService;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class wifiTetheringTest {

    @Before
    public void setUp() {
        AppPreferences.instance = null;
    }

    @Test
    public void startStopsAtTheHiddenPortPattern() throws Exception {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        int port;
        // Binds port 0 so the system picks a free port, then closes the socket, leaving a port
        // that is very likely still free when typed in.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        screen.portInput.setText(String.valueOf(port));
        // The port pattern is a hidden (empty) string: no typed port matches it, so the service is not started
        screen.startButton.performClick();
        assertNull(shadowOf(screen).getNextStartedService());
        // No address is shown and the start button stays visible, so nothing was started.
        assertEquals("", screen.addressText.getText().toString());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        // An empty port does match the empty pattern and then fails to parse
        screen.portInput.setText("");
        assertThrows(NumberFormatException.class, () -> screen.startButton.performClick());
    }

    @Test
    public void portCheckReportsAPortInUseAsNotFree() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            // The socket is still open inside the try, so PortCheckTask must report its port as
            // taken; get waits for the task's result.
            assertFalse(new wifiTethering.PortCheckTask().execute(busy.getLocalPort()).get());
        }
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // A port just freed by the probe should report free; a parallel process taking it in
        // between would fail this check.
        assertTrue(new wifiTethering.PortCheckTask().execute(port).get());
    }

    @Test
    public void stopAndBackArrowStopTheService() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        screen.stopButton.performClick();
        // The stop button stops ProxyService, swaps the buttons back and lets the port be edited
        // again.
        Intent stopped = shadowOf(screen).getNextStoppedService();
        assertEquals(ProxyService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        assertEquals(View.GONE, screen.stopButton.getVisibility());
        assertTrue(screen.portInput.isEnabled());

        Toolbar toolbar = screen.findViewById(ViewIds.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The back arrow stops the service a second time before it closes the screen.
        assertEquals(ProxyService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpOpensTheDialogAndItsButtonClosesIt() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        screen.helpButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's own close button dismisses it.
        dialog.findViewById(ViewIds.dialogCloseButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshRecreatesTheScreen() {
        ActivityController<wifiTethering> controller = Robolectric.buildActivity(wifiTethering.class).setup();
        wifiTethering screen = controller.get();
        screen.refreshButton.performClick();
        ShadowLooper.idleMainLooper();
        // Refresh destroys the old instance; the controller then holds the recreated activity, a
        // different object.
        assertTrue(screen.isDestroyed());
        assertNotSame(screen, controller.get());
    }
}
