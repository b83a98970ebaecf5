/*
 * Kotlin Function1 callback that casts the selected item to AuthorItem and passes it with the held
 * activity to ShareStoryActivity.selectAuthor, then returns null.
 */
package com.vk.stories;

import com.vk.stories.authors.AuthorItem;

import kotlin.jvm.functions.Function1;

final class AuthorSelectedCallback implements Function1 {
    final ShareStoryActivity activity;

    AuthorSelectedCallback(ShareStoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object item) {
        AuthorItem author = (AuthorItem)item;
        ShareStoryActivity.selectAuthor(this.activity, author);
        return null;
    }
}
