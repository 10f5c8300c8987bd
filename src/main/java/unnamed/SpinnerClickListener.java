package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.adapter.ConfigSpinnerAdapter;

public final class SpinnerClickListener implements View.OnClickListener {
    public final EditText editOne;
    public final EditText editTwo;
    public final EditText editThree;
    public final EditText editFour;
    public final TextView label;
    public final String configType;
    public final AlertDialog dialog;
    public final ConfigSpinnerAdapter adapter;

    public SpinnerClickListener(ConfigSpinnerAdapter adapter, EditText editOne, EditText editTwo, EditText editThree, EditText editFour, TextView label, String configType, AlertDialog dialog) {
        this.adapter = adapter;
        this.editOne = editOne;
        this.editTwo = editTwo;
        this.editThree = editThree;
        this.editFour = editFour;
        this.label = label;
        this.configType = configType;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        adapter.validateAndSubmit(editOne, editTwo, editThree, editFour, label, configType, dialog, view);
    }
}
