/*
 * A click on the password dialog's id field empties it and toggles the soft keyboard through the
 * dialog's InputMethodManager.
 */
package app.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class IdClearClickListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public IdClearClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View arg0) {
        dialog.idInput.setText("");
        dialog.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
