/*
 * A click handler that passes its dialog and the clicked view to ServerEditDialog.dismissDialog;
 * the dialog is fixed when the listener is built.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Closes ServerEditDialog's add form without using it.
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(ServerEditDialog owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ServerEditDialog.dismissDialog(dialog, view);
    }
}
