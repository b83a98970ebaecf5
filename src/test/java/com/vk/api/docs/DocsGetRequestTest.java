/*
 * Fetches a user's documents with DocsGetRequest and checks the page's total count and the title,
 * extension and byte size of the first item.
 */
package com.vk.api.docs;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.Document;
import com.vk.core.common.VkPaginationList;

import org.junit.Test;

/**
 * A user's documents come back as a page of documents, newest first, filtered by type.
 */
public class DocsGetRequestTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theDocumentsOfAUserArePaged() throws Exception {
        signIn(1);
        // The cast is needed because executeBlocking's declared type is not the page list, which
        // is why the method suppresses unchecked warnings.
        VkPaginationList<Document> page = (VkPaginationList<Document>) new DocsGetRequest(1, 0, 30, 1).executeBlocking();
        assertEquals(2, page.getTotalCount());
        assertEquals("plan.pdf", page.getItems().get(0).title);
        assertEquals("pdf", page.getItems().get(0).getExtension());
        assertEquals(48000, page.getItems().get(0).size);
    }
}
