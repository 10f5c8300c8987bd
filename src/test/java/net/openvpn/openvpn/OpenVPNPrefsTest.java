/*
 * Checks that OpenVPNPrefs saves the user name trimmed and the password as typed when paused,
 * under the OpenVPN keys read through AppPreferences.resolveValue. It also checks that both fields
 * show the saved values when the screen is reopened. setUp clears the preferences singleton first.
 */
package net.openvpn.openvpn;

import static org.junit.Assert.assertEquals;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPreferences;
import unnamed.StringConstants;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNPrefsTest {

    @Before
    public void setUp() {
        AppPreferences.instance = null;
    }

    @Test
    public void savesTheCredentialsTheOpenVpnConnectSends() {
        ActivityController<OpenVPNPrefs> controller = Robolectric.buildActivity(OpenVPNPrefs.class).setup();
        // The surrounding spaces check trimming of the user name. The inner space in the password
        // must survive, so only the user field is trimmed.
        controller.get().userInput.setText(" alice ");
        controller.get().passwordInput.setText("pa ss");
        controller.pause();
        // The preferences are read through the application instance, not the activity, so the
        // saved values are visible app-wide.
        AppPreferences config = AppPreferences.getInstance(PrideVexApplication.getInstance());
        assertEquals("alice", config.resolveValue(StringConstants.openVpnUserKey));
        assertEquals("pa ss", config.resolveValue(StringConstants.openVpnPasswordKey));

        OpenVPNPrefs reopened = Robolectric.buildActivity(OpenVPNPrefs.class).setup().get();
        assertEquals("alice", reopened.userInput.getText().toString());
        assertEquals("pa ss", reopened.passwordInput.getText().toString());
    }
}
