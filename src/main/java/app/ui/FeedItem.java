/*
 * Holds one parsed feed entry. title and description start empty, and the other fields stay null
 * unless the parser finds them.
 */
package app.ui;

public final class FeedItem {
    public String description = "";
    public String imageUrl;
    public String link;
    public String pubDate;
    public String title = "";
}
