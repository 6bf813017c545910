/*
 * One e-book file found for the reading library: the file itself, the title shown in the list
 * (the file name without its last extension), the upper-case extension shown as a badge and used
 * to pick the reader, and the size in bytes.
 */
package app.ui;

import java.io.File;

public final class AppItem {
    public final File file;
    public final String title;
    public final String extension;
    public final long size;

    public AppItem(File file, String title, String extension, long size) {
        this.file = file;
        this.title = title;
        this.extension = extension;
        this.size = size;
    }
}
