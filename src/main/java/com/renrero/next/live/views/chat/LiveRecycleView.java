/*
 * A RecyclerView whose fading edge strengths are set from outside rather than computed from scroll
 * position. Each edge keeps a fixed strength, 0 until resetFadingEdges is called, and the
 * overridden getters return it as a float.
 */
package com.renrero.next.live.views.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LiveRecycleView extends RecyclerView {

    private int topFadingEdge;
    private int bottomFadingEdge;
    private int rightFadingEdge;
    private int leftFadingEdge;

    public LiveRecycleView(Context context) {
        this(context, null);
    }

    public LiveRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Arguments come in top, left, right, bottom order, which differs from the order the fields
     * are stored. Values are whole numbers, so an edge is either off at 0 or at full strength at
     * 1.
     */
    public final void resetFadingEdges(int top, int left, int right, int bottom) {
        topFadingEdge = top;
        rightFadingEdge = right;
        bottomFadingEdge = bottom;
        leftFadingEdge = left;
    }

    @Override protected float getBottomFadingEdgeStrength() {
        return bottomFadingEdge;
    }

    @Override protected float getLeftFadingEdgeStrength() {
        return leftFadingEdge;
    }

    @Override protected float getRightFadingEdgeStrength() {
        return rightFadingEdge;
    }

    @Override protected float getTopFadingEdgeStrength() {
        return topFadingEdge;
    }
}
