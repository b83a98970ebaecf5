package com.renrero.next.fragments;

import android.content.Context;

import com.vk.navigation.NavigationBuilder;
import com.vk.webapp.BaseWebAppFragment;

/**
 * A page opened inside the app by its url: a wiki page, a note or a link's preview page.
 */
public class PreviewFragment extends BaseWebAppFragment {

    public static class PreviewBuilder extends NavigationBuilder {
        public PreviewBuilder() {
            super(PreviewFragment.class);
        }

        public PreviewBuilder setOwnerId(int ownerId) {
            args.putInt("oid", ownerId);
            return this;
        }

        public PreviewBuilder setPageId(int pageId) {
            args.putInt("pid", pageId);
            return this;
        }

        public PreviewBuilder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public PreviewBuilder setUrl(String url) {
            args.putString(BaseWebAppFragment.getUrlKey(), url);
            return this;
        }

        public PreviewBuilder setPlaceholder(String placeholder) {
            args.putString("placeholder", placeholder);
            return this;
        }

        /** The page is a link's preview: opened from a link attachment. */
        public PreviewBuilder setFromLink(boolean fromLink) {
            args.putBoolean("from_link", fromLink);
            return this;
        }

        public void show(Context context) {
            start(context);
        }
    }
}
