/*
 * Builds a TransliteratingSearchIndex over three names, two in Cyrillic and one in Latin, and
 * checks that a query in the other alphabet finds each. The IndexableBase keys a name by its
 * lowercased first letter and matches by lowercase prefix.
 */
package com.renrero.next.fragments.search;

import static org.junit.Assert.assertEquals;

import com.vk.core.concurrent.ExecutorHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Names are found by a query typed in either alphabet. */
@RunWith(RobolectricTestRunner.class)
public class TransliteratingSearchIndexTest {

    @Test
    public void aQueryFindsNamesWrittenInEitherAlphabet() throws Exception {
        // The anonymous IndexableBase supplies the index's two callbacks: keys gives the buckets a
        // name is filed under, and matches decides a hit.
        TransliteratingSearchIndex<String> index = new TransliteratingSearchIndex<>(new TransliteratingSearchIndex.IndexableBase<String>() {
            @Override
            public char[] keys(String name) {
                return new char[]{Character.toLowerCase(name.charAt(0))};
            }

            @Override
            public boolean matches(String query, String name) {
                return name.toLowerCase().startsWith(query);
            }
        });
        index.setItems(Arrays.asList("Иван", "Boris", "Вера"));
        index.reindex();
        // An empty task is submitted to the background executor and waited on, so that work
        // reindex queued there earlier gets a chance to finish before searching.
        ExecutorHolder.BackgroundExecutor.submit(() -> { }).get();
        // Iv finds Иван, бо finds Boris and a lone v finds Вера, so lookup crosses alphabets in
        // both directions.
        assertEquals(Arrays.asList("Иван"), index.search("Iv"));
        assertEquals(Arrays.asList("Boris"), index.search("бо"));
        assertEquals(Arrays.asList("Вера"), index.search("v"));
    }
}
