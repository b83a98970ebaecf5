package me.brasavel.appkit.b;

/**
 * An adapter that names the images each of its items shows, so a list can load them ahead:
 * getImageCountForItem(position) is how many, getImageURL(position, image) the address of one; b() is a hook the app's adapters leave empty.
 */
public interface ImageLoadingAdapter {
    int getImageCountForItem(int position);

    String getImageURL(int position, int image);

    void b();
}
