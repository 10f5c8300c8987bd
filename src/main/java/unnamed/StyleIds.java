/*
 * Each field copies one R.style id when the class initializes. Several names differ only in case
 * or underscores but still point at distinct styles.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Themes and window animation styles of src/main/res/values/styles.xml, as given by aapt in R.
public final class StyleIds {

    /**
     * DialogAnimation, dialogAnimation and dialog_animation are three different styles in R.
     */
    public static final int DialogAnimation = R.style.DialogAnimation;
    public static final int darkTheme = R.style.darkTheme;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialog_animation = R.style.dialog_animation;
    /**
     * The field name does not match the resource: this entry is R.style.i.
     */
    public static final int urlFormAnimation = R.style.i;
    public static final int lightTheme = R.style.lightTheme;
    public static final int notificationIconDark = R.style.notificationIconDark;
    public static final int notificationIconLight = R.style.notificationIconLight;
    public static final int secondaryIconDark = R.style.secondaryIconDark;
    public static final int secondaryIconLight = R.style.secondaryIconLight;
    public static final int statusIconDark = R.style.statusIconDark;
    public static final int statusIconLight = R.style.statusIconLight;
}
