/*
 * Extends Banner with the size of the companion banner and of its image, plus optional HTML body,
 * script, CSS, end-card, tracking and thumbnail URLs, each with a plain getter and setter. The
 * constructor is private, so instances come only from create. Every new instance has its ad text
 * preset to "companion".
 */
package com.my.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The class that represents additional description data about companion banner
 */
public final class CompanionBanner extends Banner {

    /**
     * The width and height fields read 0 until set, and no setter rejects negative or zero sizes.
     */
    private int bannerWidth;
    @Nullable
    private String endCardUrl;
    private int bannerHeight;
    private int imageHeight;
    /**
     * The HTML body, script and CSS stay null unless set. Their getters then return null, so
     * callers must check before using them.
     */
    @Nullable
    private String htmlBody;
    @Nullable
    private String thumbnailUrl;
    private int imageWidth;
    @Nullable
    private String script;
    @Nullable
    private String css;
    @Nullable
    private String trackingUrl;

    private CompanionBanner() {
        // Replaces the empty ad text inherited from Banner; a later setAdText call can still
        // overwrite it.
        super.adText = "companion";
    }

    @NonNull
    public static CompanionBanner create() {
        return new CompanionBanner();
    }

    public final void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public final void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public final void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public final int getBannerWidth() {
        return this.bannerWidth;
    }

    public final int getBannerHeight() {
        return this.bannerHeight;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    @Nullable
    public final String getHtmlBody() {
        return this.htmlBody;
    }

    public final void setHtmlBody(@Nullable String htmlBody) {
        this.htmlBody = htmlBody;
    }

    @Nullable
    public final String getScript() {
        return this.script;
    }

    public final void setScript(@Nullable String script) {
        this.script = script;
    }

    @Nullable
    public final String getCss() {
        return this.css;
    }

    public final void setCss(@Nullable String css) {
        this.css = css;
    }

    @Nullable
    public final String getEndCardUrl() {
        return this.endCardUrl;
    }

    public final void setEndCardUrl(@Nullable String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    @Nullable
    public final String getTrackingUrl() {
        return this.trackingUrl;
    }

    public final void setTrackingUrl(@Nullable String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    @Nullable
    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final void setThumbnailUrl(@Nullable String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
