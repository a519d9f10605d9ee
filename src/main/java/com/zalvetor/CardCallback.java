package com.zalvetor;

import app.ui2.CardInputDialog;

/**
 * The card dialog's result listener, kept with the handler that opened the dialog, whose activity
 * the dialog pays through.
 */
public final class CardCallback implements CardInputDialog.CardResultListener {
    public final MainActivity.MessageHandler handler;

    public CardCallback(MainActivity.MessageHandler handler) {
        this.handler = handler;
    }
}
