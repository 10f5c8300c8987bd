/*
 * Stores and reads the app's connection, DNS, routing, theme and account settings in two
 * SharedPreferences stores kept in static fields: the application's default preferences (toggles
 * and state) and its app preferences (server, profile and config data). getInstance runs the
 * constructor once, and the constructor fills the shared statics that every instance method
 * depends on, so it must be called before any getter or setter. Setters write through the shared
 * editors and call apply(), so each write is committed asynchronously. Many stored strings are
 * read through FileUtils.encryptText. resolveValue and getPrimaryServer combine those strings into
 * the host, port and template values that getServerInfo, getStatusText, shouldUseProxy and
 * buildConfigJson use. Static helpers build an activity PendingIntent and format traffic counts.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.graphics.ColorUtils;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class AppPreferences implements StringConstants {

    /**
     * Replaced on every getInstance call, so resource lookups in the colour getters use the
     * context passed most recently.
     */
    public static Context context;
    /**
     * Set once per instance in the constructor. Only logNetworkInfo reads it.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    public static AppPreferences instance;
    public static SharedPreferences statePrefs;
    public static SharedPreferences appPrefs;
    /**
     * Both editors are created once in the constructor and shared by all setters. Each setter puts
     * a single value and applies it at once, so there are no pending batched edits.
     */
    public static SharedPreferences.Editor stateEditor;
    public static SharedPreferences.Editor appEditor;
    /**
     * Stays null until setLaunchClass is called. While it is null, createAppIntent returns null
     * and getPendingIntent falls back to the component-name intent.
     */
    public static Class launchClass;
    /**
     * Static so that it survives across instances. logNetworkInfo compares against it to suppress
     * repeated identical network states.
     */
    public static String lastNetworkInfo;

    /**
     * The order matters: the context is stored first, then both stores are fetched from the
     * application class, and only then are the editors created from those stores.
     */
    public AppPreferences(Context context) {
        AppPreferences.context = context;
        AppPreferences.appPrefs = PrideVexApplication.getAppPrefs();
        AppPreferences.statePrefs = PrideVexApplication.getDefaultPrefs();
        appEditor = appPrefs.edit();
        stateEditor = statePrefs.edit();
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
    }

    /**
     * createAppIntent returns null when no launch class is registered or when building the intent
     * throws. In either case the explicit-component fallback is used, so a caller only gets null
     * if the fallback itself fails.
     */
    public static PendingIntent getPendingIntent(Context context) {
        PendingIntent pendingIntent = createAppIntent(context);
        if (pendingIntent == null)
            pendingIntent = createFallbackIntent(context);
        return pendingIntent;
    }

    public static void setLaunchClass(Class activityClass) {
        launchClass = activityClass;
    }

    // Opens the registered launch activity, passing the extra named by its static fields
    public static PendingIntent createAppIntent(Context context) {
        try {
            if (launchClass != null) {
                Intent intent = new Intent(context, launchClass);
                // get(null) reads static fields reflectively. The first field's value becomes the
                // extra's name and the second is parsed as an int for its value. A missing field,
                // a null value or a non-numeric value is swallowed here, and the intent is still
                // sent without the extra.
                try {
                    intent.putExtra(Objects.requireNonNull(launchClass.getField(StringDecoder.decode("", "")).get(null)).toString(), Integer.valueOf(Integer.parseInt(Objects.requireNonNull(launchClass.getField(StringDecoder.decode("", "")).get(null)).toString())));
                } catch (Exception ignored) {
                }
                // NEW_TASK is needed because the intent may be started from outside an activity.
                // SINGLE_TOP reuses the activity if it is already on top instead of stacking a
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the extras of
                // the same pending intent rather than creating a new one. FLAG_IMMUTABLE is added
                // on API 23 and above, and newer Android versions require a mutability flag.
                return PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            // The log line is the context's class name plus the exception message. Control then
            // reaches the null return, which triggers the fallback.
            Logger.error(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;
    }

    /**
     * Targets an activity by class name within this package and carries one fixed string extra.
     * REORDER_TO_FRONT brings an existing instance forward instead of starting a new one.
     */
    public static PendingIntent createFallbackIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With flags 0 on older APIs, an existing matching PendingIntent is returned unchanged,
        // keeping its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pendingIntent;
    }

    // Human-readable size; speeds are shown in bits with base 1000, sizes in bytes with base 1024
    public static String formatSize(long traffic, boolean isSpeed) {
        String chara;
        // Speeds arrive in bytes and are shown in bits. For example, 1500 bytes/s becomes 12000.
        if (isSpeed)
            traffic = traffic * 8L;

        int unit = isSpeed ? 1000 : 1024;

        // Values below one unit, including zero and negatives, return the raw count with a plain
        // suffix. This keeps exp at least 1 below, so charAt(exp - 1) never receives a negative
        // index.
        if (traffic < unit) {
            chara = isSpeed ? "" : "";
            return traffic + StringDecoder.decode(isSpeed ? "" : "", chara);
        }

        // exp is the floor of the base-unit logarithm and selects the prefix letter. Example:
        // 12000 bits gives log ratio 1.36, so exp 1, the first prefix and a value of 12.0.
        // Example: 5,000,000 bytes with base 1024 gives 2.23, so exp 2, the second prefix and a
        // value of 4.77.
        int exp = (int) (Math.log(traffic) / Math.log(unit));
        String prefix = StringDecoder.decode(isSpeed ? "" : "", isSpeed ? "" : "").charAt(exp - 1) + "";

        String format = isSpeed ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        // The default locale decides the decimal separator, so output differs between devices.
        return String.format(Locale.getDefault(),
                format, traffic / Math.pow(unit, exp), prefix);
    }

    /**
     * Later calls keep the first instance and its connectivityManager; only the static context is
     * refreshed.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        AppPreferences.context = context;
        return instance;
    }

    /**
     * Defaults to false. The value is written by setCheckedFlag, which uses the same key.
     */
    public boolean isAutoConnect() {
        return statePrefs.getBoolean(autoConnectKey, false);
    }

    /**
     * This flag is read by isProxyMode, and only for the two connection types that method checks.
     */
    public void setKeepAlive(boolean keepAlive) {
        stateEditor.putBoolean(keepAliveKey, keepAlive).apply();
    }

    public void setHostName(String hostName) {
        appEditor.putString(hostNameKey, hostName).apply();
    }

    /**
     * Written by setOverrideDns, which shares this key.
     */
    public boolean isSecureDns() {
        return statePrefs.getBoolean(secureDnsKey, false);
    }

    public void setServerAddress(String serverAddress) {
        appEditor.putString(serverAddressKey, serverAddress).apply();
    }

    public void setPortText(String portText) {
        appEditor.putString(portTextKey, portText).apply();
    }

    public boolean isNotificationsEnabled() {
        return statePrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Read back by isUseHttp (default true), which also feeds shouldShowBanner and
     * isBannerEnabled.
     */
    public void setLogEnabled(boolean logEnabled) {
        stateEditor.putBoolean(logEnabledKey, logEnabled).apply();
    }

    /**
     * Read back by isBypassLan, which defaults to true.
     */
    public void setRetryOnFailure(boolean retryOnFailure) {
        stateEditor.putBoolean(retryOnFailureKey, retryOnFailure).apply();
    }

    public boolean isDebugMode() {
        return statePrefs.getBoolean(debugModeKey, false);
    }

    /**
     * Read back by isRemoteDns, which defaults to true.
     */
    public void setReconnectEnabled(boolean reconnectEnabled) {
        stateEditor.putBoolean(reconnectEnabledKey, reconnectEnabled).apply();
    }

    /**
     * Read back by isAutoRoute, which defaults to true.
     */
    public void setStealthMode(boolean stealthMode) {
        stateEditor.putBoolean(stealthModeKey, stealthMode).apply();
    }

    /**
     * Both setServerKey and setProfileName write this key, so the later call wins.
     */
    public String getProfileName() {
        return statePrefs.getString(profileNameKey, StringDecoder.decode("", ""));
    }

    /**
     * Read only by getBackgroundColor. getThemeColor ignores it and returns a resource colour.
     */
    public void setThemeColor(int themeColor) {
        stateEditor.putInt(themeColorKey, themeColor).apply();
    }

    public void setLastSubscription(String lastSubscription) {
        appEditor.putString(StringDecoder.decode("", ""), lastSubscription).apply();
    }

    public int getThemeColor() {
        // Chooses the dark or light resource colour from the night-mode flag, resolved through the
        // static context.
        return isNightMode() ? context.getResources().getColor(ColorIds.themeColorDark) : context.getResources().getColor(ColorIds.themeColorLight);
    }

    public void setSplitTunnel(boolean splitTunnel) {
        stateEditor.putBoolean(splitTunnelKey, splitTunnel).apply();
    }

    public void setCustomTag(String customTag) {
        appEditor.putString(customTagKey, customTag).apply();
    }

    /**
     * Defaults to true and is written by setNotifyEnabled. Because it is OR-ed into hasAnyPremium
     * and shouldShowBanner, both of those return true while it is unset.
     */
    public boolean isMeteredAllowed() {
        return statePrefs.getBoolean(meteredAllowedKey, true);
    }

    /**
     * Read back by isUdpEnabled, which defaults to false.
     */
    public void setBootStart(boolean bootStart) {
        stateEditor.putBoolean(bootStartKey, bootStart).apply();
    }

    public void setDeviceId(String deviceId) {
        appEditor.putString(deviceIdKey, deviceId).apply();
    }

    /**
     * A stored string, read through encryptText, is tested for a marker. On a match, a stored
     * string is returned by itself. Otherwise the stored text is followed by a separator, the
     * first part of the primary server, a space, the resolved secondary value and a newline.
     */
    public String getServerInfo() {
        if (FileUtils.encryptText(appPrefs.getString(StringDecoder.decode("", ""), "")).contains(StringDecoder.decode("", "")))
            return FileUtils.encryptText(
                    appPrefs.getString(StringDecoder.decode("", ""), "")
            );

        return FileUtils.encryptText(
                appPrefs.getString(StringDecoder.decode("", ""), ""))
                + StringDecoder.decode("", "") +
                resolveValue(primaryServerKey) + " " +
                resolveValue(secondaryKey) + "\n";
    }


    public void setLastError(String lastError) {
        appEditor.putString(lastErrorKey, lastError).apply();
    }

    public void setLastUpdate(String lastUpdate) {
        appEditor.putString(lastUpdateKey, lastUpdate).apply();
    }

    /**
     * Returns a boxed Boolean that defaults to false.
     */
    public Boolean getPremiumFlag() {
        return appPrefs.getBoolean(premiumFlagKey, false);
    }

    public void setRemoteHost(String remoteHost) {
        appEditor.putString(remoteHostKey, remoteHost).apply();
    }

    public void setCustomDns(boolean customDns) {
        stateEditor.putBoolean(customDnsKey, customDns).apply();
    }

    /**
     * Android documents that the set returned by getStringSet must not be modified. Copy it before
     * editing, then pass the copy to setBlockedApps.
     */
    public Set getBlockedApps() {
        return statePrefs.getStringSet(blockedAppsKey, new HashSet<>());
    }

    public void setUserName(String userName) {
        appEditor.putString(userNameKey, userName).apply();
    }

    /**
     * Inputs of nine characters or fewer are replaced by a default. For example, a 7-character
     * address is replaced. A null input throws here, because length() is called on it.
     */
    public void setDnsServers(String dnsServers) {
        if (dnsServers.length() <= 9)
            dnsServers = StringDecoder.decode("", "");
        stateEditor.putString(dnsServersKey, dnsServers).apply();
    }

    public String getCountry() {
        return statePrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setServerName(String serverName) {
        appEditor.putString(serverNameKey, serverName).apply();
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        stateEditor.putBoolean(proxyEnabledKey, proxyEnabled).apply();
    }

    /**
     * Defaults to 1, which makes shouldUseProxy return false at its first check.
     */
    public int getProtocolMode() {
        return statePrefs.getInt(protocolModeKey, 1);
    }

    public void setIpv6Enabled(boolean ipv6Enabled) {
        stateEditor.putBoolean(ipv6EnabledKey, ipv6Enabled).apply();
    }

    public void setAuthToken(String authToken) {
        stateEditor.putString(authTokenKey, authToken).apply();
    }

    /**
     * Stored under the key that getDefaultConfig and isDefaultPassword read.
     */
    public void setEncryptedKey(String encryptedKey) {
        stateEditor.putString(defaultConfigKey, encryptedKey).apply();
    }

    public String getLanguage() {
        return statePrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Stored under the key that getEncryptedPassword reads, and therefore also checked by
     * isOpenVpnReady and isOpenVpnRunning.
     */
    public void setConfigKey(String configKey) {
        stateEditor.putString(encryptedPasswordKey, configKey).apply();
    }

    /**
     * Defaults to 3 and shares its key with setRetryLimit.
     */
    public int getRetryCount() {
        return statePrefs.getInt(retryCountKey, 3);
    }

    public void setSubscriptionUrl(String subscriptionUrl) {
        stateEditor.putString(StringDecoder.decode("", ""), subscriptionUrl).apply();
    }

    public boolean isAdvancedMode() {
        return statePrefs.getBoolean(advancedModeKey, false);
    }

    public void setBackupServer(String backupServer) {
        appEditor.putString(backupServerKey, backupServer).apply();
    }

    public int getAccentColor() {
        return isNightMode() ? context.getResources().getColor(ColorIds.accentDark) : context.getResources().getColor(ColorIds.accentLight);
    }

    public void setTrafficStats(boolean trafficStats) {
        stateEditor.putBoolean(trafficStatsKey, trafficStats).apply();
    }

    /**
     * Reads the key written by setConfigPathValue. getStatusText splits this value and uses its
     * first two parts.
     */
    public String getDateText() {
        return statePrefs.getString(configPathKey, StringDecoder.decode("", ""));
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        stateEditor.putBoolean(notifyOnChangeKey, notifyOnChange).apply();
    }

    /**
     * Returns an empty string when the server info carries the marker. Otherwise the output is one
     * formatted line, plus the resolved template when that contains its own marker, and always
     * ends with a newline.
     */
    public String getStatusText() {
        if (getServerInfo().contains(StringDecoder.decode("", "")))
            return "";

        String template = resolveValue(templateKey);
        // In the else branch below, the split must yield at least two parts, or parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = getDateText().split(
                StringDecoder.decode("", "")
        );
        StringBuilder sb = new StringBuilder();
        String format;

        boolean isRemoteUnused =
                template.contains(StringDecoder.decode("", ""));

        if (isRemoteUnused) {
            format = StringDecoder.decode("", "");
            // String.format without a locale uses the default locale. The format string must take
            // two string arguments here: the server host and the secondary server.
            sb.append(String.format(format, resolveValue(serverHostKey), resolveValue(secondaryServerKey)));
            sb.append("\n");
            sb.append(template);
        } else {
            format = StringDecoder.decode("", "");
            sb.append(String.format(format, parts[0], parts[1]));
        }
        sb.append("\n");
        return sb.toString();
    }

    public void setCheckedFlag(boolean isChecked) {
        stateEditor.putBoolean(autoConnectKey, isChecked).apply();
    }

    /**
     * When the tor flag is set, the result is built from the primary and server-address values, or
     * from the backup and primary values when the address is empty. In every other case it is the
     * primary value, a separator and the secondary value. resolveValue later splits this result on
     * a separator and takes part 0 or 1.
     */
    public String getPrimaryServer() {
        if (isTorEnabled()) {
            if (!FileUtils.encryptText(appPrefs.getString(serverAddressKey, "")).isEmpty()) {
                return FileUtils.encryptText(appPrefs.getString(primaryServerKey, "")) +
                        StringDecoder.decode("", "") +
                        FileUtils.encryptText(appPrefs.getString(serverAddressKey, "")) +
                        StringDecoder.decode("", "");
            } else if (!FileUtils.encryptText(appPrefs.getString(backupServerKey, "")).isEmpty()) {
                return FileUtils.encryptText(appPrefs.getString(backupServerKey, "")) +
                        StringDecoder.decode("", "") +
                        FileUtils.encryptText(appPrefs.getString(primaryServerKey, "")) +
                        StringDecoder.decode("", "");
            }
        }

        // The secondary value is read raw, without encryptText, and falls back to a built-in
        // default when unset.
        return FileUtils.encryptText(
                appPrefs.getString(primaryServerKey, "")
        ) +
                StringDecoder.decode("", "") +
                appPrefs.getString(secondaryKey, StringDecoder.decode("", ""));
    }

    public void setOverrideDns(boolean overrideDns) {
        stateEditor.putBoolean(secureDnsKey, overrideDns).apply();
    }

    /**
     * Defaults to 5 connections.
     */
    public int getMaxConnections() {
        return statePrefs.getInt(maxConnectionsKey, 5);
    }

    public void setTorEnabled(boolean torEnabled) {
        stateEditor.putBoolean(torEnabledKey, torEnabled).apply();
    }

    public Boolean getLegacyFlag() {
        return appPrefs.getBoolean(legacyFlagKey, false);
    }

    public void setHideIcon(boolean hideIcon) {
        stateEditor.putBoolean(StringDecoder.decode("", ""), hideIcon).apply();
    }

    public String getSavedLocale() {
        return statePrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setServerKey(String serverKey) {
        stateEditor.putString(profileNameKey, serverKey).apply();
    }

    /**
     * Dispatches on the key name, and a null id throws on equals. Most keys return their stored
     * value through encryptText. Server, template and backup-host keys are derived from
     * getPrimaryServer. The last-error, tag and last-update keys return the raw stored text. Any
     * other id is looked up in the app store without decoding.
     */
    public String resolveValue(String id) {

        if (id.equals(primaryServerKey))
            return getPrimaryServer().split(StringDecoder.decode("", ""))[0];

        else if (id.equals(hostNameKey))
            return FileUtils.encryptText(appPrefs.getString(hostNameKey, ""));

        else if (id.equals(portTextKey))
            return FileUtils.encryptText(appPrefs.getString(portTextKey, ""));

        else if (id.equals(templateKey)) {
            // In proxy mode, both placeholders in the template are replaced with the stored server
            // host. Otherwise they are replaced with part 0 of the primary server.
            if (isProxyMode()) {
                return FileUtils.encryptText(appPrefs.getString(templateKey, ""))
                        .replace(
                                StringDecoder.decode("", ""),
                                FileUtils.encryptText(appPrefs.getString(serverHostKey, ""))
                        )
                        .replace(
                                StringDecoder.decode("", ""),
                                FileUtils.encryptText(appPrefs.getString(serverHostKey, ""))
                        );
            } else {
                return FileUtils.encryptText(appPrefs.getString(templateKey, ""))
                        .replace(StringDecoder.decode("", ""),
                                getPrimaryServer().split(StringDecoder.decode("", ""))[0])
                        .replace(StringDecoder.decode("", ""),
                                getPrimaryServer().split(StringDecoder.decode("", ""))[0]);
            }
        } else if (id.equals(backupHostKey)) {

            // Uses the same placeholder substitution as the non-proxy template branch, filled from
            // part 0 of the primary server.
            return FileUtils.encryptText
                    (appPrefs.getString(backupHostKey, ""))
                    .replace
                            (StringDecoder.decode("", ""), getPrimaryServer().split(StringDecoder.decode("", ""))[0])
                    .replace
                            (StringDecoder.decode("", ""), getPrimaryServer().split(StringDecoder.decode("", ""))[0]);
        } else if (id.equals(serverHostKey)) {
            // In proxy mode, the server host follows part 0 of the primary server instead of its
            // own stored value.
            if (isProxyMode()) {
                return getPrimaryServer().split(StringDecoder.decode("", ""))[0];
            } else {
                return FileUtils.encryptText(appPrefs.getString(serverHostKey, ""));
            }
        } else if (id.equals(userNameKey)) {
            return FileUtils.encryptText(appPrefs.getString(userNameKey, ""));
        } else if (id.equals(remoteHostKey)) {
            return FileUtils.encryptText(appPrefs.getString(remoteHostKey, ""));
        } else if (id.equals(backupServerKey)) {
            return FileUtils.encryptText(appPrefs.getString(backupServerKey, ""));
        } else if (id.equals(serverAddressKey)) {
            return FileUtils.encryptText(appPrefs.getString(serverAddressKey, ""));
        } else if (id.equals(serverNameKey)) {
            // Removes every occurrence of a marker substring from the decoded server name.
            String serverName = FileUtils.encryptText(appPrefs.getString(serverNameKey, ""));
            if (serverName.contains(StringDecoder.decode("", "")))
                serverName = serverName.replace(StringDecoder.decode("", ""), "");
            return serverName;
        } else if (id.equals(lastErrorKey)) {
            return appPrefs.getString(lastErrorKey, "");
        } else if (id.equals(customTagKey)) {
            return appPrefs.getString(customTagKey, "");
        } else if (id.equals(lastUpdateKey)) {
            return appPrefs.getString(lastUpdateKey, "");
        } else if (id.equals(secondaryKey)) {
            // The stored index, default 0, selects from secondaryValues and must be within the
            // array's bounds. If the selected entry equals a marker, part 1 of the primary server
            // is used instead, which requires getPrimaryServer's result to contain the separator.
            if (secondaryValues[appPrefs.getInt(secondaryIndexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return getPrimaryServer().split(StringDecoder.decode("", ""))[1];
            } else {
                return secondaryValues[appPrefs.getInt(secondaryIndexKey, 0)];
            }
        } else if (id.equals(secondaryServerKey)) {
            // Follows the same index scheme as the secondary branch. A marker entry means the
            // user's custom stored value, with its own default, is returned.
            if (secondaryServerValues[appPrefs.getInt(secondaryServerIndexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return appPrefs.getString(secondaryServerKey, StringDecoder.decode("", ""));
            } else {
                return secondaryServerValues[appPrefs.getInt(secondaryServerIndexKey, 0)];
            }
        } else {
            return appPrefs.getString(id, "");
        }
    }

    public String getCachedToken() {
        return statePrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setCachedTokenValue(String value) {
        appEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    public String getConnectionType() {
        return statePrefs.getString(connectionTypeKey, StringDecoder.decode("", ""));
    }

    public void setPremiumFlag(Boolean premiumFlag) {
        appEditor.putBoolean(premiumFlagKey, premiumFlag).apply();
    }

    /**
     * Returns a style resource id, not a colour, chosen by the night-mode flag.
     */
    public int getStatusIcon() {
        return isNightMode() ? StyleIds.statusIconDark : StyleIds.statusIconLight;
    }

    public boolean isSmartRouting() {
        return statePrefs.getBoolean(smartRoutingKey, true);
    }

    public void setBackupKey(String backupKey) {
        appEditor.putString(backupSecretKey, backupKey).apply();
    }

    public boolean isDebugLog() {
        return statePrefs.getBoolean(debugLogKey, false);
    }

    public boolean isBootAutoConnect() {
        return statePrefs.getBoolean(bootAutoConnectKey, true);
    }

    /**
     * putStringSet stores the given set. Pass a fresh set rather than the instance returned by
     * getBlockedApps.
     */
    public void setBlockedApps(Set blockedApps) {
        stateEditor.putStringSet(blockedAppsKey, blockedApps).apply();
    }

    public int getNotificationIcon() {
        return isNightMode() ? StyleIds.notificationIconDark : StyleIds.notificationIconLight;
    }

    /**
     * Each term defaults to true, so this is true unless all three keys have been explicitly set
     * to false.
     */
    public boolean shouldShowBanner() {
        return statePrefs.getBoolean(dnsLeakKey, true) ||
                statePrefs.getBoolean(meteredAllowedKey, true) ||
                isUseHttp();
    }

    public void setTemplate(String template) {
        appEditor.putString(templateKey, template).apply();
    }

    public boolean isNightMode() {
        return statePrefs.getBoolean(nightModeKey, false);
    }

    public String getMirrorUrl() {
        return statePrefs.getString(mirrorUrlKey, StringDecoder.decode("", ""));
    }

    public void setLastIp(String lastIp) {
        stateEditor.putString(StringDecoder.decode("", ""), lastIp).apply();
    }

    public boolean isAutoReconnect() {
        return statePrefs.getBoolean(autoReconnectKey, true);
    }

    /**
     * Returns a boxed Boolean that defaults to false. hasAnyPremium unboxes it.
     */
    public Boolean isTrialActive() {
        return appPrefs.getBoolean(trialActiveKey, false);
    }

    public void setProtocolMode(int protocolMode) {
        stateEditor.putInt(protocolModeKey, protocolMode).apply();
    }

    /**
     * The keep-alive flag matters only for two specific connection types. Every other type returns
     * false without reading it.
     */
    public boolean isProxyMode() {
        if (getConnectionType().equals(StringDecoder.decode("", "")) ||
                getConnectionType().equals(StringDecoder.decode("", ""))) {
            return statePrefs.getBoolean(keepAliveKey, false);
        } else {
            return false;
        }
    }

    /**
     * The config text comes from a stored string, and the SNI from a second stored string passed
     * through encryptText, scrambleText and decodeIdSafe. Every field below is read with a strict
     * getter, so one missing or mistyped field throws JSONException. The catch then returns the
     * decoded JSON text unformatted instead of the formatted config.
     */
    public String buildConfigJson() {
        String json = FileUtils.encryptText(appPrefs.getString(configJsonKey, ""));
        String sni = FileUtils.decodeIdSafe
                (FileUtils.scrambleText
                        (FileUtils.encryptText
                                (appPrefs.getString(backupConfigKey, ""))));

        try {
            JSONObject obj = new JSONObject(json);
            // An empty SNI from the backup string is replaced by the SNI held inside the JSON.
            if (sni.isEmpty())
                sni = obj.getString(
                        StringDecoder.decode("", ""));

            String add = obj.getString(
                    StringDecoder.decode("", ""));
            // When this field equals a marker, the path is the resolved host name and port text
            // joined by a separator. Otherwise the JSON's own value is used.
            String wsPath = obj.getString(
                    StringDecoder.decode("", "")).equals
                    (StringDecoder.decode("", "")) ?
                    (resolveValue(hostNameKey) + StringDecoder.decode("", "") + resolveValue(portTextKey)) : obj.getString
                    (StringDecoder.decode("", ""));
            int alterId = obj.getInt(
                    StringDecoder.decode("", ""));
            int port = obj.getInt(
                    StringDecoder.decode("", ""));
            int v = obj.getInt(
                    StringDecoder.decode("", ""));
            int aid = obj.getInt(
                    StringDecoder.decode("", ""));
            String net = obj.getJSONObject(
                    StringDecoder.decode("", "")).getString(
                    StringDecoder.decode("", ""));
            String type = obj.getJSONObject(
                    StringDecoder.decode("", "")).getString(
                    StringDecoder.decode("", ""));
            boolean udp = obj.getBoolean(
                    StringDecoder.decode("", ""));
            boolean mux = obj.getBoolean(
                    StringDecoder.decode("", ""));
            String alpn = obj.getString(
                    StringDecoder.decode("", ""));
            int muxC = obj.getInt(
                    StringDecoder.decode("", ""));
            int maxC = obj.getInt(
                    StringDecoder.decode("", ""));

            // The format string takes all fourteen values in exactly this order, so adding or
            // reordering a field means changing both places.
            return String.format(StringDecoder.decode(
                    "", ""), add, sni, wsPath, alterId, port, v, aid, net, type, udp, mux, alpn, muxC, maxC);

        } catch (Exception e) {
            return json;
        }
    }

    public void setNote(String note) {
        stateEditor.putString(StringDecoder.decode("", ""), note).apply();
    }

    /**
     * Reads the key written by setLogEnabled and defaults to true.
     */
    public boolean isUseHttp() {
        return statePrefs.getBoolean(logEnabledKey, true);
    }

    /**
     * Java evaluates the default argument before getString runs, so the hash is computed on every
     * call even when a value is stored. Any checked exception from the hashing is rethrown
     * unchecked.
     */
    public String getEncryptedPassword() {
        try {
            return statePrefs.getString(encryptedPasswordKey,
                    CipherUtil.hashKey(StringDecoder.decode("", ""),
                            FileUtils.fromAlphabetHex(CipherUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setRetryLimit(int retryLimit) {
        stateEditor.putInt(retryCountKey, retryLimit).apply();
    }

    /**
     * Reads the key written by setReconnectEnabled and defaults to true.
     */
    public boolean isRemoteDns() {
        return statePrefs.getBoolean(reconnectEnabledKey, true);
    }

    /**
     * When no id is stored, each call generates a new random UUID that is not saved. Repeated
     * calls therefore differ until setDeviceId stores one.
     */
    public String getDeviceUuid() {
        return FileUtils.encryptText
                (appPrefs.getString(deviceIdKey, UUID.randomUUID().toString()));
    }

    public void setAdvancedMode(boolean isAdvancedMode) {
        stateEditor.putBoolean(advancedModeKey, isAdvancedMode).apply();
    }

    /**
     * Returns the colour saved by setThemeColor, or the background resource colour when none is
     * saved.
     */
    public int getBackgroundColor() {
        return statePrefs.getInt(themeColorKey, context.getResources().getColor(ColorIds.backgroundColor));
    }

    /**
     * Reads the key written by setRetryOnFailure and defaults to true.
     */
    public boolean isBypassLan() {
        return statePrefs.getBoolean(retryOnFailureKey, true);
    }

    public void setConfigPathValue(String configPathValue) {
        stateEditor.putString(configPathKey, configPathValue).apply();
    }

    public boolean isSplitEnabled() {
        return statePrefs.getBoolean(splitTunnelKey, true);
    }

    /**
     * Reads the key written by setStealthMode and defaults to true.
     */
    public boolean isAutoRoute() {
        return statePrefs.getBoolean(stealthModeKey, true);
    }

    public void setServer(String server) {
        appEditor.putString(serverHostKey, server).apply();
    }

    /**
     * Reads the key written by setBootStart and defaults to false.
     */
    public boolean isUdpEnabled() {
        return statePrefs.getBoolean(bootStartKey, false);
    }

    public String getLocalPassword() {
        return appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setSecondaryServer(String secondaryServer) {
        appEditor.putString(secondaryServerKey, secondaryServer).apply();
    }

    /**
     * An empty stored value is returned unchanged. Any other value gets the prefix added once, and
     * a value that already starts with it is left as it is.
     */
    public String getNormalizedDns() {
        String dns = appPrefs.getString(dnsAddressKey, "");
        if (dns.isEmpty())
            return dns;
        if (!dns.startsWith(StringDecoder.decode("", "")))
            dns = StringDecoder.decode("", "") + dns;
        return dns;
    }

    // True if version1 is newer than version2, comparing numeric parts in order
    public boolean compareVersions(String version1, String version2) {
        // String.split treats the delimiter as a regular expression.
        String delimiter = StringDecoder.decode("", "");
        String[] versionParts1 = version1.split(delimiter);
        String[] versionParts2 = version2.split(delimiter);

        int i = 0;
        // Skips the leading parts that match as text.
        while (i < versionParts1.length &&
                i < versionParts2.length &&
                versionParts1[i].equals(versionParts2[i])) {
            i++;
        }

        // At the first differing part, only that part decides the result, compared as integers.
        // Example: parts 1,2,10 against 1,2,9 stop at index 2, and 10 > 9 gives true. A part that
        // is not numeric throws NumberFormatException. Parts such as 01 and 1 compare equal as
        // integers, giving false.
        if (i < versionParts1.length && i < versionParts2.length) {
            int diff = Integer.valueOf(versionParts1[i]).compareTo(Integer.valueOf(versionParts2[i]));
            return Integer.signum(diff) > 0;
        } else {
            // When one list is a prefix of the other, the longer one counts as newer. So 1,2,0
            // against 1,2 returns true, while equal lists return false.
            return Integer.signum(versionParts1.length - versionParts2.length) > 0;
        }
    }

    public void setMaxConnections(int maxConnections) {
        stateEditor.putInt(maxConnectionsKey, maxConnections).apply();
    }

    public boolean isCustomDns() {
        return statePrefs.getBoolean(customDnsKey, false);
    }

    public void setLegacyFlag(Boolean legacyFlag) {
        appEditor.putBoolean(legacyFlagKey, legacyFlag).apply();
    }

    /**
     * Passes the stored password through the client's formatDate and compares the result with the
     * default hash. Exceptions are rethrown unchecked. isOpenVpnRunning performs the identical
     * check.
     */
    public boolean isOpenVpnReady() {
        try {
            return OpenVPNClient.formatDate(getEncryptedPassword())
                    .equals(CipherUtil.hashKey(StringDecoder.decode("", ""),
                            FileUtils.fromAlphabetHex(CipherUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Arrays.toString adds brackets and ", " before the length test. For example, parts a and b
     * give "[a, b]", which is six characters, so both defaults are used. Only the first two parts
     * are returned, and any further servers are ignored.
     */
    public String[] getCustomDnsServers() {
        String[] servers = statePrefs.getString(dnsServersKey, StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
        if (servers.length < 2 || Arrays.toString(servers).length() <= 9)
            servers = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        return new String[]{servers[0], servers[1]};
    }

    public void setDnsLeak(boolean dnsLeak) {
        stateEditor.putBoolean(dnsLeakKey, dnsLeak).apply();
    }

    /**
     * The checks short-circuit in order, so the hash comparison runs only when the earlier checks
     * are false. Because isMeteredAllowed defaults to true, the result is true while that key is
     * unset.
     */
    public boolean hasAnyPremium() {

        return OpenVPNClient.checkNativeSupport() || RootDetector.checkAnyPathExists() || isTrialActive() || isOpenVpnReady()
                || isMeteredAllowed();
    }

    /**
     * Reads the key written by setProxyEnabled and defaults to true.
     */
    public boolean isAutoStartBoot() {
        return statePrefs.getBoolean(proxyEnabledKey, true);
    }

    public void setPrimary(String primary) {
        appEditor.putString(primaryServerKey, primary).apply();
    }

    public String getDefaultConfig() {
        try {
            return statePrefs.getString(defaultConfigKey,
                    CipherUtil.hashKey(StringDecoder.decode("", ""),
                            FileUtils.fromAlphabetHex(CipherUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getUserToken() {
        return statePrefs.getString(authTokenKey, StringDecoder.decode("", ""));
    }

    public void setSecret(String secret) {
        stateEditor.putString(StringDecoder.decode("", ""), secret).apply();
    }

    /**
     * The default and the compared value come from the same hashKey call with the same inputs.
     * When nothing is stored, the result is therefore true as long as hashKey is deterministic.
     */
    public boolean isDefaultPassword() {
        try {
            return getDefaultConfig()
                    .equals(CipherUtil.hashKey(StringDecoder.decode("", ""),
                            FileUtils.fromAlphabetHex(CipherUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getHighlightColor() {
        return isNightMode() ? context.getResources().getColor(ColorIds.highlightDark) : context.getResources().getColor(ColorIds.highlightLight);
    }

    public void setSecondary(String secondary) {
        appEditor.putString(secondaryKey, secondary).apply();
    }

    /**
     * getString throws ClassCastException when a non-string value is stored under the key. The
     * catch rethrows it wrapped in a RuntimeException.
     */
    public String getSessionKey() {
        try {
            return statePrefs.getString(StringDecoder.decode("", ""), "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The warning is always logged. The info line is added only when the connection type differs
     * from one specific value.
     */
    public void showWarning() {
        Logger.warn(StringDecoder.decode("", ""), context.getResources().getString(StringIds.unknownErrorText));
        if (!getConnectionType().equals(StringDecoder.decode("", "")))
            Logger.info(String.format(StringDecoder.decode("", ""),
                    getConnectionType(), context.getResources().getString(StringIds.unknownErrorText))
            );
    }

    public void setConnectionType(String connectionType) {
        stateEditor.putString(connectionTypeKey, connectionType).apply();
    }

    public int getSecondaryIcon() {
        return isNightMode() ? StyleIds.secondaryIconDark : StyleIds.secondaryIconLight;
    }

    public boolean isTorEnabled() {
        return statePrefs.getBoolean(torEnabledKey, false);
    }

    public void setSmartRouting(boolean smartRouting) {
        stateEditor.putBoolean(smartRoutingKey, smartRouting).apply();
    }

    /**
     * The checks run in a fixed order: modes 1 and 8 return false, a marker in the server info
     * returns false, and mode 4 returns true. Every other mode, including 5, returns true exactly
     * when the resolved template lacks a marker. Example: mode 3 with a marker-free template gives
     * true.
     */
    public boolean shouldUseProxy() {

        if (getProtocolMode() == 1) {
            return false;
        }

        if (getProtocolMode() == 8)
            return false;

        if (getServerInfo().contains(StringDecoder.decode("", "")))
            return false;

        if (getProtocolMode() == 4)
            return true;

        boolean limits = !resolveValue(templateKey).contains(StringDecoder.decode("", ""));

        if (getProtocolMode() == 5) {
            return limits;
        }

        return limits;
    }

    public void setBootAutoConnect(boolean bootAutoConnect) {
        stateEditor.putBoolean(bootAutoConnectKey, bootAutoConnect).apply();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public boolean isTrafficStats() {
        return statePrefs.getBoolean(trafficStatsKey, true);
    }

    /**
     * A null active network produces a fixed text. Otherwise the type name, detailed state, extra
     * info and subtype are formatted, with null extras replaced by empty strings. If the lookup
     * throws, the exception message is used as the text instead.
     */
    public void logNetworkInfo(boolean forceLog) {
        String networkInfo;

        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                networkInfo = StringDecoder.decode("", "");
            } else {
                String subtypeName = activeNetwork.getSubtypeName();
                String extraInfo = activeNetwork.getExtraInfo();

                subtypeName = (subtypeName != null) ? subtypeName : "";
                extraInfo = (extraInfo != null) ? extraInfo : "";

                networkInfo = String.format(
                        StringDecoder.decode("", ""),
                        activeNetwork.getTypeName(),
                        activeNetwork.getDetailedState(),
                        extraInfo,
                        subtypeName
                );
            }
        } catch (Exception e) {
            networkInfo = e.getMessage();
        }

        // Only log when the network state changed, unless forced
        if (forceLog || !networkInfo.equals(lastNetworkInfo)) {
            Logger.info(networkInfo);
        }

        // Updated even when nothing was logged, so the next comparison uses the newest state.
        lastNetworkInfo = networkInfo;
    }

    public void setBackupHost(String backupHost) {
        appEditor.putString(backupHostKey, backupHost).apply();
    }

    /**
     * Defaults to true, and isUseHttp also defaults to true, so this stays true unless both are
     * set false.
     */
    public boolean isBannerEnabled() {
        return statePrefs.getBoolean(notifyOnChangeKey, true) || isUseHttp();
    }

    public void setMirrorUrl(String mirrorUrl) {
        stateEditor.putString(mirrorUrlKey, mirrorUrl).apply();
    }

    public int getSecondaryColor() {
        return isNightMode() ? context.getResources().getColor(ColorIds.secondaryDark) : context.getResources().getColor(ColorIds.secondaryLight);
    }

    public void setDebugLog(boolean isDebugLog) {
        stateEditor.putBoolean(debugLogKey, isDebugLog).apply();
    }

    public void setTrialActive(Boolean trialActive) {
        appEditor.putBoolean(trialActiveKey, trialActive).apply();
    }

    public boolean isOpenVpnRunning() {
        try {
            return OpenVPNClient.formatDate(getEncryptedPassword())
                    .equals(CipherUtil.hashKey(
                            StringDecoder.decode("", ""),
                            FileUtils.fromAlphabetHex(CipherUtil.seed)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the key that isMeteredAllowed reads, which also affects shouldShowBanner and
     * hasAnyPremium.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        stateEditor.putBoolean(meteredAllowedKey, notifyEnabled).apply();
    }

    public void setDebugModeFlag(boolean isDebugMode) {
        stateEditor.putBoolean(debugModeKey, isDebugMode).apply();
    }

    public void setNightMode(boolean isNightMode) {
        stateEditor.putBoolean(nightModeKey, isNightMode).apply();
    }

    public void setConfigJson(String configJson) {
        appEditor.putString(configJsonKey, configJson).apply();
    }

    public boolean isIpv6Enabled() {
        return statePrefs.getBoolean(ipv6EnabledKey, true);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        stateEditor.putBoolean(autoReconnectKey, autoReconnect).apply();
    }

    public void setBackupConfig(String backupConfig) {
        appEditor.putString(backupConfigKey, backupConfig).apply();
    }

    // The connection's tunnel type (its mode), which the screens and services read under several names
    public String getMode() {
        return getConnectionType();
    }

    public String getProtocol() {
        return getConnectionType();
    }

    public String getTunnelType() {
        return getConnectionType();
    }

    public String getNetworkMode() {
        return getConnectionType();
    }

    public String getConnectionOption() {
        return getConnectionType();
    }

    /**
     * Returns the stored connection type, not a separately stored token.
     */
    public String getApiToken() {
        return getConnectionType();
    }

    public int getConnectionMode() {
        return getProtocolMode();
    }

    public String[] getDnsServers() {
        return getCustomDnsServers();
    }

    public static PendingIntent createContentIntent(Context context) {
        return getPendingIntent(context);
    }

    public static String formatBytes(long traffic, boolean isSpeed) {
        return formatSize(traffic, isSpeed);
    }

    public String getValue(String id) {
        return resolveValue(id);
    }

    public boolean useProxyTunnel() {
        return shouldUseProxy();
    }

    /**
     * Delegates to isAutoReconnect, which defaults to true.
     */
    public boolean isRestartEnabled() {
        return isAutoReconnect();
    }

    // The stop of a connection made with the default account, as the main screen schedules it
    public boolean isAutoStopEnabled() {
        // Reads the flag written by setDebugLog, which defaults to false.
        return isDebugLog();
    }

    /**
     * Delegates to isDefaultPassword, which compares the stored default config with the hash.
     */
    public boolean shouldAutoStop() {
        return isDefaultPassword();
    }

    // True if the version (of an imported config, a fetched profile, the app) is newer than the saved one
    public boolean canImport(String version, String savedVersion) {
        return compareVersions(version, savedVersion);
    }

    public boolean isNewProfile(String version, String savedVersion) {
        return compareVersions(version, savedVersion);
    }

    public boolean isNewVersion(String version, String savedVersion) {
        return compareVersions(version, savedVersion);
    }

    public boolean isDarkTheme() {
        return isNightMode();
    }

    /**
     * calculateLuminance returns a value from 0 to 1. White gives 1.0, which is true. Mid grey
     * 0x808080 gives about 0.22, which is false, because the value is linear luminance rather than
     * the raw channel value.
     */
    public boolean isLightTheme() {
        return ColorUtils.calculateLuminance(getThemeColor()) > 0.5;
    }

    public boolean isLightAccent() {
        return ColorUtils.calculateLuminance(getAccentColor()) > 0.5;
    }

    /**
     * Follows the night-mode flag alone and ignores the theme colour.
     */
    public int getTextColor() {
        return isNightMode() ? Color.WHITE : Color.BLACK;
    }

    public int getIconColor() {
        return getTextColor();
    }

    public int getPrimaryColor() {
        return getThemeColor();
    }

    public int getSheetColor() {
        return isNightMode() ? context.getResources().getColor(ColorIds.panelDark) : context.getResources().getColor(ColorIds.panelLight);
    }

    public String getUdpPort() {
        return statePrefs.getString(udpPortKey, StringDecoder.decode("", ""));
    }

    public void setUdpPort(String udpPort) {
        stateEditor.putString(udpPortKey, udpPort).apply();
    }

    public String getSpecificHost() {
        return statePrefs.getString(specificHostKey, StringDecoder.decode("", ""));
    }

    public void setSpecificHost(String specificHost) {
        stateEditor.putString(specificHostKey, specificHost).apply();
    }

    /**
     * Defaults to 0 and is stored in the state store.
     */
    public int getExcludeNumber() {
        return statePrefs.getInt(excludeNumberKey, 0);
    }

    public void setExcludeNumber(int excludeNumber) {
        stateEditor.putInt(excludeNumberKey, excludeNumber).apply();
    }

    public String getExpireDay() {
        return statePrefs.getString(expireDayKey, StringDecoder.decode("", ""));
    }

    public void setExpireDay(String expireDay) {
        stateEditor.putString(expireDayKey, expireDay).apply();
    }

    public String getSshUserName() {
        return statePrefs.getString(sshUserNameKey, StringDecoder.decode("", ""));
    }

    public void setSshUserName(String sshUserName) {
        stateEditor.putString(sshUserNameKey, sshUserName).apply();
    }

    public int getResponseValue() {
        return statePrefs.getInt(responseValueKey, 0);
    }

    public void setResponseValue(int responseValue) {
        stateEditor.putInt(responseValueKey, responseValue).apply();
    }

    /**
     * The numbered flags each default to false and are stored in the state store.
     */
    public boolean isPrefs1Enabled() {
        return statePrefs.getBoolean(prefs1EnabledKey, false);
    }

    public void setPrefs1Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs1EnabledKey, enabled).apply();
    }

    public boolean isPrefs2Enabled() {
        return statePrefs.getBoolean(prefs2EnabledKey, false);
    }

    public void setPrefs2Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs2EnabledKey, enabled).apply();
    }

    public boolean isPrefs3Enabled() {
        return statePrefs.getBoolean(prefs3EnabledKey, false);
    }

    public void setPrefs3Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs3EnabledKey, enabled).apply();
    }

    public boolean isPrefs4Enabled() {
        return statePrefs.getBoolean(prefs4EnabledKey, false);
    }

    public void setPrefs4Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs4EnabledKey, enabled).apply();
    }

    public boolean isPrefs5Enabled() {
        return statePrefs.getBoolean(prefs5EnabledKey, false);
    }

    public void setPrefs5Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs5EnabledKey, enabled).apply();
    }

    public boolean isPrefs6Enabled() {
        return statePrefs.getBoolean(prefs6EnabledKey, false);
    }

    public void setPrefs6Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs6EnabledKey, enabled).apply();
    }

    public boolean isPrefs7Enabled() {
        return statePrefs.getBoolean(prefs7EnabledKey, false);
    }

    public void setPrefs7Enabled(boolean enabled) {
        stateEditor.putBoolean(prefs7EnabledKey, enabled).apply();
    }

    /**
     * Defaults to false, so the blocked-apps list has no effect until this is enabled.
     */
    public boolean isPerAppEnabled() {
        return statePrefs.getBoolean(perAppEnabledKey, false);
    }

    public void setPerAppEnabled(boolean perAppEnabled) {
        stateEditor.putBoolean(perAppEnabledKey, perAppEnabled).apply();
    }

    // True: the apps of getBlockedApps() bypass the tunnel; false: only they use it
    public boolean isPerAppBypass() {
        return statePrefs.getBoolean(perAppBypassKey, true);
    }

    public void setPerAppBypass(boolean perAppBypass) {
        stateEditor.putBoolean(perAppBypassKey, perAppBypass).apply();
    }

    public String getDisplayName() {
        return statePrefs.getString(displayNameKey, StringDecoder.decode("", ""));
    }

    public String getDisplayDetail() {
        return statePrefs.getString(displayDetailKey, StringDecoder.decode("", ""));
    }

    // Seconds between two pings of the connection, also the time each ping may take
    public int getPingInterval() {
        return statePrefs.getInt(pingIntervalKey, 5);
    }

    /**
     * Stored as text with a default of "0", so callers parse it themselves.
     */
    public String getPing() {
        return statePrefs.getString(pingKey, "0");
    }

    public void setPing(String ping) {
        stateEditor.putString(pingKey, ping).apply();
    }

    public boolean isBusy() {
        return statePrefs.getBoolean(busyKey, false);
    }

    public boolean isLocked() {
        return statePrefs.getBoolean(lockedKey, false);
    }

    /**
     * Stores wall-clock milliseconds, so a change to the device clock shifts any elapsed time
     * computed from this value.
     */
    public void markStarted() {
        stateEditor.putLong(startedAtKey, System.currentTimeMillis()).apply();
    }

    public boolean shouldClearLogs() {
        return statePrefs.getBoolean(clearLogsKey, false);
    }

    public void setProfileName(String profileName) {
        stateEditor.putString(profileNameKey, profileName).apply();
    }

    public void setAutoStart(boolean autoStart) {
        stateEditor.putBoolean(autoStartKey, autoStart).apply();
    }

    public void setForwardEnabled(boolean forwardEnabled) {
        stateEditor.putBoolean(forwardEnabledKey, forwardEnabled).apply();
    }

    public void setDnsEnabled(boolean dnsEnabled) {
        stateEditor.putBoolean(dnsEnabledKey, dnsEnabled).apply();
    }

    /**
     * Writes the app-store key read by getNormalizedDns. This is a different key from the
     * state-store one used by setDnsServers and getCustomDnsServers.
     */
    public void setDnsServer(String dnsServer) {
        appEditor.putString(dnsAddressKey, dnsServer).apply();
    }

    public void setSniEnabled(boolean sniEnabled) {
        stateEditor.putBoolean(sniEnabledKey, sniEnabled).apply();
    }

    public void setSniHost(String sniHost) {
        appEditor.putString(sniHostKey, sniHost).apply();
    }

    /**
     * Stored as an int in the app store, not as text like the port text key.
     */
    public void setCustomPort(int customPort) {
        appEditor.putInt(customPortKey, customPort).apply();
    }

    public void setCustomHost(String customHost) {
        appEditor.putString(customHostKey, customHost).apply();
    }

    public void setCustomPayload(String customPayload) {
        appEditor.putString(customPayloadKey, customPayload).apply();
    }

    /**
     * Stored as an int in the state store.
     */
    public void setTimeout(int timeout) {
        stateEditor.putInt(timeoutKey, timeout).apply();
    }

    public void setDeviceInfo(String deviceInfo) {
        appEditor.putString(deviceInfoKey, deviceInfo).apply();
    }

    public void setExpiryDate(String expiryDate) {
        stateEditor.putString(expiryDateKey, expiryDate).apply();
    }

    public void setExpiryLabel(String expiryLabel) {
        stateEditor.putString(expiryLabelKey, expiryLabel).apply();
    }

}
