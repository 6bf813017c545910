/*
 * One TV channel read from the device's TV provider by AppUtils.listTvChannels. uri is what a dock
 * entry launches (the channel's app-link intent, or the provider's channel URI when it has none),
 * and id is the provider's row id, unique per channel, which the channel picker keys its
 * selection on.
 */
package app.ui;

public final class Channel {
    public final String id;
    public final String packageName;
    public final String name;
    public final String logoUrl;
    public final String uri;

    public Channel(String id, String packageName, String name, String logoUrl, String uri) {
        this.id = id;
        this.packageName = packageName;
        this.name = name;
        this.logoUrl = logoUrl;
        this.uri = uri;
    }
}
