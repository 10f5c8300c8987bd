/*
 * Reuses LinearInView's sample window and drawing; only the paint colour, set after the parent's
 * constructor, differs, and setOutgoingSpeed feeds the same window.
 */
package app.pridevex.vpncore.privatesocialv2ray.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The traffic panel of the bytes sent: LinearInView's line through the last speeds, in its own colour.
 */
public class LinearOutView extends LinearInView {

    public LinearOutView(Context context) {
        this(context, null);
    }

    public LinearOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    public void setOutgoingSpeed(float speed) {
        setDownloadSpeed(speed);
    }
}
