/*
 * Gives colour resource ids names in this package. Each field holds the same int as its R.color
 * entry, so renaming a colour in colors.xml breaks compilation here.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Colours of src/main/res/values/colors.xml, as given by aapt in R.
public final class ColorIds {

    /**
     * The Dark and Light pairs are separate resources; nothing in this class picks one for the
     * current theme.
     */
    public static final int accentDark = R.color.accentDark;
    public static final int accentLight = R.color.accentLight;
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int buttonDark = R.color.buttonDark;
    public static final int buttonLight = R.color.buttonLight;
    /**
     * The three latency levels point at colours named color3, color5 and color6, so changing a
     * latency colour means editing those entries.
     */
    public static final int latencyLow = R.color.color3;
    public static final int latencyMedium = R.color.color5;
    public static final int latencyHigh = R.color.color6;
    public static final int connected = R.color.connected;
    public static final int connecting = R.color.connecting;
    public static final int error = R.color.error;
    public static final int highlightDark = R.color.highlightDark;
    public static final int highlightLight = R.color.highlightLight;
    public static final int idle = R.color.idle;
    public static final int panelDark = R.color.panelDark;
    public static final int panelLight = R.color.panelLight;
    public static final int progress_background = R.color.progress_background;
    public static final int secondaryDark = R.color.secondaryDark;
    public static final int secondaryLight = R.color.secondaryLight;
    public static final int splash_bars = R.color.splash_bars;
    public static final int surfaceColor = R.color.surfaceColor;
    public static final int themeColorDark = R.color.themeColorDark;
    public static final int themeColorLight = R.color.themeColorLight;
}
