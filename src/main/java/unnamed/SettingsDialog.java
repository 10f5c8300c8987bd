/*
 * Builds a non-cancelable dialog with two text fields that edit two string values in the app-wide
 * SharedPreferences. The constructor reads both current values into the fields and wires three
 * buttons: the positive one writes the field texts back and calls Listener.onSave, the neutral one
 * writes fixed values and calls Listener.onReset, and the negative one only closes the dialog.
 * Callers create the object, call setListener, then show; a positive or neutral click before
 * setListener has run throws a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

public class SettingsDialog {

    /**
     * Callback run after the dialog has written its values: onSave after the positive button,
     * onReset after the neutral button.
     */
    public interface Listener {
        void onSave();
        void onReset();
    }

    /**
     * Static, so every SettingsDialog shares one editor and each new instance replaces it; it
     * edits the same preferences object the fields were read from.
     */
    public static SharedPreferences.Editor editor;
    public Listener listener;
    public SharedPreferences prefs;
    public AlertDialog.Builder dialogBuilder;

    public SettingsDialog( Context context) {
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, not dp, so the side inset changes with screen density.
        mainLayout.setPadding(40, 0, 40, 0);
        mainLayout.setLayoutParams(params);

        ViewGroup inputLayout1 = new TextInputLayout(context);
        final InputField input1 = new InputField(context);
        input1.setHint(StringDecoder.decode("", ""));
        input1.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        inputLayout1.addView(input1);

        ViewGroup inputLayout2 = new TextInputLayout(context);
        final InputField input2 = new InputField(context);
        input2.setHint(StringDecoder.decode("", ""));
        input2.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        inputLayout2.addView(input2);

        mainLayout.addView(inputLayout1);
        mainLayout.addView(inputLayout2);

        dialogBuilder = new AlertDialog.Builder(context);
        // Back presses and taps outside can't dismiss the dialog, so the user has to pick one of
        // the three buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(StringDecoder.decode("", ""));
        dialogBuilder.setMessage(StringDecoder.decode("",
                ""));
        dialogBuilder.setView(mainLayout);

        dialogBuilder.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> onSaveClick(input1, input2, dialog, which));

        // With a null listener the button still closes the dialog, since AlertDialog dismisses on
        // any button click, but nothing is written.
        dialogBuilder.setNegativeButton(StringDecoder.decode("", ""), null);
        dialogBuilder.setNeutralButton(StringDecoder.decode("", ""), (dialog, which) -> onResetClick(dialog, which));
    }

    public final void onSaveClick(InputField input1, InputField input2, DialogInterface dialog, int which) {
        // Each put is applied right away; apply updates the in-memory preferences at once and
        // writes to disk in the background, so readers in this process see the new value before
        // onSave runs.
        editor.putString(StringDecoder.decode("", ""), input1.getText().toString()).apply();
        editor.putString(StringDecoder.decode("", ""), input2.getText().toString()).apply();
        listener.onSave();
    }

    // Restores both stored values to their defaults
    public final void onResetClick(DialogInterface dialog, int which) {
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
        listener.onReset();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates a new AlertDialog from the stored builder and shows it.
     */
    public void show() {
        dialogBuilder.show();
    }
}
