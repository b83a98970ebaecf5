/*
 * Adds the app-suggestions roles to NewsfeedContract: the list role can show a placeholder, take
 * an AppsGetRequest result and reset, and the view role can start loading.
 */
package com.vk.newsfeed.contracts;

import com.renrero.next.api.apps.AppsGetRequest;

public interface SuggestionsContract extends NewsfeedContract {
    interface SuggestionsPresenter extends NewsfeedListView {
        void showPlaceholder();
        void setResult(AppsGetRequest.Result state);
        void reset();
    }

    interface SuggestionsView extends NewsfeedView {
        void loadSuggestions();
    }

}
