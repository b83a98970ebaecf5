/*
 * Models a node in a tree of sections. Each node has a key, an optional parent and children,
 * playback settings, size and timing values, companion banners, and three separate stat stores.
 * Numeric fields start at -1 and Boolean settings at null to mark them as unset. Parent links and
 * child lists are set separately: setParent does not add the section to the parent's children, and
 * addChild does not set the child's parent.
 */
package com.my.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * A section with its stats, child sections and companion banners.
 */
public final class Section2 {

    /**
     * getChildren returns this live list, so callers can change it directly.
     */
    private final ArrayList<Section2> children = new ArrayList<>();
    private final ArrayList<Stat> statList = new ArrayList<>();
    @NonNull
    private final Stats statsStore = Stats.create();
    @NonNull
    private final String key;
    /**
     * A value of -1 marks duration, height, width, position, level and order as unset.
     */
    private float duration = -1;
    private float height = -1;
    private boolean enabled;
    private boolean expanded;
    private int depth;
    private float width = -1;
    private int position = -1;
    @Nullable
    private Section2 parent;
    @Nullable
    private ArrayList<Stat> statEvents;
    @Nullable
    private ArrayList<CompanionBanner> banners;
    private int level = -1;
    @Nullable
    private String name;
    /**
     * Null means the setting was never given, as opposed to being true or false.
     */
    @Nullable
    private Boolean fullscreen;
    @Nullable
    private Boolean skippable;
    @Nullable
    private String url;
    @Nullable
    private Boolean looped;
    @Nullable
    private Boolean muted;
    @Nullable
    private Boolean autoPlay;
    private int order = -1;

    private Section2(@NonNull String key) {
        this.key = key;
    }

    public static Section2 create(@NonNull String key) {
        return new Section2(key);
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setParent(@Nullable Section2 parent) {
        this.parent = parent;
        // Pushes this section's current level onto the parent and, through setLevel, onto every
        // ancestor above it. For example, a section at level 2 that is given a parent makes that
        // parent and all its ancestors level 2 as well. Calling setLevel on the child first
        // changes the value that gets propagated.
        if (parent != null) {
            parent.setLevel(level);
        }
    }

    public final void addStat(Stat stat) {
        statList.add(stat);
    }

    public final void setAutoPlay(@Nullable Boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void setBanners(@Nullable ArrayList<CompanionBanner> banners) {
        this.banners = banners;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final int getOrder() {
        return order;
    }

    @NonNull
    public final ArrayList<Stat> findStats(@NonNull String type) {
        ArrayList<Stat> stats = new ArrayList<>();
        // Matches by exact type string, in insertion order, and only among stats added through
        // addStat; stat events and statsStore are not searched.
        for (Stat stat : statList) {
            if (type.equals(stat.getType())) {
                stats.add(stat);
            }
        }
        return stats;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void addChild(@NonNull Section2 child) {
        children.add(child);
    }

    public final void setMuted(@Nullable Boolean muted) {
        this.muted = muted;
    }

    public final void setStatEvents(@Nullable ArrayList<Stat> statEvents) {
        this.statEvents = statEvents;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setDuration(float duration) {
        this.duration = duration;
    }

    public final void setLevel(int level) {
        // Walks up the parent chain, writing the same level into this section and each ancestor,
        // and stops at the first section with no parent. Parent links must not form a cycle, or
        // the walk never returns.
        Section2 section = this;
        while (true) {
            section.level = level;
            if (section.parent != null) {
                section = section.parent;
            } else {
                return;
            }
        }
    }

    public final void setLooped(@Nullable Boolean looped) {
        this.looped = looped;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void addStatEvents(@Nullable ArrayList<Stat> newStatEvents) {
        // With no list yet, keeps the given list object itself, so later calls add into the
        // caller's list. If that argument is null, the field stays null.
        if (statEvents == null) {
            statEvents = newStatEvents;
        } else if (newStatEvents != null) {
            statEvents.addAll(newStatEvents);
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getPosition() {
        return position;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setSkippable(@Nullable Boolean skippable) {
        this.skippable = skippable;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public final Section2 getParent() {
        return parent;
    }

    public final void setFullscreen(@Nullable Boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @NonNull
    public final String getKey() {
        return key;
    }

    @NonNull
    public final ArrayList<Section2> getChildren() {
        return children;
    }

    @Nullable
    public final ArrayList<Stat> getStatEvents() {
        // Returns a copy, unlike getChildren and getBanners, which return the stored lists.
        return statEvents != null ? new ArrayList<>(statEvents) : null;
    }

    @Nullable
    public final ArrayList<CompanionBanner> getBanners() {
        return banners;
    }

    public final int getDepth() {
        return depth;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final int getLevel() {
        return level;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @Nullable
    public final String getUrl() {
        return url;
    }

    public final float getDuration() {
        return duration;
    }

    @Nullable
    public final Boolean getAutoPlay() {
        return autoPlay;
    }

    @Nullable
    public final Boolean getMuted() {
        return muted;
    }

    @Nullable
    public final Boolean getLooped() {
        return looped;
    }

    @Nullable
    public final Boolean getSkippable() {
        return skippable;
    }

    @Nullable
    public final Boolean getFullscreen() {
        return fullscreen;
    }

    @NonNull
    public final Stats getStatsStore() {
        return statsStore;
    }
}
