/*
 * Keeps the saved server and network lists in the app preferences and turns the user's choice into
 * connection settings. The load methods copy each saved list into the ordered lists the config
 * manager edits, and the read methods filter the server list by the current mode. reloadConfigs
 * and loadV2rayConfig copy the entries at the saved positions into AppPreferences. The connection
 * itself is driven by intents: disconnect, restart and V2Ray reloads go to PrideVexService, while
 * profile loading and connect go to OpenVPNService. Binding to PrideVexService registers the
 * activity as its OpenVPN starter until doUnbindService clears it.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.service.OpenVPNService;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;

import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.util.SpeedtestUtil;
import com.v2ray.ang.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.TextPrefs;
import unnamed.TrafficMonitor;
import unnamed.ViewIds;

/**
 * The base of the main screen and the settings screens: the app's preferences and settings, the saved server and
 * network lists the config manager shows, the binding to PrideVexService (whose OpenVPN start it answers) and the
 * intents that drive OpenVPNService and the V2Ray core.
 */
public class OpenVPNClientBase extends AppCompatActivity implements PrideVexService.OpenVpnStarter {

    // The config manager keeps one server list per connection mode (the radio group's index); each shows the
    // entries of one type, and of type 3 one sub-type, as ConfigSpinnerAdapter.readFilteredItems reads them.
    public static final String[] serverModeKeys = {
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    /**
     * Indexed by the same mode as serverModeKeys, so both arrays must keep the same length, seven.
     * Each pair is {type, sub-type}, and a negative sub-type matches any. Mode 4, for example, is
     * {3, 0}: entries of type 3 whose sub-type is 0. Mode 1 is {4, -1}: every entry of type 4.
     */
    public static final int[][] serverModeTypes = {{0, -1}, {4, -1}, {1, -1}, {2, -1}, {3, 0}, {3, 1}, {3, 2}};

    /**
     * Created lazily by getEditor and getDefaultEditor and then reused, so puts from several calls
     * pile up in one editor until some caller applies it.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences.Editor defaultEditor;
    /**
     * Set when the bind completes and cleared on disconnect or unbind; it stays null while the
     * bind is pending, so callers must check it.
     */
    public PrideVexService boundService;
    /**
     * Holds what bindService returned; doUnbindService unbinds only when it is true, since
     * unbinding a connection that was never bound throws.
     */
    public boolean serviceBound = false;
    /**
     * Non-null exactly while the connectivity receiver is registered;
     * v2rayRegisterUnregisterReceiver decides both registering and unregistering on it.
     */
    public BroadcastReceiver v2rayReceiver;
    public final UpDateBytes upDateBytes = new UpDateBytes();

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only PrideVexService's own binder carries getService; any other binder leaves
            // boundService null. Registering as starter lets the service call startOpenVPN on this
            // activity.
            if (binder instanceof PrideVexService.LocalBinder) {
                boundService = ((PrideVexService.LocalBinder) binder).getService();
                boundService.setStarter(OpenVPNClientBase.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; the bind itself stays, so serviceBound
            // is left true and doUnbindService still unbinds.
            boundService = null;
        }
    };

    /**
     * A saved list: the JSON array text kept under its key in the app preferences.
     */
    public static class ConfigData {
        public final SharedPreferences prefs;
        public final String key;

        public ConfigData(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public void save(String json) {
            save(key, json);
        }

        public void save(String key, String json) {
            // Uses its own editor and applies at once, apart from the activity's shared editor, so
            // nothing pending there goes out with it.
            prefs.edit().putString(key, json).apply();
        }

        public JSONArray read() {
            return readList(prefs, key);
        }
    }

    /**
     * The bytes the tunnels moved (TrafficMonitor's counter): since the last reading, in total, and formatted.
     */
    public class UpDateBytes {
        /**
         * Taken once from the TrafficMonitor singleton when the activity is created; every reading
         * goes through this one counter.
         */
        public final TrafficMonitor.Counter counter = TrafficMonitor.getInstance().getCounter();

        public boolean isAvailable() {
            // Reports Logger's connected state rather than anything the counter holds.
            return Logger.isConnected();
        }

        public long getValue() {
            // Received plus sent in one total: 1,500 bytes received and 500 sent give 2,000.
            return counter.getTotalReceived() + counter.getTotalSent();
        }

        public String format(long bytes) {
            // Uses the activity as the Context, so the units and number format follow the device's
            // locale.
            return Formatter.formatFileSize(OpenVPNClientBase.this, bytes);
        }

        public long getReceivedDelta() {
            return counter.getReceivedDelta();
        }

        public long getSentDelta() {
            return counter.getSentDelta();
        }

        public long getTotalReceived() {
            return counter.getTotalReceived();
        }

        public long getTotalSent() {
            return counter.getTotalSent();
        }
    }

    /**
     * Hands the alias of the client certificate a profile uses to the caller.
     */
    public interface EpkiAliasCallback {
        void onAlias(String alias);
    }

    /**
     * An unset key reads as "[]" and so as an empty array; text that is not a JSON array also
     * gives an empty array, so callers never see JSONException.
     */
    public static JSONArray readList(SharedPreferences prefs, String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // The entries of a list that the given mode shows; with markedOnly, only those added or edited in the editors.
    public static JSONArray modeEntries(JSONArray list, int mode, boolean markedOnly) {
        JSONArray entries = new JSONArray();
        // A mode outside 0 to 6 throws ArrayIndexOutOfBoundsException here.
        int[] type = serverModeTypes[mode];
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and such elements are
            // skipped.
            JSONObject entry = list.optJSONObject(i);
            // A missing type or sub-type field reads as -1 and so never matches. The sub-type is
            // compared only when the mode names one (type[1] >= 0). With markedOnly, an entry must
            // also carry the marker field.
            if (entry != null && entry.optInt(StringDecoder.decode("", ""), -1) == type[0]
                    && (type[1] < 0 || entry.optInt(StringDecoder.decode("", ""), -1) == type[1])
                    && (!markedOnly || entry.has(StringDecoder.decode("", "")))) {
                entries.put(entry);
            }
        }
        return entries;
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getAppPrefs();
    }

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPref().edit();
        }
        return editor;
    }

