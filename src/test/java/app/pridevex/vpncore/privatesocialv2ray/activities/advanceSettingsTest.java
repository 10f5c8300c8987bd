/*
 * Robolectric tests for the advanceSettings screen. Typed fields, checkboxes and rows write to the
 * stored config, and reopening the screen shows the saved values. A connected Logger state makes
 * the screen read-only. A dialog edits the user-agent and DNS rows together. setUp drops the
 * AppPreferences instance and returns a locked logger to idle, because both are static and would
 * leak from one test into the next.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;
import unnamed.ConnectionMode;
import unnamed.InputField;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class advanceSettingsTest {

    @Before
    public void setUp() {
        AppPreferences.instance = null;
        // Only a locked config needs resetting; it stays locked if an earlier test failed before
        // its finally ran.
        if (Logger.isConfigLocked()) {
            Logger.updateState(ConnectionMode.IDLE.name(), "");
        }
    }

    private static EditText field(advanceSettings screen, int id) {
        // The generic findViewById casts to EditText at the call site.
        return screen.findViewById(id);
    }

    @Test
    public void fieldsTypedInAreStoredAndShownOnReopening() {
        ActivityController<advanceSettings> controller = Robolectric.buildActivity(advanceSettings.class).setup();
        advanceSettings screen = controller.get();
        // ids and typed are parallel arrays: the reopened screen is checked field by field against
        // them.
        int[] ids = {ViewIds.edtUDP, ViewIds.edit_dns6, ViewIds.edit_dns7, ViewIds.edit_dns8, ViewIds.edit_dns9, ViewIds.edit_dns10};
        String[] typed = {"7300", "host.test", "12", "30", "sshuser", "200"};
        for (int i = 0; i < ids.length; i++) {
            field(screen, ids[i]).setText(typed[i]);
        }
        // The two DNS fields are kept out of the arrays, since their joined value cannot be read
        // back per field.
        field(screen, ViewIds.edit_dns1).setText("1.1.1.1");
        field(screen, ViewIds.edit_dns3).setText("8.8.4.4");
        assertEquals("sshuser", screen.getConfig().getSshUserName());
        // The typed "12" is stored as the int 12, which the overflow check below relies on.
        assertEquals(12, screen.getConfig().getExcludeNumber());
        // The two DNS servers are stored joined by a hidden (empty) separator, so they cannot be split apart again
        assertEquals("1.1.1.18.8.4.4", AppPreferences.statePrefs.getString(StringConstants.dnsServersKey, ""));
        // A number too large for the setting is not taken
        field(screen, ViewIds.edit_dns7).setText("99999999999");
        field(screen, ViewIds.edit_dns10).setText("99999999999");
        // Both oversized values are ignored, so the stored numbers stay 12 and 200.
        assertEquals(12, screen.getConfig().getExcludeNumber());
        assertEquals(200, screen.getConfig().getResponseValue());
        // An emptied number field stops: its default number is a hidden (empty) string, so parsing it fails
        assertThrows(NumberFormatException.class, () -> field(screen, ViewIds.edit_dns7).setText(""));
        // The full teardown ensures the reopened screen reads everything back from storage.
        controller.pause().stop().destroy();

        advanceSettings reopened = Robolectric.buildActivity(advanceSettings.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(typed[i], field(reopened, ids[i]).getText().toString());
        }
    }

    @Test
    public void checkboxAndRowToggleTheirStoredValues() {
        ActivityController<advanceSettings> controller = Robolectric.buildActivity(advanceSettings.class).setup();
        advanceSettings screen = controller.get();
        CheckBox box1 = screen.findViewById(ViewIds.sw_prefs1);
        // A box click and a row click each toggle their own setting; the prefs1 row then turns the
        // same setting back off and unticks its box.
        box1.performClick();
        screen.findViewById(ViewIds.rl_prefs7).performClick();
        assertTrue(screen.getConfig().isPrefs1Enabled());
        assertTrue(screen.getConfig().isPrefs7Enabled());
        screen.findViewById(ViewIds.rl_prefs1).performClick();
        assertFalse(box1.isChecked());
        assertFalse(screen.getConfig().isPrefs1Enabled());
        controller.pause().stop().destroy();

        // While a connection is up the screen is locked: fields and boxes are read-only and a row click changes nothing
        Logger.updateState(ConnectionMode.CONNECTED.name(), "");
        try {
            advanceSettings locked = Robolectric.buildActivity(advanceSettings.class).setup().get();
            // The prefs7 setting saved above is still ticked on the locked screen.
            assertTrue(((CheckBox) locked.findViewById(ViewIds.sw_prefs7)).isChecked());
            assertFalse(field(locked, ViewIds.edtUDP).isEnabled());
            locked.findViewById(ViewIds.rl_prefs7).performClick();
            // Still enabled after the row click: a locked row changes nothing.
            assertTrue(locked.getConfig().isPrefs7Enabled());
        } finally {
            Logger.updateState(ConnectionMode.IDLE.name(), "");
        }
    }

    private static void collectInputs(View view, List<InputField> inputs) {
        // Depth-first walk that gathers InputField views in layout order, so inputs 0 and 1 below
        // are the dialog's first two fields.
        if (view instanceof InputField) {
            inputs.add((InputField) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectInputs(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }

    @Test
    public void dialogSaveAndResetUpdateBothTexts() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        TextView userAgent = screen.findViewById(ViewIds.tv_useragent_prefs);
        TextView dns = screen.findViewById(ViewIds.tv_dns_prefs);
        screen.findViewById(ViewIds.rl_prefs_dialog).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<InputField> inputs = new ArrayList<>();
        collectInputs(dialog.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("agent/1.0");
        inputs.get(1).setText("9.9.9.9");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted dismissal and row updates before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Both inputs are stored under the same hidden (empty) preference name, so the second wins and both rows show it
        assertEquals("9.9.9.9", userAgent.getText().toString());
        assertEquals("9.9.9.9", dns.getText().toString());

        screen.findViewById(ViewIds.rl_prefs_dialog).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The neutral button resets both rows to empty text.
        assertEquals("", userAgent.getText().toString());
        assertEquals("", dns.getText().toString());
    }

    @Test
    public void backArrowClosesTheScreen() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        Toolbar toolbar = screen.findViewById(ViewIds.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation arrow is an ImageButton child; clicking every ImageButton
            // reaches it.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}
