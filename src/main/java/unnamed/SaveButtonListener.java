/*
 * Holds the add form's fields and its dialog so that a click can be handed to
 * ServerEditDialog.callWriteFormToUrl together with the clicked view.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Writes ServerEditDialog's add form into its url field (callWriteFormToUrl).
public class SaveButtonListener implements View.OnClickListener {
    public final ServerEditDialog owner;
    public final EditText pathInput;
    public final EditText addressInput;
    public final EditText hostInput;
    public final EditText securityInput;
    public final EditText portInput;
    public final EditText sniInput;
    public final EditText fpInput;
    public final EditText scInput;
    public final AlertDialog dialog;

    public SaveButtonListener(ServerEditDialog owner, EditText pathInput, EditText addressInput, EditText hostInput, EditText securityInput, EditText portInput, EditText sniInput, EditText fpInput, EditText scInput, AlertDialog dialog) {
        this.owner = owner;
        this.pathInput = pathInput;
        this.addressInput = addressInput;
        this.hostInput = hostInput;
        this.securityInput = securityInput;
        this.portInput = portInput;
        this.sniInput = sniInput;
        this.fpInput = fpInput;
        this.scInput = scInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The call passes address, path, port, sni, host, security, fp and sc. This is not the
        // constructor's order of path, address, host, security, port, sni, fp and sc, so
        // reordering either list changes which field each parameter receives.
        ServerEditDialog.callWriteFormToUrl(owner, addressInput, pathInput, portInput, sniInput, hostInput, securityInput, fpInput, scInput, dialog, view);
    }
}
