/*
 * Each field copies one R.string id when the class initializes, so callers reach the app's strings
 * through these names instead of through R directly.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Strings of src/main/res/values/strings.xml, as given by aapt in R.
public final class StringIds {

    public static final int action_ipv6_settings = R.string.action_ipv6_settings;
    /**
     * appName and app_name are two separate entries in R, not aliases. Changing one string leaves
     * the other as it was.
     */
    public static final int appName = R.string.appName;
    public static final int appVersionInfo = R.string.appVersionInfo;
    public static final int app_name = R.string.app_name;
    /**
     * channelName and channelDescription are entries distinct from notification_channel_name and
     * notification_channel_description below, so both pairs must be kept in step by hand if they
     * are meant to match.
     */
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelName = R.string.channelName;
    public static final int connected = R.string.connected;
    public static final int connecting = R.string.connecting;
    public static final int default_description = R.string.default_description;
    public static final int disconnected = R.string.disconnected;
    public static final int error_title = R.string.error_title;
    public static final int loadingConfig = R.string.loadingConfig;
    public static final int log_copied = R.string.log_copied;
    public static final int nav_header_subtitle = R.string.nav_header_subtitle;
    public static final int nav_header_title = R.string.nav_header_title;
    public static final int noNetwork = R.string.noNetwork;
    public static final int notification_channel_description = R.string.notification_channel_description;
    public static final int notification_channel_name = R.string.notification_channel_name;
    public static final int preparing = R.string.preparing;
    public static final int readLimitExceeded = R.string.readLimitExceeded;
    public static final int reconnecting = R.string.reconnecting;
    public static final int restartReason = R.string.restartReason;
    public static final int startingTunnel = R.string.startingTunnel;
    /**
     * statusDisconnected and disconnected are likewise two separate resources.
     */
    public static final int statusDisconnected = R.string.statusDisconnected;
    public static final int statusError = R.string.statusError;
    public static final int stopReason = R.string.stopReason;
    public static final int stopped = R.string.stopped;
    public static final int trafficFormat = R.string.trafficFormat;
    public static final int unknownErrorText = R.string.unknownErrorText;
    public static final int vpn_error = R.string.vpn_error;
    public static final int wifiTetheringTitle = R.string.wifiTetheringTitle;
}
