/*
 * Starts the tun2socks executable from the tunnel settings, then hands it the tunnel descriptor
 * and tallies traffic. buildArguments clears the socket path and turns the fields into flags,
 * including that socket path. onStarted then connects to the same path, sends the descriptor, and
 * loops once a second adding byte deltas to TrafficMonitor until the process exits. Both methods
 * use context and process from ExecutableThread.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.TrafficStats;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TrafficMonitor;

/**
 * Runs the tun2socks executable, which moves the packets of the tunnel's interface through the SOCKS server;
 * the interface's descriptor is handed to it over a local socket, and the bytes moved while it runs are added to
 * TrafficMonitor's counts. interrupt() stops it.
 */
public class Tun2Socks extends ExecutableThread {
    /**
     * The tunnel interface whose descriptor onStarted sends over the local socket.
     */
    public final ParcelFileDescriptor tunDescriptor;
    public final int mtu;
    public final String router;
    public final String socksAddress;
    /**
     * Extra arguments in one string, split on whitespace and appended last; a blank string adds
     * nothing.
     */
    public final String profile;
    public final String udpgwAddress;
    public final String dnsgwAddress;
    public final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tunDescriptor, int mtu, String router, String socksAddress,
                     String profile, String udpgwAddress, String dnsgwAddress, boolean transparentDns) {
        super(context, "libtun2socks.so");
        this.tunDescriptor = tunDescriptor;
        this.mtu = mtu;
        this.router = router;
        this.socksAddress = socksAddress;
        this.profile = profile;
        this.udpgwAddress = udpgwAddress;
        this.dnsgwAddress = dnsgwAddress;
        this.transparentDns = transparentDns;
    }

    public File getSocketFile() {
        return new File(context.getFilesDir(), "tun2socks.sock");
    }

    @Override
    public List<String> buildArguments() {
        // A socket file left by an earlier run is removed, so the path is free for the executable
        // to bind and onStarted cannot reach a stale one.
        getSocketFile().delete();
        List<String> arguments = new ArrayList<>(Arrays.asList(
                "--netif-ipaddr", router,
                "--socks-server-addr", socksAddress,
                "--tunmtu", String.valueOf(mtu),
                "--sock-path", getSocketFile().getAbsolutePath()));
        if (udpgwAddress != null) {
            arguments.addAll(Arrays.asList("--udpgw-remote-server-addr", udpgwAddress));
        }
        if (dnsgwAddress != null) {
            arguments.addAll(Arrays.asList("--dnsgw", dnsgwAddress));
        }
        if (transparentDns) {
            arguments.add("--udpgw-transparent-dns");
        }
        // For example a profile of "  --loglevel 3 " adds --loglevel and 3 as two separate
        // arguments.
        if (!profile.trim().isEmpty()) {
            arguments.addAll(Arrays.asList(profile.trim().split("\\s+")));
        }
        return arguments;
    }

    /**
     * Hands the tunnel's descriptor to the executable once its socket takes connections, then, while it runs,
     * adds the bytes the app's connections move each second to the traffic counts.
     */
    @Override
    public void onStarted() throws InterruptedException {
        // Retries while the socket is not listening yet, waiting 100, 200 and so on up to 1000 ms,
        // about 5.5 s in all. If the process dies or every attempt fails, the loop ends without
        // sending, and counting still starts.
        for (int attempt = 1; attempt <= 10 && process.isAlive(); attempt++) {
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(new LocalSocketAddress(getSocketFile().getAbsolutePath(),
                        LocalSocketAddress.Namespace.FILESYSTEM));
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tunDescriptor.getFileDescriptor()});
                // The descriptor travels with the next write, so one byte is written to carry it.
                socket.getOutputStream().write(1);
                break;
            } catch (IOException notListeningYet) {
                Thread.sleep(100L * attempt);
            }
        }
        int uid = android.os.Process.myUid();
        long received = TrafficStats.getUidRxBytes(uid);
        long sent = TrafficStats.getUidTxBytes(uid);
        while (process.isAlive()) {
            Thread.sleep(1000);
            long nowReceived = TrafficStats.getUidRxBytes(uid);
            long nowSent = TrafficStats.getUidTxBytes(uid);
            // Deltas are clamped at zero, so a counter that drops, say from 5000 to 4000, adds
            // nothing rather than a negative amount. The new readings become the next baseline
            // either way.
            TrafficMonitor.getInstance().getCounter().add(Math.max(nowReceived - received, 0), Math.max(nowSent - sent, 0));
            received = nowReceived;
            sent = nowSent;
        }
    }
}
