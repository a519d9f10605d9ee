/*
 * The first touch event of a gesture on the card password field clears it, toggles the keyboard
 * and sets ignoreClicks. Later events of that gesture return at once, and the click that follows
 * is skipped.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class PsInputTouchListener implements View.OnTouchListener {
    public final CardInputDialog dialog;

    public PsInputTouchListener(CardInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (dialog.ignoreClicks) {
            return false;
        }
        dialog.ignoreClicks = true;
        dialog.cardPsInput.setText("");
        dialog.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Returning false leaves the event unconsumed, so the field still receives focus and the
        // click.
        return false;
    }
}
