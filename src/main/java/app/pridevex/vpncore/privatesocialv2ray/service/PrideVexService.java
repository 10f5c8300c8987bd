/*
 * Runs as an Android foreground service that starts, restarts, watches and stops a tunnel
 * connection in one of several modes read from the app settings. Intents reaching onStartCommand
 * pick an action. Starting shows an ongoing notification, takes a partial wake lock, registers
 * this object as a Logger state and traffic listener, and posts a message to its own Handler.
 * handleMessage then launches OpenVPN through a callback, the V2Ray service, or one of three
 * worker threads. The static flags isRunning and isStopping, combined with Logger.isConnected in
 * isVpnActive, gate most steps. shutdownTunnel undoes the start, and timed follow-ups run a
 * session check and an optional automatic stop.
 */
package app.pridevex.vpncore.privatesocialv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.activities.OpenVPNClient;

import com.v2ray.ang.util.SpeedtestUtil;
import com.v2ray.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.AppPreferences;
import unnamed.CoreRunner;
import unnamed.ChannelFactory;
import unnamed.CipherUtil;
import unnamed.ConnectionMode;
import unnamed.DrawableIds;
import unnamed.Logger;
import unnamed.OreoHelper;
import unnamed.ProxyHttpClient;
import unnamed.ProxyTunnelThread;
import unnamed.SshTunnelThread;
import unnamed.StringConstants;
import unnamed.StringDecryptor;
import unnamed.StringIds;
import unnamed.SystemInfo;
import unnamed.TrafficMonitor;

public class PrideVexService extends Service implements Handler.Callback, StringConstants, Logger.ConnectionStateListener, Logger.ByteCountListener {

    // region ─── Actions & Constants ────────────────────────────────────────────────

    public static final String ACTION_START = StringDecryptor.decrypt("", "");
    /**
     * Action names are matched with equals in onStartCommand. ACTION_RESTART and ACTION_STOP are
     * also placed in the PendingIntents behind the notification buttons, so renaming them changes
     * what those buttons do.
     */
    public static final String ACTION_STOP = StringDecryptor.decrypt("", "");
    public static final String ACTION_RESTART = StringDecryptor.decrypt("", "");
    public static final String ACTION_PING = StringDecryptor.decrypt("", "");

    // endregion

    public static final String CHANNEL_ID = StringDecryptor.decrypt("", "");
    /**
     * The same id is used for notify, startForeground and cancel, so each update replaces the one
     * ongoing notification instead of adding another.
     */
    public final int notificationId = 123;

    // region ─── Current State ───────────────────────────────────────────────────────

    public static boolean isRunning = false;
    /**
     * shutdownTunnel sets this to true and ACTION_START resets it to false. While it is true,
     * notifyStatusChange and startVpnIfNeeded do nothing, so a worker that exits during a shutdown
     * does not relaunch the tunnel.
     */
    public static boolean isStopping = false;
    /**
     * onStateChanged sets this to true only when the last reported mode was CONNECTED. It gates
     * the traffic text in onTrafficUpdate and decides whether updateNotificationText adds its
     * prefix.
     */
    public static boolean usesRealtimeStats = false;
    /**
     * statusText holds the reason sent with stop or restart intents, and shutdownTunnel and
     * startVpnIfNeeded compare it with resource strings. currentMode is reloaded from settings for
     * every intent that has an action, and every mode comparison in this class reads it.
     */
    public static String statusText, currentMode;

    // endregion

    // region ─── Handler Message IDs ─────────────────────────────────────────────────

    public int openVpnWhat = 0;
    /**
     * These are the message ids posted to handler. handleMessage compares message.what against
     * these fields one by one, so all five values must stay distinct.
     */
    public int sshTunnelWhat = 1;
    public int v2rayWhat = 2;
    public int coreRunnerWhat = 3;
    public int proxyTunnelWhat = 4;

    // endregion

    // region ─── Singletons & Helpers ────────────────────────────────────────────────

    public PowerManager.WakeLock wakeLock;
    /**
     * This is fetched again through AppPreferences.getInstance in onCreate and for every intent
     * that has an action.
     */
    public AppPreferences settings;
    public NotificationManager notificationManager;
    /**
     * This stays null until showForegroundNotification runs, and updateNotificationText skips
     * every update while it is null.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public SharedPreferences prefs;
    /**
     * onCreate creates this with the service as callback, so posted messages run handleMessage on
     * the main thread's looper.
     */
    public Handler handler;

    // endregion

    // region ─── Worker Threads ──────────────────────────────────────────────────────

    public CoreRunner coreRunner;
    /**
     * Each field holds at most one thread. The restart methods interrupt and replace the old one,
     * and stopWorkerThreads interrupts and clears all of them.
     */
    public SshTunnelThread sshTunnelThread;
    public ProxyTunnelThread proxyTunnelThread;
    /**
     * startPingThread replaces this and interrupts any earlier loop. The loop also sets the field
     * to null when it reaches its count limit.
     */
    public Thread pingThread;

    // endregion

    // region ─── Callback Interfaces ─────────────────────────────────────────────────

    /**
     * Callback that starts OpenVPN
     */
    public interface OpenVpnStarter {
        /**
         * handleMessage calls this for openVpnWhat without a null check, so setStarter has to run
         * before such a message is handled.
         */
        void startOpenVPN();
    }

