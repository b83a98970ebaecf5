/*
 * Pages, adds and deletes documents on the test server as account 2. Account 1's documents are
 * read one per page, one of them is added to account 2's own list, and that copy is deleted.
 * Deleting account 1's original is refused.
 */
package com.renrero.next.api.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.Document;
import com.renrero.next.data.VKList;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

/**
 * Documents through the server: a page of someone's documents, adding one of them to one's own,
 * deleting it again, and the error for a document that is not one's own.
 */
public class DocumentRequestsTest extends ApiServerTest {

    @SuppressWarnings("unchecked")
    private static VKList<Document> docs(int ownerId, int count, int offset) throws Exception {
        return (VKList<Document>) new GetDocuments(ownerId, count, offset, 0).executeBlocking();
    }

    @Test
    public void pagesAddsAndDeletesDocuments() throws Exception {
        signIn(2);
        VKList<Document> first = docs(1, 1, 0);
        assertEquals(1, first.size());
        // A page of one from an owner with more documents reports hasMore, while the rest, read
        // from offset 1 with room for ten, does not.
        assertTrue(first.hasMore());
        VKList<Document> rest = docs(1, 10, 1);
        assertFalse(rest.hasMore());
        Document doc = first.get(0);

        int mine = docs(2, 50, 0).size();
        new AddDocument(1, doc.id, null).executeBlocking();
        VKList<Document> after = docs(2, 50, 0);
        // The delete takes after.get(0), which relies on the added copy being listed first.
        assertEquals(mine + 1, after.size());
        assertTrue(new DeleteDocument(2, after.get(0).id).executeBlocking());
        assertEquals(mine, docs(2, 50, 0).size());

        try {
            // Account 2 deleting account 1's original is refused with error code 15.
            new DeleteDocument(1, doc.id).executeBlocking();
            fail("deleted another account's document");
        } catch (VKApiExecutionException e) {
            assertEquals(15, e.getCode());
        }
    }
}
