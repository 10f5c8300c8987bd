/*
 * Tests NetworkSpace, which collects included and excluded CIDR networks. getPositiveIPList turns
 * them into non-overlapping included routes with the excluded ranges cut out, each piece the
 * largest aligned block that fits. clear() empties the whole space.
 */
package app.pridevex.vpncore.privatesocialv2ray.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.Test;

public class NetworkSpaceTest {

    @Test
    public void splitsAnIncludedRangeAroundAnExcludedOne() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("192.168.1.7", 32), false);

        // getNetworks lists the networks as they were added, filtered by the include flag, before
        // any splitting.
        assertEquals("[0.0.0.0/0]", space.getNetworks(true).toString());
        assertEquals("[10.0.0.0/8, 192.168.1.7/32]", space.getNetworks(false).toString());
        Collection<NetworkSpace.ipAddress> routes = space.getPositiveIPList();
        // the routes cover every address but the excluded ones, without overlap
        long covered = 0;
        for (NetworkSpace.ipAddress route : routes) {
            covered += route.getLastAddress() - route.getFirstAddress() + 1;
            assertFalse(route.toString(), route.containsNet(new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 8), true)));
            assertFalse(route.toString(), route.containsNet(new NetworkSpace.ipAddress(new CIDRIP("192.168.1.7", 32), true)));
        }
        assertEquals((1L << 32) - (1L << 24) - 1, covered);
        assertTrue(routes.toString(), routes.toString().startsWith("[0.0.0.0/5, 8.0.0.0/7, 11.0.0.0/8, 12.0.0.0/6,"));
        assertTrue(routes.toString(), routes.toString().contains("192.168.1.0/30, 192.168.1.4/31, 192.168.1.6/32, 192.168.1.8/29"));
    }

    @Test
    public void theMostSpecificNetworkDecides() {
        NetworkSpace space = new NetworkSpace();
        // an included network inside an excluded one stands; an included network inside an included one adds
        // nothing; a network added both ways stays excluded
        space.addIP(new CIDRIP("172.16.0.0", 12), true);
        space.addIP(new CIDRIP("172.16.0.0", 16), false);
        space.addIP(new CIDRIP("172.16.5.0", 24), true);
        space.addIP(new CIDRIP("172.20.0.0", 16), true);
        space.addIP(new CIDRIP("172.30.0.0", 16), true);
        space.addIP(new CIDRIP("172.30.0.0", 16), false);

        assertEquals("[172.16.5.0/24, 172.17.0.0/16, 172.18.0.0/15, 172.20.0.0/14, 172.24.0.0/14, 172.28.0.0/15,"
                + " 172.31.0.0/16]", space.getPositiveIPList().toString());
        space.clear();
        assertTrue(space.getPositiveIPList().isEmpty());
    }
}
