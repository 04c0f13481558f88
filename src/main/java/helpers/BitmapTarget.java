package helpers;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * The Glide target that the viewers load into; each caller handles the resource and the clear.
 */
public abstract class BitmapTarget<T> extends CustomTarget<T> {
}
