/*
 * Provides a modal form for creating or editing one configuration entry and hands the result to a
 * ConfigCallback as a JSONObject. The form is built either blank by initView or prefilled from a
 * saved object by bindFromJson. Both inflate a fresh view, tint it from AppPreferences, wire the
 * mode spinner and path checkbox, fill the file spinner from an asset listing and attach the view
 * to the one AlertDialog made in the constructor. bindButtons must then be called on that same
 * view. onSaveClicked reads every widget back into JSON, applying the reverse of the transforms
 * used when loading.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigEditDialog implements StringConstants {
    public final Context context;
    /**
     * Source of the dialog theme and of the accent colour used to tint headers, buttons, radio
     * buttons, input boxes and the checkbox.
     */
    public final AppPreferences appearance;
    public final AlertDialog dialog;

    public View rootView;
    public Spinner fileSpinner, modeSpinner, protocolSpinner;
    public RadioGroup typeGroup;
    public EditText nameEdit, keyEdit, portEdit, certEdit, addressEdit, pathEdit, noteEdit;
    public CheckBox pathCheckBox;
    /**
     * When true, onSaveClicked adds one extra key set to true. initView always sets it, so new
     * entries carry the key; bindFromJson sets it only if the loaded object already has that key.
     */
    public boolean hasExtra = false;

    public ConfigEditDialog(Context context) {
        this.context = context;
        this.appearance = AppPreferences.getInstance(context);
        // The dialog is created once; each initView or bindFromJson call swaps in a newly inflated
        // view with setView.
        this.dialog = new AlertDialog.Builder(context, appearance.getSecondaryIcon()).create();
        // Back presses and outside touches do not close the dialog; the cancel and save handlers
        // call dismiss themselves.
        dialog.setCancelable(false);
    }

    /**
     * Builds a blank form for a new entry. Every call inflates a new view and rebinds all widget
     * fields, so bindButtons has to run again afterwards.
     */
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);

        rootView.findViewById(ViewIds.headerBackground).setBackgroundColor(appearance.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(appearance.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(
                ColorStateList.valueOf(appearance.getBackgroundColor()));

        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        typeGroup = rootView.findViewById(ViewIds.typeGroup);

        nameEdit = rootView.findViewById(ViewIds.nameInput);
        keyEdit = rootView.findViewById(ViewIds.keyInput);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        certEdit = rootView.findViewById(ViewIds.certInput);
        addressEdit = rootView.findViewById(ViewIds.addressInput);
        pathCheckBox = rootView.findViewById(ViewIds.pathCheckBox);
        pathEdit = rootView.findViewById(ViewIds.pathInput);
        portEdit = rootView.findViewById(ViewIds.portInput);
        noteEdit = rootView.findViewById(ViewIds.noteInput);

        pathCheckBox.setTextColor(appearance.getBackgroundColor());
        pathCheckBox.setButtonTintList(ColorStateList.valueOf(appearance.getBackgroundColor()));

        ((TextView) rootView.findViewById(ViewIds.themedLabel)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.themedCaption)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);

        int[] headerIds = {ViewIds.sectionHeaderFirst, ViewIds.sectionHeaderSecond, ViewIds.sectionHeaderThird, ViewIds.sectionHeaderFourth};
        for (int id : headerIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(appearance.getBackgroundColor());
        }

        int[] radioIds = {ViewIds.typeOptionFirst, ViewIds.typeOptionSecond, ViewIds.typeOptionThird};
        for (int id : radioIds)
            ((RadioButton) rootView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(appearance.getBackgroundColor()));

        int[] inputIds = {ViewIds.inputLayoutFirst, ViewIds.inputLayoutSecond, ViewIds.inputLayoutThird, ViewIds.inputLayoutFourth,
                ViewIds.inputLayoutFifth, ViewIds.inputLayoutSixth, ViewIds.inputLayoutSeventh};
        for (int id : inputIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(appearance.getBackgroundColor());
        }

        // The checkbox starts checked, so path and port start locked, the same state the click
        // handler sets when the box is checked.
        pathCheckBox.setChecked(true);
        pathEdit.setEnabled(false);
        portEdit.setEnabled(false);

        // A new entry starts on the first type option, so buildRadioValue returns the first stored
        // value unless the user changes it.
        typeGroup.check(ViewIds.typeOptionFirst);

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides the details section and position 1 shows it; both then break to
                // the line after the switch, which hides the advanced section. Position 2 shows
                // both and returns early so the advanced section stays visible. Any other position
                // changes nothing.
                switch (position) {
                    case 0:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.GONE);
                        break;
                    case 1:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.modeAdvancedView).setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
                rootView.findViewById(ViewIds.modeAdvancedView).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click on the checkbox has already toggled its state, so the handler reads the new
        // value.
        pathCheckBox.setOnClickListener(v -> updateInputsEnabled(v));

        try {
            // The display label is the asset file name with two substrings removed. bindFromJson
            // and onSaveClicked strip names the same way, so labels compare equal and spinner
            // positions line up with this listing's order.
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String file : files) {
                names.add(file.replace(StringDecoder.decode("", ""), "")
                              .replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new AssetImageAdapter(context, names));
        } catch (Exception e) {
            // If listing fails the spinner has no adapter; the error is reported in a toast and
            // the dialog still opens.
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        hasExtra = true;
        // The view is attached only after all widgets are set up.
        dialog.setView(rootView);
    }

    private void updateInputsEnabled(View v) {
        // Checked: the path gets a fixed value and both path and port are locked, though the port
        // text is kept. Unchecked: the path is cleared and both fields become editable.
        if (pathCheckBox.isChecked()) {
            pathEdit.setText(StringDecoder.decode("", ""));
            pathEdit.setEnabled(false);
            portEdit.setEnabled(false);
        } else {
            pathEdit.setText("");
            pathEdit.setEnabled(true);
            portEdit.setEnabled(true);
        }
    }

    /**
     * Maps the checked radio button to one of three stored strings. Any other id, including -1
     * when nothing is checked, falls through to the third value.
     */
    private String buildRadioValue() {
        if (typeGroup.getCheckedRadioButtonId() == ViewIds.typeOptionFirst) {
            return StringDecoder.decode("", "");
        } else if (typeGroup.getCheckedRadioButtonId() == ViewIds.typeOptionSecond) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Builds the same form as initView but fills it from a saved object, using the same keys and
     * offsets that onSaveClicked writes. Unlike initView it sets no default type option or path
     * state; those come from the JSON below.
     */
    public void bindFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);

        rootView.findViewById(ViewIds.headerBackground).setBackgroundColor(appearance.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(appearance.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(
                ColorStateList.valueOf(appearance.getBackgroundColor()));

        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        typeGroup = rootView.findViewById(ViewIds.typeGroup);

        nameEdit = rootView.findViewById(ViewIds.nameInput);
        keyEdit = rootView.findViewById(ViewIds.keyInput);
        certEdit = rootView.findViewById(ViewIds.certInput);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        addressEdit = rootView.findViewById(ViewIds.addressInput);
        pathCheckBox = rootView.findViewById(ViewIds.pathCheckBox);
        pathEdit = rootView.findViewById(ViewIds.pathInput);
        portEdit = rootView.findViewById(ViewIds.portInput);
        noteEdit = rootView.findViewById(ViewIds.noteInput);

        pathCheckBox.setTextColor(appearance.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.themedLabel)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.themedCaption)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);

        int[] headerIds = {ViewIds.sectionHeaderFirst, ViewIds.sectionHeaderSecond, ViewIds.sectionHeaderThird, ViewIds.sectionHeaderFourth};
        for (int id : headerIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(appearance.isNightMode() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(appearance.getBackgroundColor());
        }
        
        int[] radioIds = {ViewIds.typeOptionFirst, ViewIds.typeOptionSecond, ViewIds.typeOptionThird};
        for (int id : radioIds)
            ((RadioButton) rootView.findViewById(id)).setButtonTintList(ColorStateList.valueOf(appearance.getBackgroundColor()));

        int[] inputIds = {ViewIds.inputLayoutFirst, ViewIds.inputLayoutSecond, ViewIds.inputLayoutThird, ViewIds.inputLayoutFourth,
                ViewIds.inputLayoutFifth, ViewIds.inputLayoutSixth, ViewIds.inputLayoutSeventh};
        for (int id : inputIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(appearance.getBackgroundColor());
        }

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.GONE);
                        break;
                    case 1:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rootView.findViewById(ViewIds.modeDetailsView).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.modeAdvancedView).setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
                rootView.findViewById(ViewIds.modeAdvancedView).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This handler does the same work as the one initView installs.
        pathCheckBox.setOnClickListener(v -> onToggleChanged(v));

        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String file : files)
                names.add(file.replace(StringDecoder.decode("", ""), "")
                              .replace(StringDecoder.decode("", ""), ""));
            fileSpinner.setAdapter(new AssetImageAdapter(context, names));
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Any missing key or wrong type throws JSONException. That stops the remaining
        // assignments: fields before the failing key keep their loaded values and later ones keep
        // layout defaults. A toast reports the error.
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            // Index i of the raw listing equals the adapter position, because the adapter was
            // built from the same listing in the same order. If several names match, the last one
            // is selected.
            for (int i = 0; i < files.length; i++) {
                String name = files[i].replace(StringDecoder.decode("", ""), "")
                                       .replace(StringDecoder.decode("", ""), "");
                if (name.equals(json.getString(StringDecoder.decode("", ""))))
                    fileSpinner.setSelection(i);
            }

            // Stored mode values are offset by 3 from the spinner position
            modeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")) - 3);
            nameEdit.setText(json.getString(StringDecoder.decode("", "")));
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // The key, the certificate and, when unlocked, the path are shown after
            // FileUtils.encryptText. onSaveClicked passes the same three fields through
            // FileUtils.decryptText before storing them.
            keyEdit.setText(FileUtils.encryptText(json.getString(StringDecoder.decode("", ""))));
            certEdit.setText(FileUtils.encryptText(json.getString(StringDecoder.decode("", ""))));
            addressEdit.setText(json.getString(StringDecoder.decode("", "")));
            // setChecked fires no click listener, so the lock state of path and port is set
            // separately below from the same boolean.
            pathCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            portEdit.setText(json.getString(StringDecoder.decode("", "")));
            noteEdit.setText(json.getString(StringDecoder.decode("", "")));

            hasExtra = json.has(StringDecoder.decode("", ""));

            // The three comparisons are independent. If the stored value matches none of them, no
            // radio button is checked and a later save writes the third value.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.typeOptionFirst);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.typeOptionSecond);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", "")))
                typeGroup.check(ViewIds.typeOptionThird);
            // Mirrors onToggleChanged, except that the unlocked path is filled from the JSON
            // instead of cleared.
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                pathEdit.setText(StringDecoder.decode("", ""));
                pathEdit.setEnabled(false);
                portEdit.setEnabled(false);
            } else {
                pathEdit.setText(FileUtils.encryptText(json.getString(StringDecoder.decode("", ""))));
                pathEdit.setEnabled(true);
                portEdit.setEnabled(true);
            }
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        dialog.setView(rootView);
    }

    /**
     * Expects initView or bindFromJson to have attached the form first.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Same logic as updateInputsEnabled; bindFromJson wires this copy to the checkbox.
     */
    public final void onToggleChanged(View v) {
        if (pathCheckBox.isChecked()) {
            pathEdit.setText(StringDecoder.decode("", ""));
            pathEdit.setEnabled(false);
            portEdit.setEnabled(false);
        } else {
            pathEdit.setText("");
            pathEdit.setEnabled(true);
            portEdit.setEnabled(true);
        }
    }

    public final void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Serialises every widget into a new JSONObject and passes it to the callback. On success the
     * dialog closes; on any exception a toast appears and the dialog stays open.
     */
    public final void onSaveClicked(ConfigCallback callback, View v) {
        JSONObject json = new JSONObject();
        try {
            // Protocol position 0 counts as no choice. A toast is shown and the method returns
            // with nothing saved and the dialog still open.
            if (protocolSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }

            // The asset directory is listed again and indexed by spinner position, which relies on
            // the order matching the adapter's list. An empty spinner gives position -1, whose
            // array access throws and lands in the catch.
            int selectedIndex = fileSpinner.getSelectedItemPosition();
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            String fileName = files[selectedIndex].replace(StringDecoder.decode("", ""), "")
                                                  .replace(StringDecoder.decode("", ""), "");

            json.put(StringDecoder.decode("", ""), fileName);
            // Stored mode is the position plus 3: for example, position 2 is saved as 5 and
            // bindFromJson restores 5 - 3 = 2.
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition() + 3);
            json.put(StringDecoder.decode("", ""), buildRadioValue());
            json.put(StringDecoder.decode("", ""), nameEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), FileUtils.decryptText(keyEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.decryptText(certEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), addressEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), pathCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), FileUtils.decryptText(pathEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), portEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), noteEdit.getText().toString());
            if (hasExtra)
                json.put(StringDecoder.decode("", ""), true);

            // The callback runs before dismiss, so if it throws, the catch shows a toast and the
            // dialog remains open.
            callback.onConfigReady(json);
            dialog.dismiss();
        } catch (Exception e) {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Needs rootView from initView or bindFromJson; if called before either, findViewById throws
     * NullPointerException. Each rebuild inflates new buttons, so it must be called again
     * afterwards.
     */
    public void bindButtons(ConfigCallback callback) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClicked);
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }
}
