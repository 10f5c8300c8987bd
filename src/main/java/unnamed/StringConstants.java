/*
 * Holds shared string constants as implicitly public static final interface fields, of three
 * kinds: values computed by StringDecoder.decode, some of them then passed through
 * FileUtils.rotateLetters; plain string literals used as storage and lookup keys; and arrays of
 * decoded entries. Literal keys, and names assigned from them, are compile-time constants that the
 * compiler copies into each class that uses them, so reading one does not initialize this
 * interface. Reading any decoded field or array does initialize it, which runs every decode and
 * rotateLetters call once, in source order, in a single pass. Several key names are aliases that
 * hold the same text, so they address the same stored entry.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

// Decoded string constants; the second group is also passed through FileUtils.
public interface StringConstants {

    /**
     * Each field in this first group is the result of one two-argument StringDecoder.decode call,
     * computed once when the interface is initialized and fixed from then on. If any decode or
     * rotateLetters call in this file throws, the first access to a decoded field fails with
     * ExceptionInInitializerError, and every later access fails with NoClassDefFoundError.
     */
    String decodedM2 = StringDecoder.decode("",
            "");

    String decodedN2 = StringDecoder.decode("",
            "");

    String decodedO = StringDecoder.decode("",
            "");

    String decodedP = StringDecoder.decode("",
            "");

    String decodedR = StringDecoder.decode("",
            "");

    String decodedU = StringDecoder.decode("",
            "");

    String decodedV = StringDecoder.decode("",
            "");

    String decodedW = StringDecoder.decode("",
            "");

    String decodedX = StringDecoder.decode("",
            "");

    String decodedY = StringDecoder.decode("",
            "");

    /**
     * The names with a 1 suffix are built the same way as the ones above. They are separate
     * fields, and no value is shared between them.
     */
    String decodedV1 = StringDecoder.decode("",
            "");

    String decodedW1 = StringDecoder.decode("",
            "");

    String decodedX1 = StringDecoder.decode("",
            "");

    String decodedY1 = StringDecoder.decode("",
            "");

    String decodedZ1 = StringDecoder.decode("",
            "");

    String decodedA1 = StringDecoder.decode("",
            "");

    String decodedB1 = StringDecoder.decode("",
            "");

    /**
     * This is the last single decoded value before the arrays. Like the others, it is not a
     * constant expression, so reading it triggers initialization of the whole interface.
     */
    String decodedC1 = StringDecoder.decode("",
            "");

    /**
     * This array has seven decoded entries, so valid indexes run from 0 to 6. The reference is
     * final but the elements are not. A write such as modeLabels[0] = s changes the value for
     * every reader, because all readers share this one instance.
     */
    String[] modeLabels = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    /**
     * This array has thirteen decoded entries, so indexes run from 0 to 12; reading at 13 or above
     * throws ArrayIndexOutOfBoundsException. Its elements are shared and writable, like those of
     * every array in this interface.
     */
    String[] decodedArrayK2 = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    /**
     * This array has seventeen decoded entries, so indexes run from 0 to 16. It is built in the
     * same initialization pass as the arrays above, in source order.
     */
    String[] decodedArrayL2 = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", ""), StringDecoder.decode("",
            ""), StringDecoder.decode("", "")
    };

    /**
     * From here through fileTextU1, each value is produced in two steps: the decode result is
     * handed to FileUtils.rotateLetters, and the field holds rotateLetters' output rather than the
     * decoded text. Changing one of these values means preparing input that gives the wanted
     * result after both steps, applied in that order.
     */
    String fileTextZ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextE = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextU = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextV = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextW = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    /**
     * The 0-suffixed series uses the same two-step construction, decode first and then
     * rotateLetters.
     */
    String fileTextA0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextB0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextE0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextI0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextT0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextU0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextV0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextW0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextX0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextY0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextZ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    /**
     * The Upper names only keep these fields apart from the lower-case series above. Their values
     * come from the same decode-then-rotateLetters chain.
     */
    String fileTextUpperA0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperB0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperC0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperD0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperE0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperF0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperG0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperH0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperI0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperJ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperK0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperL0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperM0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperN0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperO0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperP0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperQ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperR0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperS0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperT0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperU0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperV0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperW0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperX0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperY0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextUpperZ0 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    /**
     * This series continues the same two-step construction with a 1 suffix.
     */
    String fileTextA1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextB1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextC1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextD1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    /**
     * This value is built the same two-step way as its fileText neighbours, despite its different
     * name. It is not a literal, so it is not inlined into callers, and reading it initializes the
     * interface.
     */
    String configVersionKey = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextF1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextG1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextH1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextI1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextJ1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextK1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextL1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextM1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextN1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextO1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextP1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextQ1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextR1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextS1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    String fileTextT1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    /**
     * This is the last value built through rotateLetters. Everything after it, up to the label
     * arrays, is a literal or an alias of one.
     */
    String fileTextU1 = FileUtils.rotateLetters(StringDecoder.decode("",
            ""));

    // Preference keys of AppPreferences

    String advancedModeKey = "advancedModeKey";

    /**
     * Each key in this block is a string literal, so it is a compile-time constant. Changing its
     * text changes the name under which data is written and read, so entries saved under the old
     * text are not read under the new one. Classes compiled against the old text keep that text
     * until they are recompiled.
     */
    String authTokenKey = "authTokenKey";

    String autoConnectKey = "autoConnectKey";

    String autoReconnectKey = "autoReconnectKey";

    /**
     * The stored text is autoUpdateKey, not the field name. Anything that reads or writes this
     * entry by its literal text has to use autoUpdateKey.
     */
    String customDnsKey = "autoUpdateKey";

    String backupConfigKey = "backupConfigKey";

    String backupHostKey = "backupHostKey";

    String backupSecretKey = "backupSecretKey";

    String backupServerKey = "backupServerKey";

    String blockedAppsKey = "blockedAppsKey";

    /**
     * Both this key and bootStartKey are distinct literals, so each addresses its own entry.
     */
    String bootAutoConnectKey = "bootAutoConnectKey";

    String bootStartKey = "bootStartKey";

    String configJsonKey = "configJsonKey";

    String configPathKey = "configPathKey";

    String customTagKey = "customTagKey";

    String debugLogKey = "debugLogKey";

    String debugModeKey = "debugModeKey";

    String defaultConfigKey = "defaultConfigKey";

    String deviceIdKey = "deviceIdKey";

    String dnsAddressKey = "dnsAddressKey";

    String dnsLeakKey = "dnsLeakKey";

    String dnsServersKey = "dnsServersKey";

    String encryptedPasswordKey = "encryptedPasswordKey";

    String hostNameKey = "hostNameKey";

    String ipv6EnabledKey = "ipv6EnabledKey";

    String keepAliveKey = "keepAliveKey";

    String lastErrorKey = "lastErrorKey";

    String lastUpdateKey = "lastUpdateKey";

    String legacyFlagKey = "legacyFlagKey";

    String logEnabledKey = "logEnabledKey";

    String maxConnectionsKey = "maxConnectionsKey";

    String meteredAllowedKey = "meteredAllowedKey";

    String mirrorUrlKey = "mirrorUrlKey";

    String nightModeKey = "nightModeKey";

    String notifyOnChangeKey = "notifyOnChangeKey";

    String portTextKey = "portTextKey";

    String premiumFlagKey = "premiumFlagKey";

    String primaryServerKey = "primaryServerKey";

    String profileNameKey = "profileNameKey";

    String protocolModeKey = "protocolModeKey";

    String proxyEnabledKey = "proxyEnabledKey";

    String reconnectEnabledKey = "reconnectEnabledKey";

    String remoteHostKey = "remoteHostKey";

    String retryCountKey = "retryCountKey";

    String retryOnFailureKey = "retryOnFailureKey";

    String secondaryIndexKey = "secondaryIndexKey";

    String secondaryKey = "secondaryKey";

    String secondaryServerIndexKey = "secondaryServerIndexKey";

    String secondaryServerKey = "secondaryServerKey";

    String secureDnsKey = "secureDnsKey";

    String serverAddressKey = "serverAddressKey";

    String serverHostKey = "serverHostKey";

    String serverNameKey = "serverNameKey";

    String smartRoutingKey = "smartRoutingKey";

    String splitTunnelKey = "splitTunnelKey";

    String stealthModeKey = "stealthModeKey";

    String templateKey = "templateKey";

    String themeColorKey = "themeColorKey";

    String torEnabledKey = "torEnabledKey";

    String trafficStatsKey = "trafficStatsKey";

    String trialActiveKey = "trialActiveKey";

    String userNameKey = "userNameKey";

    /**
     * The text is versionNameKey, which differs from the field name. The entry is addressed by
     * that text, not by the field name.
     */
    String connectionTypeKey = "versionNameKey";

    String udpPortKey = "udpPortKey";

    String specificHostKey = "specificHostKey";

    String excludeNumberKey = "excludeNumberKey";

    String expireDayKey = "expireDayKey";

    String sshUserNameKey = "sshUserNameKey";

    String responseValueKey = "responseValueKey";

    /**
     * The seven numbered keys, prefs1 to prefs7, each hold a distinct literal, so each addresses a
     * separate entry.
     */
    String prefs1EnabledKey = "prefs1EnabledKey";

    String prefs2EnabledKey = "prefs2EnabledKey";

    String prefs3EnabledKey = "prefs3EnabledKey";

    String prefs4EnabledKey = "prefs4EnabledKey";

    String prefs5EnabledKey = "prefs5EnabledKey";

    String prefs6EnabledKey = "prefs6EnabledKey";

    String prefs7EnabledKey = "prefs7EnabledKey";

    String displayNameKey = "displayNameKey";

    String displayDetailKey = "displayDetailKey";

    String pingIntervalKey = "pingIntervalKey";

    String pingKey = "pingKey";

    String busyKey = "busyKey";

    String lockedKey = "lockedKey";

    String startedAtKey = "startedAtKey";

    String clearLogsKey = "clearLogsKey";

    String perAppEnabledKey = "perAppEnabledKey";

    String perAppBypassKey = "perAppBypassKey";

    String autoStartKey = "autoStartKey";

    String forwardEnabledKey = "forwardEnabledKey";

    String dnsEnabledKey = "dnsEnabledKey";

    String sniEnabledKey = "sniEnabledKey";

    String sniHostKey = "sniHostKey";

    String customPortKey = "customPortKey";

    String customHostKey = "customHostKey";

    String customPayloadKey = "customPayloadKey";

    String timeoutKey = "timeoutKey";

    String deviceInfoKey = "deviceInfoKey";

    String expiryDateKey = "expiryDateKey";

    String expiryLabelKey = "expiryLabelKey";

    // Preference, extra and JSON keys of the screens and services

    String loggedInPref = "loggedInPref";

    String loginUrlPref = "loginUrlPref";

    String resultPref = "resultPref";

    String configUrlPref = "configUrlPref";

    String remoteKeyPref = "remoteKeyPref";

    String fixTokenKey = "fixTokenKey";

    /**
     * The stored text kconfig is unrelated to the field name. An entry written under kconfig is
     * read back only through this text.
     */
    String openVpnUserKey = "kconfig";

    /**
     * The text here is tconfig, which also differs from the field name and is distinct from
     * kconfig above.
     */
    String openVpnPasswordKey = "tconfig";

    String allConfigsKey = "allConfigsKey";

    String passcodeKey = "passcodeKey";

    String unlockedKey = "unlockedKey";

    String primaryPositionKey = "primaryPositionKey";

    String secondaryPositionKey = "secondaryPositionKey";

    /**
     * This alias takes its value from secondaryPositionKey. A simple name of a constant is itself
     * a constant expression, so the alias stays a compile-time constant. KEY_NETWORK_POSITION,
     * KEY_SELECTED_ALT_POSITION and DRAG_OPENVPN_NETWORK_POSITION hold the same text, so all five
     * names read and write one entry.
     */
    String serverPositionKey = secondaryPositionKey;

    String networkPositionKey = "networkPositionKey";

    /**
     * This name holds the same text as configUrlPref, PREF_SUB_ADDRESS_FLAG and SUBSCRIPTION_URL,
     * so a value stored under any one of the four is seen under the others.
     */
    String importUrlKey = configUrlPref;

    String versionKey = "versionKey";

    String messageKey = "messageKey";

    String nameKey = "nameKey";

    String noteKey = "noteKey";

    String linkKey = "linkKey";

    String contactKey = "contactKey";

    String extraKey = "extraKey";

    String encodedPayloadKey = "encodedPayloadKey";

    String decodedPayloadKey = "decodedPayloadKey";

    String extraPayloadKey = "extraPayloadKey";

    String modeSpinnerKey = "modeSpinnerKey";

    String cipherSpinnerKey = "cipherSpinnerKey";

    /**
     * This name holds configUrlPref's neighbour loginUrlPref, as do KEY_SERVER_URL and PREF_DNS,
     * so four names share the entry keyed loginUrlPref.
     */
    String KEY_CONFIGS = loginUrlPref;

    String KEY_SELECTED_SERVER = "KEY_SELECTED_SERVER";

    /**
     * This name and PREF_MODE_INDEX both hold modeSpinnerKey's text, and KEY_CIPHER_POSITION and
     * PREF_CIPHER_INDEX both hold cipherSpinnerKey's. Each pair therefore shares one entry.
     */
    String KEY_MODE_POSITION = modeSpinnerKey;

    String KEY_CIPHER_POSITION = cipherSpinnerKey;

    String KEY_NETWORK_POSITION = secondaryPositionKey;

    /**
     * Unlike serverPositionKey, which holds secondaryPositionKey, this name holds
     * primaryPositionKey. It shares that entry with KEY_SELECTED_POSITION and
     * DRAG_OPENVPN_SERVER_POSITION.
     */
    String KEY_SERVER_POSITION = primaryPositionKey;

    String KEY_SERVER_OVERRIDE = "KEY_SERVER_OVERRIDE";

    String KEY_CONFIG_PRIMARY = "KEY_CONFIG_PRIMARY";

    String KEY_CONFIG_SECONDARY = "KEY_CONFIG_SECONDARY";

    String KEY_SELECTED_POSITION = primaryPositionKey;

    String KEY_SELECTED_ALT_POSITION = secondaryPositionKey;

    /**
     * This name holds unlockedKey's text, so it addresses the same entry as unlockedKey.
     */
    String KEY_SHOW_ITEM_MENU = unlockedKey;

    String KEY_SERVER_URL = loginUrlPref;

    String KEY_START = "KEY_START";

    String KEY_END = "KEY_END";

    String HOST_KEY = "HOST_KEY";

    String ALTERNATE_HOST_KEY = "ALTERNATE_HOST_KEY";

    String FILTER_KEY = "FILTER_KEY";

    String PREF_MODE_INDEX = modeSpinnerKey;

    String PREF_CIPHER_INDEX = cipherSpinnerKey;

    String PREF_REQUIRED_VERSION = "PREF_REQUIRED_VERSION";

    String PREF_UPDATE_TITLE = "PREF_UPDATE_TITLE";

    String PREF_UPDATE_MESSAGE = "PREF_UPDATE_MESSAGE";

    String PREF_WEB_URL = "PREF_WEB_URL";

    String PREF_DNS = loginUrlPref;

    /**
     * This name holds remoteKeyPref's text, and PREF_SINGLE_GL_FLAG below holds resultPref's, so
     * each shares its entry with the original name.
     */
    String PREF_SINGLE_GL = remoteKeyPref;

    String PREF_SINGLE_GL_FLAG = resultPref;

    String PREF_SUB_ADDRESS_FLAG = configUrlPref;

    String SUBSCRIPTION_URL = configUrlPref;

    String PROFILE_ID = "PROFILE_ID";

    String PROFILE_ID_ENCRYPTED = "PROFILE_ID_ENCRYPTED";

    String PROFILE_LOADED = "PROFILE_LOADED";

    String SERVER_USERNAME = "SERVER_USERNAME";

    String SERVER_PASSWORD = "SERVER_PASSWORD";

    String DNS_PRIMARY = "DNS_PRIMARY";

    String DNS_SECONDARY = "DNS_SECONDARY";

    String PROXY_IP = "PROXY_IP";

    String PROXY_PORT = "PROXY_PORT";

    String REMOTE_TOKEN = "REMOTE_TOKEN";

    /**
     * The text keeps a lower-case a after the underscore. Key matching is case-sensitive, so this
     * entry is distinct from one spelled REMOTE_TOKEN_AES, and it is also distinct from
     * REMOTE_TOKEN above.
     */
    String REMOTE_TOKEN_AES = "REMOTE_TOKEN_aES";

    /**
     * This alias and the next repeat the primary and secondary position keys, so they introduce no
     * new stored entries.
     */
    String DRAG_OPENVPN_SERVER_POSITION = primaryPositionKey;

    String DRAG_OPENVPN_NETWORK_POSITION = secondaryPositionKey;

    // Values and labels

    String[] secondaryValues = new String[]{
            StringDecoder.decode("", "")
    };

    /**
     * This array has a single decoded entry, so index 0 is its only valid index. It is a separate
     * array from secondaryValues, so writing into one leaves the other unchanged.
     */
    String[] secondaryServerValues = new String[]{
            StringDecoder.decode("", "")
    };

    /**
     * This array has seven entries, the same length as modeLabels and TITLE_LABELS, so any index
     * from 0 to 6 is in range for all three as long as none of them is replaced.
     */
    String[] modeNames = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    String[] TITLE_LABELS = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * This array has four decoded entries, so valid indexes run from 0 to 3; an index of 4 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    String[] MODE_OPTIONS = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")
    };

    /**
     * This array also has four entries, with indexes 0 to 3, the same length as MODE_OPTIONS. It
     * is the last field initialized in the single pass.
     */
    String[] CIPHER_OPTIONS = new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")
    };
}
