package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.adapter.ConfigSpinnerAdapter;

/**
 * Forwards a click to ConfigSpinnerAdapter.validateAndSubmit. It supplies the four input fields,
 * the error label, the stored passcode, the dialog and the clicked view, all captured at
 * construction. All validation and submission logic lives in the adapter; this class only keeps
 * the references so one listener object can carry them to the call.
 */
public final class SpinnerClickListener implements View.OnClickListener {
    public final EditText editOne;
    public final EditText editTwo;
    public final EditText editThree;
    public final EditText editFour;
    public final TextView errorText;
    public final String storedPasscode;
    public final AlertDialog dialog;
    public final ConfigSpinnerAdapter adapter;

    public SpinnerClickListener(ConfigSpinnerAdapter adapter, EditText editOne, EditText editTwo, EditText editThree, EditText editFour, TextView errorText, String storedPasscode, AlertDialog dialog) {
        this.adapter = adapter;
        this.editOne = editOne;
        this.editTwo = editTwo;
        this.editThree = editThree;
        this.editFour = editFour;
        this.errorText = errorText;
        this.storedPasscode = storedPasscode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        adapter.validateAndSubmit(editOne, editTwo, editThree, editFour, errorText, storedPasscode, dialog, view);
    }
}
