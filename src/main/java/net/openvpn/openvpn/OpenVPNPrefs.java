/*
 * Lets the user edit the stored OpenVPN user name and password. onCreate builds two text fields in
 * code and fills them from the app's shared preferences; onPause writes both back, so leaving the
 * screen is what saves them. prefs is set in onCreate and must be set before onPause runs.
 */
package net.openvpn.openvpn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import unnamed.StringConstants;
import unnamed.StringDecoder;

/**
 * The OpenVPN settings: the user name and password the main screen's OpenVPN connect sends (openVpnUserKey, openVpnPasswordKey).
 */
public class OpenVPNPrefs extends AppCompatActivity {

    public EditText userInput;
    public EditText passwordInput;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrideVexApplication.getAppPrefs();
        // Converts 16 dp to pixels: with a density of 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        userInput = new EditText(this);
        userInput.setHint(StringDecoder.decode("", ""));
        userInput.setText(prefs.getString(StringConstants.openVpnUserKey, ""));
        passwordInput = new EditText(this);
        passwordInput.setHint(StringDecoder.decode("", ""));
        // Masks the typed characters on screen.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setText(prefs.getString(StringConstants.openVpnPasswordKey, ""));
        layout.addView(userInput);
        layout.addView(passwordInput);
        setContentView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The user name is trimmed, but the password is stored exactly as typed, so leading or
        // trailing spaces stay part of it. apply writes the preferences in the background without
        // waiting.
        prefs.edit()
                .putString(StringConstants.openVpnUserKey, userInput.getText().toString().trim())
                .putString(StringConstants.openVpnPasswordKey, passwordInput.getText().toString())
                .apply();
    }
}
