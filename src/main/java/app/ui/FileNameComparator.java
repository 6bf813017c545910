/*
 * Orders File objects by their name only, using the given Collator, so sorting follows the
 * collator's locale rules instead of raw character codes.
 */
package app.ui;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {

    public final Collator collator;

    public FileNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        File file1 = (File) object1;
        File file2 = (File) object2;
        String name1 = file1.getName();
        String name2 = file2.getName();
        // The parent path is ignored, so two files with the same name in different folders compare
        // as equal.
        return collator.compare(name1, name2);
    }
}
