/*
 * Builds and runs a non-cancelable dialog for editing one server entry. One of two setup methods
 * inflates the form, tints it from AppPreferences, wires listeners and loads the asset list:
 * setupNewEntry starts from defaults, and populateFromJson fills the form from a JSONObject.
 * bindButtons must come after a setup method, because it looks up buttons in the dialogView that
 * setup created, and showDialog then displays the result. A secondary URL form, opened from
 * addButton, parses its fields and writes a formatted string into urlField. Saving reads every
 * field back into a fresh JSONObject, passes it to a ConfigCallback and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the view references that setup assigns, so every handler below reads whichever form the
 * latest setup call inflated.
 */
public class ServerEditDialog implements StringConstants {
    public final Context context;
    /**
     * Created once per instance; each setup call replaces its content through setView, so the same
     * dialog object can show a new or a loaded entry.
     */
    public final AlertDialog dialog;
    public final AppPreferences theme;
    public final SharedPreferences prefs;

    /**
     * Stays null until setupNewEntry or populateFromJson runs, so bindButtons and the listeners
     * need one of them first.
     */
    public View dialogView;
    public RadioGroup typeGroup;
    public EditText addressField, urlField, extraUrlField, portField, aliasField;
    public EditText pathField, keyField, extraField;
    public CheckBox useDefaultCheck, insecureCheck;
    public Spinner assetSpinner, modeSpinner, levelSpinner, profileSpinner;
    public ImageButton addButton;

    /**
     * Read only by onSaveClicked. When it is true, one extra key set to true is added to the saved
     * JSON. setupNewEntry always sets it; populateFromJson sets it from whether that key is
     * present in the loaded object.
     */
    public boolean hasSavedState = false;

    public ServerEditDialog(Context ctx) {
        this.context = ctx;
        this.theme = AppPreferences.getInstance(ctx);
        this.prefs = PrideVexApplication.getAppPrefs();
        this.dialog = new AlertDialog.Builder(ctx, theme.getSecondaryIcon()).create();
        // With cancel off, back presses and outside taps do not close the dialog; it closes only
        // through onCancelClicked or a successful onSaveClicked.
        dialog.setCancelable(false);
    }

