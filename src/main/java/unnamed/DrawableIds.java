/*
 * Gives drawable resource ids names in this package. Each field holds the same int as its
 * R.drawable entry, so a renamed or removed drawable breaks compilation here rather than at run
 * time.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Drawables of src/main/res, as given by aapt in R.
public final class DrawableIds {

    public static final int appIcon = R.drawable.appIcon;
    public static final int backArrowBlack = R.drawable.backArrowBlack;
    public static final int backArrowWhite = R.drawable.backArrowWhite;
    public static final int background_default = R.drawable.background_default;
    public static final int bg_server_custom = R.drawable.bg_server_custom;
    /**
     * The numbered bg_server_type entries are separate resources from bg_server_custom; a new
     * numbered entry needs both its drawable and a field here.
     */
    public static final int bg_server_type_0 = R.drawable.bg_server_type_0;
    public static final int bg_server_type_1 = R.drawable.bg_server_type_1;
    public static final int bg_server_type_2 = R.drawable.bg_server_type_2;
    /**
     * The Dark and Light pairs are separate resources; this class does not choose between them, so
     * callers pick the one for the current theme.
     */
    public static final int cardBackgroundDark = R.drawable.cardBackgroundDark;
    public static final int cardBackgroundLight = R.drawable.cardBackgroundLight;
    public static final int checkedIcon = R.drawable.checkedIcon;
    public static final int def_bg = R.drawable.def_bg;
    public static final int drawerBackgroundDark = R.drawable.drawerBackgroundDark;
    public static final int drawerBackgroundLight = R.drawable.drawerBackgroundLight;
    public static final int ic_custom_flag = R.drawable.ic_custom_flag;
    public static final int iconConnected = R.drawable.iconConnected;
    public static final int iconIdle = R.drawable.iconIdle;
    public static final int item_background = R.drawable.item_background;
    public static final int item_background_selected = R.drawable.item_background_selected;
    public static final int logo = R.drawable.logo;
    public static final int notificationIcon = R.drawable.notificationIcon;
    public static final int panelBackgroundDark = R.drawable.panelBackgroundDark;
    public static final int panelBackgroundLight = R.drawable.panelBackgroundLight;
    public static final int pref_backbut1 = R.drawable.pref_backbut1;
    public static final int pref_backbut2 = R.drawable.pref_backbut2;
    public static final int uncheckedIcon = R.drawable.uncheckedIcon;
}
