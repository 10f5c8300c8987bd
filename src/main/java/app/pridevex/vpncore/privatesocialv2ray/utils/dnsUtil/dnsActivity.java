/*
 * Builds its screen in code, loads the saved DNS choice in onCreate and writes it back in onPause.
 * Edits are therefore saved whenever the screen leaves the foreground, with no separate save step.
 */
package app.pridevex.vpncore.privatesocialv2ray.utils.dnsUtil;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppPreferences;
import unnamed.StringDecoder;

/**
 * The DNS servers of the tunnel: when the switch is on, VPNTunnelService uses the two servers below
 * (AppPreferences.getCustomDnsServers) instead of the network's own.
 */
public class dnsActivity extends AppCompatActivity {

    public Switch customDnsSwitch;
    public EditText primaryInput;
    public EditText secondaryInput;
    public AppPreferences config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppPreferences.getInstance(this);
        String[] dnsServers = config.getCustomDnsServers();
        // 16 dp in pixels; at density 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        customDnsSwitch = new Switch(this);
        customDnsSwitch.setText(StringDecoder.decode("", ""));
        // The switch starts from the saved isCustomDns state, and onPause stores whatever it shows
        // at that moment.
        customDnsSwitch.setChecked(config.isCustomDns());
        primaryInput = new EditText(this);
        primaryInput.setHint(StringDecoder.decode("", ""));
        // Only the first two entries of the saved servers are shown.
        primaryInput.setText(dnsServers[0]);
        secondaryInput = new EditText(this);
        secondaryInput.setHint(StringDecoder.decode("", ""));
        secondaryInput.setText(dnsServers[1]);
        layout.addView(customDnsSwitch);
        layout.addView(primaryInput);
        layout.addView(secondaryInput);
        setContentView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        config.setCustomDns(customDnsSwitch.isChecked());
        // Both inputs are trimmed and joined with a separator into the single string that
        // setDnsServers takes.
        config.setDnsServers(primaryInput.getText().toString().trim() + StringDecoder.decode("", "")
                + secondaryInput.getText().toString().trim());
    }
}
