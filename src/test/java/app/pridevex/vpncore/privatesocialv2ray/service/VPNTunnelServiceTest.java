/*
 * Runs VPNTunnelService's start action under Robolectric, with shadowed DNS servers on the active
 * network. It checks the private tunnel address chosen, that a second start closes the descriptor
 * of a tunnel already running, and the state left after the start fails. The start work runs on
 * service.thread, so the test joins it. The thread's error is caught through the default uncaught
 * exception handler, which is restored in finally.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.ParcelFileDescriptor;

import app.pridevex.vpncore.privatesocialv2ray.core.CIDRIP;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class VPNTunnelServiceTest {

    @Test
    public void startActionTakesTheNetworkDnsAndATunnelAddressAsFarAsTheInterfaceBuilder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the AppPreferences singleton so settings saved by another test do not carry over.
        AppPreferences.instance = null;
        // the DNS servers of the active network, which the tunnel takes without the HTTP proxy setting
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        // Both addresses are in a range reserved for documentation, so nothing real is contacted.
        properties.addDnsServer(InetAddress.getByName("192.0.2.53"));
        properties.addDnsServer(InetAddress.getByName("192.0.2.54"));
        // Sets these link properties on the active network, so the service finds exactly these two
        // servers when it asks ConnectivityManager.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);

        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps only the last uncaught error, so the second start's failure overwrites the first's
        // before the assertion reads it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
        VPNTunnelService service;
        // A read-only descriptor on an empty temporary file. It is opened only so that its
        // validity can be checked after the restart.
        ParcelFileDescriptor running = ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            ServiceController<VPNTunnelService> controller = Robolectric.buildService(VPNTunnelService.class,
                    new Intent(app, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
            service = controller.create().startCommand(0, 1).get();
            // Joining the first start's thread before setting tunDescriptor keeps that thread from
            // clearing the field after the test sets it.
            service.thread.join(5000);
            // a start while a tunnel runs closes that tunnel's interface first
            service.tunDescriptor.set(running);
            controller.startCommand(0, 2);
            assertFalse(running.getFileDescriptor().valid());
            service.thread.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // CIDRIP.getInt turns a dotted address into a number. If the subnet reads as n, the tunnel
        // address must read as n + 1, the first host in it.
        long subnet = CIDRIP.getInt(service.privateAddress.mSubnet);
        assertEquals(subnet + 1, CIDRIP.getInt(service.privateAddress.mIpAddress));
        // Robolectric's VpnService.Builder cannot parse an address (InetAddress.parseNumericAddress is Android's):
        // the start stops at builder.addAddress; on a device it would stop next at new CIDRIP("", 0), the hidden
        // address of the default route
        assertTrue(String.valueOf(failure.get()), failure.get() instanceof NoSuchMethodError);
        // Running false and no descriptor show that the failure path resets both, even though the
        // builder never produced an interface.
        assertFalse(service.running.get());
        assertNull(service.tunDescriptor.get());
    }
}
