/*
 * Runs one core per thread start. The config is read from the service's settings on this thread
 * when it starts, and core is volatile so other threads see the instance once it is built.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;

import engine.V2RayCore;

/**
 * Runs the core of the service's mode with the configuration built from the settings, in its own thread. Once the
 * core is up the VPN interface starts and the connection is reported; when the core ends by itself the listener
 * is told (the service starts it again); interrupt() stops it.
 */
public class CoreRunner extends Thread {

    public interface ExitListener {
        void onExit();
    }

    public final PrideVexService service;
    public final ExitListener exitListener;
    public volatile V2RayCore core;

    public CoreRunner(PrideVexService service, ExitListener exitListener) {
        this.service = service;
        this.exitListener = exitListener;
    }

    @Override
    public void run() {
        core = new V2RayCore(PrideVexService.getVpnSettings(service).buildConfigJson());
        try {
            core.run(() -> TunnelUtils.onTunnelUp(service));
        } catch (InterruptedException stopped) {
            // An interrupt returns without calling the listener, so a deliberate stop is not
            // restarted; finally still stops the core on every path.
            return;
        } finally {
            core.stop();
        }
        exitListener.onExit();
    }
}
