package com.vk.im.ui.views;

/**
 * The radii of a shape's four corners, in pixels.
 */
public final class CornerRadii {
    private int topLeft;
    private int topRight;
    private int bottomRight;
    private int bottomLeft;

    public void set(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    public void set(CornerRadii other) {
        set(other.topLeft, other.topRight, other.bottomRight, other.bottomLeft);
    }

    /**
     * Gives radius to the corners whose bits are set in mask (1 top left, 2 top right, 4 bottom
     * right, 8 bottom left) and 0 to the others.
     */
    public void set(int radius, int mask) {
        set((mask & 1) != 0 ? radius : 0, (mask & 2) != 0 ? radius : 0,
                (mask & 4) != 0 ? radius : 0, (mask & 8) != 0 ? radius : 0);
    }

    public boolean isRectangular() {
        return topLeft == 0 && topRight == 0 && bottomRight == 0 && bottomLeft == 0;
    }

    public boolean isUniform() {
        return topLeft == topRight && topRight == bottomRight && bottomRight == bottomLeft;
    }

    public int getTopLeft() {
        return topLeft;
    }

    public int getTopRight() {
        return topRight;
    }

    public int getBottomRight() {
        return bottomRight;
    }

    public int getBottomLeft() {
        return bottomLeft;
    }
}
