/*
 * Orders either AppEntry entries by label through the given Collator (mode 0) or Files, directories
 * first and then by name ignoring case (any other mode).
 */
package app.ui;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int mode;
    /**
     * Cast to Collator only in mode 0, so it may be anything in file mode.
     */
    public final Object collator;

    public ItemComparator(Object collator, int mode) {
        this.mode = mode;
        this.collator = collator;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (mode) {
            case 0: {
                AppEntry ai = (AppEntry) a, bi = (AppEntry) b;
                return ((Collator) collator).compare(ai.label, bi.label);
            }
            default: {
                File fa = (File) a, fb = (File) b;
                boolean da = fa.isDirectory(), db = fb.isDirectory();
                return da != db ? (da ? -1 : 1) : fa.getName().compareToIgnoreCase(fb.getName());
            }
        }
    }
}
