/*
 * Gets either the loaded GIF items or the exception that ended the load.
 */
package app.model;

import java.util.List;

public interface GifLoadCallback {
    void onSuccess(List<FavoriteItem> list);

    void onError(Exception e);
}
