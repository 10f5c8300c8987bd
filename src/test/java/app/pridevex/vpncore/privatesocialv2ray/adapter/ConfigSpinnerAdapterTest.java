/*
 * Robolectric tests that drive the config manager screen on a half-built instance, because its
 * onCreate never completes. open() stores the main screen's network list, starts the manager and
 * clears the preference written under the shared key. showList() then reads the list back, wraps
 * it in a SwipeProfileAdapter and wires the drag and selection listeners to persistSelection. The
 * tests work the list, the search filter, the popup menus and the dialogs, then check titles,
 * laid-out rows and stored preferences. Every test relies on setUp resetting the preference
 * singleton before anything reads preferences.
 */
package app.pridevex.vpncore.privatesocialv2ray.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.activities.OpenVPNClientBase;
import app.pridevex.vpncore.privatesocialv2ray.view.swipe.SwipeProfileAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.ConfigEditDialog;
import unnamed.LayoutIds;
import unnamed.ServerEditDialog;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringDecryptor;
import unnamed.ViewIds;

/**
 * The config manager. Opening it stops in onCreate: the list type travels under a hidden extra key and value (""),
 * so Integer.parseInt(configType) throws before the list adapter, its listeners and the search box are joined. The
 * tests open it as the main screen does, then drive the parts onCreate would join (SwipeProfileAdapter in the
 * screen's DragListView, the options menu, the passcode dialog, the editors) on the half-made screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ConfigSpinnerAdapterTest {

    /**
     * Three entries, each with its one field under the name "" holding alpha, beta or gamma, in
     * that order. Only beta contains "et" when case is ignored, and all three contain "a". The
     * filter tests depend on both facts.
     */
    private static final String NETWORKS = "[{\"\":\"alpha\"},{\"\":\"beta\"},{\"\":\"gamma\"}]";

    private SharedPreferences prefs;
    /**
     * The half-built manager left by open(), used by every helper and test.
     */
    private ConfigSpinnerAdapter screen;
    /**
     * Built by showList and also stored in screen.listAdapter, so the screen's own menu actions
     * and the test helpers act on the same rows.
     */
    private SwipeProfileAdapter list;
    /**
     * The title last passed to onItemSelected by the listener that showList installs; it stays
     * null until a row is clicked.
     */
    private String picked;

    @Before
    public void setUp() {
        // Drops the cached AppPreferences singleton before prefs is fetched, so a connection type
        // or unlocked flag set by an earlier test does not carry over.
        AppPreferences.instance = null;
        prefs = PrideVexApplication.getAppPrefs();
    }

    // The main screen saves its network list (OpenVPNClientBase.loadNetworkArrayDragPosition) and opens the manager
    // with the intent its cards build; onCreate stops at the hidden list type.
    private void open() {
        // The main screen is only built, not created, because the test needs only its data helpers
        // to store the list the manager will show.
        OpenVPNClientBase main = Robolectric.buildActivity(OpenVPNClientBase.class).get();
        main.getNetworkData().save(NETWORKS);
        main.loadNetworkArrayDragPosition();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigSpinnerAdapter.class)
                .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        ActivityController<ConfigSpinnerAdapter> controller = Robolectric.buildActivity(ConfigSpinnerAdapter.class, intent);
        // setup runs create, start, postCreate, resume and visible in turn, and the exception from
        // onCreate aborts it at the first step. visible() is then called alone to attach a window,
        // which the popups and dialogs in later steps need.
        assertThrows(NumberFormatException.class, controller::setup);
        screen = controller.visible().get();
        // Every hidden preference key is "", so the value last written there (a list, a flag) stops the next read
        // of another type; clear it so each part runs as it would under its own key.
        prefs.edit().remove(StringDecryptor.decrypt("", "")).commit();
    }

    // The list as onCreate builds it for the network type (mode 1), with the listeners onCreate sets.
    private void showList() throws Exception {
        showList(1);
    }

    /**
     * Each saved JSON object becomes a Pair of its index as a long id and its JSON text, for
     * example (1L, beta's object). The mode selects the list kind: the tests use 1 for the network
     * list and 0 for the server list.
     */
    private void showList(int mode) throws Exception {
        JSONArray saved = screen.readAllItems();
        ArrayList records = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            records.add(new Pair((long) i, saved.getJSONObject(i).toString()));
        }
        list = new SwipeProfileAdapter(screen, records, LayoutIds.itemLayout, ViewIds.itemNameId, mode);
        screen.listAdapter = list;
        screen.listView.setLayoutManager(new LinearLayoutManager(screen));
        screen.listView.setAdapter(list, true);
        screen.listView.setCanDragVertically(true);
        // After a drag ends, the whole reordered list and the drop position are saved;
        // aMovedEntryKeepsItsNewPlace reads both back.
        screen.listView.setDragListListener((from, to) -> screen.persistSelection(list.toJsonArrayString(), to));
        list.setListener(new SwipeProfileAdapter.SelectionListener() {
            @Override
            public void onItemSelected(String title) {
                picked = title;
            }

            @Override
            public void onItemChanged(int position) {
                screen.persistSelection(list.toJsonArrayString(), position);
            }
        });
        // Lets the RecyclerView lay out its rows, so rows() has children to click and count.
        idle();
    }

    /**
     * Runs queued main-looper work for up to 100 ms of shadow time. Layout passes and posted list
     * updates wait there, so an assertion made without this call would see stale rows.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The RecyclerView's children are only the rows laid out. The 1000dp-high window set on the
     * class fits every entry, so its child count equals the number of shown entries.
     */
    private RecyclerView rows() {
        return screen.listView.getRecyclerView();
    }

    /**
     * Reads titles from the adapter rather than from views, so the result follows the adapter's
     * current filtered order even for rows not laid out.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(list.getItemTitle(i));
        }
        return titles;
    }

    // Clicks an entry of the popup menu on screen.
    private static void clickPopupItem(int position) throws Exception {
        // No handle to the popup window is returned, so the list of root views kept by the
        // platform's WindowManagerGlobal is read by reflection. The last root, the most recently
        // added window, is taken to be the open popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView menu = findList(roots.get(roots.size() - 1));
        // performItemClick needs a row view, so one is made from the menu adapter; the position
        // also serves as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none. A
     * view that is neither a list nor a ViewGroup ends the loop at once because of the instanceof
     * test in its condition.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void openingTheListRunsUpToTheHiddenListType() {
        prefs.edit().putBoolean(StringConstants.unlockedKey, true).commit();
        open();
        // configType holds the empty value read from the intent, and listAdapter stays null
        // because onCreate stops before the adapter is built.
        assertEquals("", screen.configType);
        assertNull(screen.listAdapter);
        assertEquals(View.VISIBLE, screen.container.getVisibility());
        assertNotNull(screen.listView.getRecyclerView().getLayoutManager());
    }

    @Test
    public void aListSavedByTheMainScreenShowsItsEntries() throws Exception {
        open();
        showList();
        // All three entries get a row because the tall window lays them all out.
        assertEquals(3, rows().getChildCount());
        assertEquals(List.of("alpha", "beta", "gamma"), titles());
        // A row keeps its name as its label, though bindItem stops where the type is read as an int under the hidden
        // key "", which is also the name's key (the error goes to the log).
        assertEquals("alpha", ((TextView) rows().getChildAt(0).findViewById(ViewIds.name_text)).getText().toString());
    }

    @Test
    public void pickingAnEntryHandsItsNameToTheScreen() throws Exception {
        open();
        showList();
        // Clicking the second row hands its title to onItemSelected, which stores it in picked.
        rows().getChildAt(1).performClick();
        assertEquals("beta", picked);
    }

    @Test
    public void theFilterShowsOnlyMatchingEntriesAndClearingShowsAll() throws Exception {
        open();
        showList();
        // The search box's watcher is joined after the stop; it hands its text to the adapter's filter.
        list.filter("ET");
        idle();
        // "ET" matches only beta, ignoring case, so one title and one row remain; filtering by ""
        // then restores all three in stored order.
        assertEquals(List.of("beta"), titles());
        assertEquals(1, rows().getChildCount());
        list.filter("");
        idle();
        assertEquals(List.of("alpha", "beta", "gamma"), titles());
        assertEquals(3, rows().getChildCount());
    }

    @Test
    public void aMovedEntryKeepsItsNewPlace() throws Exception {
        open();
        showList();
        // The drag starts with a press on the name view of the first row. Moves then go to the
        // DragListView in 10px steps from y=5 down to the bottom of the third row, and the release
        // lands 2px above that bottom, so alpha passes both other rows.
        View first = rows().getChildAt(0);
        int bottom = rows().getChildAt(2).getBottom();
        long t = SystemClock.uptimeMillis();
        first.findViewById(ViewIds.itemNameId).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int y = 5; y < bottom; y += 10) {
            screen.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        screen.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom, MotionEvent.ACTION_UP, 10, bottom - 2, 0));
        // Two seconds of looper time let the drop settle before the order is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(List.of("beta", "gamma", "alpha"), titles());
        // persistSelection stored the drop position 2, the last index.
        assertEquals(2, prefs.getInt(StringConstants.primaryPositionKey, -1));
        // A search shows the entries in their new order
        list.filter("a");
        idle();
        // Every title contains "a", so the filter keeps all three entries, and they appear in the
        // dragged order, not the stored one.
        assertEquals(List.of("beta", "gamma", "alpha"), titles());
        // The order goes under the list's hidden key, from which the reopened screen would read it (reopening
        // stops at the hidden list type, as above).
        assertEquals(list.toJsonArrayString(), prefs.getString(StringDecryptor.decrypt("", ""), null));
    }

    @Test
    public void aWrongOrEmptyPasscodeLeavesTheListLockedAndTheRightOneUnlocksIt() throws Exception {
        // Nothing in the app stores the passcode under passcodeKey; stored here as the config import would.
        prefs.edit().putString(StringConstants.passcodeKey, "1234").commit();
        open();
        showList();
        screen.showOptionsMenu(screen.findViewById(ViewIds.optionsButtonId));
        clickPopupItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(ViewIds.errorTextId);
        // The passcode is typed into four single-digit boxes. The loop tries an empty first digit
        // and a wrong last digit; each attempt must leave unlockedKey false, start an animation on
        // the error text and keep the dialog open.
        int[] parts = {ViewIds.firstInputId, ViewIds.secondInputId, ViewIds.thirdInputId, ViewIds.fourthInputId};
        for (String[] code : new String[][]{{"", "2", "3", "4"}, {"1", "2", "3", "5"}}) {
            for (int i = 0; i < 4; i++) {
                ((EditText) dialog.findViewById(parts[i])).setText(code[i]);
            }
            dialog.findViewById(ViewIds.dialogConfirmButtonId).performClick();
            assertFalse(prefs.getBoolean(StringConstants.unlockedKey, true));
            assertNotNull(error.getAnimation());
            assertTrue(dialog.isShowing());
            // Clearing the animation makes the next attempt's assertNotNull prove that a new
            // animation started.
            error.clearAnimation();
        }
        ((EditText) dialog.findViewById(parts[3])).setText("4");
        // The boxes still hold 1, 2, 3, 5 from the last attempt, so changing only the fourth box
        // gives the stored 1234.
        dialog.findViewById(ViewIds.dialogConfirmButtonId).performClick();
        idle();
        assertTrue(prefs.getBoolean(StringConstants.unlockedKey, false));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, screen.container.getVisibility());
        // Once unlocked, each row shows its menu button.
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(ViewIds.menu_button).getVisibility());

        // Locked again, the dialog opens with no digits in it: the code typed before is not shown to the next user
        screen.showOptionsMenu(screen.findViewById(ViewIds.optionsButtonId));
        // Chosen while unlocked, the first menu item locks the list again at once. Chosen again,
        // it opens a new passcode dialog.
        clickPopupItem(0);
        assertFalse(prefs.getBoolean(StringConstants.unlockedKey, true));
        screen.showOptionsMenu(screen.findViewById(ViewIds.optionsButtonId));
        clickPopupItem(0);
        Dialog again = ShadowDialog.getLatestDialog();
        for (int part : parts) {
            assertEquals("", ((EditText) again.findViewById(part)).getText().toString());
        }
    }

    @Test
    public void anEntryAddedThroughAnEditorIsStoredAndTheServerEditorStopsAtItsHiddenKey() throws Exception {
        // A config whose connection type is not the hidden one offers both editors (items 1 and 2) in the options menu.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setConnectionType("v2");
        open();
        showList();
        View options = screen.findViewById(ViewIds.optionsButtonId);

        // The server editor refuses an unchosen profile, then stops unscrambling its fields: FileUtils' key comes
        // from hidden key material and is "".
        screen.showOptionsMenu(options);
        clickPopupItem(1);
        Dialog server = ShadowDialog.getLatestDialog();
        // The first save has no profile chosen and is refused; selecting position 1 then gets past
        // that check.
        server.findViewById(ViewIds.serverSaveButton).performClick();
        ((Spinner) server.findViewById(ViewIds.serverProfileSpinner)).setSelection(1);
        server.findViewById(ViewIds.serverSaveButton).performClick();
        idle();
        assertTrue(server.isShowing());
        // The dialog stays open, and the only sign of the failure is a toast whose text contains
        // "length 0".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("length 0"));
        // Cancelling closes the server editor, so the next getLatestDialog is the config editor.
        server.findViewById(ViewIds.serverCancelButton).performClick();

        screen.showOptionsMenu(options);
        clickPopupItem(2);
        Dialog editor = ShadowDialog.getLatestDialog();
        // A save with the default fields is refused: the dialog stays open and the list still has
        // three entries.
        editor.findViewById(ViewIds.saveButton).performClick();
        assertTrue(editor.isShowing());
        assertEquals(3, list.getItemCount());
        ((Spinner) editor.findViewById(ViewIds.protocolSpinner)).setSelection(1);
        ((EditText) editor.findViewById(ViewIds.nameInput)).setText("delta");
        // With a protocol chosen and the name delta, the save closes the dialog, adds a fourth
        // entry and stores the whole list with position 3, the new last index.
        editor.findViewById(ViewIds.saveButton).performClick();
        assertFalse(editor.isShowing());
        assertEquals(4, list.getItemCount());
        assertEquals(list.toJsonArrayString(), prefs.getString(StringDecryptor.decrypt("", ""), null));
        assertEquals(3, prefs.getInt(StringConstants.primaryPositionKey, -1));
    }

    @Test
    public void addingOrDeletingWhileASearchIsShownKeepsTheEntriesItHides() throws Exception {
        prefs.edit().putBoolean(StringConstants.unlockedKey, true).commit();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setConnectionType("v2");
        open();
        showList();
        // While the editor adds delta, the filter shows only beta.
        list.filter("ET");
        idle();
        screen.showOptionsMenu(screen.findViewById(ViewIds.optionsButtonId));
        clickPopupItem(2);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((Spinner) editor.findViewById(ViewIds.protocolSpinner)).setSelection(1);
        ((EditText) editor.findViewById(ViewIds.nameInput)).setText("delta");
        editor.findViewById(ViewIds.saveButton).performClick();
        idle();
        // The stored list holds all four entries, not just the shown beta plus delta.
        assertEquals(4, new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), null)).length());
        prefs.edit().remove(StringDecryptor.decrypt("", "")).commit(); // the saved list sits under the shared key ""

        // Filtering by "ET" again shows only beta, because delta has no "et". Row 0 is therefore
        // beta, and item 1 of its menu deletes it.
        list.filter("ET");
        idle();
        rows().getChildAt(0).findViewById(ViewIds.menu_button).performClick();
        idle();
        clickPopupItem(1);
        JSONArray saved = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), null));
        // Only beta, the entry on screen, is removed; alpha, gamma and the new delta stay in the
        // saved list in that order.
        assertEquals(3, saved.length());
        assertEquals("alpha", saved.getJSONObject(0).getString(""));
        assertEquals("gamma", saved.getJSONObject(1).getString(""));
    }

    @Test
    public void anEditedConfigKeepsItsStoredProtocol() throws Exception {
        open();
        ConfigEditDialog edit = new ConfigEditDialog(screen);
        // every field of the entry is stored under the hidden name "": "2" is its protocol, its mode (+3) and its name
        edit.bindFromJson(new JSONObject().put("", "2"));
        List<JSONObject> saved = new ArrayList<>();
        // Each object the editor saves is collected. Exactly one save shows that the protocol
        // taken from the stored "2" passes the editor's checks without the spinner being touched.
        edit.bindButtons(saved::add);
        edit.show();
        edit.rootView.findViewById(ViewIds.saveButton).performClick();
        assertEquals(1, saved.size());
    }

    @Test
    public void theRowMenuDeletesAnEntryAndItsEditorStopsAtTheHiddenType() throws Exception {
        prefs.edit().putBoolean(StringConstants.unlockedKey, true).commit();
        open();
        showList();
        rows().getChildAt(1).findViewById(ViewIds.menu_button).performClick();
        idle();
        // Item 1 of a row's menu deletes that entry: beta goes, leaving alpha and gamma.
        clickPopupItem(1);
        assertEquals(List.of("alpha", "gamma"), titles());
        assertEquals(2, rows().getChildCount());

        // Edit: the entry's type is read as an int under the hidden key "", which holds its name.
        rows().getChildAt(0).findViewById(ViewIds.menu_button).performClick();
        idle();
        // Item 0 opens the editor for alpha. It stops early with a toast naming alpha, and the
        // list is left as it was.
        clickPopupItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("alpha"));
        assertEquals(List.of("alpha", "gamma"), titles());
    }

    @Test
    public void aRowShownAgainForAnEntryWithoutANoteShowsNoNote() throws Exception {
        prefs.edit().putBoolean(StringConstants.unlockedKey, true).commit();
        open();
        // The server list (mode 0): the note sits under the hidden key "", as the name does, so "" is an entry
        // without a note.
        prefs.edit().putString(StringConstants.allConfigsKey, "[{\"\":\"x\"},{\"\":\"\"}]").commit();
        showList(0);
        // The first row, x, has a non-empty note, so its note view is shown.
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(ViewIds.note_text).getVisibility());
        rows().getChildAt(0).findViewById(ViewIds.menu_button).performClick();
        idle();
        // Deleting x makes the one remaining row show the entry whose note is empty. Its note view
        // must be hidden, not left visible from the row that showed x.
        clickPopupItem(1);
        assertEquals(1, rows().getChildCount());
        assertEquals(View.GONE, rows().getChildAt(0).findViewById(ViewIds.note_text).getVisibility());
    }

    @Test
    public void anEditedServerKeepsItsStoredProfile() throws Exception {
        open();
        ServerEditDialog edit = new ServerEditDialog(screen);
        // every field of the entry is stored under the hidden name "": 2 is its mode, its profile and its level
        edit.populateFromJson(new JSONObject().put("", 2));
        // The spinner lands on position 2, the value stored for the profile.
        assertEquals(2, edit.profileSpinner.getSelectedItemPosition());
    }
}
