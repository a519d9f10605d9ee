/*
 * Submits the card dialog on a click unless its touch listener already handled the gesture,
 * setting submitted before the dismissal so that onStop reads it as true.
 */
package app.ui2;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    public SubmitClickListener(CardInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (!dialog.ignoreClicks) {
            dialog.submitted = true;
            dialog.dismiss();
        }
    }
}
