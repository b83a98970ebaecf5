/*
 * Ordered list of stickers that passes view resizes, space transforms and drawing to each member
 * in list order, so later stickers draw on top. copy builds a separate collection through
 * Sticker2.copy.
 */
package com.vk.attachpicker.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public final class StickerCollection
{
    private final ArrayList<Sticker2> stickers = new ArrayList<>();

    public final ArrayList<Sticker2> getStickers()
    {
        // Returns the live list, so changes made through it affect this collection.
        return stickers;
    }

    public final void add(Sticker2 sticker)
    {
        stickers.add(sticker);
    }

    public final void remove(Sticker2 sticker)
    {
        stickers.remove(sticker);
    }

    public final int size()
    {
        return stickers.size();
    }

    public final Sticker2 get(int index)
    {
        return stickers.get(index);
    }

    public final void transform(Matrix from, Matrix to)
    {
        for (Sticker2 sticker: stickers) {
            sticker.transform(from, to);
        }
    }

    public final void draw(Canvas canvas)
    {
        for (Sticker2 sticker: stickers) {
            // Hidden stickers stay in the list and still receive transform and resize calls, but
            // are skipped here.
            if (!sticker.isHidden()) {
                sticker.drawTo(canvas);
            }
        }
    }

    public final void resize(int width, int height)
    {
        for (Sticker2 sticker: stickers) {
            sticker.resize(width, height);
        }
    }

    public final StickerCollection copy()
    {
        StickerCollection collection = new StickerCollection();
        for (int i = 0; i < stickers.size(); i++) {
            // A sticker whose class copy does not handle is added as null.
            collection.stickers.add(stickers.get(i).copy());
        }
        return collection;
    }

}
