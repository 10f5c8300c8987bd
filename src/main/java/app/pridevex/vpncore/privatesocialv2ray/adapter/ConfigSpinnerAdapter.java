/*
 * Shows the stored connection configs of one type as a draggable, searchable list and saves the
 * user's order, position and search text to shared preferences. onCreate reads the type from the
 * launching intent, builds the list through buildItemList, and wires the drag, selection, search
 * and menu listeners. Every change goes through prefsEditor, and reloadList reapplies the adapter
 * and scroll position after filtering or a lock change. A four-field passcode dialog sets an
 * unlocked flag, and that flag decides whether the container view is shown.
 */
package app.pridevex.vpncore.privatesocialv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.view.swipe.DragListView;
import app.pridevex.vpncore.privatesocialv2ray.view.swipe.SwipeProfileAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AnimRes;
import unnamed.AppPreferences;
import unnamed.ColorIds;
import unnamed.ConfigItem;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.SpinnerClickListener;
import unnamed.StringConstants;
import unnamed.StringDecryptor;
import unnamed.StyleIds;
import unnamed.SystemInfo;
import unnamed.ViewIds;

/**
 * Despite its name this is an activity, not an adapter; the adapter role belongs to
 * SwipeProfileAdapter, which it creates and drives.
 */
public class ConfigSpinnerAdapter extends AppCompatActivity implements StringConstants {

    /**
     * Drag-enabled list; vertical dragging reorders configs and each drop is saved through
     * persistSelection.
     */
    public DragListView listView;
    public SwipeProfileAdapter listAdapter;
    public EditText searchInput;
    public ImageView clearButton;
    public ImageView confirmButton;
    public View container;
    /**
     * prefs and prefsEditor are assigned together in onCreate and are used by nearly every method,
     * so nothing here may run before onCreate has set them.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Set once from the intent extras; it picks the title, the position key and the storage key,
     * and it must parse as an int because onCreate passes Integer.parseInt(configType) to the
     * adapter.
     */
    public String configType;
    public AppPreferences theme;

    /**
     * Name and index pairs rebuilt on every buildItemList call; onItemSelected reads them to turn
     * a chosen name back into a position.
     */
    public final ArrayList items = new ArrayList<>();

