/*
 * Dialog that displays log text. onCreate inflates the layout and submits a
 * LoginManager.LogReadTask, carrying the context and this dialog as its LogCallback, to the login
 * manager from ExActManager. SetTextRunnable writes text into logTextView.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.base.BaseDialog;
import manager.ExActManager;
import app.login.LoginManager;
import log.LogCallback;

import com.hdvod.cr.R;

public final class LogDetailsDialog extends BaseDialog implements LogCallback {
    public TextView logTextView;
    public Context context;

    public LogDetailsDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_details_layout);
        // logTextView is null until this line runs, which is why SetTextRunnable checks it before
        // writing.
        logTextView = findViewById(R.id.log_details_text_v);
        LoginManager manager = ExActManager.getLoginManager();
        manager.submit(new LoginManager.LogReadTask(context, this));
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
