/*
 * Orders lists by mode. Mode 0 sorts e-book files (AppItem) by title, ignoring case; mode 2 puts
 * channel matches with the higher score first.
 */
package app.ui;

import java.util.Comparator;

public final class MatchComparator implements Comparator {
    public final int mode;

    public MatchComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (mode) {
            case 0:
                return ((AppItem) a).title.compareToIgnoreCase(((AppItem) b).title);
            default:
                return Integer.compare(((ChannelMatch) b).score, ((ChannelMatch) a).score);
        }
    }
}
