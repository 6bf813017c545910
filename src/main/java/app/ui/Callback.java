/*
 * Parameterless hook passed to the PIN keypad listeners and on to handlePinKeypress.
 */
package app.ui;

public interface Callback {
    void invoke();
}
