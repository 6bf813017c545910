/*
 * Key listener whose behaviour depends on a mode: app grid tiles, home dock items, or moving focus
 * from a scroll view to a button. owner and target are untyped and are cast to the mode's types.
 */
package app.ui;

public final class ViewKeyListener implements android.view.View.OnKeyListener {
    public final int mode;
    public final Object owner;
    public final Object target;

    public ViewKeyListener(Object owner, Object target, int mode) { this.mode = mode; this.owner = owner; this.target = target; }
    /**
     * Sets mode 2 and stores the scroll view as target and the button as owner, which is the
     * reverse of the argument order.
     */
    public ViewKeyListener(android.widget.ScrollView scrollView, android.widget.Button button) { this.mode = 2; this.target = scrollView; this.owner = button; }

    @Override
    public final boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        switch (mode) {
            // Mode 0 hands every key to AllAppsActivity.handleKey along with the tile's holder.
            case 0: return com.velrivio.launcher.AllAppsActivity.handleKey((com.velrivio.launcher.AllAppsActivity) ((PickerAdapter) owner).activity, keyCode, event, (ItemHolder) target);
            case 1: if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
                com.velrivio.launcher.HomeActivity.showItemMenu((com.velrivio.launcher.HomeActivity) owner, (NameEntry) target); return true;
            }
            if (com.velrivio.launcher.HomeActivity.isSelectKeyCode(keyCode)) {
                // The first select press schedules a delayed action rather than launching straight
                // away. Later repeats show the key is being held.
                if (event.getRepeatCount() == 0) { ((com.velrivio.launcher.HomeActivity) owner).scheduleLongPress(new ActionTask(this, 14)); return true; }
                com.velrivio.launcher.HomeActivity hp = (com.velrivio.launcher.HomeActivity) owner;
                // A held select key opens the item menu once.
                if (!hp.longPressHandled && event.getRepeatCount() >= 3) {
                    hp.cancelLongPress();
                    hp.longPressHandled = true;
                    com.velrivio.launcher.HomeActivity.showItemMenu(hp, (NameEntry) target);
                }
                return true;
            }
        } else if (event.getAction() == android.view.KeyEvent.ACTION_UP && com.velrivio.launcher.HomeActivity.isSelectKeyCode(keyCode)) {
            com.velrivio.launcher.HomeActivity hp = (com.velrivio.launcher.HomeActivity) owner;
            // Key up always cancels the pending action. If a long press already opened the menu,
            // it only clears the flag so the item is not launched as well.
            hp.cancelLongPress();
            if (hp.longPressHandled) { hp.longPressHandled = false; return true; }
            hp.launchDockItem((NameEntry) target);
            return true;
        }
        return false;
            // In the default mode, pressing down once the scroll view cannot scroll further moves
            // focus to the button and consumes the key.
            default: if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && !((android.widget.ScrollView) target).canScrollVertically(1)) {
                ((android.widget.Button) owner).requestFocus();
                return true;
            }
            return false;
        }
    }
}
