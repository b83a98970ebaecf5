/*
 * Builds navigation to DocumentsFragment. An owner id of 0 is not stored, so the fragment falls
 * back to the current user.
 */
package com.renrero.next.fragments.documents;

import com.vk.navigation.NavigationBuilder;

public final class DocumentsFragmentBuilder extends NavigationBuilder {
    public DocumentsFragmentBuilder() {
        super(DocumentsFragment.class);
    }

    public final DocumentsFragmentBuilder setOwnerId(final int ownerId) {
        if (ownerId != 0) args.putInt("owner_id", ownerId);
        return this;
    }
}