    public OpenVpnStarter starter;

    // endregion

    // region ─── Custom Binder ───────────────────────────────────────────────────────

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new LocalBinder, but each one hands back this same instance.
        // Clients in the same process can then call its public methods directly.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public PrideVexService getService() {
            return PrideVexService.this;
        }
    }

    // endregion

    // region ─── Utility & Helpers ──────────────────────────────────────────────────

    /**
     * @return The notification title
     */
    public final String getNotificationTitle() {
        // Joins the display name and detail from settings with one of two separator strings. The
        // choice depends on whether currentMode equals one particular mode, so currentMode must be
        // non-null before this is called.
        return this.currentMode.equals(StringDecryptor.decrypt("", ""))
                ? this.settings.getDisplayName() + StringDecryptor.decrypt("", "") + this.settings.getDisplayDetail()
                : this.settings.getDisplayName() + StringDecryptor.decrypt("", "") + this.settings.getDisplayDetail();
    }

    /**
     * @param mode The level of the connection
     * @return An integer representing a drawable resource with a status icon
     */
    public final int connectionModeIcon(ConnectionMode mode) {
        // Only CONNECTED gets the connected icon, and every other mode maps to the idle icon.
        return mode.equals(ConnectionMode.CONNECTED)
                ? DrawableIds.iconConnected
                : DrawableIds.iconIdle;
    }

    /**
     * Calls two optional builder setters by reflection
     *
     * @param builder The notificationBuilder object
     */
    public final void configureNotification(NotificationCompat.Builder builder) {
        // Looks up both setters by name at runtime, and a missing method silently aborts the rest
        // of the block. Because both lookups share one try, a missing int setter also skips the
        // boolean setter. The value 2 is passed only on Android N and later.
        try {
            Method intSetter = builder.getClass().getMethod(StringDecryptor.decrypt("", ""), int.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                intSetter.invoke(builder, 2);
            // This is reached on pre-N devices too, since the int setter only has to be found
            // there, not invoked.
            Method booleanSetter = builder.getClass().getMethod(StringDecryptor.decrypt("", ""), boolean.class);
            booleanSetter.invoke(builder, true);
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException |
                 IllegalAccessException ignored) {
        }
    }

    // endregion

    // region ─── Start & Create (MAIN SERVICE METHOD) ──────────────────────────────────────────────────

    /**
     * Sets up the handler, the preferences and the notification manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces this thread's policy with one that permits network access and detects nothing
        // else. Network calls made later on the main thread are then not flagged by StrictMode.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        this.handler = new Handler(this);
        this.prefs = PrideVexApplication.getPreferences();
        this.settings = AppPreferences.getInstance(this);
        this.notificationManager = (NotificationManager) getSystemService(StringDecryptor.decrypt("", ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it recreates a sticky service, and an intent
        // without an action both fall through to the log line at the end. Every path returns
        // START_STICKY, so the system recreates the service after killing it.
        if (intent != null) {
            final String action = intent.getAction();
            final BaseBundle extras = intent.getExtras();
            if (action != null) {
                // Settings and mode are read again for each intent, so a mode changed since the
                // last command is used for this dispatch.
                this.settings = AppPreferences.getInstance(this);
                this.currentMode = settings.getMode();

                // Listeners are registered before the notification and the status message, so
                // state updates sent while connecting reach this service. isRunning must be set
                // before sendStatusMessage, because isVpnActive gates its dispatch.
                if (action.equals(ACTION_START)) {
                    statusText = "";
                    Logger.addStateListener(this);
                    Logger.addTrafficListener(this);
                    showForegroundNotification();
                    isRunning = true;
                    isStopping = false;
                    this.settings.markStarted();
                    acquireWakeLock();
                    sendStatusMessage();
                    // After 8 seconds, and only if the tunnel is still active, runScheduledCheck
                    // queues the session check and the optional auto-stop. new Handler() binds to
                    // the looper of the current thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PrideVexService.isVpnActive()) {
                                PrideVexService.runScheduledCheck(PrideVexService.this);
                            }
                        }
                    }, 8000);
                } else if (action.equals(ACTION_STOP)) {
                    // The reason extra, when present, becomes statusText. shutdownTunnel compares
                    // it with the stopReason string to choose the final state message.
                    if (extras != null) {
                        statusText = extras.getString(StringDecryptor.decrypt("", ""));
                    }
                    shutdownTunnel();
                } else if (action.equals(ACTION_RESTART)) {
                    // With extras, only statusText is updated and startVpnIfNeeded runs. The
                    // notification restart button sends no extras and takes the other branch.
                    // There, the restart is skipped when offline, and in one mode an active tunnel
                    // is handed to OpenVPNService.
                    if (extras != null) {
                        statusText = extras.getString(StringDecryptor.decrypt("", ""), "");
                    } else {
                        if (!SystemInfo.isNetworkAvailable(this)) {
                            // Returns before startVpnIfNeeded, so nothing is attempted while
                            // offline and a later restart intent has to retry.
                            return START_STICKY;
                        }
                        if (isVpnActive()) {
                            Logger.clearLog();
                            Logger.updateState(StringDecryptor.decrypt("", ""), getResources().getString(StringIds.reconnecting));
                        }
                        if (this.currentMode.equals(StringDecryptor.decrypt("", ""))
                                && isVpnActive()) {
                            // Only this mode with an active tunnel returns here and leaves the
                            // restart to OpenVPNService. Every other mode goes on to
                            // startVpnIfNeeded.
                            startService(new Intent(this, OpenVPNService.class).setAction(StringDecryptor.decrypt("", "")));
                            return START_STICKY;
                        }
                        statusText = getResources().getString(StringIds.reconnecting);
                    }
                    startVpnIfNeeded();
                } else if (action.equals(StringDecryptor.decrypt("", ""))) {
                    // This action starts the ping loop. beginPingSession does nothing unless the
                    // tunnel is active.
                    beginPingSession();
                } else if (action.equals(StringDecryptor.decrypt("", ""))) {
                    // This action stops the tunnel only when currentMode matches one specific
                    // mode. In every other mode the intent is ignored.
                    if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                        if (extras != null) {
                            statusText = extras.getString(StringDecryptor.decrypt("", ""));
                        }
                        shutdownTunnel();
                    }
                } else if (action.equals(ACTION_PING)) {
                    // Sends OpenVPNService an intent with a boolean extra set to true and logs the
                    // reconnecting text. It then posts proxyTunnelWhat, so handleMessage restarts
                    // the proxy tunnel thread.
                    startService(new Intent(this, OpenVPNService.class)
                            .setAction(StringDecryptor.decrypt("", ""))
                            .putExtra(StringDecryptor.decrypt("", ""), true));
                    logMessage(getResources().getString(StringIds.reconnecting));
                    handler.sendEmptyMessage(this.proxyTunnelWhat);
                }
                return START_STICKY;
            }
        }
        // Reached only for a null intent or one without an action, and nothing is started or
        // stopped.
        logMessage(StringDecryptor.decrypt("", ""));
        return START_STICKY;
    }

    /**
     * Builds and shows the foreground notification of the service.
     */
    public final void showForegroundNotification() {
        // A new builder is created on each call and replaces the one updateNotificationText edits.
        // On Android O and later the channel is created before posting, because a notification
        // without a valid channel is not shown there.
        this.notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OreoHelper.prepare();
            NotificationChannel channel = ChannelFactory.create(CHANNEL_ID, getResources().getString(StringIds.channelName),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(getResources().getString(StringIds.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            // Creating a channel whose id already exists is allowed. The system keeps any settings
            // the user changed on it.
            this.notificationManager.createNotificationChannel(channel);
            this.notificationBuilder.setChannelId(CHANNEL_ID);
        }

        this.notificationBuilder
                .setContentIntent(AppPreferences.createContentIntent(this))
                .setSmallIcon(DrawableIds.iconIdle)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.appIcon))
        .setContentTitle(getNotificationTitle())
                .setContentText(StringDecryptor.decrypt("", "") + getResources().getString(StringIds.connecting))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setWhen(new Date().getTime())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Actions and the reflective setters are applied before build(), because changes to the
        // builder afterwards do not affect a Notification that is already built.
        addNotificationActions(this.notificationBuilder);
        configureNotification(this.notificationBuilder);
        applyBuilderDefaults(this.notificationBuilder);

        Notification notification = this.notificationBuilder.build();
        if (this.notificationManager != null) {
            this.notificationManager.notify(this.notificationId, notification);
        }
        // startForeground uses the same id as the notify call above, so only one notification
        // appears.
        startForeground(this.notificationId, notification);
    }

    /**
     * Applies the remaining builder settings
     * @param builder The notificationBuilder object
     */
    public final void applyBuilderDefaults(NotificationCompat.Builder builder) {
        // setLocalOnly keeps this notification from being bridged to other devices, such as
        // wearables.
        builder.setCategory(StringDecryptor.decrypt("", ""));
        builder.setLocalOnly(true);
    }

    /**
     * Sets the callback used to start OpenVPN
     */
    public void setStarter(OpenVpnStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onTrafficUpdate(long totalIn, long totalOut, long speedIn, long speedOut) {
        // Formats only while usesRealtimeStats is true. getString fills the resource string with
        // total in, speed in, total out and speed out. Totals go to formatBytes with false and
        // speeds with true.
        if (PrideVexService.usesRealtimeStats) {
            String stats = String.format(getResources()
                    .getString(StringIds.trafficFormat,
                            AppPreferences.formatBytes(totalIn, false),
                            AppPreferences.formatBytes(speedIn, true),
                            AppPreferences.formatBytes(totalOut, false),
                            AppPreferences.formatBytes(speedOut, true)));

            updateNotificationText(stats, ConnectionMode.CONNECTED);
        }
    }

    // endregion

    // region ─── Tunnel Control Functions ───────────────────────────────────────────

    public final void restartCoreRunner() {
        // Interrupts any earlier runner before starting a new one, so at most one runs. Its exit
        // callback calls notifyStatusChange, which may post coreRunnerWhat again and so restart it
        // while the tunnel stays active.
        if (coreRunner != null) {
            coreRunner.interrupt();
            coreRunner = null;
        }
        coreRunner = new CoreRunner(this, new CoreRunner.ExitListener() {
            @Override
            public void onExit() {
                notifyStatusChange();
            }
        });
        coreRunner.start();
    }

    public final void restartSshTunnelThread() {
        if (sshTunnelThread != null) {
            sshTunnelThread.interrupt();
            sshTunnelThread = null;
        }
        // The callback handed to this thread stops the whole tunnel through shutdownTunnel,
        // whereas an exiting core runner may be restarted.
        sshTunnelThread = new SshTunnelThread(this, () -> shutdownTunnel());
        sshTunnelThread.start();
    }

    public final void restartProxyTunnelThread() {
        if (proxyTunnelThread != null) {
            proxyTunnelThread.interrupt();
            proxyTunnelThread = null;
        }
        // The callback goes through requestShutdown, which also ends in shutdownTunnel.
        proxyTunnelThread = new ProxyTunnelThread(this, () -> requestShutdown());
        proxyTunnelThread.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        // While settings report busy or locked, every message is consumed and dropped. A start
        // posted at that moment is lost, not delayed.
        if (settings.isBusy() || settings.isLocked()) {
            return true;
        }

        // Known ids return false, which lets Handler fall back to its own handleMessage, an empty
        // method for a plain Handler. Unknown ids return true.
        int msgWhat = message.what;
        if (msgWhat == this.openVpnWhat) {
            starter.startOpenVPN();
            return false;
        } else if (msgWhat == this.sshTunnelWhat) { restartSshTunnelThread(); return false; }
        else if (msgWhat == this.v2rayWhat) {
            try {
                // Any exception while starting the V2Ray service stops the tunnel.
                Utils.startV2RayService(this);
            } catch (Exception e) {
                shutdownTunnel();
            }
            return false;
        }
        else if (msgWhat == this.coreRunnerWhat) { restartCoreRunner(); return false; }
        else if (msgWhat == proxyTunnelWhat) { restartProxyTunnelThread(); return false; }

        return true;
    }

    /**
     * Marks the ping session as active and starts the ping thread
     */
    public final void beginPingSession() {
        // Works only when the tunnel is active. It stores a true flag in prefs and then starts the
        // ping thread. If the tunnel became inactive in between, startPingThread throws, and that
        // exception is logged here, not rethrown.
        if (isVpnActive()) {
            this.prefs.edit().putBoolean(StringDecryptor.decrypt("", ""), true).apply();
            try {
                startPingThread();
            } catch (Exception e) {
                Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
            }
        }
    }

    public final void startPingThread() throws Exception {
        // Resets the shared counter and reads the interval once. The running thread keeps that
        // value as its sleep time, so a changed setting applies only from the next call. pingOnce
        // still reads the interval again for its getPing argument.
        this.pingCount = 0;
        int sleep = this.settings.getPingInterval();
        if (!isVpnActive()) {
            // Throws before any thread is created when the tunnel is not active.
            throw new Exception();
        }
        Logger.log(StringDecryptor.decrypt("", ""));
        if (this.pingThread != null) {
            // The old thread is only interrupted, not waited for.
            this.pingThread.interrupt();
        }
        this.pingThread = new Thread() {
            @Override
            public void run() {
                while (PrideVexService.isVpnActive()) {
                    // Counts iterations from 1. While the preference flag is true, the loop stops
                    // before pinging once the count equals the integer stored as a string. With
                    // "5" stored, pings run for counts 1 to 4 and the loop ends at count 5. A
                    // non-numeric value throws NumberFormatException out of run, which ends the
                    // thread.
                    pingCount++;

                    boolean status = prefs.getBoolean(StringDecryptor.decrypt("", ""), false);
                    int pingVal = pingCount;
                    if (status) {
                        int prefVal = Integer.parseInt(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                        if (pingVal == prefVal) {
                            Logger.log(StringDecryptor.decrypt("", ""));
                            interrupt();
                            // Clears the field so stopWorkerThreads does not interrupt a thread
                            // that has already finished.
                            pingThread = null;
                            break;
                        }
                    }
                    try {
                        pingOnce();
                    } catch (InterruptedException ignored) {
                        // An interrupt during the sleep, or a negative interval in pingOnce, ends
                        // the loop.
                        break;
                    }
                }
                // Runs on every exit from the loop: it resets the counter, sets a boolean
                // preference back to true and logs.
                pingCount = 0;
                prefs.edit().putBoolean(StringDecryptor.decrypt("", ""), true).apply();
                Logger.log(StringDecryptor.decrypt("", ""));
            }

            // Synchronized on the thread object. Measures latency with SpeedtestUtil.getPing
            // against a target read from prefs, passing the current interval as the second
            // argument.
            public final synchronized void pingOnce() throws InterruptedException {
                try {
                    long latencyMs = SpeedtestUtil.getPing(prefs.getString(StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", "")),String.valueOf(settings.getPingInterval()));

                    String message;
                    // A latency below 400 that is not 0, 1 or -1 picks the first message format.
                    // Any other value, such as 0, -1 or 650, picks the second.
                    if (latencyMs < 400L && latencyMs != 0L && latencyMs != 1L && latencyMs != -1L) {
                        message = StringDecryptor.decrypt("", "") + latencyMs + StringDecryptor.decrypt("", "");
                    } else {
                        message = StringDecryptor.decrypt("", "") + latencyMs + StringDecryptor.decrypt("", "");
                    }

                    prefs.edit().putBoolean(StringDecryptor.decrypt("", ""), false).apply();
                    Logger.log(message);

                } catch (Exception e) {
                    StringDecryptor.decrypt("", "");
                    StringDecryptor.decrypt("", "");
                }

                // An interval of 0 pings again with no pause. Positive values are seconds, so 5
                // sleeps 5000 ms. A negative value logs and throws InterruptedException, which
                // ends the loop.
                if (sleep == 0) return;
                else if (sleep > 0) Thread.sleep(sleep * 1000L);
                else {
                    Logger.log(StringDecryptor.decrypt("", ""));
                    throw new InterruptedException();
                }
            }
        };
        this.pingThread.start();
    }

    // endregion

    // region ─── Status Message ─────────────────────────────────────────────────────

    public final void sendStatusMessage() {
        // Always posts a connecting state first and then picks one message by mode. Protocol mode
        // 3 or 4 in two modes selects the proxy tunnel, two other modes select the SSH thread, and
        // one mode each selects the core runner and V2Ray. Any other mode uses the proxy tunnel or
        // OpenVPN, depending on useProxyTunnel. The branches are tested in that order, and nothing
        // is posted unless the tunnel is active.
        Logger.updateState(StringDecryptor.decrypt("", ""),
                getResources().getString(StringIds.connecting));
        if (isVpnActive()) {
            if ((this.currentMode.equals(StringDecryptor.decrypt("", ""))
                    && this.settings.getProtocolMode() == 3) || (this.currentMode.equals(StringDecryptor.decrypt("", ""))
                    && this.settings.getProtocolMode() == 4)) {
                logMessage(getResources().getString(StringIds.connecting));
                handler.sendEmptyMessage(this.proxyTunnelWhat);
            } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))
                    || this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                logMessage(getResources().getString(StringIds.connecting));
                handler.sendEmptyMessage(this.sshTunnelWhat);
            } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                logMessage(getResources().getString(StringIds.connecting));
                logMessage(getResources().getString(StringIds.preparing));
                logMessage(getResources().getString(StringIds.loadingConfig));
                logMessage(getResources().getString(StringIds.startingTunnel));
                handler.sendEmptyMessage(this.coreRunnerWhat);
            } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                logMessage(getResources().getString(StringIds.connecting));
                logMessage(getResources().getString(StringIds.preparing));
                logMessage(getResources().getString(StringIds.loadingConfig));
                logMessage(getResources().getString(StringIds.startingTunnel));
                handler.sendEmptyMessage(this.v2rayWhat);
            } else {
                // This is the fallback for every mode not matched by the branches above.
                handler.sendEmptyMessage(this.settings.useProxyTunnel() ? this.proxyTunnelWhat : this.openVpnWhat);
            }
        }
    }

    /**
     * Called when the core runner exits. For the two modes that allow a relaunch, it posts
     * coreRunnerWhat or v2rayWhat again while the tunnel is active and not stopping. Other modes
     * return without doing anything, and when offline it only logs.
     */
    public final void notifyStatusChange() {
        if (!isStopping && isVpnActive()) {
            if (SystemInfo.isNetworkAvailable(this)) {
                try {
                    int messageWhat;
                    if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                        logMessage(getResources().getString(StringIds.preparing));
                        logMessage(getResources().getString(StringIds.loadingConfig));
                        logMessage(getResources().getString(StringIds.startingTunnel));
                        messageWhat = this.coreRunnerWhat;
                    } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                        logMessage(getResources().getString(StringIds.preparing));
                        logMessage(getResources().getString(StringIds.loadingConfig));
                        logMessage(getResources().getString(StringIds.startingTunnel));
                        messageWhat = this.v2rayWhat;
                    } else {
                        return;
                    }
                    handler.sendEmptyMessage(messageWhat);
                } catch (Exception ignored) {
                    // If posting or logging throws, the tunnel is stopped.
                    shutdownTunnel();
                }
            } else {
                logMessage(getResources().getString(StringIds.noNetwork));
            }
        }
    }


    /**
     * Shared between startPingThread and the ping thread it starts. It is set to 0 when a loop
     * starts and again when the loop ends.
     */
    public int pingCount = 0;

    /**
     * Starts a session check; the tunnel is stopped when the response matches
     * the expected value or when the request fails.
     */
    public final void startSession() {
        // Returns silently when offline or when either stored credential is empty. Otherwise it
        // joins the credentials, a device id hash and the device model into one payload and sends
        // it to the stored server URL.
        if (!SystemInfo.isNetworkAvailable(this)) {
            return;
        }

        final String proxyUrl = prefs.getString(StringConstants.KEY_SERVER_URL, "");
        final String userKey = prefs.getString(StringDecryptor.decrypt("", ""), "");
        final String userPin = prefs.getString(StringDecryptor.decrypt("", ""), "");
        if (userKey.isEmpty() || userPin.isEmpty()) {
            return;
        }

        String mode = currentMode;

        String model2 = Build.MODEL;
        String deviceId = OpenVPNClient.getDeviceIdHash();

        String payload = StringDecryptor.decrypt("", "") + userKey
                + StringDecryptor.decrypt("", "") + userPin
                + StringDecryptor.decrypt("", "") + deviceId
                + StringDecryptor.decrypt("", "") + model2;

        // The new client replaces sessionClient. The callbacks reach it through getSessionClient,
        // and each one closes in finally whichever client the field holds at that moment.
        // isVpnActive() is passed in as it stands when the client is built.
        sessionClient = new ProxyHttpClient(proxyUrl, payload, mode, isVpnActive(),
                new ProxyHttpClient.Callback() {
                    @Override
                    public void onRedirect(String s, String s1) {
                        try {
                            String encryptedPayload = CipherUtil.encode(s);
                            String f = CipherUtil.buildKey(CipherUtil.KEY_SEED);

                            String expectedBase64 = CipherUtil.encrypt(StringDecryptor.decrypt(
                                    "", ""), f);

                            if (encryptedPayload.equals(expectedBase64))
                                shutdownFromCallback(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getSessionClient(PrideVexService.this).close();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // An error only closes the client, and the tunnel keeps running.
                        getSessionClient(PrideVexService.this).close();
                    }

                    @Override
                    public void onStop() {
                        // Both stop and pause from the client end the tunnel and then close the
                        // client.
                        try {
                            shutdownFromCallback(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getSessionClient(PrideVexService.this).close();
                        }
                    }

                    @Override
                    public void onPause() {
                        try {
                            shutdownFromCallback(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getSessionClient(PrideVexService.this).close();
                        }
                    }
                });
        sessionClient.startLoad();
    }

    /**
     * Schedules the session check and, when enabled, a delayed stop of the tunnel.
     */
    public final void scheduleDelayedChecks() {
        // The session check runs 15 s after this call, which is about 23 s after ACTION_START
        // given the 8 s delay there. The auto-stop is queued for 90 s only when both settings
        // agree now. shouldAutoStop is checked again when it fires, so a setting changed in
        // between cancels the stop.
        new Handler().postDelayed(() -> startSession(), 15000L);
        if(this.settings.isAutoStopEnabled() && this.settings.shouldAutoStop()) {
            if (isVpnActive()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PrideVexService.getVpnSettings(PrideVexService.this).shouldAutoStop()) {
                            PrideVexService.shutdownFromCallback(PrideVexService.this);
                        }
                    }
                }, 90000L);
            }
        }
    }

    public void startTunnelAction(boolean enable) {
        try {
            final Intent serviceIntent = new Intent(this, VPNTunnelService.class);
            // Sends VPNTunnelService one of two actions, chosen by enable. Both callers in this
            // class pass false, and a failure to start the service is only logged.
            serviceIntent.setAction(enable ? StringDecryptor.decrypt("", "") : StringDecryptor.decrypt("", ""));
            startService(serviceIntent);
        } catch (Exception e) {
            logMessage(StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * @param message The debug log to show
     */
    public void logMessage(String message) {
        // A message is suppressed only when it contains all three substrings: a fixed marker, the
        // KEY_START value and the KEY_END value. A message holding the marker and the start value
        // but not the end value is trimmed and logged.
        final String keyStart = this.settings.getValue(StringConstants.KEY_START);
        final String keyEnd = this.settings.getValue(StringConstants.KEY_END);

        if (!message.contains(StringDecryptor.decrypt("", "")) || !message.contains(keyStart)
                || !message.contains(keyEnd))
            Logger.log(message.trim());
    }

    // endregion

    // region ─── Misc methods and Ending Thread ─────────────────────────────────────

    /**
     * Acquires a partial wake lock so the service keeps running while the device sleeps
     */
    public final void acquireWakeLock() {
        // Does nothing while a lock object is already stored, so repeated start intents keep a
        // single lock. Any exception from getting or acquiring the lock is caught.
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(StringDecryptor.decrypt("", ""));
                this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecryptor.decrypt("", ""));
                // Acquired without a timeout, so the lock is held until releaseWakeLock runs from
                // shutdownTunnel.
                this.wakeLock.acquire();
                StringDecryptor.decrypt("", "");
                StringDecryptor.decrypt("", "");
            } catch (Exception e) {
                StringDecryptor.decrypt("", "");
                String sb = StringDecryptor.decrypt("", "") + e.getMessage();
            }
        }
    }

    /**
     * Releases the WakeLock if it's being held
     */
    public final void releaseWakeLock() {
        try {
            // Releases the lock and clears the field only when the lock is held. A stored lock
            // that is not held stays in the field, and acquireWakeLock will then not replace it.
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                StringDecryptor.decrypt("", "");
                StringDecryptor.decrypt("", "");
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (Exception e) {
            StringDecryptor.decrypt("", "");
            e.toString();
        }
    }

    public final void startCleanupThread() {
        // Runs tearDownNotification on a new thread instead of the caller's.
        new Thread(() -> tearDownNotification()).start();
    }

    /**
     * Removes the foreground notification and the status listeners
     */
    public final void tearDownNotification() {
        // stopForeground(true) removes the notification as it demotes the service, and cancel also
        // clears a copy posted through notify. Removing the listeners undoes the registration made
        // for ACTION_START.
        stopForeground(true);
        this.notificationManager.cancel(this.notificationId);
        Logger.removeStateListener(this);
        Logger.removeTrafficListener(this);
    }

    /**
     * Stops the tunnel and releases all resources
     */
    public final void shutdownTunnel() {
        // Logs a stopped message only when the tunnel was active. The flags are flipped next,
        // before anything is stopped, so callbacks triggered by the stop see isStopping and do not
        // relaunch.
        if (isVpnActive()) {
            String message = String.format(StringDecryptor.decrypt("", ""),
                    getResources().getString(StringIds.appName),
                    getResources().getString(StringIds.stopped));
            logMessage(message);
        }
        isRunning = false;
        isStopping = true;
        releaseWakeLock();
        // Resets the traffic counters so the next connection starts from zero.
        TrafficMonitor.getInstance().getCounter().reset();
        startTunnelAction(false);
        try {
            Utils.stopV2RayService(this);
        } catch (Exception ignored) {
        }
        // Sends OpenVPNService an intent with a boolean extra set to true, in every mode.
        startService(new Intent(this, OpenVPNService.class)
                .setAction(StringDecryptor.decrypt("", ""))
                .putExtra(StringDecryptor.decrypt("", ""), true));
        // Worker threads are interrupted on a separate thread, so this method does not wait on
        // them.
        new Thread(() -> stopWorkerThreads()).start();
        // If statusText equals the stopReason string, that text becomes the final state. Any other
        // value, including null, gives the disconnected text.
        if (getResources().getString(StringIds.stopReason).equals(statusText)) {
            Logger.updateState(StringDecryptor.decrypt("", ""),
                    getResources().getString(StringIds.stopReason));
        } else {
            Logger.updateState(StringDecryptor.decrypt("", ""),
                            getResources().getString(StringIds.disconnected));
        }
        // Cleanup starts last, after the state update above is issued, so listener removal comes
        // after that update.
        startCleanupThread();
    }

    /**
     * Interrupts and clears all worker threads
     */
    public final void stopWorkerThreads() {
        // Each thread is handled in its own try block, so a failure on one does not skip the
        // others.
        try {
            if (this.pingThread != null) {
                this.pingThread.interrupt();
                this.pingThread = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (this.sshTunnelThread != null) {
                this.sshTunnelThread.interrupt();
                this.sshTunnelThread = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (this.coreRunner != null) {
                this.coreRunner.interrupt();
                this.coreRunner = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (this.proxyTunnelThread != null) {
                this.proxyTunnelThread.interrupt();
                this.proxyTunnelThread = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Restarts the tunnel for the current mode when the network is available
     */
    public final void startVpnIfNeeded() {
        // Runs only for an active tunnel that is not stopping. The two modes excluded by the first
        // test skip the restart and reach the single log line at the end.
        if (!isStopping && isVpnActive()) {
            if (!Objects.equals(this.currentMode, StringDecryptor.decrypt("", ""))
                    && !Objects.equals(this.currentMode, StringDecryptor.decrypt("", ""))) {
                // The tunnel service and V2Ray are stopped before the network check, so an offline
                // restart leaves both of them down.
                startTunnelAction(false);
                Utils.stopV2RayService(this);
                if (!SystemInfo.isNetworkAvailable(this)) {
                    Logger.updateState(StringDecryptor.decrypt("", ""),
                            getResources().getString(StringIds.noNetwork));
                    logMessage(getResources().getString(StringIds.noNetwork));
                    return;
                }

                // The network was just checked as available, so isRestartEnabled decides here, and
                // when it is false nothing is relaunched.
                if (SystemInfo.isNetworkAvailable(this) && this.settings.isRestartEnabled()) {
                    // statusText picks the state text. noNetwork, restartReason and reconnecting
                    // each repost their own string, and any other value posts nothing.
                    if (statusText.equals(getResources().getString(StringIds.noNetwork))) {
                        Logger.updateState(StringDecryptor.decrypt("", ""),
                                getResources().getString(StringIds.noNetwork));
                    }
                    if (statusText.equals(getResources().getString(StringIds.restartReason))) {
                        Logger.updateState(StringDecryptor.decrypt("", ""),
                                getResources().getString(StringIds.restartReason));
                    }
                    if (statusText.equals(getResources().getString(StringIds.reconnecting))) {
                        Logger.updateState(StringDecryptor.decrypt("", ""),
                                getResources().getString(StringIds.reconnecting));
                    }

                    // An empty statusText logs the reconnecting text instead. A restart button
                    // press without extras has already set statusText to that text before this
                    // runs.
                    logMessage(statusText.isEmpty() ? getResources().getString(StringIds.reconnecting) : statusText);
                    try {
                        if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                            logMessage(getResources().getString(StringIds.preparing));
                            logMessage(getResources().getString(StringIds.loadingConfig));
                            logMessage(getResources().getString(StringIds.startingTunnel));
                            handler.sendEmptyMessage(this.coreRunnerWhat);
                        } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                            logMessage(getResources().getString(StringIds.preparing));
                            logMessage(getResources().getString(StringIds.loadingConfig));
                            logMessage(getResources().getString(StringIds.startingTunnel));
                            handler.sendEmptyMessage(this.v2rayWhat);
                        } else if (this.currentMode.equals(StringDecryptor.decrypt("", ""))
                                || this.currentMode.equals(StringDecryptor.decrypt("", ""))) {
                            // The SSH modes reuse the existing thread through reconnect. If no
                            // thread exists, nothing is started.
                            SshTunnelThread sshTunnelThread = this.sshTunnelThread;
                            if (sshTunnelThread != null) {
                                sshTunnelThread.reconnect();
                            }
                        }
                    } catch (Exception e) {
                        shutdownTunnel();
                    }
                }
                return;
            }
            logMessage(StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * Stops the tunnel on request of a worker thread.
     */
    public final void requestShutdown() {
        shutdownTunnel();
    }

    /**
     * These static pass-throughs let the anonymous classes and lambdas above reach this instance's
     * methods and fields.
     */
    public static void shutdownFromCallback(PrideVexService s) {
        s.shutdownTunnel();
    }

    public static void runScheduledCheck(PrideVexService s) {
        s.scheduleDelayedChecks();
    }

    public static ProxyHttpClient getSessionClient(PrideVexService s) {
        return s.sessionClient;
    }

    public static AppPreferences getVpnSettings(PrideVexService s) {
        return s.settings;
    }

    /**
     * Both conditions must hold: this service's isRunning flag and Logger.isConnected().
     */
    public static boolean isVpnActive() {
        return isRunning && Logger.isConnected();
    }

    /**
     * Any exception from CipherUtil.check makes this return true.
     */
    public static boolean checkCipherSafe() {
        try {
            return CipherUtil.check();
        } catch (Exception e) {
            return true;
        }
    }

    // endregion

    // region ─── Native Checks ──────────────────────────────────────────────

    public ProxyHttpClient sessionClient;
    /**
     * Bound to the native library that the static block loads. If that load fails, class
     * initialization fails, and none of these methods can be called.
     */
    private static native boolean af();

    private static native boolean ef();

    public static boolean isNativeActive() {
        return af();
    }

    public static boolean isNativeReady() {
        return ef();
    }

    // endregion

    // region ─── Notification Logic ──────────────────────────────────────

    public static boolean isNativeActiveSafe() {
        // Catches Exception only, so an UnsatisfiedLinkError, being an Error, still propagates. An
        // Exception from the native call makes this return true.
        try {
            return PrideVexService.isNativeActive();
        } catch (Exception ignored) { }

        return true;
    }

    /**
     * @return Whether the app is licensed, as the native check answers
     */
    public static boolean checkLicense() {
        return isNativeReady();
    }

    /**
     * Returns the native answer, or true when that call throws an Exception.
     */
    public static boolean isAutoStartEnabled() {
        return isNativeActiveSafe();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    static {
        // Runs once when the class is initialized, before any native method can be called.
        System.loadLibrary(StringDecryptor.decrypt("",""));
    }

    /**
     * Changes the icon and the texts of the notification
     *
     * @param text The text shown in the notification
     */
    public final void updateNotificationText(String text, ConnectionMode mode) {
        // Does nothing until showForegroundNotification has created the builder. Each call
        // rebuilds and reposts the whole notification and calls startForeground again with the
        // same id. While usesRealtimeStats is false a fixed prefix is added before the text.
        // Traffic text, sent only while it is true, is shown as it is.
        final int drawableId = connectionModeIcon(mode);
        if (this.notificationBuilder != null) {
            if (mode.equals(ConnectionMode.CONNECTED)) {
                this.notificationBuilder.setTicker(getResources().getString(StringIds.connected));
            }
            this.notificationBuilder.setSmallIcon(drawableId);
            this.notificationBuilder.setContentTitle(getNotificationTitle());
            this.notificationBuilder.setContentText(!usesRealtimeStats ? StringDecryptor.decrypt("", "") + text : text);
            Notification notification = this.notificationBuilder.build();
            this.notificationManager.notify(this.notificationId, notification);
            startForeground(notificationId, notification);
        }
    }

    /**
     * Adds the restart and stop buttons to the notification.
     */
    public final void addNotificationActions(NotificationCompat.Builder builder) {
        final int piFlag;

        // Android 12 (S) and later require an explicit mutability flag on PendingIntents, so
        // FLAG_IMMUTABLE is used there. Older versions use FLAG_CANCEL_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            piFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            piFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        // Both PendingIntents use request code 0 and the same component, but their different
        // actions keep them distinct. On older versions, FLAG_CANCEL_CURRENT replaces any earlier
        // matching intent whenever the notification is rebuilt.
        final PendingIntent piRestart = PendingIntent.getService(this, 0,
                new Intent(this, PrideVexService.class)
                        .setAction(ACTION_RESTART), piFlag);

        final PendingIntent piStop = PendingIntent.getService(this, 0,
                new Intent(this, PrideVexService.class)
                        .setAction(ACTION_STOP), piFlag);

        builder.addAction(DrawableIds.iconConnected, StringDecryptor.decrypt("", ""), piRestart);
        builder.addAction(DrawableIds.iconIdle, StringDecryptor.decrypt("", ""), piStop);
    }

    @Override
    public void onStateChanged(String text, String state, int messageId, ConnectionMode mode) {
        // Ignores the text and message id passed in and shows the message for Logger's last state.
        // The mode sets usesRealtimeStats, so traffic text replaces this message only once
        // connected.
        String stateMessage = getString(Logger.getStateMessageId(Logger.getLastState()));
        PrideVexService.usesRealtimeStats = mode.equals(ConnectionMode.CONNECTED);
        updateNotificationText(stateMessage, mode);
    }

    // endregion
}
