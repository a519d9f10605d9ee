package com.rendara.interfaces;

/**
 * Registered with LoginManager.addSpeedListener; nothing calls back on it yet.
 */
public interface OnSpeedListener {
}
