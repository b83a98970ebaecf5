/*
 * Merges several pipeline image sources into one data source whose result is a single square
 * collage of up to four images. The constructor wraps the inputs in a ListDataSource and
 * subscribes on the caller's thread. When the list finishes, combineBitmaps draws the images into
 * a new bitmap, and the collage becomes this source's final result. getResult can also build the
 * collage on demand under the instance lock, when the list already has a result but no callback
 * has set one yet. Closing this source closes the list source too.
 */
package com.vk.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.datasource.ListDataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import java.util.ArrayList;
import java.util.List;

public final class CombinedImageDataSource extends AbstractDataSource<CloseableReference<CloseableImage>> {

    /**
     * Holds the input sources; its list result feeds combineBitmaps both from the subscriber and
     * from getCombinedResult.
     */
    private final ListDataSource<CloseableImage> combinedSource;

    public CombinedImageDataSource(final ArrayList<DataSource<CloseableReference<CloseableImage>>> imagePipeLoaderDataSources) {
        //noinspection unchecked
        combinedSource = ListDataSource.create(imagePipeLoaderDataSources.toArray(new DataSource[0]));
        // On success the subscriber passes on the collage with a true flag. On failure it passes
        // on the failure cause.
        combinedSource.subscribe(new BaseDataSubscriber<List<CloseableReference<CloseableImage>>>() {
            @Override
            protected void onNewResultImpl(DataSource<List<CloseableReference<CloseableImage>>> dataSource) {
                CombinedImageDataSource.this.setResult(combineBitmaps(dataSource.getResult()), true);
            }

            @Override
            protected void onFailureImpl(DataSource<List<CloseableReference<CloseableImage>>> dataSource) {
                CombinedImageDataSource.this.setFailure(dataSource.getFailureCause());
            }
        }, CallerThreadExecutor.getInstance());
    }


    /**
     * Takes ownership of every reference in the list: each one is either returned unchanged or
     * closed here. A null or empty list gives null, which then becomes a null final result.
     */
    private static CloseableReference<CloseableImage> combineBitmaps(List<CloseableReference<CloseableImage>> result) {
        if (result == null || result.size() == 0) {
            return null;
        }
        // A single image is passed through as is, with no collage and no extra reference.
        if (result.size() == 1) {
            return result.get(0);
        }
        final PlatformBitmapFactory pool = ImageLoaderManager.INSTANCE.getPipelineConfig().getPlatformBitmapFactory();
        // The side length in pixels is 64 density-independent units, truncated: density 2.0 gives
        // 128, and density 2.625 gives 168.
        int size = (int) (Resources.getSystem().getDisplayMetrics().density * 64f);
        CloseableReference<Bitmap> bitmapCloseableReference = pool.createBitmap(size, size);
        try {
            Bitmap newBitmap = bitmapCloseableReference.get();
            Canvas newCanvas = new Canvas(newBitmap);
            // These Rects are reset with set() before every draw, so their earlier contents never
            // matter.
            final Rect src = BitmapDrawUtils.srcRect.get();
            final Rect dst = BitmapDrawUtils.dstRect.get();
            // Results after the fourth are not drawn, only released.
            int length = Math.min(result.size(), 4);
            for (int i = length; i < result.size(); i++) {
                CloseableReference.closeSafely(result.get(i));
            }

            // Images that are not a CloseableBitmap are skipped but still closed, which leaves
            // their cell in the collage blank.
            for (int i = 0; i < length; i++) {
                CloseableReference<CloseableImage> closeableBitmap = result.get(i);
                try {
                    CloseableImage ib = closeableBitmap.get();
                    if (ib instanceof CloseableBitmap) {
                        final Bitmap bitmap = ((CloseableBitmap) ib).getUnderlyingBitmap();
                        final int w = bitmap.getWidth();
                        final int h = bitmap.getHeight();

                        // With two images, each takes one half of the canvas and shows the middle
                        // half of its width: for w = 400 the source runs from 100 to 300. Integer
                        // division truncates, so w = 10 gives 2 to 6.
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

                        // drawBitmap scales src into dst, so an image whose aspect ratio differs
                        // from its cell is stretched to fit.
                        newCanvas.drawBitmap(bitmap, src, dst, BitmapDrawUtils.paint);
                    }
                } finally {
                    // Closing here, in finally, releases each input even if drawing throws.
                    CloseableReference.closeSafely(closeableBitmap);
                }
            }
            // The collage is wrapped as a full-quality static bitmap with a rotation angle of 0.
            return CloseableReference.of(new CloseableStaticBitmap(bitmapCloseableReference, ImmutableQualityInfo.FULL_QUALITY, 0));
        } finally {
            // Releases this method's own hold on the new bitmap on both the return path and the
            // exception path.
            CloseableReference.closeSafely(bitmapCloseableReference);
        }
    }

    /**
     * If this source has no result yet but the combined source does, the collage is built here from
     * combinedSource.getResult(). This is done under the same lock as hasResult().
     */
    private synchronized CloseableReference<CloseableImage> getCombinedResult() {
        // Checks super.hasResult() and not the overridden hasResult(), which is also true when
        // only the list has a result; this way a collage that is already set is not rebuilt.
        if (!super.hasResult() && combinedSource.hasResult()) {
            setResult(combineBitmaps(combinedSource.getResult()), true);
        }
        return super.getResult();
    }

    @Override
    public synchronized boolean hasResult() {
        // True as soon as the list source has a result, even before the collage is built;
        // getResult then builds it.
        return super.hasResult() || combinedSource.hasResult();
    }

    @Override
    public CloseableReference<CloseableImage> getResult() {
        return getCombinedResult();
    }


    @Override
    public boolean close() {
        combinedSource.close();
        // The return value comes from super.close(), so it reflects only this source and not the
        // list source.
        return super.close();
    }
}
