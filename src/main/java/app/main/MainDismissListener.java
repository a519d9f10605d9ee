/*
 * When the dialog it is attached to closes, asks MainActivity to dismiss the login message for the
 * activity captured at construction.
 */
package app.main;

import android.content.DialogInterface;

import com.zalvetor.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity.dismissLoginMessage(activity);
    }
}
