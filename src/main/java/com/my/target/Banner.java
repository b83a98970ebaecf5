/*
 * Holds the shared data of an ad banner as mutable fields with defaults, set through setters and
 * read back through a smaller set of getters. Most string fields start empty rather than null; the
 * nullable ones are the action text, click URL, bundle id, campaign and video URL, along with the
 * promo and both images. Each banner owns one Stats store, created with it, and getStats hands out
 * that store itself, so callers add stats into it directly.
 */
package com.my.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.target.common.media.ImageData;

/**
 * Base class for banner data.
 */
public abstract class Banner {

    protected float rating;
    @Nullable
    protected String actionText;
    @NonNull
    protected String legalText = "";
    protected boolean interactive = false;
    @NonNull
    protected Flags2 flags = Flags2.LARGE;
    @NonNull
    protected String network = "";
    @Nullable
    protected String clickUrl;
    @NonNull
    protected String domain = "";
    @NonNull
    protected String title = "";
    @NonNull
    protected String subtitle = "";
    protected int skipDelay;
    @Nullable
    protected Promo promo;
    protected int index;
    @Nullable
    protected ImageData image;
    protected boolean ready = false;
    protected float score;
    @NonNull
    protected String target = "web";
    @Nullable
    protected String bundleId;
    protected boolean clickable = false;
    @Nullable
    protected ImageData icon;
    @Nullable
    protected String videoUrl;
    @NonNull
    protected String adText = "";
    protected int slotType;
    @Nullable
    protected String campaign;
    @NonNull
    protected String imageUrl = "";
    @NonNull
    protected String category = "";
    @NonNull
    protected String advertiser = "";
    @NonNull
    protected String description = "";
    /**
     * Created once per banner and never replaced; getStats returns this same instance rather than
     * a copy.
     */
    @NonNull
    private final Stats stats = Stats.create();

    protected Banner() {
    }

    @NonNull
    public final String getActionText() {
        // A set action text always wins. Otherwise the label comes from target: "store" gives
        // "Install", and anything else, including the default "web", gives "Visit". Because this
        // is worked out on each call, changing the target later changes the fallback.
        return actionText == null ? "store".equals(target) ? "Install" : "Visit" : actionText;
    }

    public final void setRating(float rating) {
        this.rating = rating;
    }

    public final void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public final void setPromo(@Nullable Promo promo) {
        this.promo = promo;
    }

    public final void setFlags(@NonNull Flags2 flags) {
        this.flags = flags;
    }

    public final void setIcon(@Nullable ImageData icon) {
        this.icon = icon;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setAdText(@NonNull String adText) {
        this.adText = adText;
    }

    public int getSlotType() {
        return this.slotType;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setImage(@Nullable ImageData image) {
        this.image = image;
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public final void setSubtitle(@NonNull String subtitle) {
        this.subtitle = subtitle;
    }

    @NonNull
    public final String getNetwork() {
        return this.network;
    }

    public final void setSkipDelay(int skipDelay) {
        this.skipDelay = skipDelay;
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final void setClickUrl(@Nullable String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @NonNull
    public final String getAdText() {
        return this.adText;
    }

    public final void setCategory(@NonNull String category) {
        this.category = category;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Accepts only non-null text, so once it is set, getActionText never falls back to the
     * target-based label again.
     */
    public final void setActionText(@NonNull String actionText) {
        this.actionText = actionText;
    }

    public int getSkipDelay() {
        return this.skipDelay;
    }

    public final void setBundleId(@Nullable String bundleId) {
        this.bundleId = bundleId;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setTitle(@NonNull String title) {
        this.title = title;
    }

    public final boolean isInteractive() {
        return this.interactive;
    }

    public final void setDomain(@NonNull String domain) {
        this.domain = domain;
    }

    public final boolean isClickable() {
        return this.clickable;
    }

    public final void setImageUrl(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @NonNull
    public final Stats getStats() {
        return this.stats;
    }

    public final void setNetwork(@NonNull String network) {
        this.network = network;
    }

    public final float getScore() {
        return this.score;
    }

    public final void setTarget(@NonNull String target) {
        this.target = target;
    }

    public final void setAdvertiser(@NonNull String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setDescription(@NonNull String description) {
        this.description = description;
    }

    public final void setCampaign(@Nullable String campaign) {
        this.campaign = campaign;
    }

    public final void setVideoUrl(@Nullable String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final void setLegalText(@NonNull String legalText) {
        this.legalText = legalText;
    }
}
