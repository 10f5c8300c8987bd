/*
 * Keeps the settings screen's user-agent and DNS labels in step with stored preferences after the
 * settings dialog closes. Both callbacks rebuild each label as a decoded prefix plus the stored
 * preference string, the same way advanceSettings fills them when it is created, so a reset or a
 * save shows the value now on file.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.widget.TextView;

import unnamed.SettingsDialog;
import unnamed.StringDecoder;

public class PrefTextListener implements SettingsDialog.Listener {

    /**
     * Supplies getPref(); values are read through it each time a callback runs, not cached here.
     */
    private final advanceSettings activity;
    private final TextView userAgentView;
    private final TextView dnsView;

    @Override
    public void onReset()
    {
        this.userAgentView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.dnsView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onSave()
    {
        this.userAgentView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.dnsView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    public PrefTextListener(advanceSettings activity, TextView userAgentView, TextView dnsView)
    {
        this.activity = activity;
        this.userAgentView = userAgentView;
        this.dnsView = dnsView;
    }
}