    public SharedPreferences.Editor getDefaultEditor() {
        if (defaultEditor == null) {
            defaultEditor = PrideVexApplication.getDefaultPrefs().edit();
        }
        return defaultEditor;
    }

    public AppPreferences getConfig() {
        return AppPreferences.getInstance(this);
    }

    public String resString(int id) {
        return getResources().getString(id);
    }

    public void addLogInfo(String message) {
        Logger.log(message);
    }

    /**
     * Each call builds a new ConfigData over the same preference key; nothing is cached.
     */
    public ConfigData getServerData() {
        return new ConfigData(getPref(), StringDecoder.decode("", ""));
    }

    public ConfigData getNetworkData() {
        return new ConfigData(getPref(), StringDecoder.decode("", ""));
    }

    /**
     * Copies the saved server list into the config manager's list of each mode, where the user orders it.
     */
    public void loadServerArrayDragPosition() {
        // The whole list, unfiltered, is written under every mode's key. The mode filter is
        // applied later, when serverArrayDragPosition reads one of them. Any order the user made
        // in the config manager is replaced.
        String servers = getServerData().read().toString();
        for (String key : serverModeKeys) {
            getEditor().putString(key, servers);
        }
        // Applies the shared editor, which also sends out any puts other callers left pending on
        // it.
        getEditor().apply();
    }

    /**
     * @return The servers of the current mode, in the order of the config manager
     */
    public JSONArray serverArrayDragPosition() {
        // The stored mode, 0 when unset, picks both the key and the type filter, so it must lie in
        // 0 to 6.
        int mode = getPref().getInt(StringDecoder.decode("", ""), 0);
        return modeEntries(readList(getPref(), serverModeKeys[mode]), mode, false);
    }

