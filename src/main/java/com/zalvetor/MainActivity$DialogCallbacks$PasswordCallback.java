package com.zalvetor;

import app.ui2.PasswordDialog;

/**
 * The password dialog's result listener: this$0 is the handler that opened the dialog, whose
 * activity the dialog logs in again through.
 */
public final class MainActivity$DialogCallbacks$PasswordCallback implements PasswordDialog.PasswordResultListener {
    public final MainActivity.MessageHandler this$0;

    public MainActivity$DialogCallbacks$PasswordCallback(MainActivity.MessageHandler handler) {
        this.this$0 = handler;
    }
}
