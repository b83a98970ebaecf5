package com.renrero.next.fragments.documents;

import com.renrero.next.api.Document;

/**
 * What a documents list does when one of its rows is tapped or long-pressed.
 */
public interface DocumentActionListener {
    void onDocumentClick(Document document);

    /** True when the long press was handled. */
    boolean onDocumentLongClick(Document document);
}
