/*
 * Gets either the loaded list of artists or the exception that ended the load.
 */
package app.model;

import java.util.List;

public interface ArtistsCallback {
    void onSuccess(List<ArtistItem> list);

    void onError(Exception e);
}
