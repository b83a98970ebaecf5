/*
 * Asks the test server for the article behind a link on its own host and checks the parsed title,
 * the owner and the availability, then checks how the favourite flag follows the shared fave-state
 * map.
 */
package com.vk.api.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.VKList;
import com.vk.dto.articles.Article;

import org.junit.Test;

public class GetArticlesByLinkRequestTest extends ApiServerTest {

    @Test
    public void findsTheArticleOfALinkWithItsAuthor() throws Exception {
        signIn(1);
        String url = "http://" + server.host() + "/@travel-article";
        VKList<Article> found = new GetArticlesByLinkRequest(url).executeBlocking();

        assertEquals(1, found.size());
        Article article = found.get(0);
        assertEquals("Ten places to visit", article.getTitle());
        assertEquals(-2, article.getOwner().getId());
        assertTrue(article.getAvailable());
        assertFalse(article.isFavorite());
        // isFavorite reads the map reached through a static accessor, keyed here by the same url,
        // so the entry flips the flag; clearing the map stops the entry from carrying into other
        // tests.
        Article.getFaveStates().put(url, true);
        assertTrue(article.isFavorite());
        Article.getFaveStates().clear();
    }
}
