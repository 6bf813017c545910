/*
 * Holds one named item with its category, code, source, optional label and selection flag, and
 * builds the text shown for it.
 */
package app.ui;

public final class NameEntry {
    public String category;
    public String name;
    public String code;
    public String source;
    public String label;
    public boolean selected;

    /** Empty entry whose fields the caller fills one by one (LauncherPrefs.getDock). */
    public NameEntry() {
    }

    public NameEntry(String category, String name, String code, String source) {
        this(category, name, code, source, null);
    }

    public final String displayName() {
        // Without a label the text is built from category and name; e.g. "a" and "b" give "a/b".
        if (this.label == null) return this.category + "/" + this.name;
        return this.label;
    }

    public NameEntry(String category, String name, String code, String source, String label) {
        this.category = category;
        this.name = name;
        this.code = code;
        this.source = source;
        this.label = label;
    }

}
