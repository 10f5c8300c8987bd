/*
 * Builds a non-cancelable form dialog for one connection configuration, either blank through
 * createView or filled from a JSONObject through loadConfig. Both inflate the same layout, bind
 * the widget fields, apply the theme's accent colour and install a level-spinner listener that
 * shows or hides field groups for each position. A caller must run createView or loadConfig before
 * setupClickListeners and show, because those use rootView and the bound widgets. On save,
 * onSaveClick reads the widgets, passes several values through FileUtils helpers, builds a
 * JSONObject and hands it to the ConfigCallback before dismissing. The expiry checkbox drives a
 * date picker whose result is kept in expiryMillis, which the picker callbacks, the toggle
 * handlers and the save step all read or reset.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All fields are public and mutable; the widget fields stay null until createView or loadConfig
 * binds them from a freshly inflated layout.
 */
public class ConfigEditorDialog implements StringConstants {
    public final int dialogId = -100;
    public final Context context;
    /**
     * Supplies the accent colour, the night-mode flag and the dialog theme resource used
     * throughout.
     */
    public final AppPreferences theme;
    /**
     * Source of the initial level and security spinner positions, each defaulting to 0 when the
     * stored int is absent.
     */
    public final SharedPreferences prefs;
    public EditText nameInput;
    public EditText addressInput;
    public EditText portInput;
    public EditText userInput;
    public EditText idInput;
    public EditText dnsInput;
    public EditText keyInput;
    public EditText uuidInput;
    public EditText alterIdInput;
    public EditText portExtraInput;
    public EditText sniInput;
    public EditText hostHeaderInput;
    public EditText dnsBackupInput;
    public EditText pathInput;
    public EditText noteInput;
    public TextView dateText;
    public TextInputLayout dateLayout;
    /**
     * Zero means no expiry date is set; the picker callbacks overwrite it, and cancelling,
     * unchecking or choosing a past date resets it to zero.
     */
    public long expiryMillis = 0;
    public Spinner securitySpinner, assetSpinner, protocolSpinner, levelSpinner;
    public CheckBox tlsCheck, extraCheck, expiryCheck;
    /**
     * When true, onSaveClick adds one more key with the value true; createView sets it for new
     * configs, while loadConfig sets it only if the loaded JSON already had that key.
     */
    public boolean hasExtraFlag = false;
    /**
     * Created once and reused; createView and loadConfig each replace its content view with a
     * newly inflated layout.
     */
    public final AlertDialog dialog;
    public View rootView;

    public ConfigEditorDialog(Context context) {
        this.context = context;
        this.theme = AppPreferences.getInstance(context);
        this.prefs = PrideVexApplication.getAppPrefs();
        // The theme's getSecondaryIcon value is passed as the dialog's theme resource; with
        // cancelable off, back presses and outside taps do not close it, so only the cancel and
        // save buttons do.
        dialog = new AlertDialog.Builder(context, theme.getSecondaryIcon()).create();
        dialog.setCancelable(false);
    }

