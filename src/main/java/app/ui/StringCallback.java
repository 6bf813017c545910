/*
 * Receives one text result, such as the URL a phone sends to the TV browser.
 */
package app.ui;

public interface StringCallback {
    void onResult(String value);
}
