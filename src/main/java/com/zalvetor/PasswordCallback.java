package com.zalvetor;

import app.ui2.PasswordDialog;

/**
 * The password dialog's result listener, kept with the handler that opened the dialog, whose
 * activity the dialog logs in again through.
 */
public final class PasswordCallback implements PasswordDialog.PasswordResultListener {
    public final MainActivity.MessageHandler handler;

    public PasswordCallback(MainActivity.MessageHandler handler) {
        this.handler = handler;
    }
}
