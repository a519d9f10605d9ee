/*
 * Handles clicks on the card dialog's password field. It clears the field and toggles the keyboard
 * only when the touch listener has not already done so for this gesture.
 */
package app.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class PsInputClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    public PsInputClickListener(CardInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View arg0) {
        if (!dialog.ignoreClicks) {
            dialog.cardPsInput.setText("");
            dialog.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing the flag re-arms PsInputTouchListener for the next tap.
        dialog.ignoreClicks = false;
    }
}
