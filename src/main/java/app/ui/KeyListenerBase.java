/*
 * Empty abstract base that subclasses extend to receive key events from views.
 */
package app.ui;

import android.view.View;

public abstract class KeyListenerBase implements View.OnKeyListener {
}
