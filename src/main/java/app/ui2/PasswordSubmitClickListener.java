/*
 * A click on submit sets the password dialog's submitted flag before dismissing it. The order
 * matters because the dismissal runs onStop, which reads the flag.
 */
package app.ui2;

import android.view.View;

public final class PasswordSubmitClickListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public PasswordSubmitClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.submitted = true;
        dialog.dismiss();
    }
}
