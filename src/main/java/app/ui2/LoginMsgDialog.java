/*
 * Shows a message with confirm and cancel buttons; message, confirmText, cancelText and handler
 * must be set before the dialog is first shown, since onCreate reads them only then. A confirm
 * click whose text equals one of three string resources sends that resource's message code to the
 * handler, and any click then closes the dialog.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseDialog;

import com.hdvod.cr.R;
import com.rendara.utils.Utils;

/**
 * The login message: the server's message, a confirm button that opens through the handler the
 * dialog its word names (change_usr: 16, pay_kind: 22, show_detail: 17), hidden when it has no
 * word, and cancel.
 */
public final class LoginMsgDialog extends BaseDialog implements View.OnClickListener {
    public String message;
    public String confirmText;
    public String cancelText;
    public Handler handler;
    public Button confirmButton;
    public Button cancelButton;

    public LoginMsgDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_msg_layout);
        ((TextView) findViewById(R.id.login_msg_v)).setText(message);
        confirmButton = findViewById(R.id.login_msg_confirm);
        cancelButton = findViewById(R.id.login_msg_cancel);
        confirmButton.setText(confirmText);
        // A null or empty confirmText hides the confirm button, and the next statement then gives
        // focus to cancel, so a focused button always exists.
        confirmButton.setVisibility(TextUtils.isEmpty(confirmText) ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        (confirmButton.getVisibility() == View.VISIBLE ? confirmButton : cancelButton).requestFocus();
    }

    @Override
    public final void onClick(View v) {
        // The confirm button can only be clicked while visible, that is when confirmText is
        // non-empty, so text is not null below.
        if (v == confirmButton) {
            String text = confirmText;
            // The match is exact string equality with the localized resources, so confirmText must
            // come from the same strings; a text matching none sends nothing.
            if (text.equals(getContext().getString(R.string.change_usr))) {
                Utils.sendMsg(handler, 16);
            } else if (text.equals(getContext().getString(R.string.pay_kind))) {
                Utils.sendMsg(handler, 22);
            } else if (text.equals(getContext().getString(R.string.show_detail))) {
                Utils.sendMsg(handler, 17);
            }
        }
        // Both buttons end here: the dialog closes after confirm whether or not a message was
        // sent.
        dismiss();
    }
}
