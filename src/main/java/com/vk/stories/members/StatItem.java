package com.vk.stories.members;

/**
 * One row of a story's statistics: its name, its value as shown, and whether the row is marked.
 */
public final class StatItem {
    private final String name;
    private final String value;
    private final boolean highlighted;

    public StatItem(String name, String value, boolean highlighted) {
        this.name = name;
        this.value = value;
        this.highlighted = highlighted;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
