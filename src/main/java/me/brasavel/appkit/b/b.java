package me.brasavel.appkit.b;

/**
 * An adapter that names the images each of its items shows, so a list can load them ahead:
 * a(position) is how many, a(position, image) the address of one; b() is a hook the app's adapters leave empty.
 */
public interface b {
    int a(int position);

    String a(int position, int image);

    void b();
}
