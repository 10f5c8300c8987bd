package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;

import engine.SshTunnelCore;

/**
 * The watchdog of the SSH tunnel through the proxy: it keeps the tunnel up in its own thread (once it is up the
 * VPN interface starts and the connection is reported) and, when the tunnel goes down by itself, runs stopTunnel
 * so that the service stops the VPN. interrupt() stops it.
 */
public class ProxyTunnelThread extends Thread {
    public final PrideVexService service;
    public final Runnable stopTunnel;
    public volatile SshTunnelCore core;

    public ProxyTunnelThread(PrideVexService service, Runnable stopTunnel) {
        this.service = service;
        this.stopTunnel = stopTunnel;
    }

    @Override
    public void run() {
        core = TunnelUtils.newSshTunnelCore(PrideVexService.getVpnSettings(service));
        try {
            core.run(() -> TunnelUtils.onTunnelUp(service));
        } catch (InterruptedException stopped) {
            return;
        } finally {
            core.stop();
        }
        stopTunnel.run();
    }
}
