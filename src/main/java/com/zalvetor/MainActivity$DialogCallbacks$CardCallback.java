package com.zalvetor;

import app.ui2.CardInputDialog;

/**
 * The card dialog's result listener: this$0 is the handler that opened the dialog, whose activity
 * the dialog pays through.
 */
public final class MainActivity$DialogCallbacks$CardCallback implements CardInputDialog.CardResultListener {
    public final MainActivity.MessageHandler this$0;

    public MainActivity$DialogCallbacks$CardCallback(MainActivity.MessageHandler handler) {
        this.this$0 = handler;
    }
}
