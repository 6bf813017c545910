/*
 * One launchable app as the launcher lists it: its package, the activity class to start and the
 * label shown under its tile. The built-in browser stands in the same lists as a "vietv://browser"
 * entry.
 */
package app.ui;

public final class AppEntry {
    public String packageName;
    public String className;
    public String label;

    public AppEntry(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }
}
