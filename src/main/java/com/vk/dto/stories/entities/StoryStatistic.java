package com.vk.dto.stories.entities;

import org.json.JSONObject;

/**
 * A story's statistics, as its author sees them (stories.getStats): views, comments, shares, answers, subscribers
 * gained, bans and taps on its link; each null where the answer has none.
 */
public final class StoryStatistic {
    public final StoryStat views;
    public final StoryStat comments;
    public final StoryStat shares;
    public final StoryStat answers;
    public final StoryStat subscribers;
    public final StoryStat bans;
    public final StoryStat openLinks;

    public StoryStatistic(JSONObject json) {
        views = StoryStat.of(json, "views");
        comments = StoryStat.of(json, "replies");
        shares = StoryStat.of(json, "shares");
        answers = StoryStat.of(json, "answer");
        subscribers = StoryStat.of(json, "subscribers");
        bans = StoryStat.of(json, "bans");
        openLinks = StoryStat.of(json, "open_link");
    }

    public StoryStat getViews() {
        return views;
    }

    public StoryStat getComments() {
        return comments;
    }

    public StoryStat getShares() {
        return shares;
    }

    public StoryStat getAnswers() {
        return answers;
    }

    public StoryStat getSubscribers() {
        return subscribers;
    }

    public StoryStat getBans() {
        return bans;
    }

    public StoryStat getOpenLinks() {
        return openLinks;
    }
}
