/*
 * Picks addresses for the VPN interface and local proxies. selectPrivateAddress scans every IPv4
 * address of every interface and returns a PrivateAddress for the first candidate /24 that none of
 * them falls in. findAvailablePort probes ports by binding them, and getNetworkDnsServer reads the
 * active network's DNS list. All three keep no state and look everything up again on each call.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import app.pridevex.vpncore.privatesocialv2ray.core.CIDRIP;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Addresses for the tunnel: a private subnet no interface of the device uses, a free local port, and the DNS
 * servers of the network the device is on.
 */
public class VpnUtils {

    // the private /24 subnets the tunnel may take, in order of preference
    private static final String[] PRIVATE_SUBNETS = {"10.0.0.0", "172.16.0.0", "192.168.0.0", "169.254.1.0"};
    private static final int PRIVATE_PREFIX_LENGTH = 24;

    public static class PrivateAddress {
        public final String mIpAddress;
        public final int mPrefixLength;
        public final String mRouter;
        public final String mSubnet;

        public PrivateAddress(String subnet, int prefixLength) {
            long network = new CIDRIP(subnet, prefixLength).getInt();
            this.mSubnet = CIDRIP.toIPv4Address(network);
            this.mPrefixLength = prefixLength;
            this.mIpAddress = CIDRIP.toIPv4Address(network + 1);
            this.mRouter = CIDRIP.toIPv4Address(network + 2);
        }
    }

    /**
     * @return The first private subnet none of the device's IPv4 addresses lies in (the tunnel takes its first
     * address, the router the second)
     */
    public static PrivateAddress selectPrivateAddress() throws SocketException {
        List<Long> usedAddresses = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress address = interfaceAddress.getAddress();
                if (address instanceof Inet4Address) {
                    usedAddresses.add(CIDRIP.getInt(address.getHostAddress()));
                }
            }
        }
        long mask = CIDRIP.getMask(PRIVATE_PREFIX_LENGTH);
        for (String subnet : PRIVATE_SUBNETS) {
            long network = CIDRIP.getInt(subnet);
            boolean inUse = false;
            for (long used : usedAddresses) {
                inUse |= (used & mask) == network;
            }
            if (!inUse) {
                return new PrivateAddress(subnet, PRIVATE_PREFIX_LENGTH);
            }
        }
        // Reached only when all four candidates are in use.
        throw new IllegalStateException();
    }

    /**
     * @return The first port from start on (trying tries ports) that is free for both TCP and UDP, or -1
     */
    public static int findAvailablePort(int start, int tries) {
        // For start 10808 and tries 3, ports 10808 to 10810 are probed. If TCP binds but UDP does
        // not, try-with-resources still closes the TCP socket before the next port. On success
        // both sockets are closed before the port is returned.
        for (int port = start; port < start + tries; port++) {
            try (ServerSocket tcp = new ServerSocket(port); DatagramSocket udp = new DatagramSocket(port)) {
                return port;
            } catch (IOException inUse) {
                // taken: try the next one
            }
        }
        return -1;
    }

    /**
     * @return The DNS servers of the active network, empty without one
     */
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        Network network = connectivityManager.getActiveNetwork();
        // With no active network, or one without link properties, the list stays empty rather than
        // the call failing.
        LinkProperties properties = network != null ? connectivityManager.getLinkProperties(network) : null;
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                servers.add(server.getHostAddress());
            }
        }
        return servers;
    }
}
