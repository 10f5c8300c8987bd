/*
 * Parses dotted IPv4 addresses into numbers, formats numbers back into addresses, and builds
 * netmasks from prefix lengths. NetworkSpace uses these to compare and split networks.
 */
package app.pridevex.vpncore.privatesocialv2ray.core;

import java.util.Locale;

/**
 * An IPv4 network: an address and its prefix length, the address masked to the prefix (10.1.2.3/8 is 10.0.0.0/8).
 */
public class CIDRIP {
    public String mIp;
    public int len;

    public CIDRIP(String address, int prefixLength) {
        this.len = prefixLength;
        this.mIp = toIPv4Address(getInt(address) & getMask(prefixLength));
    }

    /**
     * @return The address as a number: a.b.c.d is a * 2^24 + b * 2^16 + c * 2^8 + d
     */
    public long getInt() {
        return getInt(mIp);
    }

    public static long getInt(String address) {
        String[] parts = address.split("\\.");
        // The address must have exactly four dot-separated parts. A part that is not a number
        // throws NumberFormatException, which is itself an IllegalArgumentException.
        if (parts.length != 4) {
            throw new IllegalArgumentException(address);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException(address);
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /**
     * @return The netmask of a prefix length as a number (24 gives 255.255.255.0)
     */
    public static long getMask(int prefixLength) {
        // Valid for prefixes 0 to 32. A prefix of 0 shifts every one out of the low 32 bits and
        // gives mask 0; a prefix of 32 keeps all ones. The long keeps 0xFFFFFFFF positive.
        return (0xFFFFFFFFL << (32 - prefixLength)) & 0xFFFFFFFFL;
    }

    public static String toIPv4Address(long value) {
        // For example, 0x0A010203 prints as 10.1.2.3.
        return String.format(Locale.US, "%d.%d.%d.%d",
                (value >> 24) & 0xFF, (value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
    }
}
