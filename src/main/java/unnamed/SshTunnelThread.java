/*
 * Each pass of the loop in run builds a fresh SshTunnelCore from the service's current VPN
 * settings and blocks until that session ends. The reconnecting flag is cleared at the start of
 * each pass and set by reconnect() from another thread; it decides whether another pass follows.
 * core is volatile so that reconnect stops the session that is running now.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;

import engine.SshTunnelCore;

/**
 * Keeps the SSH tunnel of the service's mode up in its own thread: once the tunnel is up the VPN interface starts
 * and the connection is reported. reconnect() drops the session and the thread opens a new one; a session that
 * ends by itself runs onStop (the service stops the tunnel); interrupt() stops it.
 */
public class SshTunnelThread extends Thread {
    public final PrideVexService service;
    public final Runnable onStop;
    public volatile SshTunnelCore core;
    public volatile boolean reconnecting;

    public SshTunnelThread(PrideVexService service, Runnable onStop) {
        this.service = service;
        this.onStop = onStop;
    }

    public void reconnect() {
        // The flag is set before the core is stopped so that the loop condition already reads true
        // when the session returns. In the other order, the thread could end and run onStop
        // instead of reconnecting.
        reconnecting = true;
        SshTunnelCore current = core;
        if (current != null) {
            current.stop();
        }
    }

    @Override
    public void run() {
        try {
            do {
                reconnecting = false;
                core = TunnelUtils.newSshTunnelCore(PrideVexService.getVpnSettings(service));
                try {
                    core.run(() -> TunnelUtils.onTunnelUp(service));
                } finally {
                    // stop runs in finally so that the session is torn down even when run throws.
                    core.stop();
                }
            } while (reconnecting);
        } catch (InterruptedException stopped) {
            // An interrupted session returns without calling onStop, so only a session that ends
            // by itself with no reconnect pending stops the service.
            return;
        }
        onStop.run();
    }
}
