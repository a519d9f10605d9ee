/*
 * On a click, cancels the card dialog unless its touch listener already handled the gesture,
 * clearing submitted so that onStop shows no paying tip.
 */
package app.ui2;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final CardInputDialog dialog;

    public CancelClickListener(CardInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (!dialog.ignoreClicks) {
            dialog.submitted = false;
            dialog.dismiss();
        }
    }
}
