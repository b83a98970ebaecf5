package me.brasavel.appkit.a;

/**
 * The app kit's screen of pages: e() is the page shown, d(page) the fragment of a page.
 */
public interface d {
    Object d(int page);

    int e();
}
