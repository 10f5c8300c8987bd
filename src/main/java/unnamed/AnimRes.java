/*
 * Gives the two view animation resource ids names in this package, each equal to its R.anim entry.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.R;

// View animations of src/main/res/anim, as given by aapt in R.
public final class AnimRes {

    public static final int expired_item = R.anim.expired_item;
    public static final int shake = R.anim.shake;
}
