/*
 * Gives layout resource ids names in this package. Each field holds the same int as its R.layout
 * entry, so a renamed or removed layout breaks compilation here.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Layouts the screens, dialogs and adapters inflate, as given by aapt in R.
public final class LayoutIds {

    public static final int activityLayout = R.layout.activityLayout;
    public static final int activityWifiTethering = R.layout.activityWifiTethering;
    public static final int activity_advance_settings = R.layout.activity_advance_settings;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_splash = R.layout.activity_splash;
    public static final int addDialogLayout = R.layout.addDialogLayout;
    public static final int configDialog = R.layout.configDialog;
    public static final int customDialog = R.layout.customDialog;
    public static final int dialogConfigEditor = R.layout.dialogConfigEditor;
    public static final int dialog_connect = R.layout.dialog_connect;
    public static final int dialog_credentials = R.layout.dialog_credentials;
    public static final int dialog_info = R.layout.dialog_info;
    public static final int dialog_message = R.layout.dialog_message;
    /**
     * serverEditDialog and serverUrlForm point at layouts named h and m, so the layout file names
     * do not match these field names; find them by their R entry.
     */
    public static final int serverEditDialog = R.layout.h;
    public static final int infoDialog = R.layout.infoDialog;
    public static final int info_dialog = R.layout.info_dialog;
    public static final int itemAssetImage = R.layout.itemAssetImage;
    public static final int itemLayout = R.layout.itemLayout;
    public static final int itemSpinner = R.layout.itemSpinner;
    public static final int itemSpinnerDropdown = R.layout.itemSpinnerDropdown;
    public static final int serverUrlForm = R.layout.m;
}
