/*
 * Adds nothing to SshTunnelThread: the constructor passes the service and the stop callback
 * straight through, so all tunnel behaviour is inherited.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;

/**
 * The SSH tunnel through the proxy: it keeps the tunnel up as SshTunnelThread does and, when the
 * tunnel goes down by itself, runs stopTunnel so that the service stops the VPN. interrupt() stops it.
 */
public class ProxyTunnelThread extends SshTunnelThread {

    public ProxyTunnelThread(PrideVexService service, Runnable stopTunnel) {
        super(service, stopTunnel);
    }
}
