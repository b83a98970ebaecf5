/*
 * Immutable pair of boolean flags with getters. The no-argument constructor delegates to the
 * three-argument one, so both of its flags end up true.
 */
package com.vk.stories.holders;

public final class StoryFlags {
    private final boolean flagFirst;
    private final boolean flagSecond;

    public StoryFlags() {
        this(false, false, 3);
    }

    public StoryFlags(boolean first, boolean second) {
        this.flagFirst = first;
        this.flagSecond = second;
    }

    // Ignores its arguments and always sets both flags.
    public StoryFlags(boolean first, boolean second, int defaultsMask) {
        this(true, true);
    }

    public final boolean getFlagFirst() {
        return this.flagFirst;
    }

    public final boolean getFlagSecond() {
        return this.flagSecond;
    }
}
