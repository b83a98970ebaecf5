package com.vk.dto.stories.entities;

/**
 * Whether a story's statistic is counted (ON), turned off by its author (OFF), or not shown at all (HIDDEN).
 */
public enum StoryStatState {
    ON, OFF, HIDDEN;

    /** The API's "on", "off" or "hidden"; anything else is hidden. */
    public static StoryStatState parse(String state) {
        if ("on".equals(state)) return ON;
        if ("off".equals(state)) return OFF;
        return HIDDEN;
    }
}
