/*
 * Checks WebCache in two ways. First, an article view loads its address with the site's origin as
 * the referer header, and a second request for the same address returns a different view. Second,
 * buildUrl adds the web-view parameters after "?" for a bare address or after "&" for one that
 * already has a query, and includes preload=1 only when the first flag is true.
 */
package com.vk.articles.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.vk.articles.ArticleWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    @Test
    public void articleViewLoadsTheArticleWithTheRefererAndIsHandedOver() {
        Context context = RuntimeEnvironment.getApplication();
        ArticleWebView view = WebCache.INSTANCE.getArticleView(context, "https://vk.com/@club1-news", false, true);
        ShadowWebView shadow = Shadows.shadowOf(view);
        assertEquals("https://vk.com/@club1-news", shadow.getLastLoadedUrl());
        assertEquals("https://vk.com", shadow.getLastAdditionalHttpHeaders().get("referer"));
        // The first view was handed over, so the cache must build a new one rather than return it
        // again.
        assertNotSame(view, WebCache.INSTANCE.getArticleView(context, "https://vk.com/@club1-news", false, true));
    }

    @Test
    public void preloadUrlsCarryTheWebViewParametersAfterTheQuery() {
        assertEquals("https://vk.com/@a?web_view=1&preload=1&audio_bridge=1&photo_view=1",
                WebCache.INSTANCE.buildUrl("https://vk.com/@a", true, true));
        assertEquals("https://vk.com/@a?x=2&web_view=1&audio_bridge=1&photo_view=1",
                WebCache.INSTANCE.buildUrl("https://vk.com/@a?x=2", false, true));
    }
}
