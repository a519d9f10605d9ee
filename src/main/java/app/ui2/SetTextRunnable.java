/*
 * Writes a fixed string into a LogDetailsDialog's log view when run. It skips the write while the
 * view is still null, as it is before onCreate has run.
 */
package app.ui2;

import android.widget.TextView;

public final class SetTextRunnable implements Runnable {
    public final LogDetailsDialog host;
    public final String text;

    public SetTextRunnable(LogDetailsDialog host, String text) {
        this.host = host;
        this.text = text;
    }

    @Override
    public final void run() {
        TextView logTextView = host.logTextView;
        if (null != logTextView) {
            logTextView.setText(text);
        }
    }
}
