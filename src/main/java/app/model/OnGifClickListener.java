/*
 * Receives the tapped image card's view and its FavoriteItem.
 */
package app.model;

import android.view.View;

public interface OnGifClickListener {
    void onItemClick(View view, FavoriteItem item);
}
