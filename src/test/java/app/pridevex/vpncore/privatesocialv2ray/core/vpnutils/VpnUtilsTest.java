/*
 * Tests two VpnUtils helpers that choose resources not in use on the test machine: a free local
 * port within a range, and a private /24 subnet that no network interface is on.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.pridevex.vpncore.privatesocialv2ray.core.CIDRIP;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;

public class VpnUtilsTest {

    @Test
    public void findAvailablePortSkipsAPortInUse() throws Exception {
        // Port 0 lets the system choose a free port, and the socket keeps it bound for the whole
        // try block.
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            // A range of one covers only the taken port, so -1 means no free port was found.
            assertEquals(-1, VpnUtils.findAvailablePort(port, 1));
            int found = VpnUtils.findAvailablePort(port, 20);
            assertNotEquals(port, found);
            // The port found lies strictly above the taken one and below port + 20.
            assertTrue(String.valueOf(found), found > port && found < port + 20);
        }
    }

    @Test
    public void theTunnelTakesAPrivateSubnetNoInterfaceUses() throws Exception {
        VpnUtils.PrivateAddress address = VpnUtils.selectPrivateAddress();
        assertEquals(24, address.mPrefixLength);
        long subnet = CIDRIP.getInt(address.mSubnet);
        // Inside the chosen subnet, the tunnel address is base + 1 and the router is base + 2.
        assertEquals(subnet + 1, CIDRIP.getInt(address.mIpAddress));
        assertEquals(subnet + 2, CIDRIP.getInt(address.mRouter));
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress used = interfaceAddress.getAddress();
                if (used instanceof Inet4Address) {
                    // Each IPv4 interface address, masked to /24, must differ from the chosen
                    // subnet.
                    assertNotEquals(subnet, CIDRIP.getInt(used.getHostAddress()) & CIDRIP.getMask(24));
                }
            }
        }
    }
}
