/*
 * Holds an artist's JSON address, display name and cover image address. The constructor takes four
 * more values, social and site addresses, but stores none of them.
 */
package app.model;

public class ArtistItem {
    private final String jsonUrl;
    private final String name;
    private final String cover;

    public ArtistItem(String jsonUrl, String name, String cover, String facebook, String instagram, String twitter, String site) {
        this.jsonUrl = jsonUrl;
        this.name = name;
        this.cover = cover;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