    /**
     * Prepares the form for a new entry: it inflates a fresh view, applies theme colours, sets
     * default selections, attaches the mode-driven visibility listener and fills the asset
     * spinner. The view is attached to the dialog at the end.
     */
    public void setupNewEntry() {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.serverEditDialog, null);
        dialogView.findViewById(ViewIds.serverDialogHeader).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) dialogView.findViewById(ViewIds.serverDetailsLabel)).setTextColor(theme.getBackgroundColor());
        dialogView.findViewById(ViewIds.serverSaveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        assetSpinner = dialogView.findViewById(ViewIds.serverAssetSpinner);
        modeSpinner = dialogView.findViewById(ViewIds.serverModeSpinner);
        levelSpinner = dialogView.findViewById(ViewIds.serverLevelSpinner);
        profileSpinner = dialogView.findViewById(ViewIds.serverProfileSpinner);
        typeGroup = dialogView.findViewById(ViewIds.serverTypeGroup);
        addressField = dialogView.findViewById(ViewIds.serverAddressInput);
        urlField = dialogView.findViewById(ViewIds.serverUrlInput);
        extraUrlField = dialogView.findViewById(ViewIds.serverExtraUrlInput);
        portField = dialogView.findViewById(ViewIds.serverPortInput);
        useDefaultCheck = dialogView.findViewById(ViewIds.serverUseDefaultCheck);
        aliasField = dialogView.findViewById(ViewIds.serverAliasInput);
        extraField = dialogView.findViewById(ViewIds.serverExtraInput);
        pathField = dialogView.findViewById(ViewIds.serverPathInput);
        keyField = dialogView.findViewById(ViewIds.serverKeyInput);
        addButton = dialogView.findViewById(ViewIds.serverUrlAddButton);
        addButton.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        insecureCheck = dialogView.findViewById(ViewIds.serverInsecureCheck);
        insecureCheck.setTextColor(theme.getBackgroundColor());
        useDefaultCheck.setTextColor(theme.getBackgroundColor());
        insecureCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        useDefaultCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        ((TextView) dialogView.findViewById(ViewIds.serverDialogTitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.serverDialogSubtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        // Each of these four labels gets the same contrast text colour and the accent background,
        // matching the header treatment.
        int[] textIds = {ViewIds.f5, ViewIds.g5, ViewIds.h5, ViewIds.i5};
        for (int id : textIds) {
            ((TextView) dialogView.findViewById(id)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getBackgroundColor());
        }
        int[] radioIds = {ViewIds.serverTypeFirst, ViewIds.serverTypeSecond, ViewIds.serverTypeThird};
        for (int id : radioIds) {
            ((RadioButton) dialogView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        }
        // Every listed TextInputLayout must exist in this layout; a missing id would make
        // findViewById return null and the cast call throw.
        int[] boxIds = {ViewIds.b, ViewIds.c, ViewIds.d, ViewIds.e,
                        ViewIds.f, ViewIds.g, ViewIds.serverPathBox, ViewIds.serverKeyBox};
        for (int id : boxIds) {
            ((TextInputLayout) dialogView.findViewById(id)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        // Default state for a new entry: use-default checked, alias locked, first server type
        // selected.
        useDefaultCheck.setChecked(true);
        aliasField.setEnabled(false);
        typeGroup.check(ViewIds.serverTypeFirst);
        // Both spinners are disabled, so their positions come only from the stored preferences,
        // with 0 used when no key is stored.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // Shows or hides optional sections by mode position. 0 shows profile and alias, 1 shows
        // alias and the add button, 2 hides them all, and 3 hides the path box and shows the key
        // box. Other positions change nothing. Only the position-3 branch touches the path box's
        // visibility; the others only change its hint.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    dialogView.findViewById(ViewIds.serverPathBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Method references bind to this instance, so the handlers act on the fields from this
        // setup call.
        useDefaultCheck.setOnClickListener(this::toggleAliasEnabled);
        addButton.setOnClickListener(this::onAddClicked);
        try {
            // Lists one asset folder and strips two substrings from each file name to get display
            // names. The spinner index therefore matches the folder listing order, which
            // onSaveClicked relies on when it lists the folder again. If listing fails, a toast is
            // shown and the spinner keeps no adapter.
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetNames = new ArrayList<>();
            for (String s : assets) assetNames.add(s.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            assetSpinner.setAdapter(new AssetImageAdapter(context, assetNames));
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // Marks a new entry so that the save adds the extra flag key.
        hasSavedState = true;
        dialog.setView(dialogView);
    }

    /**
     * Rebuilds the form like setupNewEntry, then fills it from obj. Radio tinting, server type and
     * alias state are set inside the second try. If any required key is missing or has the wrong
     * type, that block stops at the first failure, shows a toast, and leaves later fields at their
     * layout defaults. The view is still attached afterwards.
     */
    public void populateFromJson(JSONObject obj) {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.serverEditDialog, null);
        dialogView.findViewById(ViewIds.serverDialogHeader).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) dialogView.findViewById(ViewIds.serverDetailsLabel)).setTextColor(theme.getBackgroundColor());
        dialogView.findViewById(ViewIds.serverSaveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        assetSpinner = dialogView.findViewById(ViewIds.serverAssetSpinner);
        modeSpinner = dialogView.findViewById(ViewIds.serverModeSpinner);
        typeGroup = dialogView.findViewById(ViewIds.serverTypeGroup);
        levelSpinner = dialogView.findViewById(ViewIds.serverLevelSpinner);
        profileSpinner = dialogView.findViewById(ViewIds.serverProfileSpinner);
        addressField = dialogView.findViewById(ViewIds.serverAddressInput);
        urlField = dialogView.findViewById(ViewIds.serverUrlInput);
        extraUrlField = dialogView.findViewById(ViewIds.serverExtraUrlInput);
        portField = dialogView.findViewById(ViewIds.serverPortInput);
        useDefaultCheck = dialogView.findViewById(ViewIds.serverUseDefaultCheck);
        aliasField = dialogView.findViewById(ViewIds.serverAliasInput);
        extraField = dialogView.findViewById(ViewIds.serverExtraInput);
        pathField = dialogView.findViewById(ViewIds.serverPathInput);
        keyField = dialogView.findViewById(ViewIds.serverKeyInput);
        addButton = dialogView.findViewById(ViewIds.serverUrlAddButton);
        addButton.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        insecureCheck = dialogView.findViewById(ViewIds.serverInsecureCheck);
        insecureCheck.setTextColor(theme.getBackgroundColor());
        useDefaultCheck.setTextColor(theme.getBackgroundColor());
        insecureCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        useDefaultCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        ((TextView) dialogView.findViewById(ViewIds.serverDialogSubtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.serverDialogTitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        int[] textIds = {ViewIds.f5, ViewIds.g5, ViewIds.h5, ViewIds.i5};
        for (int id : textIds) {
            ((TextView) dialogView.findViewById(id)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getBackgroundColor());
        }
        int[] boxIds = {ViewIds.b, ViewIds.c, ViewIds.d, ViewIds.e,
                        ViewIds.f, ViewIds.g, ViewIds.serverPathBox, ViewIds.serverKeyBox};
        for (int id : boxIds) {
            ((TextInputLayout) dialogView.findViewById(id)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        // Stored preferences set the initial positions, but the values from obj below overwrite
        // both spinners when those keys are present.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.serverPathBox)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                }
                if (position == 6) {
                    modeSpinner.getSelectedItemPosition();
                } else if (position == 3) {
                    dialogView.findViewById(ViewIds.serverPathBox).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverProfileLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverAliasLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverExtraLayout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.serverKeyBox).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.serverExtraUrlLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // These Copy handlers match the setupNewEntry ones, except that the URL form's save button
        // uses FormClickListener and its cancel button uses a lambda.
        useDefaultCheck.setOnClickListener(this::toggleAliasEnabledCopy);
        addButton.setOnClickListener(this::onAddClickedCopy);
        try {
            // The adapter must be set before the selection loop below, because setSelection
            // indexes into this adapter's list.
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetNames = new ArrayList<>();
            for (String s : assets) assetNames.add(s.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            assetSpinner.setAdapter(new AssetImageAdapter(context, assetNames));
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        try {
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            // Matches the stored asset name against the same stripped names the adapter shows. If
            // several names match, the last index wins; if none match, the spinner keeps its
            // default position.
            for (int i = 0; i < assets.length; i++) {
                if (assets[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "")
                        .equals(obj.getString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }
            // Stored mode 6 maps to spinner position 3, which fires the listener's key-box layout.
            // onSaveClicked reverses this by comparing the selected item's text and writing 6
            // back. Any other value is used directly as the position.
            int modeIndex = obj.getInt(StringDecoder.decode("", ""));
            if (modeIndex == 6) modeSpinner.setSelection(3);
            else modeSpinner.setSelection(modeIndex);
            profileSpinner.setSelection(obj.getInt(StringDecoder.decode("", "")));
            levelSpinner.setSelection(obj.getInt(StringDecoder.decode("", "")));
            addressField.setText(obj.getString(StringDecoder.decode("", "")));
            // Loaded text passes through FileUtils.encryptText, and the extra URL then through
            // scrambleText. onSaveClicked applies unscrambleText and decryptText in reverse order,
            // so each pair must undo the other for a load-then-save to reproduce the stored
            // strings.
            urlField.setText(FileUtils.encryptText(obj.getString(StringDecoder.decode("", ""))));
            extraUrlField.setText(FileUtils.scrambleText(FileUtils.encryptText(obj.getString(StringDecoder.decode("", "")))));
            portField.setText(obj.getString(StringDecoder.decode("", "")));
            useDefaultCheck.setChecked(obj.getBoolean(StringDecoder.decode("", "")));
            // Only this key may be missing; it then defaults to unchecked. Every other read here
            // throws when its key is absent.
            insecureCheck.setChecked(obj.has(StringDecoder.decode("", "")) ? obj.getBoolean(StringDecoder.decode("", "")) : false);
            extraField.setText(obj.getString(StringDecoder.decode("", "")));
            pathField.setText(FileUtils.encryptText(obj.getString(StringDecoder.decode("", ""))));
            keyField.setText(FileUtils.encryptText(obj.getString(StringDecoder.decode("", ""))));
            // Unlike a new entry, the extra save flag carries over only when the loaded object
            // already had it.
            hasSavedState = obj.has(StringDecoder.decode("", ""));
            int[] radioIds = {ViewIds.serverTypeFirst, ViewIds.serverTypeSecond, ViewIds.serverTypeThird};
            for (int id : radioIds) {
                ((RadioButton) dialogView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
            }
            // Three separate comparisons against the same stored value. If none matches, no radio
            // stays checked and getSelectedTypeKey falls back to its third value on save.
            if (obj.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.serverTypeFirst);
            if (obj.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.serverTypeSecond);
            if (obj.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.serverTypeThird);
            // When the stored flag is true, the alias gets the fixed text and is locked, just as
            // toggleAliasEnabled does. Otherwise the stored alias passes through encryptText and
            // stays editable.
            if (obj.getBoolean(StringDecoder.decode("", "")) == true) {
                aliasField.setText(StringDecoder.decode("", ""));
                aliasField.setEnabled(false);
            } else {
                aliasField.setText(FileUtils.encryptText(obj.getString(StringDecoder.decode("", ""))));
                aliasField.setEnabled(true);
            }
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // Runs even after a failed fill, so the dialog always shows the partly filled form.
        dialog.setView(dialogView);
    }

    /**
     * Shows whatever view the latest setup call attached. Call bindButtons first, or save and
     * cancel do nothing.
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * Checked puts the fixed alias text in and locks the field; unchecked clears it for typing. On
     * save either value goes through decryptText.
     */
    public final void toggleAliasEnabled(View v) {
        if (useDefaultCheck.isChecked()) {
            aliasField.setText(StringDecoder.decode("", ""));
            aliasField.setEnabled(false);
        } else {
            aliasField.setText("");
            aliasField.setEnabled(true);
        }
    }

    /**
     * Opens a separate non-cancelable form for building the URL field. The form has eight inputs,
     * and its save button goes to SaveButtonListener. The constructor receives the inputs in a
     * different order from writeFormToUrl's parameters (path first, then address, host, security,
     * port, sni, fp, sc), so any change to either order must be matched in the listener.
     */
    public final void onAddClicked(View v) {
        AlertDialog addDialog = new AlertDialog.Builder(context, theme.getStatusIcon()).create();
        View addView = LayoutInflater.from(context).inflate(LayoutIds.serverUrlForm, null);
        EditText addressInput = addView.findViewById(ViewIds.urlFormAddressInput);
        EditText pathInput = addView.findViewById(ViewIds.urlFormPathInput);
        EditText portInput = addView.findViewById(ViewIds.urlFormPortInput);
        EditText sniInput = addView.findViewById(ViewIds.urlFormHostPortInput);
        EditText hostInput = addView.findViewById(ViewIds.G1);
        EditText securityInput = addView.findViewById(ViewIds.t1);
        EditText fpInput = addView.findViewById(ViewIds.F1);
        EditText scInput = addView.findViewById(ViewIds.E1);
        ((TextView) addView.findViewById(ViewIds.urlFormTitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        addView.findViewById(ViewIds.serverDialogHeader).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) addView.findViewById(ViewIds.urlFormSubtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) addView.findViewById(ViewIds.serverDetailsLabel)).setTextColor(theme.getBackgroundColor());
        addView.findViewById(ViewIds.urlFormSaveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        // Every id here, including the two not in the main form's list, must be a TextInputLayout
        // in the URL form layout.
        int[] boxIds = {ViewIds.b, ViewIds.c, ViewIds.d, ViewIds.e,
                        ViewIds.f, ViewIds.g, ViewIds.h, ViewIds.i};
        for (int id : boxIds) {
            ((TextInputLayout) addView.findViewById(id)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        addView.findViewById(ViewIds.urlFormSaveButton).setOnClickListener(new SaveButtonListener(this, pathInput, addressInput, hostInput, securityInput, portInput, sniInput, fpInput, scInput, addDialog));
        addView.findViewById(ViewIds.serverCancelButton).setOnClickListener(new DismissClickListener(this, addDialog));
        addDialog.setCancelable(false);
        // AlertDialog.create has already built the window, so the animation style can be set
        // before show and applies to this sub-dialog.
        addDialog.getWindow().getAttributes().windowAnimations = StyleIds.urlFormAnimation;
        addDialog.setView(addView);
        addDialog.show();
    }

    public final void toggleAliasEnabledCopy(View v) {
        if (useDefaultCheck.isChecked()) {
            aliasField.setText(StringDecoder.decode("", ""));
            aliasField.setEnabled(false);
        } else {
            aliasField.setText("");
            aliasField.setEnabled(true);
        }
    }

    /**
     * Builds the URL text from the sub-form. The path gets a fixed prefix, six inputs are parsed
     * as ints, and thirteen arguments fill a template. An empty, non-numeric or out-of-range field
     * (for example "" or "3000000000") throws NumberFormatException. The catch then shows a toast,
     * leaves urlField as it was and keeps the sub-form open so the user can correct it.
     */
    public final void writeFormToUrl(EditText addressInput, EditText pathInput, EditText portInput,
                                EditText sniInput, EditText hostInput, EditText securityInput,
                                EditText fpInput, EditText scInput, AlertDialog dialog, View v) {
        try {
            String address = addressInput.getText().toString();
            String path = StringDecoder.decode("", "") + pathInput.getText().toString();
            String uuid = StringDecoder.decode("", "");
            int portNum = Integer.parseInt(portInput.getText().toString());
            int hostPort = Integer.parseInt(sniInput.getText().toString());
            int effort = Integer.parseInt(hostInput.getText().toString());
            int redirect = Integer.parseInt(securityInput.getText().toString());
            String security = StringDecoder.decode("", "");
            String outbound = StringDecoder.decode("", "");
            int fp = Integer.parseInt(fpInput.getText().toString());
            int sc = Integer.parseInt(scInput.getText().toString());
            // Boolean.TRUE and the empty string are fixed arguments in the tenth and eleventh
            // slots. The template has to consume the arguments in this order and with matching
            // types, or format throws and the catch reports it.
            urlField.setText(String.format(StringDecoder.decode("", ""), path, address, uuid, portNum, hostPort, effort, redirect, security, outbound, Boolean.TRUE, "", fp, sc));
            // Dismisses only the sub-form passed in, which shadows the main dialog field; the main
            // dialog stays open.
            dialog.dismiss();
        } catch (Exception e){
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same URL form as onAddClicked, but save goes to FormClickListener and cancel goes to the
     * static dismissDialog through a lambda.
     */
    public final void onAddClickedCopy(View v) {
        AlertDialog addDialog = new AlertDialog.Builder(context, theme.getStatusIcon()).create();
        View addView = LayoutInflater.from(context).inflate(LayoutIds.serverUrlForm, null);
        EditText addressInput = addView.findViewById(ViewIds.urlFormAddressInput);
        EditText pathInput = addView.findViewById(ViewIds.urlFormPathInput);
        EditText portInput = addView.findViewById(ViewIds.urlFormPortInput);
        EditText sniInput = addView.findViewById(ViewIds.urlFormHostPortInput);
        EditText hostInput = addView.findViewById(ViewIds.G1);
        EditText securityInput = addView.findViewById(ViewIds.t1);
        EditText fpInput = addView.findViewById(ViewIds.F1);
        EditText scInput = addView.findViewById(ViewIds.E1);
        ((TextView) addView.findViewById(ViewIds.urlFormTitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        addView.findViewById(ViewIds.serverDialogHeader).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) addView.findViewById(ViewIds.urlFormSubtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) addView.findViewById(ViewIds.serverDetailsLabel)).setTextColor(theme.getBackgroundColor());
        addView.findViewById(ViewIds.urlFormSaveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        int[] boxIds = {ViewIds.b, ViewIds.c, ViewIds.d, ViewIds.e,
                        ViewIds.f, ViewIds.g, ViewIds.h, ViewIds.i};
        for (int id : boxIds) {
            ((TextInputLayout) addView.findViewById(id)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        addView.findViewById(ViewIds.urlFormSaveButton).setOnClickListener(new FormClickListener(this, pathInput, addressInput, hostInput, securityInput, portInput, sniInput, fpInput, scInput, addDialog));
        addView.findViewById(ViewIds.serverCancelButton).setOnClickListener(view -> dismissDialog(addDialog, view));
        addDialog.setCancelable(false);
        addDialog.getWindow().getAttributes().windowAnimations = StyleIds.urlFormAnimation;
        addDialog.setView(addView);
        addDialog.show();
    }

    /**
     * Closes the main dialog without calling the callback, so nothing is saved.
     */
    public final void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Same parsing and formatting as writeFormToUrl, with the same failure path: a toast, urlField
     * unchanged, and the sub-form left open.
     */
    public final void writeFormToUrlCopy(EditText addressInput, EditText pathInput, EditText portInput,
                                    EditText sniInput, EditText hostInput, EditText securityInput,
                                    EditText fpInput, EditText scInput, AlertDialog dialog, View v) {
        try {
            String address = addressInput.getText().toString();
            String path = StringDecoder.decode("", "") + pathInput.getText().toString();
            String uuid = StringDecoder.decode("", "");
            int portNum = Integer.parseInt(portInput.getText().toString());
            int hostPort = Integer.parseInt(sniInput.getText().toString());
            int effort = Integer.parseInt(hostInput.getText().toString());
            int redirect = Integer.parseInt(securityInput.getText().toString());
            String security = StringDecoder.decode("", "");
            String outbound = StringDecoder.decode("", "");
            int fp = Integer.parseInt(fpInput.getText().toString());
            int sc = Integer.parseInt(scInput.getText().toString());
            urlField.setText(String.format(StringDecoder.decode("", ""), path, address, uuid, portNum, hostPort, effort, redirect, security, outbound, Boolean.TRUE, "", fp, sc));
            dialog.dismiss();
        } catch (Exception e){
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Collects the form into a new JSONObject. Mode position 0 with profile position 0 is rejected
     * with a toast and an early return, which leaves the dialog open and skips the callback. Other
     * failures go to the catch: no spinner selection gives index -1 and an out-of-bounds
     * exception, and a missing adapter gives a null item. Either way a toast is shown and the
     * dialog stays open.
     */
    public final void onSaveClicked(ConfigCallback callback, View v) {
        JSONObject obj = new JSONObject();
        try {
            int assetPos = assetSpinner.getSelectedItemPosition();
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            int modeIndex = modeSpinner.getSelectedItemPosition();
            // The selected item's text, not its position, decides whether mode 6 is stored. This
            // is the reverse of the 6-to-3 mapping in populateFromJson.
            if (modeSpinner.getSelectedItem().toString().equals(StringDecoder.decode("", "")))
                modeIndex = 6;
            if (modeIndex == 0 &&
                profileSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(
                    context,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_SHORT
                ).show();
                return;
            }
            // The folder is listed again and indexed by spinner position, which works only while
            // the listing order matches the one used to fill the adapter.
            obj.put(StringDecoder.decode("", ""),
                assets[assetPos].replace(StringDecoder.decode("", ""), "")
                                .replace(StringDecoder.decode("", ""), "")
            );
            obj.put(StringDecoder.decode("", ""), modeIndex);
            obj.put(StringDecoder.decode("", ""), getSelectedTypeKey());
            obj.put(StringDecoder.decode("", ""), addressField.getText().toString());
            // Text fields go through decryptText, with the extra URL unscrambled first, reversing
            // the transforms applied when loading.
            obj.put(StringDecoder.decode("", ""), FileUtils.decryptText(urlField.getText().toString()));
            obj.put(StringDecoder.decode("", ""), FileUtils.decryptText(FileUtils.unscrambleText(extraUrlField.getText().toString())));
            obj.put(StringDecoder.decode("", ""), portField.getText().toString());
            obj.put(StringDecoder.decode("", ""), useDefaultCheck.isChecked());
            obj.put(StringDecoder.decode("", ""), insecureCheck.isChecked());
            obj.put(StringDecoder.decode("", ""), FileUtils.decryptText(aliasField.getText().toString()));
            obj.put(StringDecoder.decode("", ""), extraField.getText().toString());
            obj.put(StringDecoder.decode("", ""), profileSpinner.getSelectedItemPosition());
            obj.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition());
            obj.put(StringDecoder.decode("", ""), FileUtils.decryptText(pathField.getText().toString()));
            obj.put(StringDecoder.decode("", ""), FileUtils.decryptText(keyField.getText().toString()));
            if (hasSavedState) obj.put(StringDecoder.decode("", ""), true);
            // The callback runs before dismiss. If it throws, the catch shows a toast and the
            // dialog stays open.
            callback.onConfigReady(obj);
            dialog.dismiss();
        } catch (Exception e){
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Maps the checked radio to one of three stored keys. Anything other than the first or second
     * button, including no selection (-1), returns the third.
     */
    public final String getSelectedTypeKey() {
        if (typeGroup.getCheckedRadioButtonId() == ViewIds.serverTypeFirst)
            return StringDecoder.decode("", "");
        if (typeGroup.getCheckedRadioButtonId() == ViewIds.serverTypeSecond)
            return StringDecoder.decode("", "");
        return StringDecoder.decode("", "");
    }

    /**
     * Must run after a setup method, because dialogView is null before then. It must run again
     * after each new setup, since setup inflates a new view with new buttons.
     */
    public void bindButtons(ConfigCallback callback) {
        dialogView.findViewById(ViewIds.serverCancelButton).setOnClickListener(this::onCancelClicked);
        dialogView.findViewById(ViewIds.serverSaveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    /**
     * Static forwarder so that code holding only the owner reference can run the instance method
     * on that owner's urlField.
     */
    public static void callWriteFormToUrl(ServerEditDialog owner, EditText addressInput, EditText pathInput,
                                          EditText portInput, EditText sniInput, EditText hostInput,
                                          EditText securityInput, EditText fpInput, EditText scInput,
                                          AlertDialog dialog, View v) {
        owner.writeFormToUrl(addressInput, pathInput, portInput, sniInput, hostInput, securityInput, fpInput, scInput, dialog, v);
    }

    /**
     * Same forwarding for the Copy variant.
     */
    public static void callWriteFormToUrlCopy(ServerEditDialog owner, EditText addressInput, EditText pathInput,
                                              EditText portInput, EditText sniInput, EditText hostInput,
                                              EditText securityInput, EditText fpInput, EditText scInput,
                                              AlertDialog dialog, View v) {
        owner.writeFormToUrlCopy(addressInput, pathInput, portInput, sniInput, hostInput, securityInput, fpInput, scInput, dialog, v);
    }

    /**
     * Ignores the view argument; its signature fits the cancel lambda in onAddClickedCopy.
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

}
