/*
 * Checks TunnelUtils.formatPayload. Each [rotate=...] part takes the next of its
 * semicolon-separated items on every call and wraps around after the last. A [random=...] part
 * takes one of its items. restartRotateAndRandom sends the rotation back to the first item, and a
 * tag it does not handle, such as [crlf], is left as written.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TunnelUtilsTest {

    @Test
    public void rotatePartsTakeTheirNextItemAndRandomPartsOneOfTheirs() {
        String payload = "CONNECT [rotate=a.test;b.test;c.test]:443 X-Id: [random=x;y]";
        TunnelUtils.restartRotateAndRandom();
        String first = TunnelUtils.formatPayload(payload);
        assertTrue(first, first.matches("CONNECT a\\.test:443 X-Id: [xy]"));
        assertTrue(TunnelUtils.formatPayload(payload).startsWith("CONNECT b.test:443"));
        assertTrue(TunnelUtils.formatPayload(payload).startsWith("CONNECT c.test:443"));
        assertTrue(TunnelUtils.formatPayload(payload).startsWith("CONNECT a.test:443"));
        TunnelUtils.restartRotateAndRandom();
        assertTrue(TunnelUtils.formatPayload(payload).startsWith("CONNECT a.test:443"));
        assertEquals("plain [crlf]", TunnelUtils.formatPayload("plain [crlf]"));
    }
}
