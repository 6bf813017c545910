/*
 * Holds one menu row: a title, a subtitle, a checked flag and the Runnable to run when the row is
 * chosen.
 */
package app.ui;

public final class OptionItem {
    public final String title;
    public final String subtitle;
    public final boolean checked;
    public final Runnable action;

    public OptionItem(String title, String subtitle, boolean checked, Runnable action) {
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.action = action;
    }
}
