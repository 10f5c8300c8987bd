/*
 * Edits the SNI value in one text field built in code. onCreate shows the stored value after
 * passing it through FileUtils, and onPause stores the trimmed field text back through the
 * counterpart FileUtils calls, applied in reverse order.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import unnamed.AppPreferences;
import unnamed.StringConstants;
import unnamed.StringDecoder;

/**
 * The V2Ray settings: the SNI that AppPreferences.buildConfigJson puts in place of the server's own when set.
 */
public class v2raySettingsActivity extends AppCompatActivity {

    public EditText sniInput;
    public AppPreferences config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppPreferences.getInstance(this);
        // 16 density-independent pixels converted to physical pixels: at a density of 2.0 the
        // padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        sniInput = new EditText(this);
        sniInput.setHint(StringDecoder.decode("", ""));
        sniInput.setText(FileUtils.decodeIdSafe(FileUtils.scrambleText(FileUtils.encryptText(
                config.resolveValue(StringConstants.backupConfigKey)))));
        layout.addView(sniInput);
        setContentView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, including when the screen is left; spaces around the text are
        // trimmed first.
        config.setBackupConfig(FileUtils.decryptText(FileUtils.unscrambleText(FileUtils.encodeIdSafe(
                sniInput.getText().toString().trim()))));
    }
}
