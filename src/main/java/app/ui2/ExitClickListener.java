/*
 * Any click ends the whole process with exit status -1.
 */
package app.ui2;

import android.view.View;

public final class ExitClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        System.exit(-1);
    }
}
