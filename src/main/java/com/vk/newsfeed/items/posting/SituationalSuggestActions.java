/*
 * Keeps one situational posting suggestion in CacheStorage under the key "publishSuggest", where
 * it can be saved, read back as an Observable, or removed. Acting on a suggestion first removes
 * the cached copy and then reports the action to the server through SuggestActionRequest.
 * handleSuggestClick opens either the posting screen or a link, depending on the suggestion's
 * type, and reports "open".
 */
package com.vk.newsfeed.items.posting;

import android.content.Context;

import com.vk.api.newsfeed.SuggestActionRequest;
import com.vk.common.cache.CacheStorage;
import com.vk.common.links.LinkHandler;
import com.vk.dto.newsfeed.SituationalSuggest;
import com.vk.newsfeed.posting.PostingFragmentBuilder;

import io.reactivex.Observable;

public final class SituationalSuggestActions {
    public static final SituationalSuggestActions instance = new SituationalSuggestActions();

    private SituationalSuggestActions() {
    }

    public static Observable<SituationalSuggest> fetchPublishSuggest() {
        return CacheStorage.get("publishSuggest", true);
    }

    public static Observable<Integer> sendSuggestAction(int suggestId, String action) {
        clearSuggest();
        return new SuggestActionRequest(suggestId, action).toObservable();
    }

    public static void saveSuggest(SituationalSuggest situationalSuggest) {
        CacheStorage.put("publishSuggest", situationalSuggest);
    }

    public static void clearSuggest() {
        CacheStorage.remove("publishSuggest");
    }

    /**
     * The cache is cleared in every case. The method returns null when the type is null or is
     * neither "post" nor "link", so callers must check before subscribing.
     */
    public final Observable<Integer> handleSuggestClick(Context context, SituationalSuggest suggest) {
        clearSuggest();
        String type = suggest.getType();
        if (type != null) {
            // 3321850 is "link".hashCode(), 3446944 is "post".hashCode()
            int hashCode = type.hashCode();
            // Each hash match is confirmed with equals, so another string with the same hash falls
            // through to null.
            if (hashCode != 3321850) {
                if (hashCode == 3446944 && type.equals("post")) {
                    // The posting screen starts with the suggestion attached before the action is
                    // reported.
                    PostingFragmentBuilder.create().setSuggest(suggest).start(context);
                    return sendSuggestAction(suggest.getId(), "open");
                }
            } else if (type.equals("link")) {
                String link = suggest.getLink();
                // A link suggestion that has no link is still reported as opened.
                if (link != null) {
                    LinkHandler.open(context, link);
                }
                return sendSuggestAction(suggest.getId(), "open");
            }
        }
        return null;
    }
}
