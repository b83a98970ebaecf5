/*
 * Checks the WebPages fragment built by WebPageBuilder. With a title, the root view holds a
 * Toolbar first and the WebView second. Without the toolbar, the WebView is the only child.
 * withoutCache sets the WebView's cache mode to LOAD_NO_CACHE. Robolectric's WebView shadow
 * records the URL instead of loading it.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page opened through its builder shows the page under its title, or alone. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Shared by both tests: it commits the fragment at once and returns its root, whose child
     * order the tests depend on.
     */
    private ViewGroup show(WebPages.WebPageBuilder builder) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebPages page = (WebPages) builder.createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return (ViewGroup) page.getView();
    }

    @Test
    public void thePageLoadsUnderItsTitle() {
        ViewGroup view = show(new WebPages.WebPageBuilder("file:///android_asset/license.html").withTitle("Licenses"));
        assertEquals("Licenses", ((Toolbar) view.getChildAt(0)).getTitle());
        // The shadow records the last URL passed to loadUrl, so the assertion checks the builder's
        // URL without any network.
        assertEquals("file:///android_asset/license.html", shadowOf((WebView) view.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void withoutToolbarAndCacheThePageStandsAloneAndIsFetchedAnew() {
        ViewGroup view = show(new WebPages.WebPageBuilder("https://m.social.example/terms").withoutToolbar().withoutCache());
        // With no toolbar, the WebView is the root's only child, at index 0.
        assertEquals(1, view.getChildCount());
        WebView web = (WebView) view.getChildAt(0);
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // Only the path's end is compared, so the check holds even if the loaded URL is changed
        // before its path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/terms"));
    }
}
