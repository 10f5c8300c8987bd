/*
 * Robolectric tests for the OpenVPNClient main screen. Each test builds the activity through open,
 * which expects onCreate to end in a ClassCastException. The tests then work the views and fields
 * joined before that point, and check the intents, dialogs, toasts and stored preferences left
 * behind. Static state is shared between tests: the AppPreferences instance, the Logger connection
 * state and PrideVexService.isRunning. So setUp drops the preferences instance, and tests that set
 * a connected or running state put it back to idle in a finally block. lastService empties the
 * started-service queue, so a test can discard earlier starts before checking a new one.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.R;
import app.pridevex.vpncore.privatesocialv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.utils.dnsUtil.dnsActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.v2ray.ang.util.PrideVexAppManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.polaric.md_colorfragment.ColorChooserFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.ConnectionMode;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.ViewIds;

/**
 * The main screen. Its onCreate stops where it hands OpenVPNService the profile: AppPreferences.getCachedToken reads
 * the hidden key "" as text, where PrideVexApplication keeps its settings version (an int) under the same hidden key.
 * The tests drive the controls onCreate joined before that stop.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    /**
     * Kept in a field so a test can drive later lifecycle steps, such as start in the theme test,
     * on the activity open built last; each call to open replaces it.
     */
    private ActivityController<OpenVPNClient> controller;

    @Before
    public void setUp() {
        // Drops the cached AppPreferences singleton so each test's activity reads a fresh
        // instance, not one a previous test built and wrote to, such as a saved background colour.
        AppPreferences.instance = null;
    }

    /**
     * Runs create, which must throw ClassCastException; assertThrows fails the test if onCreate
     * ever completes or stops with another type. controller.get still returns the half-created
     * activity, and the views wired before the stop are what the tests drive.
     */
    private OpenVPNClient open(Intent intent) {
        controller = Robolectric.buildActivity(OpenVPNClient.class, intent);
        assertThrows(ClassCastException.class, controller::create);
        return controller.get();
    }

    private OpenVPNClient open() {
        // A null intent leaves Robolectric to supply its default launch intent.
        return open(null);
    }

    private static void select(OpenVPNClient client, int item) {
        // Fires the drawer item's action straight through the menu, with flags 0, without opening
        // the drawer; the navigation listener set in onCreate is what answers.
        client.navigationView.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Pops every queued started-service intent and returns the newest, or null when nothing was
     * started since the last call. The call also empties the queue, which lets a test throw away
     * earlier starts before checking a new one.
     */
    private static Intent lastService(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    // The popup menu a view's click shows, its item at the given place clicked.
    private static void clickPopupItem(View anchor, int position) {
        // The click has to come first: it creates the popup that getLatestPopupWindow then
        // returns, and the window's content view is the item list.
        anchor.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The position also serves as the item id, and no row view is passed.
        list.performItemClick(null, position, position);
    }

    @Test
    public void opensFromALoggedInStartAsFarAsOnCreateGets() {
        // With the logged-in flag set, LoginActivity forwards straight to the main screen, so the
        // test gets the exact intent the app itself starts it with.
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringConstants.loggedInPref, true).apply();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(OpenVPNClient.class, next);
        ClassCastException stop = assertThrows(ClassCastException.class, controller::create);
        // Frame 0 is the call inside getCachedToken that raises the exception, so getCachedToken
        // is the second frame; this pins the stop to that read and not to any other cast in
        // onCreate.
        assertEquals("getCachedToken", stop.getStackTrace()[1].getMethodName());
        OpenVPNClient client = controller.get();
        // These listeners and the navigation view prove that onCreate got past the layout and
        // click wiring before it stopped.
        assertTrue(client.connectButton.hasOnClickListeners());
        assertTrue(client.contentLayout.hasOnClickListeners());
        assertNotNull(client.findViewById(ViewIds.navigation_view));
        // the mode radio group and the auto-connect switch are joined after the stop
        assertNull(client.modeGroup);
        assertFalse(client.autoSwitch.hasOnClickListeners());
    }

    @Test
    public void connectButtonIsRefusedByTheSignatureCheckAndDisconnectsAConnection() {
        OpenVPNClient client = open();
        client.connectButton.performClick();
        // Runs the work posted by the click, the service stop and the toast, before the checks
        // read them.
        ShadowLooper.idleMainLooper();
        // the signature digests the check compares with are hidden strings: the start is refused, the service stopped
        Intent stop = lastService(client);
        assertEquals(PrideVexService.class.getName(), stop.getComponent().getClassName());
        assertEquals(PrideVexService.ACTION_STOP, stop.getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(client.getString(R.string.str_check_logs)));

        // Drains anything still queued from the first click before the toast record is reset, so a
        // late toast cannot count against the second half.
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        // In the CONNECTED state the same button acts as disconnect: it still sends ACTION_STOP,
        // but it shows no toast.
        Logger.updateState(ConnectionMode.CONNECTED.name(), "");
        try {
            client.connectButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(PrideVexService.ACTION_STOP, lastService(client).getAction());
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            // Restores the shared logger state so later tests see an idle connection.
            Logger.updateState(ConnectionMode.IDLE.name(), "");
        }
    }

    @Test
    public void serverAndNetworkCardsOpenTheConfigManager() {
        OpenVPNClient client = open();
        // Each click starts one activity, so the loop below pops exactly two intents, both aimed
        // at the config manager.
        client.contentLayout.performClick();
        client.configPanel.performClick();
        // which list the manager shows is told by an extra whose name and values are hidden strings
        for (int i = 0; i < 2; i++) {
            Intent manager = shadowOf(client).getNextStartedActivity();
            assertEquals(ConfigSpinnerAdapter.class.getName(), manager.getComponent().getClassName());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndDialogs() {
        OpenVPNClient client = open();
        // the connection type and the first name it is compared with are both hidden strings, so Settings opens the OpenVPN settings
        Object[][] screens = {
                {ViewIds.nav_settings, OpenVPNPrefs.class}, {ViewIds.nav_wifi_tethering, wifiTethering.class},
                {ViewIds.nav_dns, dnsActivity.class}, {ViewIds.nav_app_manager, PrideVexAppManager.class}};
        // Each row pairs a drawer item id with the activity class it must start; popping after
        // each select keeps one intent per check.
        for (Object[] screen : screens) {
            select(client, (int) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        }
        // The connection-settings item opens the system VPN settings by action, not by class.
        select(client, ViewIds.nav_connection_settings);
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(client).getNextStartedActivity().getAction());
        // the system settings' action and class names are hidden strings
        select(client, ViewIds.nav_system_settings);
        Intent system = shadowOf(client).getNextStartedActivity();
        assertEquals("", system.getComponent().getClassName());
        // assertEquals on the whole flag set checks that NEW_TASK is the only flag added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, system.getFlags());

        select(client, ViewIds.nav_logs);
        // The logs item starts nothing; it only expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, client.bottomSheet.getState());
        select(client, ViewIds.nav_account);
        Dialog account = ShadowDialog.getLatestDialog();
        assertTrue(account.isShowing());
        // The account item shows a dialog built from the credentials layout, which the account
        // test fills in.
        assertNotNull(account.findViewById(ViewIds.username_input));
    }

    @Test
    public void themeColourChosenIsAppliedAndSaved() {
        OpenVPNClient client = open();
        select(client, ViewIds.nav_theme_color);
        controller.start(); // the chooser's dialog shows once the activity starts
        ShadowLooper.idleMainLooper();
        // Index 0 assumes the chooser is the first fragment the activity added.
        ColorChooserFragment chooser = (ColorChooserFragment) client.getSupportFragmentManager().getFragments().get(0);
        // Any palette entry works, provided the grid tags each swatch with its colour value, which
        // findViewWithTag relies on.
        int colour = ColorChooserFragment.COLORS[4];
        chooser.grid.findViewWithTag(colour).performClick();
        // A swatch click recolours the title at once, before the dialog is confirmed.
        assertEquals(colour, ((TextView) client.findViewById(ViewIds.titleLabel)).getCurrentTextColor());

        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button is what stores the colour; the same AppPreferences instance stays
        // cached within the test.
        assertEquals(colour, AppPreferences.getInstance(client).getBackgroundColor());
        OpenVPNClient next = open();
        // A new activity applies the stored colour to its background, so the colour is set before
        // onCreate's stop.
        assertEquals(colour, ((ColorDrawable) next.findViewById(ViewIds.main_background).getBackground()).getColor());
    }

    @Test
    public void accountDialogSavesTheCredentials() {
        OpenVPNClient client = open();
        select(client, ViewIds.nav_account);
        Dialog account = ShadowDialog.getLatestDialog();
        ((TextView) account.findViewById(ViewIds.username_input)).setText("alice");
        ((TextView) account.findViewById(ViewIds.password_input)).setText("secret");
        ((TextView) account.findViewById(ViewIds.retry_input)).setText("");
        // an empty number falls back to a hidden string, which does not parse
        assertThrows(NumberFormatException.class, () -> account.findViewById(ViewIds.save_button).performClick());
        // The parse failure escapes the click handler and leaves the dialog open.
        assertTrue(account.isShowing());

        // a number too large for a port is refused, the dialog stays
        ((TextView) account.findViewById(ViewIds.retry_input)).setText("99999999999");
        account.findViewById(ViewIds.save_button).performClick();
        assertTrue(account.isShowing());

        ((TextView) account.findViewById(ViewIds.retry_input)).setText("8080");
        // A valid port is saved: the dialog closes, the remember box is ticked and the port lands
        // under customPortKey.
        account.findViewById(ViewIds.save_button).performClick();
        assertFalse(account.isShowing());
        assertTrue(client.rememberCheck.isChecked());
        // The default of 0 makes the check fail if the key was never written.
        assertEquals(8080, PrideVexApplication.getAppPrefs().getInt(StringConstants.customPortKey, 0));
    }

    @Test
    public void logsAreClearedAndCopiedFromTheirMenu() {
        OpenVPNClient client = open();
        // Two lines are logged; the overflow popup's item 1 copies the log and item 0 clears it.
        Logger.log("first line");
        Logger.log("second line");
        // the clipboard's service name is a hidden string: no clipboard, the failure goes to the log
        clickPopupItem(client.overflowIcon, 1);
        ClipboardManager clipboard = (ClipboardManager) client.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        // contains, not equals, because the failure report is appended after the two lines, each
        // of which ends with a newline.
        assertTrue(Logger.getLogText().contains("first line\nsecond line\n"));

        clickPopupItem(client.overflowIcon, 0);
        // Lets any posted list update run before the adapter's count is read.
        ShadowLooper.idleMainLooper();
        assertEquals("", Logger.getLogText());
        assertEquals(0, client.logListAdapter.getItemCount());
    }

    @Test
    public void resetRestartsOnlyARunningTunnel() {
        OpenVPNClient client = open();
        // Discards the starts onCreate queued, so the null below means reset itself started
        // nothing while idle.
        lastService(client);
        select(client, ViewIds.nav_reset);
        assertNull(lastService(client));

        // Marks the service running and the logger connected; reset then asks the service to
        // restart instead of doing nothing.
        PrideVexService.isRunning = true;
        Logger.updateState(ConnectionMode.CONNECTED.name(), "");
        try {
            select(client, ViewIds.nav_reset);
            Intent restart = lastService(client);
            assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
            assertEquals(PrideVexService.ACTION_RESTART, restart.getAction());
        } finally {
            // Restores both static flags so later tests start idle and not running.
            PrideVexService.isRunning = false;
            Logger.updateState(ConnectionMode.IDLE.name(), "");
        }
    }

    @Test
    public void logoutGoesBackToTheLoginScreen() {
        // The logged-in flag is set so the check at the end shows that the login screen stops
        // forwarding once the user has logged out.
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringConstants.loggedInPref, true).apply();
        OpenVPNClient client = open();
        select(client, ViewIds.nav_logout);
        // Advances the main looper three seconds so the delayed return to the login screen runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent login = shadowOf(client).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(client.isFinishing());
        // the login screen stays: it no longer forwards to the main screen
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNull(shadowOf(loginScreen).getNextStartedActivity());
    }

    @Test
    public void backCollapsesTheLogsThenAsksBeforeLeaving() {
        OpenVPNClient client = open();
        select(client, ViewIds.nav_logs);
        client.onBackPressed();
        // With the sheet expanded, the first back only collapses it and leaves the activity.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, client.bottomSheet.getState());

        client.onBackPressed();
        // With the sheet collapsed, the next back shows the exit dialog instead of finishing.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.frameLayout)); // its exit ends the process (System.exit), not run here
        // the other choice opens a store page whose action and category are hidden strings
        exit.findViewById(R.id.start_updapp).performClick();
        assertEquals("", shadowOf(client).getNextStartedActivity().getAction());
        // Choosing the store option also dismisses the dialog.
        assertFalse(exit.isShowing());
    }

    @Test
    public void importedConfigFileStopsAtItsHiddenKey() throws Exception {
        OpenVPNClient client = open();
        File file = new File(client.getCacheDir(), "import.cfg");
        // The file holds Base64 text; the stop described below comes before any content would
        // matter.
        Files.write(file.toPath(), "cHJvZmlsZQ==".getBytes());
        // decrypting the file needs a key made from hidden strings: it reads as empty, which is no JSON
        client.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        // The toast carries the JSON parser's message for empty input.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("End of input"));
        // Nothing was stored, so the saved server data is still empty.
        assertEquals(0, client.getServerData().read().length());
        // what a file that opens goes on to import: a port that is no number ends the import like malformed JSON
        // (every value is stored under the hidden name "", so "true" is each one)
        client.importServerConfigs("[{\"\": \"true\"}]");
    }

    @Test
    public void sideMenuOpensTheHelpPageInTheWebScreen() {
        OpenVPNClient client = open();
        // The page address is whatever setDnsServer stored; the side menu's first item passes it
        // on to webActivity.
        AppPreferences.getInstance(client).setDnsServer("https://help.example/start");
        clickPopupItem(client.findViewById(ViewIds.drawerButton), 0);
        Intent page = shadowOf(client).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), page.getComponent().getClassName());
        // Building webActivity from the popped intent checks that the address travels in the
        // intent and is the one loaded.
        webActivity web = Robolectric.buildActivity(webActivity.class, page).setup().get();
        assertEquals("https://help.example/start", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void modeRadioGroupHoldsOneButtonPerSavedModeIndex() {
        OpenVPNClient client = open();
        RadioGroup group = client.findViewById(R.id.ms2181);
        // Seven buttons, one for each saved mode index.
        assertEquals(7, group.getChildCount());
        for (int i = 0; i < group.getChildCount(); i++) {
            // The saved index follows child order, so reordering the group's buttons in the layout
            // changes which mode each stored index selects.
            assertEquals(i, client.radioIdToIndex(group.getChildAt(i).getId()));
        }
    }

    @Test
    public void requiredVersionAboveThisBuildShowsTheUpdateDialog() {
        OpenVPNClient client = open();
        // The required versions 511 and 512 sit on either side of this build's version, so the
        // test depends on that version staying where it is.
        PrideVexApplication.getAppPrefs().edit().putString(StringConstants.PREF_REQUIRED_VERSION, "511")
                .putString(StringConstants.PREF_UPDATE_TITLE, "Version 6 is out").apply();
        // Resetting first lets the null below prove this check showed nothing, rather than reading
        // an older dialog.
        ShadowDialog.reset();
        client.checkRequiredVersion();
        assertNull(ShadowDialog.getLatestDialog());

        PrideVexApplication.getAppPrefs().edit().putString(StringConstants.PREF_REQUIRED_VERSION, "512").apply();
        client.checkRequiredVersion();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Version 6 is out", ((TextView) update.findViewById(ViewIds.dialog_message)).getText().toString());

        // with no required version stored, its default is a hidden string, which does not parse
        PrideVexApplication.getAppPrefs().edit().remove(StringConstants.PREF_REQUIRED_VERSION).apply();
        // RuntimeException accepts the NumberFormatException from the parse, as well as any other
        // runtime failure.
        assertThrows(RuntimeException.class, client::checkRequiredVersion);
    }

    @Test
    public void anUpdateCheckWithoutNetworkLeavesTheLaterChecksToRun() {
        OpenVPNClient client = open();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the update check must end before it starts any network work.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.checkForUpdates();
        // checking is left false, so a later call is not blocked by a flag that stays set.
        assertFalse(client.checking);
    }
}
