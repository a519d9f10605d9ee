/*
 * Dialog that offers an app update. description and apkFile are set by the caller; onCreate reads
 * description once, and apkFile is read only when confirm is clicked. Confirm hands the file to
 * Utils.installAPKF with a FileProvider authority, and cancel ends the process. Whenever the
 * dialog stops, whichever button was used, onStop records a refusal flag and drops every reference
 * it holds.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hdvod.cr.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;

import java.io.File;

public final class UpdateDialog extends Dialog {
    public String description;
    public File apkFile;
    public Button confirmButton;
    public Button cancelButton;
    public TextView descriptionView;
    public Context context;

    public UpdateDialog(Context context) {
        super(context, R.style.updatewindow);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmwindowfordescription);
        confirmButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        descriptionView = findViewById(R.id.updateDes);
        // Shows description first, even when it is null or empty, so the empty check below decides
        // whether the default prompt replaces it.
        descriptionView.setText(description);
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        // Falls back to the update_or_not string when description is null or empty.
        if (TextUtils.isEmpty(descriptionView.getText()))
            descriptionView.setText(context.getString(R.string.update_or_not));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // apkFile is read at click time, so setting it after onCreate but before the click
                // still works.
                Utils.installAPKF(context, "com.hdvod.cr.fileprovider", apkFile);
            }
        });
        cancelButton.setOnClickListener(new ExitClickListener());
    }

    @Override
    public final void onStop() {
        // Written on every stop, including after confirm was clicked, so the stored refusal flag
        // is true once the dialog has closed.
        AppAdapter.getInstance(context).saveB("KEY_USR_REFUSE_UPDATE", true);
        // onCreate runs only once per dialog instance, so after these nulls a stopped instance has
        // no views or context bound if it is shown again.
        confirmButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        descriptionView.setText(null);
        confirmButton = null;
        cancelButton = null;
        apkFile = null;
        context = null;
        descriptionView = null;
        description = null;
        super.onStop();
    }
}
