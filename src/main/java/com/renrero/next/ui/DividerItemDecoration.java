/*
 * Decorates RecyclerView items as grouped cards: an int read per position from the SpanSizeLookup
 * acts as bit flags that set each item's offsets in getItemOffsets and, in onDraw, how consecutive
 * items merge into one DividerDrawable block, with dividerPaint filling the space around blocks.
 * Bit 2 opens a block, 4 closes it, both make a one-item block, 1 marks an item inside one, 8 and
 * 16 drop the right and left padding, and 0 leaves the item filled and undecorated. Bits 32 and
 * 64, added only for single-column layouts, select the first-top and last-bottom offsets. onDraw
 * walks visible children top to bottom, carrying an open block's top and the last drawn bottom.
 */
package com.renrero.next.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.mods.DarkMod;
import com.renrero.next.ui.drawables.DividerDrawable;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.brasavel.appkit.c.ViewHelper;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final DividerDrawable dividerDrawable;
    private final RecyclerView.LayoutManager layoutManager;
    private final SpanSizeLookup decorationProvider;
    private int topOffset;
    private int firstTopOffset;
    private int bottomOffset;
    private int lastBottomOffset;
    private boolean drawDividers;
    private int dividerColor;
    private Paint dividerPaint;
    private boolean showTopOfFirst;
    private final Rect paddingRect;
    /**
     * Filled with the children at the start of each onDraw and emptied at its end.
     */
    private final ArrayList<View> viewsBuffer;
    /**
     * Orders views by their current top; the same view compares equal.
     */
    private final Comparator<View> topComparator;

    private DividerItemDecoration(Resources resources, SpanSizeLookup provider, RecyclerView.LayoutManager layoutManager, boolean sidePadding) {
        this.dividerColor = -1315344;
        this.drawDividers = true;
        this.showTopOfFirst = true;
        this.paddingRect = new Rect();
        this.viewsBuffer = new ArrayList();
        this.topComparator = new Comparator<View>() {
            @Override
            public final int compare(View first, View second) {
                return first.equals(second) ? 0 : first.getTop() - second.getTop();
            }
        };
        // The constructor taking only a RecyclerView passes the adapter cast to SpanSizeLookup, so
        // an adapter lacking it fails on the cast and a missing adapter fails here.
        if(provider == null) {
            throw new NullPointerException("provider must be not null");
        } else {
            this.decorationProvider = provider;
            this.layoutManager = layoutManager;
            this.dividerDrawable = new DividerDrawable(-1, ViewHelper.dp(2.0F), sidePadding);
            this.dividerPaint = new Paint();
            this.dividerPaint.setColor(-1315344);
            DarkMod.darkerPaint(this.dividerPaint);
        }
    }

    public DividerItemDecoration(RecyclerView view, SpanSizeLookup provider, boolean sidePadding) {
        this(view.getResources(), provider, view.getLayoutManager(), sidePadding);
    }

    public DividerItemDecoration(RecyclerView view, boolean sidePadding) {
        this(view, (SpanSizeLookup)view.getAdapter(), sidePadding);
    }

    /**
     * Adds translationY so drawing follows items while they are translated.
     */
    private int getTopEdge(View view) {
        return this.layoutManager.getDecoratedTop(view) + Math.round(view.getTranslationY());
    }

    /**
     * Fills dividerPaint around the given block: side strips outside the drawable's left and right
     * padding with 2 dp squares at the inner corners, a top strip from bounds.top minus topInset
     * down to the inner top, and a bottom strip from the inner bottom to bounds.bottom plus
     * bottomInset.
     */
    private void drawDivider(Canvas canvas, Rect bounds, int topInset, int bottomInset) {
        if(this.drawDividers) {
            if(bounds.bottom < bounds.top) {
                // Inverted bounds are only logged; drawing goes ahead.
                L.e("bad bounds", this.paddingRect);
            }

            // paddingRect is refilled from the drawable on every call before the insets are added,
            // so earlier calls never accumulate into it.
            this.dividerDrawable.getPadding(this.paddingRect);
            this.paddingRect.top += topInset;
            this.paddingRect.bottom += bottomInset;
            if(this.paddingRect.left > 0) {
                canvas.drawRect(0.0F, (float)(bounds.top + this.paddingRect.top), (float)(bounds.left + this.paddingRect.left), (float)(bounds.bottom - this.paddingRect.bottom), this.dividerPaint);
                canvas.drawRect((float)(bounds.left + this.paddingRect.left), (float)(bounds.top + this.paddingRect.top - Math.min(0, topInset)), (float)(bounds.left + this.paddingRect.left + ViewHelper.dp(2.0F)), (float)(bounds.top + this.paddingRect.top - Math.min(0, topInset) + ViewHelper.dp(2.0F)), this.dividerPaint);
                canvas.drawRect((float)(bounds.left + this.paddingRect.left), (float)(bounds.bottom - this.paddingRect.bottom - ViewHelper.dp(2.0F)), (float)(bounds.left + this.paddingRect.left + ViewHelper.dp(2.0F)), (float)(bounds.bottom - this.paddingRect.bottom), this.dividerPaint);
            }

            if(this.paddingRect.right > 0) {
                canvas.drawRect((float)(bounds.right - this.paddingRect.left), (float)(bounds.top + this.paddingRect.top), (float)canvas.getWidth(), (float)(bounds.bottom - this.paddingRect.bottom), this.dividerPaint);
                canvas.drawRect((float)(bounds.right - this.paddingRect.right - ViewHelper.dp(2.0F)), (float)(bounds.top + this.paddingRect.top - Math.min(0, topInset)), (float)(bounds.right - this.paddingRect.right), (float)(bounds.top + this.paddingRect.top - Math.min(0, topInset) + ViewHelper.dp(2.0F)), this.dividerPaint);
                canvas.drawRect((float)(bounds.right - this.paddingRect.right - ViewHelper.dp(2.0F)), (float)(bounds.bottom - this.paddingRect.bottom - ViewHelper.dp(2.0F)), (float)(bounds.right - this.paddingRect.right), (float)(bounds.bottom - this.paddingRect.bottom), this.dividerPaint);
            }

            // The top strip is skipped once the block has scrolled far enough above the canvas,
            // and the bottom strip when the block ends below the canvas.
            if(this.paddingRect.top > 0 && bounds.top > -this.paddingRect.top) {
                canvas.drawRect(0.0F, (float)(bounds.top - topInset), (float)canvas.getWidth(), (float)(bounds.top + this.paddingRect.top - Math.min(0, topInset)), this.dividerPaint);
            }

            if(this.paddingRect.bottom > 0 && bounds.bottom < canvas.getHeight()) {
                canvas.drawRect(0.0F, (float)(bounds.bottom - this.paddingRect.bottom), (float)canvas.getWidth(), (float)(bounds.bottom + bottomInset), this.dividerPaint);
            }

        }
    }

    private int getBottomEdge(View view) {
        return this.layoutManager.getDecoratedBottom(view) + Math.round(view.getTranslationY());
    }

    /**
     * These offsets are added on top of the drawable's padding for each decorated item.
     */
    public final void setOffsets(int topOffset, int bottomOffset, int firstTopOffset, int lastBottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.firstTopOffset = firstTopOffset;
        this.lastBottomOffset = lastBottomOffset;
    }

    /**
     * Empty hook called last in getItemOffsets with the adapter position; overriding it can change
     * the final rect.
     */
    protected void adjustOffsets(Rect rect, int position) {
    }

    public final void setDrawDividers(boolean drawDividers) {
        this.drawDividers = drawDividers;
    }

    public final void disableFirstTop(boolean disable) {
        this.showTopOfFirst = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if(position >= parent.getAdapter().getItemCount()) {
            outRect.set(0, 0, 0, 0);
        } else {
            // The value is read as bit flags, not as a span size; 0 leaves outRect as it came in.
            int flags = this.decorationProvider.getSpanSize(position);
            if(flags != 0) {
                this.dividerDrawable.getPadding(outRect);
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                // First and last bits are added only for a one-span grid or a plain
                // LinearLayoutManager; in wider grids the end items keep the normal offsets.
                if(manager instanceof GridLayoutManager && ((GridLayoutManager)manager).getSpanCount() == 1 || manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)) {
                    if(position == 0) {
                        flags |= 32;
                    }

                    if(position == parent.getAdapter().getItemCount() - 1) {
                        flags |= 64;
                    }
                }
                // With topOffset 8 and firstTopOffset 16, item 0 in a list gets the drawable's top
                // padding plus 16 and every other item plus 8.
                outRect.top += (flags & 32) == 32?this.firstTopOffset:this.topOffset;
                outRect.bottom += (flags & 64) == 64?this.lastBottomOffset:this.bottomOffset;
                // Items that are only part of a block lose the offset on the side joining a
                // neighbour: an opening item its bottom, a closing item its top, an inner item
                // both. Bit 2 is checked before 4 and 4 before 1, so flags 3 count as opening.
                if((flags & 6) != 6) {
                    if((flags & 2) == 2) {
                        outRect.bottom = 0;
                    } else if((flags & 4) == 4) {
                        outRect.top = 0;
                    } else if((flags & 1) == 1) {
                        outRect.bottom = outRect.top = 0;
                    }
                }

                if((flags & 8) == 8) {
                    outRect.right = 0;
                }

                if((flags & 16) == 16) {
                    outRect.left = 0;
                }

                if(position == 0 && !this.showTopOfFirst) {
                    outRect.top = 0;
                }

                this.adjustOffsets(outRect, position);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // With no items the whole canvas is filled with dividerColor instead.
        if(parent.getAdapter() != null && parent.getAdapter().getItemCount() > 0) {
            int left = parent.getLeft() + parent.getPaddingLeft();
            int right = parent.getRight() - parent.getPaddingRight();

            for(int index = 0; index < parent.getChildCount(); ++index) {
                this.viewsBuffer.add(parent.getChildAt(index));
            }

            Collections.sort(this.viewsBuffer, this.topComparator);
            // lastBottom is the bottom of the last drawn block, used to skip blocks ending above
            // it; blockTop is the top of a block still open, Integer.MIN_VALUE meaning none.
            int lastBottom = 0;
            int blockTop = Integer.MIN_VALUE;

            for(int index = 0; index < this.viewsBuffer.size(); ++index) {
                View child = (View)this.viewsBuffer.get(index);
                int position = parent.getChildAdapterPosition(child);
                // Children with no adapter position are skipped without touching blockTop.
                if(position >= 0) {
                    boolean isLastItem;
                    if(position == parent.getAdapter().getItemCount() - 1) {
                        isLastItem = true;
                    } else {
                        isLastItem = false;
                    }

                    if(position >= parent.getAdapter().getItemCount()) {
                        if(this.drawDividers) {
                            canvas.drawRect(0.0F, (float)this.getTopEdge(child), (float)canvas.getWidth(), (float)this.getBottomEdge(child), this.dividerPaint);
                        }
                        break;
                    }

                    int flags = this.decorationProvider.getSpanSize(position);
                    // With the first top disabled, item 0 loses its opening bit, and a value left
                    // at 0 becomes 1, so 2 becomes 1 and 6 becomes 4 and the item is not filled as
                    // undecorated.
                    if(position == 0 && !this.showTopOfFirst && flags != 0) {
                        flags &= -3;
                        if(flags == 0) {
                            flags = 1;
                        }
                    }

                    if(this.layoutManager instanceof GridLayoutManager && ((GridLayoutManager)this.layoutManager).getSpanCount() == 1 || this.layoutManager instanceof LinearLayoutManager && !(this.layoutManager instanceof GridLayoutManager)) {
                        if(position == 0) {
                            flags |= 32;
                        }

                        if(position == parent.getAdapter().getItemCount() - 1) {
                            flags |= 64;
                        }
                    }

                    // A one-item block spans its own top and bottom, moved in by the chosen
                    // offsets.
                    if((flags & 6) == 6) {
                        int top = this.getTopEdge(child);
                        lastBottom = this.getBottomEdge(child);
                        int firstFlag = flags & 32;
                        int lastFlag = flags & 64;
                        this.dividerDrawable.setBounds(left, top + (firstFlag == 32?this.firstTopOffset:this.topOffset), right, lastBottom - (lastFlag == 64?this.lastBottomOffset:this.bottomOffset));
                        this.drawDivider(canvas, this.dividerDrawable.getBounds(), firstFlag == 32?this.firstTopOffset:this.topOffset, lastFlag == 64?this.lastBottomOffset:this.bottomOffset);
                        this.dividerDrawable.draw(canvas);
                    } else {
                        // An opening item records blockTop and skips the reset at the loop's end,
                        // keeping the block open; it draws only as the last visible child or the
                        // last item, reaching 2 dp below its bottom.
                        if((flags & 2) == 2) {
                            blockTop = this.getTopEdge(child);
                            if(index == parent.getChildCount() - 1 || isLastItem) {
                                int bottom = this.getBottomEdge(child) + ViewHelper.dp(2.0F);
                                if(bottom >= lastBottom) {
                                    int firstFlag = flags & 32;
                                    int lastFlag = flags & 64;
                                    this.dividerDrawable.setBounds(left, (firstFlag == 32?this.firstTopOffset:this.topOffset) + blockTop, right, bottom - (lastFlag == 64?this.lastBottomOffset:this.bottomOffset));
                                    this.drawDivider(canvas, this.dividerDrawable.getBounds(), firstFlag == 32?this.firstTopOffset:this.topOffset, lastFlag == 64?this.lastBottomOffset:this.bottomOffset);
                                    this.dividerDrawable.draw(canvas);
                                    lastBottom = bottom;
                                }
                            }
                            continue;
                        }

                        if((flags & 1) == 1) {
                            // An inner item whose block opened above the screen starts the block 5
                            // dp above its own top, and it draws only as the first or last visible
                            // child or the last item.
                            if(blockTop == Integer.MIN_VALUE) {
                                blockTop = this.getTopEdge(child) - ViewHelper.dp(5.0F);
                            }

                            if(index != parent.getChildCount() - 1 && !isLastItem && index != 0) {
                                continue;
                            }

                            int bottom = this.getBottomEdge(child) + ViewHelper.dp(2.0F);
                            if(bottom >= lastBottom) {
                                int firstFlag = flags & 32;
                                int lastFlag = flags & 64;
                                this.dividerDrawable.setBounds(left, (firstFlag == 32?this.firstTopOffset:this.topOffset) + blockTop, right, bottom - (lastFlag == 64?this.lastBottomOffset:this.bottomOffset));
                                this.drawDivider(canvas, this.dividerDrawable.getBounds(), firstFlag == 32?this.firstTopOffset:this.topOffset, lastFlag == 64?this.lastBottomOffset:this.bottomOffset);
                                this.dividerDrawable.draw(canvas);
                                lastBottom = bottom;
                            }
                            continue;
                        }

                        // Items with none of bits 1, 2 or 4 draw no block and leave blockTop as it
                        // is; exactly 0 is filled with dividerPaint across the width.
                        if((flags & 4) != 4) {
                            if(this.drawDividers && flags == 0) {
                                canvas.drawRect(0.0F, (float)this.getTopEdge(child), (float)canvas.getWidth(), (float)this.getBottomEdge(child), this.dividerPaint);
                            }
                            continue;
                        }

                        // A closing item whose opening item is off screen starts the block at its
                        // own top.
                        if(blockTop == Integer.MIN_VALUE) {
                            blockTop = this.getTopEdge(child);
                        }

                        int bottom = this.getBottomEdge(child);
                        // A block ending above lastBottom was already covered, so it is skipped
                        // and blockTop stays set.
                        if(bottom < lastBottom) {
                            continue;
                        }

                        int firstFlag = flags & 32;
                        int lastFlag = flags & 64;
                        this.dividerDrawable.setBounds(left, blockTop + (firstFlag == 32?this.firstTopOffset:this.topOffset), right, bottom - (lastFlag == 64?this.lastBottomOffset:this.bottomOffset));
                        // Large offsets on a short block can leave the rect empty or inverted;
                        // then nothing is drawn and only lastBottom moves.
                        if(this.dividerDrawable.getBounds().bottom > this.dividerDrawable.getBounds().top) {
                            this.drawDivider(canvas, this.dividerDrawable.getBounds(), firstFlag == 32?this.firstTopOffset:this.topOffset, lastFlag == 64?this.lastBottomOffset:this.bottomOffset);
                            this.dividerDrawable.draw(canvas);
                        }

                        lastBottom = bottom;
                    }

                    // Reached after a one-item or closing item, so the next block starts with no
                    // open top.
                    blockTop = Integer.MIN_VALUE;
                }
            }

            // Everything below the last drawn block, down to the parent's height, is filled with
            // dividerPaint.
            if(this.drawDividers && lastBottom < parent.getHeight()) {
                canvas.drawRect(0.0F, (float)lastBottom, (float)canvas.getWidth(), (float)parent.getHeight(), this.dividerPaint);
            }

            this.viewsBuffer.clear();
        } else if(this.dividerColor != 0) {
            canvas.drawColor(this.dividerColor);
        }

    }
}
