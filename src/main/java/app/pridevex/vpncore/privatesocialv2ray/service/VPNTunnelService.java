/*
 * Runs an Android VPN that sends device traffic through a local tun2socks process and, when DNS
 * forwarding is on, a local pdnsd DNS proxy. A start intent goes through onStartCommand to
 * startAsync, which stops any earlier tunnel, reads the settings and hands them to a new thread
 * running startTunnelSafely. That thread calls configureAndEstablish, which builds routes in
 * networkSpace, establishes the tun interface and calls startProcesses. Stop intents and failures
 * go through stopAsync, which runs stopTunnel on a fresh thread. stopTunnel, startTunnelSafely and
 * startAsync are synchronized on the service, so a start and a stop never interleave.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.privatesocialv2ray.core.CIDRIP;
import app.pridevex.vpncore.privatesocialv2ray.core.NetworkSpace;
import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.VpnUtils;

import com.trilead.ssh2.transport.TransportManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppPreferences;
import unnamed.StringIds;
import unnamed.StringDecoder;
import unnamed.Logger;
import unnamed.StringConstants;

public class VPNTunnelService extends VpnService implements StringConstants
{
    public static final String START_ACTION = StringDecoder.decode("", "");
    public static final String STOP_ACTION = StringDecoder.decode("", "");

    public static final String SOCKS_ADDRESS = StringDecoder.decode("", "");
    /**
     * Set true only after startProcesses succeeds and cleared at the end of stopTunnel;
     * handleFailure and stopTunnel read it only to decide whether to log.
     */
    public final AtomicBoolean running;
    public final IBinder binder;

    /**
     * Start thread made by startAsync; stopTunnel interrupts it and clears the field.
     */
    public Thread thread;
    /**
     * Holds the established tun descriptor; startProcesses reads it, and stopTunnel swaps in null
     * before closing so the descriptor is closed at most once.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;
    /**
     * Guard checked by startProcesses with compareAndSet; configureAndEstablish resets it to false
     * just before calling startProcesses.
     */
    public AtomicBoolean starting;

    public AppPreferences settings;
    /**
     * Positive and negative networks gathered during one start; configureAndEstablish clears it in
     * finally so nothing carries over to the next start.
     */
    public NetworkSpace networkSpace;
    public Tun2Socks tun2socks;
    public Pdnsd dnsProxy;

    /**
     * Chosen anew for each start; it supplies the interface address, the subnet excluded from
     * routing, the router handed to tun2socks and the pdnsd listen address.
     */
    public VpnUtils.PrivateAddress privateAddress;
    /**
     * One value feeds both the builder and tun2socks, so the interface and the packet processor
     * agree on packet size.
     */
    public int mtu = 1500;

    public VPNTunnelService()
    {
        this.running = new AtomicBoolean(false);
        this.binder = new ServiceBinder();
    }

    private void log(String message)
    {
        // messages that contain one of the configured values are not logged
        String host = settings.resolveValue(StringConstants.HOST_KEY);
        String alternateHost = settings.resolveValue(StringConstants.ALTERNATE_HOST_KEY);
        String filter = settings.resolveValue(StringConstants.FILTER_KEY);
        if (!message.contains(host) && !message.contains(alternateHost) && !message.contains(filter))
            Logger.log(message);
    }

    public final void handleFailure()
    {
        if (running.get()) log(StringDecoder.decode("", ""));
        // stopAsync returns at once; when reached from inside a synchronized start, its stop
        // thread waits on the service lock until that start method returns.
        stopAsync();
        // When Logger allows it, the error text is sent to PrideVexService as an intent extra.
        if (Logger.shouldNotify())
        {
            Intent serviceIntent = new Intent(VPNTunnelService.this, PrideVexService.class);
            serviceIntent.setAction(StringDecoder.decode("", ""));
            serviceIntent.putExtra(StringDecoder.decode("", ""), getResources().getString(StringIds.vpn_error));
            startService(serviceIntent);
        }
    }

    /**
     * The result becomes bypassAddress in startAsync, which configureAndEstablish splits and
     * excludes from the tunnel as /32 routes.
     */
    public final String getResolvedDns()
    {
        String dnsServer;
        try
        {
            // For this connection type the HOST_KEY value is returned as stored, without a lookup.
            if (settings.getConnectionType().equals(StringDecoder.decode("", "")))
            {
                dnsServer = settings.resolveValue(StringConstants.HOST_KEY);
            }
            else if (settings.getConnectionType().equals(StringDecoder.decode("", "")))
            {
                // For this type nothing is bypassed, since configureAndEstablish skips the bypass
                // step on null.
                dnsServer = null;
            }
            else
            {
                String defaultDns = settings.resolveValue(StringConstants.HOST_KEY);
                // Protocol mode 3 switches the fallback host to the alternate host value.
                if (settings.getProtocolMode() == 3)
                    defaultDns = settings.resolveValue(StringConstants.ALTERNATE_HOST_KEY);
                boolean useLocalDns = (settings.getConnectionType().equals(StringDecoder.decode("", "")) && !settings.getMirrorUrl().equals(StringDecoder.decode("", "")));
                // When useLocalDns holds, the HOST_KEY value wins even in protocol mode 3.
                if (useLocalDns)
                    dnsServer = settings.resolveValue(StringConstants.HOST_KEY);
                else
                    dnsServer = defaultDns;
                // resolve the host to an IP address
                dnsServer = TransportManager.createInetAddress(dnsServer).getHostAddress();
            }
        }
        catch (UnknownHostException e)
        {
            // A host that cannot be resolved gives null, so the start goes on with no bypass
            // route.
            dnsServer = null;
        }
        return dnsServer;
    }

    // Stop and start run on threads of their own: each runs whole, never in between the other
    public final synchronized void stopTunnel()
    {
        // Read before teardown; for this connection type the stop message is not logged.
        boolean isOpenVPN = settings.getConnectionType().equals(StringDecoder.decode("", ""));
        // Each step has its own try, so a failure in one still lets the later steps run and
        // running still ends false.
        try
        {
            if (tun2socks != null)
            {
                tun2socks.interrupt();
                tun2socks = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (dnsProxy != null)
            {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            ParcelFileDescriptor oldTunDescriptor = tunDescriptor.getAndSet(null);
            if (oldTunDescriptor != null)
            {
                oldTunDescriptor.close();
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (thread != null)
            {
                // Interrupts the earlier start thread; when stopTunnel is called from startAsync,
                // this is the thread of the previous start.
                thread.interrupt();
                thread = null;
            }
        }
        catch (Exception e)
        {
        }

        if (running.get()&&!isOpenVPN)
                log(StringDecoder.decode("", ""));
        running.set(false);
    }

    /**
     * Runs on the thread made by startAsync; any exception from configureAndEstablish, including
     * the wrapped builder errors, ends in handleFailure instead of escaping the thread.
     */
    public final synchronized void startTunnelSafely(boolean dnsForward, String[] dnsServers, String bypassAddress, boolean addAppRules, boolean perAppBypass, Set<String> blockedApps, boolean debug, boolean excludeSelf)
    {
        try
        {
            configureAndEstablish(dnsForward, dnsServers, bypassAddress, addAppRules, perAppBypass, blockedApps, debug, excludeSelf);
        }
        catch (Exception e)
        {
            handleFailure();
        }
    }

    public final String[] getDnsServers()
    {
        String dnsServers[];
        // Custom servers are used as a whole; otherwise the result is a one-element array.
        if (settings.isCustomDns())
        {
            dnsServers = settings.getCustomDnsServers();
        }
        else
        {
            dnsServers = new String[1];
            // fall back to the first DNS server of the current network
            dnsServers[0] = VpnUtils.getNetworkDnsServer(this).get(0);
        }
        return dnsServers;
    }

    public final boolean startProcesses(String profile, String[] dnsServers, boolean dnsForward, String udpgwAddress, boolean transparentDns)
    {
        // configureAndEstablish resets starting just before calling here, so this guard fails only
        // if another call already set it true.
        if (!starting.compareAndSet(false, true)) {
            // already starting
            handleFailure();
            return false;
        }

        ParcelFileDescriptor currentTunDescriptor = tunDescriptor.get();
        // Requires configureAndEstablish to have stored the descriptor first; without it the start
        // fails and running stays false.
        if (currentTunDescriptor == null)
        {
            handleFailure();
            return false;
        }

        final String dnsgwAddress;
        if (dnsForward)
        {
            // start the local DNS proxy on a free port
            int dnsPort = VpnUtils.findAvailablePort(8091, 10);
            // The gateway address combines the private interface IP with the chosen port and goes
            // to tun2socks; without dnsForward tun2socks gets null instead.
            dnsgwAddress = String.format(StringDecoder.decode("", ""), this.privateAddress.mIpAddress, dnsPort);
            dnsProxy = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, dnsPort);
            dnsProxy.start();
        }
        else
        {
            dnsgwAddress = null;
        }

        // start tun2socks
        tun2socks = new Tun2Socks(this, currentTunDescriptor, this.mtu, privateAddress.mRouter,
                                  SOCKS_ADDRESS, profile, udpgwAddress, dnsgwAddress, transparentDns);
        tun2socks.start();
        // True means both helper processes were started, not that traffic is flowing.
        return true;
    }

    public final void configureAndEstablish(boolean dnsForward, String[] dnsServers, String bypassAddress,
                                       boolean addAppRules, boolean perAppBypass, Set<String> blockedApps,
                                       boolean debug, boolean excludeSelf) throws Exception
    {
        String profile = "";
        profile += StringDecoder.decode("", "");
        profile += settings.getProfileName();
        // The auto-start-on-boot setting turns on the UDP gateway here, and the user token then
        // serves as the gateway address.
        boolean useUdpgw = (settings.isAutoStartBoot());

        String udpgwAddress = (useUdpgw)?settings.getUserToken():null;
        // True when exactly one of the two is set: dnsForward with no UDP gateway gives true, a
        // gateway without dnsForward gives true, both or neither give false.
        boolean transparentDns = ((dnsForward && (udpgwAddress == null)) || (!dnsForward && (udpgwAddress != null)));

        StringBuilder allowedRoutes = new StringBuilder(StringDecoder.decode("", ""));
        StringBuilder excludedRoutes = new StringBuilder(StringDecoder.decode("", ""));
        this.privateAddress = VpnUtils.selectPrivateAddress();

        if (bypassAddress != null)
        {
            // exclude each listed IPv4 address from the tunnel
            String[] servers = bypassAddress.split(StringDecoder.decode("", ""));
            for (String server: servers)
            {
                server = server.trim();
                try
                {
                    InetAddress address = InetAddress.getByName(server);
                    if ((address instanceof Inet4Address))
                    {
                        // A /32 negative entry removes just this host from the tunnel.
                        networkSpace.addIP(new CIDRIP(server, 32), false);
                    }
                    else
                    {
                        // Addresses that are not IPv4 are logged and skipped.
                        log(StringDecoder.decode("", "") + server);
                    }
                }
                catch (Exception e)
                {
                    // A failed lookup is logged and the loop moves on to the next entry.
                    log(StringDecoder.decode("", "") + server + StringDecoder.decode("", ""));
                }
            }
        }

        // The String.format calls below run under a fixed default locale; finally restores the
        // previous one whether or not the build succeeds.
        Locale oldLocale = Locale.getDefault();
        StringDecoder.decode("", "");
        try
        {
            Locale.setDefault(new Locale(StringDecoder.decode("", "")));
            Builder builder = new Builder();

            builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);
            // A /0 positive entry routes everything by default; the negative entries added after
            // it carve exceptions out.
            networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);

            networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);

            // exclude the tunnel's own subnet
            networkSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);

            if (debug)
            {
                // extra excluded networks in debug mode
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
            }

            // An address the builder rejects throws before addIP, so it gets neither a DNS entry
            // nor a route; each accepted server is tunnelled when dnsForward is on and excluded
            // when it is off.
            for (String dns : dnsServers)
            {
                try
                {
                    builder.addDnsServer(dns);
                    networkSpace.addIP(new CIDRIP(dns, 32), dnsForward);
                }
                catch (IllegalArgumentException e)
                {
                    log(String.format(StringDecoder.decode("", ""), dns, e.getLocalizedMessage()));
                }
            }

            builder.setMtu(this.mtu);

            // AllowedRoutes
            for (NetworkSpace.ipAddress networkItem : networkSpace.getNetworks(true))
            {
                allowedRoutes.append(String.format(StringDecoder.decode("", ""), networkItem.getIPv4Address(), networkItem.networkMask));
                allowedRoutes.append(StringDecoder.decode("", ""));
            }
            // Drops the trailing separator character left by the last append.
            allowedRoutes.deleteCharAt(allowedRoutes.lastIndexOf(StringDecoder.decode("", "")));

            // Excluded/Disallowed routes
            for (NetworkSpace.ipAddress networkItem : networkSpace.getNetworks(false))
            {
                excludedRoutes.append(String.format(StringDecoder.decode("", ""), networkItem.getIPv4Address(), networkItem.networkMask));
                excludedRoutes.append(StringDecoder.decode("", ""));
            }
            excludedRoutes.deleteCharAt(excludedRoutes.lastIndexOf(StringDecoder.decode("", "")));

            // Logging AllowedRoutes and ExcludedRoutes
            log(allowedRoutes.toString());
            // In the logged excluded routes, the bypass address text is replaced.
            if (bypassAddress != null)
            {
                // Logging ExcludedRoutes with the exempted addresses replaced
                log(excludedRoutes.toString().replace(bypassAddress, StringDecoder.decode("", "")));
            }
            else
            {
                // Logging ExcludedRoutes
                log(excludedRoutes.toString());
            }

            // Routes
            NetworkSpace.ipAddress networkItem = new NetworkSpace.ipAddress(new CIDRIP(StringDecoder.decode("", ""), 3), true);
            // Positive networks inside the /3 block built just above are logged and not added;
            // every other one becomes a builder route, and one the builder rejects is logged and
            // skipped.
            for (NetworkSpace.ipAddress positiveItem : networkSpace.getPositiveIPList())
            {
                if (networkItem.containsNet(positiveItem))
                {
                    log(StringDecoder.decode("", "") + positiveItem);
                }
                else
                {
                    try
                    {
                        builder.addRoute(positiveItem.getIPv4Address(), positiveItem.networkMask);
                    }
                    catch (IllegalArgumentException e)
                    {
                        log(StringDecoder.decode("", "") + positiveItem + " " +  e.getLocalizedMessage());
                    }
                }
            }

            // with an allow list the app is left out by not being on it: the builder takes no disallowed app then
            if (excludeSelf && (!addAppRules || perAppBypass || blockedApps.isEmpty()))
            {
                builder.addDisallowedApplication(getPackageName());
            }

            // per-app rules
            if (addAppRules)
            {
                // perAppBypass turns the list into disallowed apps, otherwise into allowed apps; a
                // package that is not installed is logged and skipped.
                for (String appName : blockedApps)
                {
                    try
                    {
                        if (perAppBypass)
                        {
                            builder.addDisallowedApplication(appName);
                            log(String.format(StringDecoder.decode("", ""), appName));
                        }
                        else
                        {
                            builder.addAllowedApplication(appName);
                            log(String.format(StringDecoder.decode("", ""), appName));
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        log(StringDecoder.decode("", "") + appName + StringDecoder.decode("", ""));
                    }
                }
            }

            // service label
            String title = String.format(StringDecoder.decode("", ""), getString(StringIds.app_name), settings.getCachedToken());
            // The session label shown by the system combines the app name with the cached token.
            builder.setSession(title);
            // session Intent
            PendingIntent intent = AppPreferences.getPendingIntent(this);
            builder.setConfigureIntent(intent);

            // establish returns null when the app is not prepared for VPN or permission was
            // revoked; handleFailure then tears down.
            ParcelFileDescriptor newTunDescriptor = builder.establish();
            if (newTunDescriptor == null)
            {
                handleFailure();
                return;
            }

            // preserve descriptor while running
            tunDescriptor.set(newTunDescriptor);
            // Reset here so the compareAndSet guard in startProcesses passes for this start.
            starting.set(false);
            if (startProcesses(profile, dnsServers, dnsForward, udpgwAddress, transparentDns))
            {
                running.set(true);
                log(StringDecoder.decode("", ""));
            }
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException e)
        {
            // Builder errors are wrapped so startTunnelSafely turns them into handleFailure.
            throw new Exception(StringDecoder.decode("", ""), e);
        }
        finally
        {
            // a failed start leaves no routes to the next one
            networkSpace.clear();
            Locale.setDefault(oldLocale);
        }
    }

    public final void stopAsync()
    {
        // The new thread blocks on the service lock until any running start or stop finishes.
        new Thread(this::stopTunnel).start();
    }

    public final synchronized void startAsync() {
        // a tunnel already up, and its start thread, are stopped before the new one is made
        stopTunnel();
        boolean debug = settings.isDebugMode();
        boolean isOpenVPN = settings.getConnectionType().equals(StringDecoder.decode("", ""));
        boolean addAppRules = settings.isPerAppEnabled();
        boolean perAppBypass = settings.isPerAppBypass();
        // DNS forwarding
        boolean dnsForward = settings.isCustomDns();
        String[] dnsServers = getDnsServers();
        final String bypassAddress = getResolvedDns();
        final Set<String> blockedApps = settings.getBlockedApps();
        // The lambda captures the settings read above, so the start thread works from this
        // snapshot; the OpenVPN flag is what is passed as excludeSelf.
        thread = new Thread(() -> startTunnelSafely(dnsForward, dnsServers, bypassAddress, addAppRules, perAppBypass, blockedApps, debug, isOpenVPN));
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        String action = intent.getAction();
        // Only START_ACTION binds get this service's own binder; other actions fall through to
        // VpnService.onBind.
        if ((action != null) && action.equals(START_ACTION))
        {
            return binder;
        }
        else
        {
            return super.onBind(intent);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Allows network work on the main thread, where startAsync runs getResolvedDns and its
        // host lookup.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // settings must exist before any call to log, since log reads it on every message.
        this.settings = AppPreferences.getInstance(this);
        this.tunDescriptor = new AtomicReference<>();
        this.starting = new AtomicBoolean(false);
        this.networkSpace = new NetworkSpace();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message;
        if (intent != null)
        {
            String action = intent.getAction();
            if (action != null)
            {
                if (action.equals(START_ACTION))
                {
                    log(StringDecoder.decode("", ""));
                    startAsync();
                    // Every path returns START_STICKY, so after a restart the system may deliver a
                    // null intent, which only gets logged.
                    return START_STICKY;
                }
                if (action.equals(STOP_ACTION))
                {
                    stopAsync();
                    return START_STICKY;
                }
                // Unknown actions are logged along with their name and otherwise ignored.
                message = StringDecoder.decode("", "") + action;
            }
            else
            {
                message = StringDecoder.decode("", "");
            }
        }
        else
        {
            message = StringDecoder.decode("", "");
        }
        log(message);
        return START_STICKY;
    }

    /**
     * Has no methods; onBind returns it for START_ACTION binds.
     */
    public class ServiceBinder extends Binder
    {
    }

}
