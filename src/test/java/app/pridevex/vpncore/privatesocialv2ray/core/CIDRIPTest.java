package app.pridevex.vpncore.privatesocialv2ray.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CIDRIPTest {

    @Test
    public void masksTheAddressToItsPrefix() {
        CIDRIP network = new CIDRIP("10.1.2.3", 8);
        assertEquals("10.0.0.0", network.mIp);
        assertEquals(8, network.len);
        assertEquals(0x0A000000L, network.getInt());
        assertEquals("192.168.7.128", new CIDRIP("192.168.7.200", 25).mIp);
        assertEquals("203.0.113.9", new CIDRIP("203.0.113.9", 32).mIp);
        // With a prefix of 0 the mask is zero, so every bit is cleared.
        assertEquals("0.0.0.0", new CIDRIP("255.255.255.255", 0).mIp);
    }

    @Test
    public void prefixLengthsGiveTheirNetmasks() {
        assertEquals(0L, CIDRIP.getMask(0));
        assertEquals("255.0.0.0", CIDRIP.toIPv4Address(CIDRIP.getMask(8)));
        assertEquals("255.255.254.0", CIDRIP.toIPv4Address(CIDRIP.getMask(23)));
        assertEquals("255.255.255.255", CIDRIP.toIPv4Address(CIDRIP.getMask(32)));
    }

    @Test
    public void rejectsWhatIsNoIPv4Address() {
        // getInt refuses three parts, a part above 255 and a part that is not a number, each with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CIDRIP.getInt("10.0.0"));
        assertThrows(IllegalArgumentException.class, () -> CIDRIP.getInt("10.0.0.256"));
        assertThrows(IllegalArgumentException.class, () -> CIDRIP.getInt("10.0.x.1"));
    }
}
