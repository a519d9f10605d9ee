/*
 * A click dismisses the password dialog without setting submitted, so its onStop stores nothing
 * and starts no login.
 */
package app.ui2;

import android.view.View;

public final class PasswordCancelClickListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public PasswordCancelClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
