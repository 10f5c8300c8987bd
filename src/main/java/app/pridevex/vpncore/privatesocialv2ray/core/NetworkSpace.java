/*
 * Collects included and excluded IPv4 networks in a sorted set and resolves them into routes that
 * do not overlap. generateIPList walks the networks in address order with a priority queue. It
 * splits a larger network in halves whenever a network of the other inclusion lies inside it.
 * getPositiveIPList keeps only the included networks from that result, and CIDRIP supplies the
 * address and mask arithmetic.
 */
package app.pridevex.vpncore.privatesocialv2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * The IPv4 networks a tunnel routes (included) and leaves out (excluded), worked out like a route table: the most
 * specific network that holds an address decides. getPositiveIPList() splits each included network around the
 * excluded ones it holds, so that the routes it gives cover the included addresses and none of the excluded.
 */
public class NetworkSpace {

    /**
     * Sorted and deduplicated by compareTo: adding the same network with the same inclusion twice
     * keeps one copy.
     */
    public final TreeSet<ipAddress> ipAddresses = new TreeSet<>();

    public static class ipAddress implements Comparable<ipAddress> {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.getInt(), ip.len, include);
        }

        public ipAddress(long address, int prefixLength, boolean include) {
            // Host bits are masked off, so two ipAddress values for one network always compare
            // equal.
            this.netAddress = address & CIDRIP.getMask(prefixLength);
            this.networkMask = prefixLength;
            this.included = include;
        }

        public long getFirstAddress() {
            return netAddress;
        }

        public long getLastAddress() {
            return netAddress | (~CIDRIP.getMask(networkMask) & 0xFFFFFFFFL);
        }

        /**
         * @return Whether every address of the other network lies in this one
         */
        public boolean containsNet(ipAddress other) {
            return getFirstAddress() <= other.getFirstAddress() && other.getLastAddress() <= getLastAddress();
        }

        /**
         * @return The two halves of this network, one prefix bit longer, with the same inclusion
         */
        public ipAddress[] split() {
            long upperHalf = netAddress | (1L << (31 - networkMask));
            return new ipAddress[]{
                    new ipAddress(netAddress, networkMask + 1, included),
                    new ipAddress(upperHalf, networkMask + 1, included)};
        }

        public String getIPv4Address() {
            return CIDRIP.toIPv4Address(netAddress);
        }

        // lower addresses first; of two networks starting at one address, the larger first; of one network
        // both ways, the included first
        @Override
        public int compareTo(ipAddress other) {
            if (netAddress != other.netAddress) {
                return Long.compare(netAddress, other.netAddress);
            }
            if (networkMask != other.networkMask) {
                return Integer.compare(networkMask, other.networkMask);
            }
            return Boolean.compare(other.included, included);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ipAddress && compareTo((ipAddress) o) == 0;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as compareTo, so equal networks hash equally.
            return Long.hashCode(netAddress) * 31 + networkMask * 2 + (included ? 1 : 0);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s/%d", getIPv4Address(), networkMask);
        }
    }

    public void addIP(CIDRIP cidrIp, boolean include) {
        ipAddresses.add(new ipAddress(cidrIp, include));
    }

    public void clear() {
        ipAddresses.clear();
    }

    /**
     * @return The networks added as included (true) or as excluded (false), as they were added
     */
    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> networks = new ArrayList<>();
        for (ipAddress ip : ipAddresses) {
            if (ip.included == included) {
                networks.add(ip);
            }
        }
        return networks;
    }

    /**
     * Splits the networks until none overlaps another: a network that holds one of the other inclusion is cut
     * into halves around it (the smaller one stands), a network inside one of the same inclusion is dropped, and
     * of one network added both ways the excluded one stands.
     */
    public TreeSet<ipAddress> generateIPList() {
        // Networks are polled in compareTo order, so the current network always starts at or
        // before the next. Aligned networks either nest or do not touch, so any overlap means
        // current holds next.
        PriorityQueue<ipAddress> queue = new PriorityQueue<>(ipAddresses);
        TreeSet<ipAddress> result = new TreeSet<>();
        ipAddress current = queue.poll();
        while (current != null) {
            ipAddress next = queue.peek();
            // No overlap with anything left, so current is final.
            if (next == null || current.getLastAddress() < next.getFirstAddress()) {
                result.add(current);
                current = queue.poll();
            } else if (current.included == next.included) {
                // Same inclusion: next lies inside current and adds nothing, so it is dropped.
                queue.poll();
            } else if (current.networkMask == next.networkMask) {
                queue.poll();
                // Same network both ways: the included one sorts first, so current is the included
                // one and the excluded next replaces it.
                current = current.included ? next : current;
            } else {
                for (ipAddress half : current.split()) {
                    // a half that is one of the networks of the other inclusion gives way to it
                    if (!queue.contains(new ipAddress(half.netAddress, half.networkMask, !half.included))) {
                        queue.add(half);
                    }
                }
                current = queue.poll();
            }
        }
        return result;
    }

    /**
     * @return The included networks, split around the excluded ones, that routes are set for
     */
    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> positive = new ArrayList<>();
        for (ipAddress ip : generateIPList()) {
            if (ip.included) {
                positive.add(ip);
            }
        }
        return positive;
    }
}
