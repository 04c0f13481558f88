/*
 * A mutable image address and name, used as the item of both favourites and GIF lists; it can be
 * created empty and filled in through the setters.
 */
package app.model;

public class FavoriteItem {
    private String imageUrl;
    private String name;

    public FavoriteItem() {
    }

    public FavoriteItem(String imageUrl, String name) {
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
