/*
 * Drives OpenVPNService through onStartCommand with reload, connect and disconnect intents. A
 * reload stores profile text by name in a static list, and a later reload under the same name
 * replaces it. A connect looks the name up and runs a core on its own thread with that profile and
 * the credentials; once the core reports CONNECTED, the tunnel service is started. A disconnect
 * ends the thread, clears the core and stops the service. Progress is read back through Logger's
 * last reported state.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectionMode;
import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Logger's state is static, so it is reset to IDLE for the next test.
        Logger.updateState(ConnectionMode.IDLE.name(), "");
    }

    private Intent reload(String name, String content) {
        return new Intent(app, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD_PROFILE)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, name)
                .putExtra(OpenVPNService.EXTRA_PROFILE_CONTENT, content);
    }

    private Intent connect(String name) {
        return new Intent(app, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, name)
                .putExtra(OpenVPNService.EXTRA_USERNAME, "ada")
                .putExtra(OpenVPNService.EXTRA_PASSWORD, "secret");
    }

    @Test
    public void reloadsProfilesConnectsWithTheNamedOneAndDisconnects() throws Exception {
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        service.onStartCommand(reload("t-alpha", "client\nremote alpha.test 1194"), 0, 1);
        service.onStartCommand(reload("t-beta", "client\nremote beta.test 443"), 0, 2);
        // The same name again: the content with port 1195 replaces the one with 1194.
        service.onStartCommand(reload("t-alpha", "client\nremote alpha.test 1195"), 0, 3);
        OpenVPNService.ProfileList profiles = OpenVPNService.get_profile_list();
        assertEquals("client\nremote alpha.test 1195", profiles.get("t-alpha").content);
        assertEquals("client\nremote beta.test 443", profiles.get("t-beta").content);

        // a profile name that was never loaded
        service.onStartCommand(connect("t-gamma"), 0, 4);
        assertEquals(ConnectionMode.ERROR.name(), Logger.getLastState());
        assertNull(service.core);

        service.onStartCommand(connect("t-beta"), 0, 5);
        assertEquals("client\nremote beta.test 443", service.core.profile);
        assertEquals("ada", service.core.username);
        // The core runs on its own thread, so the state is polled up to 100 times every 20 ms,
        // about two seconds in all.
        for (int wait = 0; wait < 100 && !Logger.getLastState().equals(ConnectionMode.CONNECTED.name()); wait++) {
            Thread.sleep(20);
        }
        // the core is up: the VPN interface starts and the connection is reported
        assertEquals(ConnectionMode.CONNECTED.name(), Logger.getLastState());
        Intent tunnel = shadowOf(app).getNextStartedService();
        assertEquals(VPNTunnelService.class.getName(), tunnel.getComponent().getClassName());
        assertEquals(VPNTunnelService.START_ACTION, tunnel.getAction());

        // The thread is kept before the disconnect because the service clears its own references.
        Thread coreThread = service.coreThread;
        service.onStartCommand(new Intent(app, OpenVPNService.class).setAction(OpenVPNService.ACTION_DISCONNECT), 0, 6);
        coreThread.join(2000);
        assertTrue(!coreThread.isAlive() && service.core == null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