    /**
     * Copies the saved network list into the config manager's list, where the user orders it.
     */
    public void loadNetworkArrayDragPosition() {
        // Overwrites the config manager's network order with the saved list, so any reordering
        // made there is replaced.
        getEditor().putString(StringConstants.allConfigsKey, getNetworkData().read().toString()).apply();
    }

    /**
     * @return The networks, in the order of the config manager
     */
    public JSONArray networkArrayDragPosition() {
        return readList(getPref(), StringConstants.allConfigsKey);
    }

    /**
     * @return The servers the user added or edited, which an imported list keeps
     */
    public JSONArray addOrEditedServers() {
        JSONArray servers = new JSONArray();
        // The seven type filters are disjoint. An entry present in every mode's list is therefore
        // collected once, under the one mode that shows it.
        for (int mode = 0; mode < serverModeKeys.length; mode++) {
            JSONArray marked = modeEntries(readList(getPref(), serverModeKeys[mode]), mode, true);
            for (int i = 0; i < marked.length(); i++) {
                servers.put(marked.opt(i));
            }
        }
        return servers;
    }

    /**
     * @return The networks the user added or edited, which an imported list keeps
     */
    public JSONArray addOrEditedNetwork() {
        JSONArray networks = new JSONArray();
        JSONArray list = networkArrayDragPosition();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Same marker test as modeEntries with markedOnly, but with no type filter.
            if (entry != null && entry.has(StringDecoder.decode("", ""))) {
                networks.put(entry);
            }
        }
        return networks;
    }

    /**
     * Puts the selected server and network into the settings the services read.
     *
     * @return false when either list has no entry at the selected place
     */
    public boolean reloadConfigs() {
        try {
            // Both lookups run before any setter. When either saved position is past its list's
            // end, or the element is not an object, getJSONObject throws and no setting is
            // changed.
            JSONObject server = serverArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            JSONObject network = networkArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            AppPreferences config = getConfig();
            config.setServerName(server.optString(StringDecoder.decode("", "")));
            config.setCachedTokenValue(server.optString(StringDecoder.decode("", "")));
            config.setPrimary(server.optString(StringDecoder.decode("", "")));
            config.setSecondary(server.optString(StringDecoder.decode("", "")));
            config.setUserName(server.optString(StringDecoder.decode("", "")));
            config.setConnectionType(network.optString(StringDecoder.decode("", "")));
            // A network without this field gets protocol mode 1.
            config.setProtocolMode(network.optInt(StringDecoder.decode("", ""), 1));
            config.setTemplate(network.optString(StringDecoder.decode("", "")));
            config.setServer(network.optString(StringDecoder.decode("", "")));
            config.setSecondaryServer(network.optString(StringDecoder.decode("", "")));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Makes the selected server and network the settings of the connection about to start.
     */
    public void prepareConnection() {
        // When the selection is out of range, reloadConfigs changes nothing, so the settings of
        // the earlier selection stay in place.
        reloadConfigs();
    }

    /**
     * @return true when the selected network goes without a proxy server (AppPreferences.shouldUseProxy)
     */
    public boolean hasNoProxy() {
        return !getConfig().shouldUseProxy();
    }

    /**
     * Tells the state listeners (the screen, the notification) the current connection state again.
     */
    public void refreshConnection() {
        String state = Logger.getLastState();
        // Re-posts Logger's last state, with the message text looked up from the resource id
        // Logger gives for that state.
        Logger.updateState(state, resString(Logger.getStateMessageId(state)));
    }

    /**
     * Measures the latency of the connection again, when it is up (SpeedtestUtil stores it for the screen).
     */
    public void refreshConnectionInfo() {
        SpeedtestUtil.testConnection(this, Logger.isConnected());
    }

    /**
     * Clears the latency measured for the last connection.
     */
    public void clearAllTestDelay() {
        getConfig().setPing("");
    }

    /**
     * Restarts the tunnel that is up (PrideVexService's restart).
     */
    public void resetConnection() {
        // Nothing happens when no tunnel is up; this method never starts one.
        if (PrideVexService.isVpnActive()) {
            startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_RESTART));
        }
    }

    /**
     * Stops a connection that is still being made.
     */
    public void cancelConnection() {
        // An established (authenticated) connection and an idle one are both left as they are.
        if (Logger.isActive() && !Logger.isAuthenticated()) {
            submitDisconnectIntent();
        }
    }

    public void openConnectionSettings() {
        try {
            // Some devices have no activity for the VPN settings action; then only the exception
            // message is logged.
            startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
        } catch (ActivityNotFoundException e) {
            addLogInfo(e.getMessage());
        }
    }

    /**
     * Hands OpenVPNService the given profile text (submitReloadProfileIntent).
     */
    public void loadProfile(String profileContent) {
        submitReloadProfileIntent(profileContent);
    }

    /**
     * Gives the status bar the theme colour saved last.
     */
    public void applySavedSettings() {
        getWindow().setStatusBarColor(getConfig().getBackgroundColor());
    }

    /**
     * Shows the account's expiry, as the last account check stored it, under the drawer's header.
     */
    public void refreshNavigationHeader() {
        // Uses the navigation view's first header (index 0); an unset value shows as empty text.
        NavigationView navigationView = findViewById(ViewIds.navigation_view);
        ((TextView) navigationView.getHeaderView(0).findViewById(ViewIds.header_caption))
                .setText(getPref().getString(StringConstants.KEY_SELECTED_SERVER, ""));
    }

    /**
     * Puts the V2Ray configuration of the selected server where the V2Ray core reads it (AppPreferences.buildConfigJson).
     */
    public void loadV2rayConfig() {
        try {
            // Uses the same selected position as reloadConfigs. When that position is out of
            // range, or the entry lacks the config field, the message is logged and the earlier
            // config JSON stays.
            JSONObject server = serverArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            getConfig().setConfigJson(server.getString(StringDecoder.decode("", "")));
        } catch (JSONException e) {
            addLogInfo(e.getMessage());
        }
    }

    public void loadV2RaySetups() {
        // The receiver is registered before the config is loaded; calling this again adds no
        // second receiver.
        v2rayRegisterUnregisterReceiver(true);
        loadV2rayConfig();
    }

    /**
     * Restarts a running V2Ray core with the configuration of the selected server.
     */
    public void reloadV2RAY() {
        // Only a running tunnel is restarted; when none is active, the config is not reloaded
        // either.
        if (PrideVexService.isVpnActive()) {
            loadV2rayConfig();
            Utils.startV2RayService(this);
        }
    }

    /**
     * Registers (or unregisters) the receiver that reloads V2Ray when the network changes.
     */
    public void v2rayRegisterUnregisterReceiver(boolean register) {
        // Registering while already registered, or unregistering while not registered, does
        // nothing, so calls need not be paired exactly.
        if (register && v2rayReceiver == null) {
            v2rayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at
                    // once; isInitialStickyBroadcast skips that delivery so only a later change
                    // reloads. The reload also happens only when the configured protocol equals
                    // the string compared here.
                    if (!isInitialStickyBroadcast() && getConfig().getProtocol().equals(StringDecoder.decode("", ""))) {
                        reloadV2RAY();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // From API 33 the overload with flags is used, and RECEIVER_NOT_EXPORTED keeps other
            // apps from sending to the receiver; older releases have only the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(v2rayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(v2rayReceiver, filter);
            }
        } else if (!register && v2rayReceiver != null) {
            unregisterReceiver(v2rayReceiver);
            // Cleared after unregistering, so a later register call creates and registers a fresh
            // receiver.
            v2rayReceiver = null;
        }
    }

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected arrives
        // later and asynchronously, so boundService is still null right after this call.
        serviceBound = bindService(new Intent(this, PrideVexService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        if (serviceBound) {
            if (boundService != null) {
                // The starter is cleared before unbinding, so the service no longer calls
                // startOpenVPN on this activity.
                boundService.setStarter(null);
                boundService = null;
            }
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Called by PrideVexService when the OpenVPN tunnel is to start; the screen goes on with the connect intent.
     */
    @Override
    public void startOpenVPN() {
        // Logs the app name followed by its version name, or the bare name when the package lookup
        // fails.
        addLogInfo(get_gui_version(resString(StringIds.appName)));
    }

    public String get_gui_version(String name) {
        try {
            // Looks up the app's own package; NameNotFoundException falls back to the name alone.
            return name + StringDecoder.decode("", "") + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
    }

    public OpenVPNService.ProfileList profile_list() {
        return OpenVPNService.get_profile_list();
    }

    public OpenVPNService.ConnectionStats get_connection_stats() {
        return OpenVPNService.get_connection_stats();
    }

    public UpDateBytes getUpDateBytes() {
        return upDateBytes;
    }

    /**
     * Hands OpenVPNService the profile text under the profile name the connect step looks up.
     */
    public void submitReloadProfileIntent(String profileContent) {
        // The profile name is read from AppPreferences.getCachedToken at the time of the call, not
        // taken from the profile text.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD_PROFILE)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, getConfig().getCachedToken())
                .putExtra(OpenVPNService.EXTRA_PROFILE_CONTENT, profileContent));
    }

    /**
     * Connects OpenVPNService with the named profile and the credentials; the service takes no other option.
     */
    public void submitConnectIntent(String profileName, String server, String proto, String ipv6, String connTimeout,
                                    String username, String password, boolean cachePassword, String pkPassword,
                                    String response, String epkiAlias, String compressionMode, String proxyName,
                                    String proxyUsername, String proxyPassword, boolean proxyAllowCredsDialog,
                                    String guiVersion) {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profileName)
                .putExtra(OpenVPNService.EXTRA_USERNAME, username)
                .putExtra(OpenVPNService.EXTRA_PASSWORD, password));
    }

    /**
     * Stops the tunnel through PrideVexService, which stops every part it started.
     */
    public void submitDisconnectIntent() {
        // Sent with startService, so PrideVexService is started if it is not already running.
        startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_STOP));
    }

    /**
     * The profiles here carry their own keys: no external certificate alias is chosen, the callback gets none.
     */
    public void resolveExternalPkiAlias(OpenVPNService.Profile profile, EpkiAliasCallback callback) {
        // The callback runs synchronously, before this method returns.
        callback.onAlias(null);
    }

    /**
     * Puts the OpenVPN connection options the connect step reads into the default preferences, where unset.
     */
    public void init_default_preferences(TextPrefs prefs, SharedPreferences.Editor editor) {
        // keys and values are paired by index, so both arrays must keep the same length and order.
        String[] keys = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")};
        String[] values = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")};
        for (int i = 0; i < keys.length; i++) {
            // A key that already has a value keeps it; only missing keys get their default.
            if (!prefs.prefs.contains(keys[i])) {
                editor.putString(keys[i], values[i]);
            }
        }
        // Applied even when nothing was put. Any other changes pending on the caller's editor go
        // out with this apply.
        editor.apply();
    }

    /**
     * Unpacks the config bundle of the assets into the app's files, where FileUtils.readConfigText finds it.
     */
    public void extractZipConfig() {
        // The asset stream is closed together with the zip stream when the try block ends.
        try (ZipInputStream zip = new ZipInputStream(getAssets().open(StringDecoder.decode("", "")))) {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Folder entries carry no data and are skipped; the files inside them are still
                // extracted.
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last segment of an entry's name is kept, so every file lands directly
                // in the files folder. Two entries with the same file name overwrite each other,
                // and an existing file is replaced.
                try (OutputStream out = new FileOutputStream(new File(getFilesDir(), new File(entry.getName()).getName()))) {
                    int read;
                    // read stays within the current entry and returns -1 at its end, which ends
                    // the loop. The 4096-byte buffer is reused across entries.
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // Any read or write failure ends the whole extraction; the files written until then
            // stay.
            addLogInfo(e.getMessage());
        }
    }
}
