/*
 * Plain holder whose items list starts empty when the group is built. Callers fill it afterwards,
 * and HomeTask skips groups that stay empty.
 */
package app.ui;

import java.util.ArrayList;

/** Group of items with a title and a key. */
public final class MediaGroup {
    public final String title;
    public final String key;
    public final ArrayList<Channel> items = new ArrayList<>();

    public MediaGroup(String title, String key) {
        this.title = title;
        this.key = key;
    }
}
