/*
 * Receives the tapped artist card's view and the ArtistItem bound to it.
 */
package app.model;

import android.view.View;

public interface ArtistClickListener {
    void onItemClick(View view, ArtistItem item);
}
