package com.vk.dto.stories.entities.stat;

import java.util.List;

/**
 * The statistics a story is sent with: what its text stickers used.
 */
public final class StoryStatContainer {
    private final List<TextStatInfo> textStats;

    public StoryStatContainer(List<TextStatInfo> textStats) {
        this.textStats = textStats;
    }

    public List<TextStatInfo> getTextStats() {
        return textStats;
    }
}
