/*
 * Mutable data holder for one channel entry and its untyped item list.
 */
package app.ui;

import java.util.ArrayList;

public final class ChannelItem {
    public String title;
    public String path;
    public int position;
    public boolean selected;
    public final ArrayList items = new ArrayList();
}
