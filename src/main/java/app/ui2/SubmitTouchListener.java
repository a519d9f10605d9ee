/*
 * On any touch event, sets ignoreClicks and submitted and dismisses the card dialog. The flag
 * turns the following click into a no-op, and returning false leaves the event unconsumed.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

public final class SubmitTouchListener implements View.OnTouchListener {
    public final CardInputDialog dialog;

    public SubmitTouchListener(CardInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        dialog.ignoreClicks = true;
        dialog.submitted = true;
        dialog.dismiss();
        return false;
    }
}