    /**
     * Returns one Pair per config, holding its index as a Long and its JSON text, and refills
     * items with matching ConfigItem entries so that both lists keep the same order. Any exception
     * makes it return null; if the type matches neither branch, entries stays null, the first
     * length() call throws and the catch returns null.
     */
    public final ArrayList buildItemList(String type) {
        ArrayList list = new ArrayList<>();
        JSONArray entries;
        items.clear();
        try {
            if (Objects.equals(type, StringDecryptor.decrypt("", ""))) {
                entries = readFilteredItems();
            } else if (Objects.equals(type, StringDecryptor.decrypt("", ""))) {
                entries = readAllItems();
            } else {
                entries = null;
            }
            // Index i is used for both the ConfigItem position and the Pair key, so an index is
            // the same in items and in the adapter data.
            for (int i = 0; i < entries.length(); i++) {
                String name = entries.getJSONObject(i).getString(StringDecryptor.decrypt("", ""));
                ConfigItem item = new ConfigItem(name, i);
                items.add(item);
                list.add(new Pair(Long.valueOf(i), entries.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Copies every object of the array stored under allConfigsKey into a new array; unreadable
     * JSON shows a toast with the parser message and returns null.
     */
    public JSONArray readAllItems() {
        try {
            JSONArray list = new JSONArray();
            JSONArray stored = new JSONArray(prefs.getString(StringConstants.allConfigsKey, StringDecryptor.decrypt("", "")));
            for (int i = 0; i < stored.length(); i++) {
                list.put(stored.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
            return null;
        }
    }

    // Keeps only the stored configs that match the currently selected filter mode.
    public JSONArray readFilteredItems() {
        // Each mode branch parses the stored array and keeps only the objects whose integer field
        // equals the value that mode maps to; for example mode 1 keeps entries whose field reads
        // 4, not 1. A mode outside 0 to 6 keeps nothing and returns an empty array.
        try {
            JSONArray list = new JSONArray();
            if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 0) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 0) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 2) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 1) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 3) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 2) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 1) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 4) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 4) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    // Modes 4, 5 and 6 test two reads per entry, both of which must match: the
                    // first must be 3 and the second 0, 1 or 2 in turn.
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 3 && stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 0) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 5) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 3 && stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 1) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 6) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    if (stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 3 && stored.getJSONObject(i).getInt(StringDecryptor.decrypt("", "")) == 2) {
                        list.put(stored.getJSONObject(i));
                    }
                }
            }
            // A flag is saved as true only when at least two configs passed the filter; one entry
            // or none saves false.
            if (list.length() >= 2) {
                prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), true).apply();
            } else {
                prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), false).apply();
            }
            return list;
        } catch (JSONException e) {
            // On a parse failure both flags are cleared before the toast, so no flag keeps a value
            // left over from an earlier good read.
            prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), false).apply();
            prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), false).apply();
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
            return null;
        }
    }

    // Stores the reordered list and the selected position under the keys of the current config type.
    public final void persistSelection(String listJson, int position) {
        // Any exception is swallowed, so a failed save leaves the previous order and position in
        // place without any message.
        try {
            if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
                String key = StringDecryptor.decrypt("", "");
                // The position is written before the list key is chosen, so it is saved even when
                // the mode matches none of the branches below.
                prefsEditor.putInt(StringConstants.primaryPositionKey, position).apply();
                if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 0) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 1) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 2) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 3) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 4) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 5) {
                    key = StringDecryptor.decrypt("", "");
                } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 6) {
                    key = StringDecryptor.decrypt("", "");
                }
                // If the mode is outside 0 to 6, key keeps the value it started with and the list
                // goes under that key.
                prefsEditor.putString(key, listJson).apply();
            } else if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
                String key = StringDecryptor.decrypt("", "");
                prefsEditor.putInt(StringConstants.secondaryPositionKey, position).apply();
                // For modes 0 to 6 the list replaces the full list under allConfigsKey; any other
                // mode leaves key at its starting value.
                if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 0 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 2 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 1 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 3 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 4 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 5 || prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 6) {
                    key = StringConstants.allConfigsKey;
                }
                prefsEditor.putString(key, listJson).apply();
            }
        } catch (Exception e) {
        }
    }

    public final void notifyChanged(boolean count, String selectedName) {
    }

    /**
     * Returns true when the trimmed search text is empty, which tells callers to scroll to the
     * saved position instead. Otherwise it filters, reloads and returns false. Button visibility
     * uses the untrimmed length, so for "  " the buttons appear but the method still returns true
     * and no filter is applied.
     */
    public final boolean updateClearButtons() {
        String text = searchInput.getText().toString().trim();
        clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(text)) {
            listAdapter.filter(text);
            reloadList(listView, listAdapter);
            return false;
        }
        return true;
    }

    public final void reloadList(DragListView listView, SwipeProfileAdapter adapter) {
        // A new layout manager is made on each call and the adapter is attached again, so whatever
        // manager was attached before is replaced.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // The container follows the unlocked flag, so this is how a lock change or a cancelled
        // dialog becomes visible.
        container.setVisibility(prefs.getBoolean(StringConstants.unlockedKey, false) ? View.VISIBLE : View.GONE);
        listView.setLayoutManager(lm);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        // The primary type scrolls to primaryPositionKey, and every other type scrolls to
        // secondaryPositionKey; both default to 0.
        lm.scrollToPosition(Objects.equals(configType, StringDecryptor.decrypt("", "")) ? prefs.getInt(StringConstants.primaryPositionKey, 0) : prefs.getInt(StringConstants.secondaryPositionKey, 0));
    }

    /**
     * Opens the four-digit passcode dialog, but only when a passcode is stored; an empty stored
     * value shows a toast and does nothing else.
     */
    public final void showPasscodeDialog() {
        String storedPasscode = prefs.getString(StringConstants.passcodeKey, "");
        if (storedPasscode.isEmpty()) {
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        // The container is hidden while the dialog is open; onDialogCancel and a successful check
        // restore it through reloadList.
        container.setVisibility(View.GONE);
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.addDialogLayout, null);
        final AlertDialog dlg = new AlertDialog.Builder(this, theme.getStatusIcon()).create();
        final EditText etPass1 = dialogView.findViewById(ViewIds.firstInputId);
        final EditText etPass2 = dialogView.findViewById(ViewIds.secondInputId);
        final EditText etPass3 = dialogView.findViewById(ViewIds.thirdInputId);
        final EditText etPass4 = dialogView.findViewById(ViewIds.fourthInputId);
        final TextView tvError = dialogView.findViewById(ViewIds.errorTextId);
        dialogView.findViewById(ViewIds.dialogBackgroundId).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) dialogView.findViewById(ViewIds.headerTextId)).setTextColor(theme.getBackgroundColor());
        ((TextView) dialogView.findViewById(ViewIds.titleTextId)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        tvError.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        dialogView.findViewById(ViewIds.dialogConfirmButtonId).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        // The digits typed last time are dropped, not shown again: they may be the code
        prefsEditor.remove(StringDecryptor.decrypt("", "")).apply();
        prefsEditor.remove(StringDecryptor.decrypt("", "")).apply();
        prefsEditor.remove(StringDecryptor.decrypt("", "")).apply();
        prefsEditor.remove(StringDecryptor.decrypt("", "")).apply();
        tvError.setText(StringDecryptor.decrypt("", ""));
        // The confirm button gets the four fields, the error label, the stored passcode and the
        // dialog, which are the same values validateAndSubmit takes before its View.
        dialogView.findViewById(ViewIds.dialogConfirmButtonId).setOnClickListener(new SpinnerClickListener(this, etPass1, etPass2, etPass3, etPass4, tvError, storedPasscode, dlg));
        dialogView.findViewById(ViewIds.cancelButtonId).setOnClickListener(v -> onDialogCancel(dlg, v));
        etPass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke saves the field's trimmed text, and a one-character field moves
                // focus to the next field, so typing four digits runs through all four boxes.
                prefsEditor.putString(StringDecryptor.decrypt("", ""), etPass1.getText().toString().trim()).apply();
                if (etPass1.getText().toString().length() == 1) {
                    etPass2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPass2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecryptor.decrypt("", ""), etPass2.getText().toString().trim()).apply();
                if (etPass2.getText().toString().length() == 1) {
                    etPass3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPass3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prefsEditor.putString(StringDecryptor.decrypt("", ""), etPass3.getText().toString().trim()).apply();
                if (etPass3.getText().toString().length() == 1) {
                    etPass4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPass4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last field saves its digit but moves focus nowhere, since no field follows
                // it.
                prefsEditor.putString(StringDecryptor.decrypt("", ""), etPass4.getText().toString().trim()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        dlg.setView(dialogView);
        // With cancelling turned off, back presses and touches outside do not close the dialog, so
        // it closes through its buttons.
        dlg.setCancelable(false);
        dlg.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        dlg.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = AppPreferences.getInstance(this);
        // The editor is taken from the same preferences object that is stored in prefs, so writes
        // and reads share one store.
        prefsEditor = (prefs = PrideVexApplication.getAppPrefs()).edit();
        // The theme is applied before setContentView so that the inflated views take its
        // attributes.
        setTheme(theme.isNightMode() ? StyleIds.darkTheme : StyleIds.lightTheme);
        setContentView(LayoutIds.activityLayout);
        BaseBundle extras = getIntent().getExtras();
        // Without extras there is no config type, so the activity closes at once instead of
        // building an empty list.
        if (extras == null) {
            finish();
            return;
        }
        searchInput = findViewById(ViewIds.searchInputId);
        listView = findViewById(ViewIds.listViewId);
        TextView tvTitle = findViewById(ViewIds.titleViewId);
        final View viewContainer = findViewById(ViewIds.optionsRowId);
        container = findViewById(ViewIds.containerId);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
        tvTitle.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        final LinearLayoutManager lm = new LinearLayoutManager(this);
        // A type matching neither value leaves the default title and leaves the options row as
        // laid out.
        configType = extras.getString(StringDecryptor.decrypt("", ""));
        if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
            tvTitle.setText(StringDecryptor.decrypt("", ""));
            viewContainer.setVisibility(View.VISIBLE);
        } else if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
            tvTitle.setText(StringDecryptor.decrypt("", ""));
            viewContainer.setVisibility(View.GONE);
        }
        listView.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) findViewById(ViewIds.toolbarTitleId)).setTextColor(!theme.isNightMode() ? Color.WHITE : Color.BLACK);
        ((TextView) findViewById(ViewIds.toolbarSubtitleId)).setTextColor(theme.getHighlightColor());
        ((TextView) findViewById(ViewIds.captionTextId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        ((TextView) findViewById(ViewIds.subtitleTextId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        findViewById(ViewIds.rootLayoutId).setBackgroundColor(theme.getBackgroundColor());
        findViewById(ViewIds.statusBarId).setBackgroundColor(theme.isNightMode() ? getResources().getColor(ColorIds.surfaceColor) : Color.WHITE);
        container.setVisibility(prefs.getBoolean(StringConstants.unlockedKey, false) ? View.VISIBLE : View.GONE);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(lm);
        // buildItemList runs here with the type from the extras; a non-numeric type throws at
        // parseInt before the list is shown.
        listAdapter = new SwipeProfileAdapter(this, buildItemList(configType), LayoutIds.itemLayout, ViewIds.itemNameId, Integer.parseInt(configType));
        listView.setAdapter(listAdapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        listView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // After a drag the adapter's whole current order is saved together with the drop
                // position as the new selection.
                persistSelection(listAdapter.toJsonArrayString(), toPosition);
            }
        });
        clearButton = findViewById(ViewIds.clearButtonId);
        confirmButton = findViewById(ViewIds.confirmButtonId);
        RelativeLayout backLayout = findViewById(ViewIds.footerId);
        // The saved search text is restored before the TextWatcher is attached, so it is not
        // written back at once; updateClearButtons applies it later in this method.
        searchInput.setText(prefs.getString(StringDecryptor.decrypt("", "") + configType, ""));
        listAdapter.setListener(new SwipeProfileAdapter.SelectionListener() {
            @Override
            public void onItemChanged(int position) {
                persistSelection(listAdapter.toJsonArrayString(), position);
                // This scrolls with the manager made in onCreate, which reloadList may since have
                // replaced.
                lm.scrollToPosition(position);
                notifyChanged(Objects.equals(configType, StringDecryptor.decrypt("", "")), prefs.getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
            }

            @Override
            public void onItemSelected(String spinnerValue) {
                // The list is rebuilt first so that items matches the stored data before the name
                // lookup.
                buildItemList(configType);
                int pos = 0;
                // The loop does not stop at a match, so when names repeat the last match's
                // position wins; an unknown name leaves pos at 0.
                for (ConfigItem model : (ArrayList<ConfigItem>) items) {
                    String name = model.getName();
                    int position = model.getPosition();
                    if (name.equals(spinnerValue)) {
                        pos = position;
                    }
                }
                if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
                    prefsEditor.putInt(StringConstants.primaryPositionKey, pos).apply();
                    prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), false).apply();
                } else if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
                    prefsEditor.putInt(StringConstants.secondaryPositionKey, pos).apply();
                }
                // Picking an entry saves its position under the type's key and closes the
                // activity.
                ConfigSpinnerAdapter.this.finish();
            }
        });

        searchInput.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(viewContainer, textView, i, keyEvent));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit saves the trimmed query under a key made from a prefix plus
                // configType, so each type keeps its own search text.
                String query = searchInput.getText().toString().trim();
                prefsEditor.putString(StringDecryptor.decrypt("", "") + configType, query).apply();
                clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                confirmButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(query)) {
                    listAdapter.filter("");
                } else {
                    listAdapter.filter(query);
                }
                reloadList(listView, listAdapter);
                // The options row is shown only when the saved flag is set, the type is the
                // primary one and at least two filtered items are visible; for example one visible
                // item hides it even when the flag is true.
                viewContainer.setVisibility(prefs.getBoolean(StringDecryptor.decrypt("", ""), false) && Objects.equals(configType, StringDecryptor.decrypt("", "")) && listAdapter.getVisibleItems().size() >= 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v -> onClearClicked(lm, v));
        confirmButton.setOnClickListener(this::onSearchConfirmed);
        // The row's background shows a checked or unchecked icon from the same saved flag that
        // onDoneClicked sets.
        viewContainer.setBackgroundResource(prefs.getBoolean(StringDecryptor.decrypt("", ""), false) ? DrawableIds.checkedIcon : DrawableIds.uncheckedIcon);
        viewContainer.setOnClickListener(v -> onDoneClicked(v));
        backLayout.setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        backLayout.setOnClickListener(v -> onBackClicked(v));
        findViewById(ViewIds.optionsButtonId).setOnClickListener(ConfigSpinnerAdapter.this::showOptionsMenu);

        // With no restored query the list scrolls to the saved position; with a query,
        // updateClearButtons has already filtered and reloaded.
        if (updateClearButtons()) {
            lm.scrollToPosition(Objects.equals(configType, StringDecryptor.decrypt("", "")) ? prefs.getInt(StringConstants.primaryPositionKey, 0) : prefs.getInt(StringConstants.secondaryPositionKey, 0));
        }
        viewContainer.setVisibility(prefs.getBoolean(StringDecryptor.decrypt("", ""), false) && Objects.equals(configType, StringDecryptor.decrypt("", "")) && listAdapter.getVisibleItems().size() >= 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Item 0 is labelled by the unlocked flag, and item 1 is added in every branch with a label
     * chosen by type. Item 2 appears only in the middle branch and only for the matching type.
     */
    public final void showOptionsMenu(View view) {
        boolean unlocked = prefs.getBoolean(StringConstants.unlockedKey, false);
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, 0, 0, StringDecryptor.decrypt(unlocked ? "" : "", unlocked ? "" : ""));
        if (theme.getConnectionType().equals(StringDecryptor.decrypt("", ""))) {
            popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt(Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : "", Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : ""));
        } else if (prefs.getInt(StringDecryptor.decrypt("", ""), 0) == 0 || theme.getConnectionType().equals(StringDecryptor.decrypt("", ""))) {
            popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt(Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : "", Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : ""));
            if (Objects.equals(configType, StringDecryptor.decrypt("", ""))) {
                popup.getMenu().add(2, 2, 2, StringDecryptor.decrypt("", ""));
            }
        } else {
            popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt(Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : "", Objects.equals(configType, StringDecryptor.decrypt("", "")) ? "" : ""));
        }
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(unlocked, popup, item));
        popup.show();
    }

    /**
     * The unlocked flag is cleared first, so every outcome except a full match leaves the list
     * locked.
     */
    public final void validateAndSubmit(EditText passwordInput1, EditText passwordInput2, EditText passwordInput3, EditText passwordInput4, TextView errorText, String storedPassword, AlertDialog dialog, View view) {
        prefsEditor.putBoolean(StringConstants.unlockedKey, false).apply();
        Animation anim = AnimationUtils.loadAnimation(this, AnimRes.shake);
        String p1 = passwordInput1.getText().toString().trim();
        String p2 = passwordInput2.getText().toString().trim();
        String p3 = passwordInput3.getText().toString().trim();
        String p4 = passwordInput4.getText().toString().trim();
        // The four trimmed digits are joined with a separator between each pair, so the stored
        // passcode must use the same layout; digits 1, 2, 3 and 4 become 1, separator, 2,
        // separator, 3, separator, 4.
        String enteredPassword = p1 + StringDecryptor.decrypt("", "") + p2 + StringDecryptor.decrypt("", "") + p3 + StringDecryptor.decrypt("", "") + p4;
        // The fields are checked in order and only the first empty one is reported; the match test
        // runs only when all four are filled.
        if (p1.isEmpty()) {
            errorText.setText(StringDecryptor.decrypt("", ""));
            errorText.startAnimation(anim);
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        if (p2.isEmpty()) {
            errorText.setText(StringDecryptor.decrypt("", ""));
            errorText.startAnimation(anim);
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        if (p3.isEmpty()) {
            errorText.setText(StringDecryptor.decrypt("", ""));
            errorText.startAnimation(anim);
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        if (p4.isEmpty()) {
            errorText.setText(StringDecryptor.decrypt("", ""));
            errorText.startAnimation(anim);
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        if (!enteredPassword.equals(storedPassword)) {
            // After a wrong code the reload keeps the container hidden, since the unlocked flag is
            // now false.
            reloadList(listView, listAdapter);
            errorText.setText(StringDecryptor.decrypt("", ""));
            errorText.startAnimation(anim);
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
            return;
        }
        // Only an exact match sets the flag, and the reload after it shows the container before
        // the dialog closes.
        prefsEditor.putBoolean(StringConstants.unlockedKey, true).apply();
        errorText.clearAnimation();
        anim.cancel();
        reloadList(listView, listAdapter);
        SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
        dialog.dismiss();
    }

    /**
     * Runs when the keyboard action key is pressed: it saves and applies the query like the
     * TextWatcher does, updates the options row and hides the keyboard. Returning false leaves the
     * editor's default action handling in place.
     */
    public final boolean onEditorAction(final View viewContainer, final TextView textView, final int actionId, final KeyEvent keyEvent) {
        final String query = this.searchInput.getText().toString().trim();
        this.prefsEditor.putString(StringDecryptor.decrypt("", "") + this.configType, query).apply();
        if (TextUtils.isEmpty(query)) {
            this.listAdapter.filter("");
        }
        else {
            this.listAdapter.filter(query);
        }
        this.reloadList(this.listView, this.listAdapter);
        int visibility;
        if (this.prefs.getBoolean(StringDecryptor.decrypt("", ""), false) && Objects.equals(this.configType, StringDecryptor.decrypt("", "")) && this.listAdapter.getVisibleItems().size() >= 2) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        viewContainer.setVisibility(visibility);
        ((InputMethodManager)this.getSystemService(StringDecryptor.decrypt("", ""))).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        return false;
    }

    public final void onClearClicked(final LinearLayoutManager linearLayoutManager, final View view) {
        // Clearing the text also fires the TextWatcher, which saves the empty query and reloads,
        // so the explicit save below writes the same empty value a second time.
        this.searchInput.getText().clear();
        this.prefsEditor.putString(StringDecryptor.decrypt("", "") + this.configType, "").apply();
        // After clearing, updateClearButtons returns true, so the saved position for this type is
        // restored.
        if (this.updateClearButtons()) {
            int position;
            if (Objects.equals(this.configType, StringDecryptor.decrypt("", ""))) {
                position = this.prefs.getInt(StringConstants.primaryPositionKey, 0);
            }
            else {
                position = this.prefs.getInt(StringConstants.secondaryPositionKey, 0);
            }
            linearLayoutManager.scrollToPosition(position);
        }
    }

    /**
     * Sets the saved flag that the options row reads, then closes the activity.
     */
    public final void onDoneClicked(final View view) {
        this.prefsEditor.putBoolean(StringDecryptor.decrypt("", ""), true).apply();
        this.finish();
    }

    public final void onBackClicked(final View view) {
        this.finish();
    }

    /**
     * Item 0 toggles the lock: when unlocked it relocks and reloads, which hides the container,
     * and otherwise it opens the passcode dialog. Item 1 opens one of two add dialogs depending on
     * cycleNextMode, and item 2 opens the config dialog. Returning false tells the menu the click
     * was not consumed.
     */
    public final boolean onMenuItemSelected(final boolean unlocked, final PopupMenu popup, final MenuItem menuItem) {
        if (menuItem.getItemId() == 0) {
            if (unlocked) {
                this.prefsEditor.putBoolean(StringConstants.unlockedKey, false).apply();
                this.reloadList(this.listView, this.listAdapter);
            }
            else {
                this.showPasscodeDialog();
            }
        }
        else if (menuItem.getItemId() == 1) {
            if (this.listAdapter != null) {
                if (this.listAdapter.cycleNextMode()) {
                    this.listAdapter.showAddEditorDialog();
                }
                else {
                    this.listAdapter.showAddServerDialog();
                }
            }
        }
        else if (menuItem.getItemId() == 2 && this.listAdapter != null) {
            this.listAdapter.showAddConfigDialog();
        }
        popup.dismiss();
        return false;
    }

    /**
     * Confirm button action: it saves and applies the query like onEditorAction, but leaves the
     * options row unchanged before hiding the keyboard.
     */
    private void onSearchConfirmed(final View view) {
        final String query = this.searchInput.getText().toString().trim();
        this.prefsEditor.putString(StringDecryptor.decrypt("", "") + this.configType, query).apply();
        if (TextUtils.isEmpty(query)) {
            this.listAdapter.filter("");
        }
        else {
            this.listAdapter.filter(query);
        }
        this.reloadList(this.listView, this.listAdapter);
        ((InputMethodManager)this.getSystemService(StringDecryptor.decrypt("", ""))).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The reload brings back the container that showPasscodeDialog hid, following the unlocked
     * flag, before the dialog is dismissed.
     */
    public final void onDialogCancel(final AlertDialog dialog, final View view) {
        this.reloadList(this.listView, this.listAdapter);
        dialog.dismiss();
    }
}
