package com.vk.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the results of several data sources into one square collage drawn from up to four of
 * them.
 */
public final class CombinedImageDataSource extends AbstractDataSource<CloseableReference<com.facebook.imagepipeline.g.b>> {

    private final com.facebook.imagepipeline.e.d<com.facebook.imagepipeline.g.b> combinedSource;

    public CombinedImageDataSource(final ArrayList<DataSource<CloseableReference<com.facebook.imagepipeline.g.b>>> imagePipeLoaderDataSources) {
        //noinspection unchecked
        combinedSource = com.facebook.imagepipeline.e.d.a(imagePipeLoaderDataSources.toArray(new DataSource[0]));
        // On success the subscriber passes on the collage with a true flag. On failure it passes
        // null with false.
        combinedSource.a(new BaseDataSubscriber<List<CloseableReference<com.facebook.imagepipeline.g.b>>>() {
            @Override
            protected void d(DataSource<List<CloseableReference<com.facebook.imagepipeline.g.b>>> dataSource) {
                CombinedImageDataSource.this.a(combineBitmaps(dataSource.d()), true);
            }

            @Override
            protected void e(DataSource<List<CloseableReference<com.facebook.imagepipeline.g.b>>> dataSource) {
                CombinedImageDataSource.this.a(null, false);
            }
        }, com.facebook.common.b.a_2.a());
    }


    /**
     * Returns null for a null or empty list, and returns the only element itself when there is
     * one. Otherwise it draws a new pooled tile, and each drawn element is released in its finally
     * block.
     */
    private static CloseableReference<com.facebook.imagepipeline.g.b> combineBitmaps(List<CloseableReference<com.facebook.imagepipeline.g.b>> result) {
        if (result == null || result.size() == 0) {
            return null;
        }
        if (result.size() == 1) {
            return result.get(0);
        }
        final com.facebook.imagepipeline.b.f pool = ImageLoaderManager.INSTANCE.getPipelineConfig().c();
        // The tile is 64 density-independent pixels per side, e.g. 128 px at density 2.0.
        int size = (int) (Resources.getSystem().getDisplayMetrics().density * 64f);
        CloseableReference<Bitmap> bitmapCloseableReference = pool.a(size, size);
        try {
            Bitmap newBitmap = bitmapCloseableReference.a();
            Canvas newCanvas = new Canvas(newBitmap);
            final Rect src = BitmapDrawUtils.srcRect.get();
            final Rect dst = BitmapDrawUtils.dstRect.get();
            // Results after the fourth are not drawn.
            int length = Math.min(result.size(), 4);

            for (int i = 0; i < length; i++) {
                CloseableReference<com.facebook.imagepipeline.g.b> closeableBitmap = result.get(i);
                try {
                    com.facebook.imagepipeline.g.b ib = closeableBitmap.a();
                    // Elements of any other type are skipped but still released, which leaves
                    // their slot empty.
                    if (ib instanceof com.facebook.imagepipeline.g.a_2) {
                        final Bitmap bitmap = ((com.facebook.imagepipeline.g.a_2) ib).a();
                        final int w = bitmap.getWidth();
                        final int h = bitmap.getHeight();

                        // Two results split the tile into left and right halves. Three give a left
                        // half plus two stacked right quarters. Four fill a 2x2 grid. A half-width
                        // slot takes the middle half of the source width, e.g. columns 25..75 of a
                        // 100-wide bitmap, then scales it to fit.
                        if (length == 2) {
                            if (i == 0) {
                                dst.set(0, 0, size / 2, size);
                                src.set(w / 4, 0, w / 4 * 3, h);
                            } else {
                                dst.set(size / 2, 0, size, size);
                                src.set(w / 4, 0, w / 4 * 3, h);
                            }
                        } else if (length == 3) {
                            if (i == 0) {
                                dst.set(0, 0, size / 2, size);
                                src.set(w / 4, 0, w / 4 * 3, h);
                            } else if (i == 1) {
                                dst.set(size / 2, 0, size, size / 2);
                                src.set(0, 0, w, h);
                            } else {
                                dst.set(size / 2, size / 2, size, size);
                                src.set(0, 0, w, h);
                            }
                        } else if (length == 4) {
                            if (i == 0) {
                                dst.set(0, 0, size / 2, size / 2);
                                src.set(0, 0, w, h);
                            } else if (i == 1) {
                                dst.set(0, size / 2, size / 2, size);
                                src.set(0, 0, w, h);
                            } else if (i == 2) {
                                dst.set(size / 2, 0, size, size / 2);
                                src.set(0, 0, w, h);
                            } else {
                                dst.set(size / 2, size / 2, size, size);
                                src.set(0, 0, w, h);
                            }
                        }

                        newCanvas.drawBitmap(bitmap, src, dst, BitmapDrawUtils.paint);
                    }
                } finally {
                    CloseableReference.c(closeableBitmap);
                }
            }
            return CloseableReference.of(new com.facebook.imagepipeline.g.c(bitmapCloseableReference, com.facebook.imagepipeline.g.f.a, 0));
        } finally {
            // Runs on every exit, including when drawing throws.
            CloseableReference.c(bitmapCloseableReference);
        }
    }

    /**
     * If this source has no c() yet but the combined source does, the collage is built here from
     * combinedSource.h(). This is done under the same lock as c().
     */
    private synchronized CloseableReference<com.facebook.imagepipeline.g.b> getCombinedResult() {
        if (!super.c() && combinedSource.c()) {
            a(combineBitmaps(combinedSource.h()), true);
        }
        return super.d();
    }

    /**
     * True as soon as either this source or the combined source reports it, which matches the
     * condition getCombinedResult checks.
     */
    @Override
    public synchronized boolean c() {
        return super.c() || combinedSource.c();
    }

    @Override
    public CloseableReference<com.facebook.imagepipeline.g.b> d() {
        return getCombinedResult();
    }


    @Override
    public boolean g() {
        return combinedSource.g();
    }
}
