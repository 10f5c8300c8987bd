/*
 * A single alias for R.string.str_check_logs, read when the class is first used.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// Strings of src/main/res/values/strings.xml the main screen reads under this name, as given by aapt in R.
public final class Strings {

    public static final int str_check_logs = R.string.str_check_logs;
}
