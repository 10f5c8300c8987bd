/*
 * A plain TextInputEditText subclass with only the one-argument constructor, so it is created in
 * code.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A text field inside a TextInputLayout (SettingsDialog).
 */
public class InputField extends TextInputEditText {

    public InputField(Context context) {
        super(context);
    }
}
