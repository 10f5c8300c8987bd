/*
 * A click handler built with the same fields as SaveButtonListener, whose onClick runs
 * ServerEditDialog.callWriteFormToUrlCopy instead.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Writes ServerEditDialog's add form into its url field (callWriteFormToUrlCopy).
public final class FormClickListener extends SaveButtonListener {

    public FormClickListener(ServerEditDialog owner, EditText pathInput, EditText addressInput, EditText hostInput, EditText securityInput, EditText portInput, EditText sniInput, EditText fpInput, EditText scInput, AlertDialog dialog) {
        super(owner, pathInput, addressInput, hostInput, securityInput, portInput, sniInput, fpInput, scInput, dialog);
    }

    @Override
    public final void onClick(View view) {
        // The arguments follow callWriteFormToUrlCopy's order, which differs from the
        // constructor's: address comes before path, and port and SNI come before host. Both lists
        // must be kept matched by hand.
        ServerEditDialog.callWriteFormToUrlCopy(owner, addressInput, pathInput, portInput, sniInput, hostInput, securityInput, fpInput, scInput, dialog, view);
    }
}
