/*
 * A service driven only by start intents. onStartCommand dispatches each action; connect replaces
 * any running OpenVpnCore with a new one on its own thread, and disconnect stops and drops both.
 * Profiles live in a static list shared by all instances and guarded by its own lock, while core,
 * coreThread and lastConnectIntent belong to the running instance. When the core reports the
 * tunnel up, TunnelUtils.onTunnelUp starts VPNTunnelService.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;

import engine.OpenVpnCore;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.ConnectionMode;
import unnamed.Logger;
import unnamed.StringIds;
import unnamed.TrafficMonitor;

/**
 * Holds the OpenVPN profiles the app loads and runs the OpenVPN core with the one a connect intent names; once the
 * core is up the VPN interface starts and the connection is reported.
 * <p>
 * Intents: ACTION_RELOAD_PROFILE (EXTRA_PROFILE_NAME, EXTRA_PROFILE_CONTENT) stores a profile; ACTION_CONNECT
 * (EXTRA_PROFILE_NAME, EXTRA_USERNAME, EXTRA_PASSWORD) connects with it; ACTION_RECONNECT connects again as the last
 * connect intent said; ACTION_DISCONNECT disconnects and stops the service.
 */
public class OpenVPNService extends Service {

    public static final String ACTION_CONNECT = "app.pridevex.vpncore.privatesocialv2ray.openvpn.CONNECT";
    public static final String ACTION_RECONNECT = "app.pridevex.vpncore.privatesocialv2ray.openvpn.RECONNECT";
    public static final String ACTION_DISCONNECT = "app.pridevex.vpncore.privatesocialv2ray.openvpn.DISCONNECT";
    public static final String ACTION_RELOAD_PROFILE = "app.pridevex.vpncore.privatesocialv2ray.openvpn.RELOAD_PROFILE";

    public static final String EXTRA_PROFILE_NAME = "app.pridevex.vpncore.privatesocialv2ray.openvpn.PROFILE_NAME";
    public static final String EXTRA_PROFILE_CONTENT = "app.pridevex.vpncore.privatesocialv2ray.openvpn.PROFILE_CONTENT";
    public static final String EXTRA_USERNAME = "app.pridevex.vpncore.privatesocialv2ray.openvpn.USERNAME";
    public static final String EXTRA_PASSWORD = "app.pridevex.vpncore.privatesocialv2ray.openvpn.PASSWORD";

    public static class Profile {
        public final String name;
        public final String content;

        public Profile(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }

    /**
     * Lookups are linear and by exact name, with null matching null; reloadProfile keeps names
     * unique, so the first match is the only one.
     */
    public static class ProfileList extends ArrayList<Profile> {

        /**
         * @return The profile of that name, or null
         */
        public Profile get(String name) {
            for (Profile profile : this) {
                if (Objects.equals(profile.name, name)) {
                    return profile;
                }
            }
            return null;
        }
    }

    /**
     * The bytes received (in) and sent (out) through the tunnel since it started.
     */
    public static class ConnectionStats {
        public final long bytesIn;
        public final long bytesOut;

        public ConnectionStats(long bytesIn, long bytesOut) {
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
        }
    }

    /**
     * Only touched inside synchronized (profiles).
     */
    private static final ProfileList profiles = new ProfileList();

    public OpenVpnCore core;
    public Thread coreThread;
    /**
     * Kept even when its profile is missing, so a reconnect retries it once a reload supplies the
     * profile.
     */
    public Intent lastConnectIntent;

    public static ProfileList get_profile_list() {
        synchronized (profiles) {
            // Callers get a snapshot, so a later reloadProfile does not change a list they are
            // iterating.
            ProfileList copy = new ProfileList();
            copy.addAll(profiles);
            return copy;
        }
    }

    public static ConnectionStats get_connection_stats() {
        // Totals come from the TrafficMonitor counter that Tun2Socks.onStarted adds to each
        // second.
        TrafficMonitor.Counter counter = TrafficMonitor.getInstance().getCounter();
        return new ConnectionStats(counter.getTotalReceived(), counter.getTotalSent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields no action, so nothing happens. Unknown actions, and a reconnect
        // before any connect, are ignored too.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_RELOAD_PROFILE.equals(action)) {
            reloadProfile(intent.getStringExtra(EXTRA_PROFILE_NAME), intent.getStringExtra(EXTRA_PROFILE_CONTENT));
        } else if (ACTION_CONNECT.equals(action)) {
            connect(intent);
        } else if (ACTION_RECONNECT.equals(action) && lastConnectIntent != null) {
            connect(lastConnectIntent);
        } else if (ACTION_DISCONNECT.equals(action)) {
            disconnect();
            // stopSelf leads to onDestroy, whose second disconnect finds both fields null and does
            // nothing.
            stopSelf();
        }
        // The system does not recreate the service after killing it, so a lost connection stays
        // down until a new intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public static void reloadProfile(String name, String content) {
        synchronized (profiles) {
            // With no such profile, get returns null and remove removes nothing; a replaced
            // profile moves to the end of the list.
            profiles.remove(profiles.get(name));
            profiles.add(new Profile(name, content));
        }
    }

    public final void connect(Intent intent) {
        // Any running core is stopped first, so at most one runs per service instance.
        disconnect();
        lastConnectIntent = intent;
        Profile profile = get_profile_list().get(intent.getStringExtra(EXTRA_PROFILE_NAME));
        if (profile == null) {
            Logger.updateState(ConnectionMode.ERROR.name(), getString(StringIds.statusError));
            return;
        }
        Logger.updateState(ConnectionMode.CONNECTING.name(), getString(StringIds.connecting));
        final OpenVpnCore openVpnCore = new OpenVpnCore(profile.content,
                intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_PASSWORD));
        core = openVpnCore;
        // The lambda uses the local openVpnCore, not the field, so an interrupt stops the core
        // this thread ran even after disconnect or a newer connect has replaced the field.
        coreThread = new Thread(() -> {
            try {
                openVpnCore.run(() -> TunnelUtils.onTunnelUp(this));
            } catch (InterruptedException stopped) {
                openVpnCore.stop();
            }
        });
        coreThread.start();
    }

    public final void disconnect() {
        if (core != null) {
            core.stop();
            // Clearing the fields makes repeated calls do nothing.
            core = null;
        }
        if (coreThread != null) {
            coreThread.interrupt();
            coreThread = null;
        }
    }
}
