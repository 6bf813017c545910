/*
 * One candidate found while matching a spoken channel name: the name and launch URI, the package
 * that should open it, where it came from (the dock or a TV app), the dock entry when it is one,
 * and its match score. VoiceCommandHelper sorts these with MatchComparator and tries them in order.
 */
package app.ui;

public final class ChannelMatch {
    public final String name;
    public final String uri;
    public final String packageName;
    public final String source;
    public final NameEntry entry;
    public final int score;

    public ChannelMatch(String name, String uri, String packageName, String source, NameEntry entry, int score) {
        this.name = name;
        this.uri = uri;
        this.packageName = packageName;
        this.source = source;
        this.entry = entry;
        this.score = score;
    }
}
