/*
 * Single-method callback that receives one boolean enabled state.
 */
package app.ui;

/**
 * Callback receiving a boolean state.
 */
public interface StateListener {
    void onStateChanged(boolean enabled);
}
