package me.brasavel.appkit.a;

/**
 * The app kit's screen of pages: getCurrentPage() is the page shown, getPageFragment(page) the fragment of a page.
 */
public interface PagedFragment {
    Object getPageFragment(int page);

    int getCurrentPage();
}
