package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.widget.TextView;

import unnamed.SettingsDialog;
import unnamed.StringDecoder;

public class PrefTextListener implements SettingsDialog.Listener {

    private final advanceSettings activity;
    private final TextView firstView;
    private final TextView secondView;

    @Override
    public void onReset()
    {
        this.firstView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.secondView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onSave()
    {
        this.firstView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.secondView.setText(StringDecoder.decode("", "") + this.activity.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    public PrefTextListener(advanceSettings activity, TextView originalText, TextView originalDNS)
    {
        this.activity = activity;
        this.firstView = originalText;
        this.secondView = originalDNS;
    }
}
