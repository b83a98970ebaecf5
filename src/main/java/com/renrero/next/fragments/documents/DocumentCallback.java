/*
 * Pairs a test on a Document with a handler for it.
 */
package com.renrero.next.fragments.documents;

import com.renrero.next.api.Document;

public interface DocumentCallback {
    boolean matchesDocument(Document document);
    void handleDocument(Document document);
}