    /**
     * Looks the buttons up in rootView, so calling it before createView or loadConfig fails with a
     * null rootView; the callback is captured for the save click.
     */
    public void setupClickListeners(ConfigCallback callback) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClick);
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSaveClick(callback, v));
    }

    public final void onCancelClick(View view) {
        dialog.dismiss();
    }

    /**
     * Any exception thrown while building, such as a JSONException, an asset listing IOException
     * or a bad spinner index, is caught and toasted, and the callback is not invoked, so the
     * dialog stays open for correction.
     */
    public final void onSaveClick(ConfigCallback callback, View view) {
        JSONObject json = new JSONObject();
        try {
            int assetPos = assetSpinner.getSelectedItemPosition();
            // The asset folder is listed again so the spinner position can be mapped back to a
            // file name; this relies on the listing order matching the list given to the adapter
            // when the view was built. If that earlier listing failed the spinner has no adapter,
            // its position is -1, and the indexing below throws.
            String[] assetFiles = context.getAssets().list(StringDecryptor.decrypt("", ""));
            // Extra settings are saved only for level position 0 with the box ticked, matching the
            // spinner listener, which shows the extra checkbox only at position 0; a box left
            // ticked at another level is ignored.
            boolean includeExtra = levelSpinner.getSelectedItemPosition() == 0 && extraCheck.isChecked();

            json.put(StringDecryptor.decrypt("", ""), nameInput.getText().toString());
            json.put(StringDecryptor.decrypt("", ""), levelSpinner.getSelectedItemPosition());
            // Stores the asset file name with two substrings removed; loadConfig strips the same
            // two substrings from each listed file when matching the stored name back to a spinner
            // position.
            json.put(StringDecryptor.decrypt("", ""), assetFiles[assetPos].replace(StringDecryptor.decrypt("", ""), "").replace(StringDecryptor.decrypt("", ""), ""));
            json.put(StringDecryptor.decrypt("", ""), protocolSpinner.getSelectedItemPosition());
            json.put(StringDecryptor.decrypt("", ""), securitySpinner.getSelectedItemPosition());
            // The key field goes through the same three-step FileUtils chain under two separate
            // JSON keys; loadConfig reads one of them back through the inverse helpers.
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(
                    FileUtils.unscrambleText(FileUtils.encodeIdSafe(keyInput.getText().toString()))));
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(
                    FileUtils.unscrambleText(FileUtils.encodeIdSafe(keyInput.getText().toString()))));
            // This key is always written as an empty string, whatever the form holds.
            json.put(StringDecryptor.decrypt("", ""), "");
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(userInput.getText().toString()));
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(
                    FileUtils.unscrambleText(FileUtils.encodeIdSafe(addressInput.getText().toString()))));
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(idInput.getText().toString()));
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(uuidInput.getText().toString()));
            json.put(StringDecryptor.decrypt("", ""), alterIdInput.getText().toString());
            json.put(StringDecryptor.decrypt("", ""), portExtraInput.getText().toString());
            json.put(StringDecryptor.decrypt("", ""), FileUtils.decryptText(sniInput.getText().toString()));
            json.put(StringDecryptor.decrypt("", ""), hostHeaderInput.getText().toString());
            // The TLS flag is written here and, next to it, a second flag that is always false.
            json.put(StringDecryptor.decrypt("", ""), tlsCheck.isChecked());
            json.put(StringDecryptor.decrypt("", ""), false);
            // Both DNS values are stored only while the TLS box is ticked, otherwise as empty
            // strings; loadConfig fills them only when its stored boolean is true.
            json.put(StringDecryptor.decrypt("", ""), tlsCheck.isChecked() ? FileUtils.decryptText(dnsInput.getText().toString()) : "");
            json.put(StringDecryptor.decrypt("", ""), tlsCheck.isChecked() ? FileUtils.decryptText(dnsBackupInput.getText().toString()) : "");
            json.put(StringDecryptor.decrypt("", ""), includeExtra);
            json.put(StringDecryptor.decrypt("", ""), includeExtra ? FileUtils.decryptText(pathInput.getText().toString()) : "");
            // The checkbox state and the date value are stored separately, so a ticked box can be
            // saved with expiryMillis still zero, for example after a past date was rejected.
            json.put(StringDecryptor.decrypt("", ""), expiryCheck.isChecked());
            // Expiry is stored as millis, a separator and the current time
            json.put(StringDecryptor.decrypt("", ""), expiryMillis + StringDecryptor.decrypt("", "") + formatDate(-100));
            json.put(StringDecryptor.decrypt("", ""), noteInput.getText().toString());

            // Adds the marker key only when set; loadConfig uses the presence of that key, not its
            // value, to restore the flag.
            if (hasExtraFlag) {
                json.put(StringDecryptor.decrypt("", ""), true);
            }

            // The callback runs before the dismiss, so if it throws, the catch below keeps the
            // dialog open.
            callback.onConfigReady(json);
            dialog.dismiss();
        } catch (Exception e) {
            // The exception message is shown as-is and may be null for some exception types.
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
        }
    }

    /**
     * Same effect as onTlsClicked; this copy is wired by createView, that one by loadConfig.
     */
    public final void onTlsToggled(View view) {
        rootView.findViewById(ViewIds.tlsSection).setVisibility(tlsCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Ticking shows the date row and opens the picker with tomorrow preselected; unticking hides
     * the row and clears the date. Unlike onExpiryClicked, it leaves dateText's visibility
     * unchanged.
     */
    private void onExpiryToggled(View view) {
        if (expiryCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateLayout.setVisibility(View.GONE);
            expiryMillis = 0L;
        }
    }

    /**
     * Wired by createView; it only toggles the extra layout, and the save step decides separately
     * whether the extra fields are stored.
     */
    private void onExtraToggled(View view) {
        rootView.findViewById(ViewIds.extraLayout).setVisibility(extraCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    public final String formatDate(int format) {
        if (format == 0) return "";
        Date now = new Date(System.currentTimeMillis());
        DateFormat sdf;
        // Every branch formats the same instant, captured just above, so the result depends only
        // on the selector.
        if (format == 2) sdf = new SimpleDateFormat(StringDecryptor.decrypt("", ""), Locale.getDefault());
        else if (format == 1) sdf = new SimpleDateFormat(StringDecryptor.decrypt("", ""));
        else sdf = android.text.format.DateFormat.getTimeFormat(context);
        return sdf.format(now);
    }

    /**
     * Hides the date label while it is still empty, preselects tomorrow at the current clock time
     * and sets expiryMillis to that at once. Example: opened on day D at 10:00, the picker starts
     * at D+1, and expiryMillis holds D+1 at 10:00 until a button or cancel changes it.
     */
    public final void showDatePicker(Context context) {
        dateText.setVisibility(dateText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        Calendar c = Calendar.getInstance();
        // Captured once when the picker opens and passed to applyExpiryDate as the lower bound a
        // chosen date is checked against.
        long today = c.getTimeInMillis();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day ahead.
        c.setTimeInMillis(today + 86400000L);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        expiryMillis = c.getTimeInMillis();

        // onDateSet and applyExpiryDate both derive expiryMillis from the selected year, month and
        // day.
        DatePickerDialog picker = new DatePickerDialog(context, this::onDateSet, year, month, day);
        // The positive button applies the date, using the time captured above as today.
        picker.setButton(DialogInterface.BUTTON_POSITIVE, StringDecryptor.decrypt("", ""), (d, w) -> applyExpiryDate(picker, today, context, d, w));
        // The negative button resets the whole expiry state, including unticking the checkbox.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecryptor.decrypt("", ""), (d, w) -> clearExpiry(d, w));
        // Dismissing by back press resets the state just as the negative button does.
        picker.setOnCancelListener(this::onDateDialogCancelled);
        picker.show();
    }

    /**
     * Calendar.set(year, month, day) keeps the hour, minute and second from getInstance, so the
     * result is the picked date at the current clock time; month is zero-based, as DatePicker
     * supplies it.
     */
    public final void onDateSet(DatePicker view, int year, int month, int day){
        Calendar picked = Calendar.getInstance();
        picked.set(year, month, day);
        expiryMillis = picked.getTimeInMillis();
    }


    /**
     * Reads the picker's date at the current clock time and compares it with the today captured
     * when the picker opened. Since the click comes later, picking today's date passes with 0
     * days, and only earlier dates are rejected.
     */
    public final void applyExpiryDate(DatePickerDialog picker, long today, Context context, DialogInterface dialog, int which) {
        DateFormat df = DateFormat.getDateInstance();
        DatePicker datePicker = picker.getDatePicker();
        Calendar selected = Calendar.getInstance();
        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        expiryMillis = selected.getTimeInMillis();
        // A past date clears the value and toasts, but the checkbox and date row stay as they
        // were, so a later save records a ticked box with zero millis.
        if (expiryMillis < today) {
            expiryMillis = 0L;
            Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show();
        } else {
            // Integer division truncates toward zero. Example: a date 3 days and 20 seconds ahead
            // gives 3, and 2.9 days gives 2.
            long days = (expiryMillis - today) / 1000 / 60 / 60 / 24;
            dateText.setVisibility(View.VISIBLE);
            // This first formatted text is only tested for its prefix, which selects between two
            // format strings; either way the label gets the day count, the locale date and the
            // current device time.
            String msg = String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis));
            if (msg.startsWith(StringDecryptor.decrypt("", ""))) {
                dateText.setText(String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis)) + formatDate(-100));
            } else {
                dateText.setText(String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis)) + formatDate(-100));
            }
        }
    }

    /**
     * Resets every piece of expiry state, including the checkbox, so the form returns to its
     * no-expiry look.
     */
    public final void clearExpiry(DialogInterface dialog, int which) {
        dateText.setVisibility(View.GONE);
        expiryMillis = 0L;
        expiryCheck.setChecked(false);
        dateLayout.setVisibility(View.GONE);
    }

    /**
     * Same reset as clearExpiry, run when the picker is dismissed without a button.
     */
    public final void onDateDialogCancelled(DialogInterface dialog) {
        dateText.setVisibility(View.GONE);
        expiryMillis = 0L;
        dateLayout.setVisibility(View.GONE);
        expiryCheck.setChecked(false);
    }

    /**
     * Prepares a blank form for a new config. portInput is bound only by loadConfig, and
     * onSaveClick does not read it.
     */
    public void createView() {
        // Inflated with no parent; the dialog becomes its container once setView runs at the end.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.dialogConfigEditor, null);
        // The accent colour fills the header background, the title text and the save button tint.
        rootView.findViewById(ViewIds.accentBackground).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.accentTitle)).setTextColor(theme.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        nameInput = rootView.findViewById(ViewIds.nameInput);
        addressInput = rootView.findViewById(ViewIds.addressInput);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        securitySpinner = rootView.findViewById(ViewIds.securitySpinner);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        idInput = rootView.findViewById(ViewIds.idInput);
        uuidInput = rootView.findViewById(ViewIds.uuidInput);
        alterIdInput = rootView.findViewById(ViewIds.alterIdInput);
        portExtraInput = rootView.findViewById(ViewIds.portExtraInput);
        pathInput = rootView.findViewById(ViewIds.pathInput);
        sniInput = rootView.findViewById(ViewIds.sniInput);
        hostHeaderInput = rootView.findViewById(ViewIds.hostHeaderInput);
        dnsInput = rootView.findViewById(ViewIds.dnsInput);
        dnsBackupInput = rootView.findViewById(ViewIds.dnsBackupInput);
        tlsCheck = rootView.findViewById(ViewIds.tlsCheck);
        extraCheck =  rootView.findViewById(ViewIds.extraCheck);
        expiryCheck =  rootView.findViewById(ViewIds.expiryCheck);
        noteInput =  rootView.findViewById(ViewIds.noteInput);
        dateLayout =  rootView.findViewById(ViewIds.dateLayout);
        dateText =  rootView.findViewById(ViewIds.dateText);
        dateLayout.setBoxStrokeColor(theme.getBackgroundColor());
        tlsCheck.setTextColor(theme.getBackgroundColor());
        extraCheck.setTextColor(theme.getBackgroundColor());
        expiryCheck.setTextColor(theme.getBackgroundColor());
        // All three checkboxes and the date label use an 8 dip text size.
        tlsCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        // Black text is chosen in night mode and white otherwise, and the same rule applies to the
        // labels and section headers below.
        dateText.setTextColor(theme.isNightMode()? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.firstLabel)).setTextColor(theme.isNightMode()? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.secondLabel)).setTextColor(theme.isNightMode()? Color.BLACK : Color.WHITE);
        tlsCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        extraCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        // Each of the five section headers gets contrast text on an accent background.
        for (int i : new int[]{ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader, ViewIds.fifthSectionHeader}) {
            ((TextView) rootView.findViewById(i)).setTextColor(theme.isNightMode()? Color.BLACK : Color.WHITE);
            rootView.findViewById(i).setBackgroundColor(theme.getBackgroundColor());
        }
        // Each of these fourteen input layouts must be a TextInputLayout, or the cast throws and
        // view setup stops here.
        for (int i : new int[]{ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.primaryLayout, ViewIds.secondaryLayout, ViewIds.modeLayout, ViewIds.standardLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.extraLayout, ViewIds.firstHiddenLayout, ViewIds.secondHiddenLayout, ViewIds.thirdHiddenLayout}) {
            ((TextInputLayout) rootView.findViewById(i)).setBoxStrokeColor(theme.getBackgroundColor());
        }
        // A failed asset listing is only toasted; the spinner is left without an adapter, and a
        // later save then fails on the asset index.
        try {
            ArrayList<String> assetFiles = new ArrayList<>();
            Collections.addAll(assetFiles, context.getAssets().list(StringDecryptor.decrypt("", "")));
            assetSpinner.setAdapter(new AssetImageAdapter(context, assetFiles));
        } catch (Exception e) {
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
        }

        // Both spinners are disabled, so their values come from prefs and cannot be changed here.
        // The listener registered below still runs for this selection once the spinner is laid
        // out, so the initial field layout follows the stored position.
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecryptor.decrypt("", ""), 0));
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(prefs.getInt(StringDecryptor.decrypt("", ""), 0));
        // Each selection first restores a baseline, with the mode row, the portExtra field and the
        // primary layout shown and the extra checkbox and layout hidden, and then adjusts it for
        // positions 0 to 4; any other position keeps the baseline.
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.modeLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.portExtraInput).setVisibility(View.VISIBLE);
                extraCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.primaryLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                // Positions 0 and 1 share one layout and differ only in the mode hint and in
                // position 0 showing the extra checkbox.
                if (position == 0 || position == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.modeLayout)).setHint(position == 0 ? StringDecryptor.decrypt("", "") : StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.modeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.standardLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.standardGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                    if (position == 0) {
                        extraCheck.setVisibility(View.VISIBLE);
                        // Restores the extra layout from the checkbox state so that switching
                        // levels back to 0 shows it again if it was ticked.
                        rootView.findViewById(ViewIds.extraLayout).setVisibility(extraCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    // Position 2 hides the shared group while keeping the baseline primary layout,
                    // with new hints.
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                } else if (position == 3) {
                    // Position 3 hides the primary layout too, leaving only the secondary field
                    // with its own hint.
                    rootView.findViewById(ViewIds.primaryLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                } else if (position == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    // Position 4 keeps the shared group but hides the mode and standard rows and
                    // their header.
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.modeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.standardLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.standardGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // These handlers are a second set, equivalent to the ones loadConfig installs except for
        // onExpiryToggled's handling of dateText.
        extraCheck.setOnClickListener(this::onExtraToggled);
        tlsCheck.setOnClickListener(this::onTlsToggled);
        expiryCheck.setOnClickListener(this::onExpiryToggled);
        // Marks configs created here, so their saved JSON always carries the extra marker key.
        hasExtraFlag = true;
        // Runs last so the dialog shows the fully configured layout; show before this would
        // display no form.
        dialog.setView(rootView);
    }

    /**
     * Builds the same themed form as createView, binds portInput as well, and then fills the
     * widgets from the JSON. Required keys are read with getString, getBoolean or getInt, which
     * throw when a key is missing or has the wrong type; the first failure skips every later field
     * and only toasts, though the layout is still attached.
     */
    public void loadConfig(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.dialogConfigEditor, null);

        // Apply theme colors
        rootView.findViewById(ViewIds.accentBackground).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) rootView.findViewById(ViewIds.accentTitle)).setTextColor(theme.getBackgroundColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));

        // Initialize UI Components by binding them to the inflated layout
        nameInput = rootView.findViewById(ViewIds.nameInput);
        addressInput = rootView.findViewById(ViewIds.addressInput);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        securitySpinner = rootView.findViewById(ViewIds.securitySpinner);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        // Bound only in this path; no shown method reads it afterwards.
        portInput = rootView.findViewById(ViewIds.portInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        idInput = rootView.findViewById(ViewIds.idInput);
        uuidInput = rootView.findViewById(ViewIds.uuidInput);
        alterIdInput = rootView.findViewById(ViewIds.alterIdInput);
        portExtraInput = rootView.findViewById(ViewIds.portExtraInput);
        pathInput = rootView.findViewById(ViewIds.pathInput);
        sniInput = rootView.findViewById(ViewIds.sniInput);
        hostHeaderInput = rootView.findViewById(ViewIds.hostHeaderInput);
        dnsInput = rootView.findViewById(ViewIds.dnsInput);
        dnsBackupInput = rootView.findViewById(ViewIds.dnsBackupInput);
        tlsCheck = rootView.findViewById(ViewIds.tlsCheck);
        extraCheck = rootView.findViewById(ViewIds.extraCheck);
        expiryCheck = rootView.findViewById(ViewIds.expiryCheck);
        dateLayout = rootView.findViewById(ViewIds.dateLayout);
        noteInput = rootView.findViewById(ViewIds.noteInput);
        dateText = rootView.findViewById(ViewIds.dateText);

        // The same UI setup as createView()
        dateLayout.setBoxStrokeColor(theme.getBackgroundColor());
        tlsCheck.setTextColor(theme.getBackgroundColor());
        extraCheck.setTextColor(theme.getBackgroundColor());
        expiryCheck.setTextColor(theme.getBackgroundColor());
        tlsCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        // Dynamic text contrast based on night mode
        int textColor = theme.isNightMode() ? Color.BLACK : Color.WHITE;
        ((TextView) rootView.findViewById(ViewIds.secondLabel)).setTextColor(textColor);
        ((TextView) rootView.findViewById(ViewIds.firstLabel)).setTextColor(textColor);
        // The section headers in the loop below reuse this contrast colour.
        dateText.setTextColor(textColor);

        // Apply tint to Checkboxes
        tlsCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        extraCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(theme.getBackgroundColor()));

        // Apply colors to specific section headers and box strokes
        for (int id : new int[]{ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader, ViewIds.fifthSectionHeader}) {
            ((TextView) rootView.findViewById(id)).setTextColor(textColor);
            rootView.findViewById(id).setBackgroundColor(theme.getBackgroundColor());
        }

        for (int id : new int[]{ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.primaryLayout, ViewIds.secondaryLayout, ViewIds.modeLayout, ViewIds.standardLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.extraLayout, ViewIds.firstHiddenLayout, ViewIds.secondHiddenLayout, ViewIds.thirdHiddenLayout}) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getBackgroundColor());
        }

        // Initialize Spinners
        try {
            // The listing order here is also what the later matching loop and onSaveClick index
            // into, so all three must see the same folder contents.
            String[] assetFiles = context.getAssets().list(StringDecryptor.decrypt("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            for (String f : assetFiles) assetList.add(f);
            assetSpinner.setAdapter(new AssetImageAdapter(context, assetList));
        } catch (Exception e) {
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
        }

        // As in createView, the spinners start from prefs, but the JSON values set further down
        // replace these selections.
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecryptor.decrypt("", ""), 0));
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(prefs.getInt(StringDecryptor.decrypt("", ""), 0));

        // This listener repeats createView's, with small differences: position 2 also hides
        // firstHiddenLayout, and position 3 also sets a hint on secondHiddenLayout.
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.modeLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.portExtraInput).setVisibility(View.VISIBLE);
                extraCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.primaryLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.extraLayout).setVisibility(View.GONE);
                if (pos == 0 || pos == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.modeLayout)).setHint(pos == 0 ? StringDecryptor.decrypt("", "") : StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.modeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.standardLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.standardGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                    if (pos == 0) {
                        extraCheck.setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.extraLayout).setVisibility(extraCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (pos == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                } else if (pos == 3) {
                    rootView.findViewById(ViewIds.primaryLayout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondHiddenLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                } else if (pos == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.primaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.secondaryLayout)).setHint(StringDecryptor.decrypt("", ""));
                    rootView.findViewById(ViewIds.sharedGroup).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.modeLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.standardLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.standardGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.hiddenGroup).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.secondHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.thirdHiddenLayout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.firstHiddenLayout).setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Listeners
        extraCheck.setOnClickListener(this::onExtraClicked);
        // The TLS and expiry handlers are wired here, and the extra handler on the line above.
        tlsCheck.setOnClickListener(this::onTlsClicked);
        expiryCheck.setOnClickListener(this::onExpiryClicked);

        // Map JSON data to Views
        try {
            // Name is required; a missing key aborts the remaining fill.
            nameInput.setText(json.getString(StringDecryptor.decrypt("", "")));
            // Runs the stored key through FileUtils helpers in the reverse order of the save
            // chain, so the field shows its form-side value.
            keyInput.setText(FileUtils.decodeIdSafe(FileUtils.scrambleText(FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))))));
            userInput.setText(FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))));
            // The address field gets a fixed string here, not a value read from the JSON.
            addressInput.setText(StringDecryptor.decrypt("", ""));
            idInput.setText(FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))));
            uuidInput.setText(FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))));
            // alterId and portExtra are stored as plain strings and restored without any helper.
            alterIdInput.setText(json.getString(StringDecryptor.decrypt("", "")));
            portExtraInput.setText(json.getString(StringDecryptor.decrypt("", "")));
            // SNI, host header and path are optional and fall back to empty fields when their keys
            // are absent.
            sniInput.setText(json.has(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))) : "");
            hostHeaderInput.setText(json.has(StringDecryptor.decrypt("", "")) ? json.getString(StringDecryptor.decrypt("", "")) : "");
            pathInput.setText(json.has(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))) : "");
            // The extra checkbox defaults to unticked when its key is missing.
            extraCheck.setChecked(json.has(StringDecryptor.decrypt("", "")) ? json.getBoolean(StringDecryptor.decrypt("", "")) : false);
            tlsCheck.setChecked(json.getBoolean(StringDecryptor.decrypt("", "")));
            // Only the key's presence matters, so a stored false still sets the flag and the next
            // save writes true.
            hasExtraFlag = json.has(StringDecryptor.decrypt("", ""));
            // Both DNS fields are filled only when the stored boolean is true; otherwise they are
            // left empty, matching how onSaveClick writes them.
            dnsInput.setText(json.getBoolean(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))) : "");
            dnsBackupInput.setText(json.getBoolean(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(json.getString(StringDecryptor.decrypt("", ""))) : "");

            String[] assetFiles = context.getAssets().list(StringDecryptor.decrypt("", ""));
            // There is no break, so if several files match, the last one wins; with no match the
            // spinner stays at its default position.
            for (int i = 0; i < assetFiles.length; i++) {
                if (assetFiles[i].replace(StringDecryptor.decrypt("", ""), "").replace(StringDecryptor.decrypt("", ""), "").equals(json.getString(StringDecryptor.decrypt("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }

            noteInput.setText(json.has(StringDecryptor.decrypt("", "")) ? json.getString(StringDecryptor.decrypt("", "")) : "");
            // The level selection is applied after the checkbox states so that the listener, when
            // it runs for this position, sees the loaded extra checkbox.
            levelSpinner.setSelection(json.getInt(StringDecryptor.decrypt("", "")));
            protocolSpinner.setSelection(json.getInt(StringDecryptor.decrypt("", "")));
            securitySpinner.setSelection(json.getInt(StringDecryptor.decrypt("", "")));

            // Sets the TLS section directly, because the click handler only runs on user clicks.
            rootView.findViewById(ViewIds.tlsSection).setVisibility(json.getBoolean(StringDecryptor.decrypt("", "")) ? View.VISIBLE : View.GONE);
            // The extra layout is shown only for level 0 with the extra key present, as it is on
            // save.
            if (json.getInt(StringDecryptor.decrypt("", "")) == 0 && json.has(StringDecryptor.decrypt("", ""))) {
                rootView.findViewById(ViewIds.extraLayout).setVisibility(json.getBoolean(StringDecryptor.decrypt("", "")) ? View.VISIBLE : View.GONE);
            }

            // Expiry Logic
            if (json.has(StringDecryptor.decrypt("", ""))) {
                expiryCheck.setChecked(json.getBoolean(StringDecryptor.decrypt("", "")));
                // The part before the separator is parsed as millis, and zero means no date, so
                // the label stays hidden. A non-numeric value, or a non-zero value with no
                // separator, throws at this line or the next and is toasted.
                if (Long.parseLong(json.getString(StringDecryptor.decrypt("", "")).split(StringDecryptor.decrypt("", ""))[0]) != 0) {
                    expiryMillis = Long.parseLong(json.getString(StringDecryptor.decrypt("", "")).split(StringDecryptor.decrypt("", ""))[0]);
                    String timeSuffix = json.getString(StringDecryptor.decrypt("", "")).split(StringDecryptor.decrypt("", ""))[1];
                    long today = Calendar.getInstance().getTimeInMillis();
                    DateFormat df = DateFormat.getDateInstance();
                    // Counted from now rather than from the saved moment, and it truncates toward
                    // zero, so a date 1.5 days in the past shows -1.
                    long days = (expiryMillis - today) / 1000 / 60 / 60 / 24;

                    dateText.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);
                    String expiryString = String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis));

                    // The same prefix test as in applyExpiryDate picks the format, but the suffix
                    // is the saved time string instead of the current time.
                    if (expiryString.startsWith(StringDecryptor.decrypt("", ""))) {
                        dateText.setText(String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis)) + timeSuffix);
                    } else {
                        dateText.setText(String.format(StringDecryptor.decrypt("", ""), days, df.format(expiryMillis)) + timeSuffix);
                    }
                }
            } else {
                // Without the key, the form shows no expiry, and a save without changes writes an
                // unticked box and a zero date.
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                dateText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Fields filled before the failure keep their values, and the remaining widgets keep
            // their layout defaults.
            SystemInfo.showToast(StringDecryptor.decrypt("", ""), e.getMessage());
        }

        // Attach the layout to the dialog
        dialog.setView(rootView);
    }

    /**
     * Equivalent to onExtraToggled; this copy is wired by loadConfig.
     */
    private void onExtraClicked(View view) {
        rootView.findViewById(ViewIds.extraLayout).setVisibility(extraCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    public final void onTlsClicked(View view) {
        rootView.findViewById(ViewIds.tlsSection).setVisibility(tlsCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Like onExpiryToggled, except that unticking also hides the date label.
     */
    public final void onExpiryClicked(View view) {
        if (expiryCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateText.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Shows whichever layout createView or loadConfig last attached, so one of them must run
     * first.
     */
    public void show() {
        dialog.show();
    }
}
