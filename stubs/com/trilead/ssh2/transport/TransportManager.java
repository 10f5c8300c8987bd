package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Replacement for the one member of Trilead SSH-2's TransportManager that the app calls (in the library it is
 * private): it resolves a host name or address literal to its address.
 */
public class TransportManager {

    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
