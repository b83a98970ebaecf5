/*
 * An immutable set of from/to pairs for an animated photo: alpha, x and y position,
 * left/top/bottom clip insets and scale, plus the fitted preview size. The public constructor
 * builds a forward transition, and reverse swaps every pair to build the way back. equals,
 * hashCode and toString cover all sixteen stored values.
 */
package com.vk.photoviewer;

public final class TransitionProperties {

    // fromAlpha, toClipLeft, toClipTop, toClipBottom, toScale and the mask are ignored; defaults are used instead.
    public TransitionProperties(float fromAlpha, float toAlpha, float fromX, float fromY, float toX, float toY, int fromClipLeft, int toClipLeft, int fromClipTop, int toClipTop, int fromClipBottom, int toClipBottom, float fromScale, float toScale, int previewWidth, int previewHeight, int defaultsMask) {
            // As a result, every publicly built instance starts at alpha 0 and ends unclipped at
            // scale 1. The last argument has no effect.
            this(0.0F, toAlpha, fromX, fromY, toX, toY, fromClipLeft, 0, fromClipTop, 0, fromClipBottom, 0, fromScale, 1.0F, previewWidth, previewHeight);
    }


    /**
     * This constructor stores each argument exactly as given; the fromClipLeft and toClipLeft
     * parameters fill fromClipX and toClipX.
     */
    private TransitionProperties(float fromAlpha, float toAlpha, float fromX, float fromY, float toX, float toY, int fromClipLeft, int toClipLeft, int fromClipTop, int toClipTop, int fromClipBottom, int toClipBottom, float fromScale, float toScale, int previewWidth, int previewHeight) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.fromClipX = fromClipLeft;
        this.toClipX = toClipLeft;
        this.fromClipTop = fromClipTop;
        this.toClipTop = toClipTop;
        this.fromClipBottom = fromClipBottom;
        this.toClipBottom = toClipBottom;
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }


    /**
     * This goes through the private constructor, so no value is forced and the preview size is
     * kept. For example, a transition from scale 0.25 to 1 becomes one from 1 to 0.25, and
     * reversing twice gives an object equal to the original.
     */
    public final TransitionProperties reverse() {
        return new TransitionProperties(this.toAlpha, this.fromAlpha, this.toX, this.toY, this.fromX, this.fromY, this.toClipX, this.fromClipX, this.toClipTop, this.fromClipTop, this.toClipBottom, this.fromClipBottom, this.toScale, this.fromScale, this.previewWidth, this.previewHeight);

    }


    public final float getFromAlpha() {
        return this.fromAlpha;
    }

    public final float getToAlpha() {
        return this.toAlpha;
    }

    public final float getFromX() {
        return this.fromX;
    }

    public final float getFromY() {
        return this.fromY;
    }

    public final float getToX() {
        return this.toX;
    }

    public final float getToY() {
        return this.toY;
    }

    public final int getFromClipX() {
        return this.fromClipX;
    }

    public final int getToClipX() {
        return this.toClipX;
    }

    public final int getFromClipTop() {
        return this.fromClipTop;
    }

    public final int getToClipTop() {
        return this.toClipTop;
    }

    public final int getFromClipBottom() {
        return this.fromClipBottom;
    }

    public final int getToClipBottom() {
        return this.toClipBottom;
    }

    public final float getFromScale() {
        return this.fromScale;
    }

    public final float getToScale() {
        return this.toScale;
    }

    public final int getPreviewWidth() {
        return this.previewWidth;
    }

    public final int getPreviewHeight() {
        return this.previewHeight;
    }


    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TransitionProperties) {
                TransitionProperties other = (TransitionProperties) o;
                // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
                // ==. This keeps equals consistent with the Float hash codes used in hashCode.
                return Float.compare(this.fromAlpha, other.fromAlpha) == 0
                        && Float.compare(this.toAlpha, other.toAlpha) == 0
                        && Float.compare(this.fromX, other.fromX) == 0
                        && Float.compare(this.fromY, other.fromY) == 0
                        && Float.compare(this.toX, other.toX) == 0
                        && Float.compare(this.toY, other.toY) == 0
                        && this.fromClipX == other.fromClipX
                        && this.toClipX == other.toClipX
                        && this.fromClipTop == other.fromClipTop
                        && this.toClipTop == other.toClipTop
                        && this.fromClipBottom == other.fromClipBottom
                        && this.toClipBottom == other.toClipBottom
                        && Float.compare(this.fromScale, other.fromScale) == 0
                        && Float.compare(this.toScale, other.toScale) == 0
                        && this.previewWidth == other.previewWidth
                        && this.previewHeight == other.previewHeight;
            }
            return false;
        }
        return true;
    }


    @Override
	public final int hashCode() {
        // The fields are combined in the same order as in equals, with int overflow wrapping as
        // usual in Java.
        int result = Float.valueOf(this.fromAlpha).hashCode();
        result = result * 31 + Float.valueOf(this.toAlpha).hashCode();
        result = result * 31 + Float.valueOf(this.fromX).hashCode();
        result = result * 31 + Float.valueOf(this.fromY).hashCode();
        result = result * 31 + Float.valueOf(this.toX).hashCode();
        result = result * 31 + Float.valueOf(this.toY).hashCode();
        result = result * 31 + this.fromClipX;
        result = result * 31 + this.toClipX;
        result = result * 31 + this.fromClipTop;
        result = result * 31 + this.toClipTop;
        result = result * 31 + this.fromClipBottom;
        result = result * 31 + this.toClipBottom;
        result = result * 31 + Float.valueOf(this.fromScale).hashCode();
        result = result * 31 + Float.valueOf(this.toScale).hashCode();
        result = result * 31 + this.previewWidth;
        result = result * 31 + this.previewHeight;
        return result;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The label is "Properties(", not the class name.
        builder.append("Properties(fromAlpha=");
        builder.append(this.fromAlpha);
        builder.append(", toAlpha=");
        builder.append(this.toAlpha);
        builder.append(", fromX=");
        builder.append(this.fromX);
        builder.append(", fromY=");
        builder.append(this.fromY);
        builder.append(", toX=");
        builder.append(this.toX);
        builder.append(", toY=");
        builder.append(this.toY);
        builder.append(", fromClipX=");
        builder.append(this.fromClipX);
        builder.append(", toClipX=");
        builder.append(this.toClipX);
        builder.append(", fromClipTop=");
        builder.append(this.fromClipTop);
        builder.append(", toClipTop=");
        builder.append(this.toClipTop);
        builder.append(", fromClipBottom=");
        builder.append(this.fromClipBottom);
        builder.append(", toClipBottom=");
        builder.append(this.toClipBottom);
        builder.append(", fromScale=");
        builder.append(this.fromScale);
        builder.append(", toScale=");
        builder.append(this.toScale);
        builder.append(", previewWidth=");
        builder.append(this.previewWidth);
        builder.append(", previewHeight=");
        builder.append(this.previewHeight);
        builder.append(")");
        return builder.toString();
    }

    private final float fromAlpha;
    private final float toAlpha;
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;
    private final int fromClipX;
    private final int toClipX;
    private final int fromClipTop;
    private final int toClipTop;
    private final int fromClipBottom;
    private final int toClipBottom;
    private final float fromScale;
    private final float toScale;
    /**
     * Not final, but this class only assigns it in the constructor.
     */
    private int previewWidth;
    private int previewHeight;
}
