package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.OnLoadCallback;

/**
 * The app's image view: shows the image at a URL (or a local Uri), fetched and decoded by the image pipeline that
 * ImageLoaderManager sets up, with the placeholder shown until it arrives. A smaller image may be shown first.
 */
public class VKImageView extends GenericDraweeView {

    private Postprocessor postprocessor;
    private Postprocessor lowPostprocessor;
    private OnLoadCallback onLoadCallback;
    private Uri lowUri;
    private ImageSize lowSize;
    private Uri uri;
    private ImageSize size;
    private Uri fallbackUri;
    private ImageSize fallbackSize;

    /** Whether the view draws through an offscreen layer when its alpha is below one. */
    public void setHasOverlappingRendering(boolean hasOverlappingRendering) {
        forceHasOverlappingRendering(hasOverlappingRendering);
    }

    public VKImageView(Context context) {
        super(context);
    }

    public VKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VKImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void load(String url) {
        load(url, null);
    }

    /**
     * Makes the view a square of the size in pixels; 0 leaves the size its layout gives.
     */
    public void setFixedSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (size <= 0 || params == null)
            return;
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    /**
     * The size in pixels the view takes in its list or layout.
     */
    public void setImageSize(int width, int height) {
        resize(width, height);
    }

    public void load(String url, ImageSize size) {
        load(TextUtils.isEmpty(url) ? null : Uri.parse(url), size);
    }

    public void load(Uri uri, ImageSize size) {
        load(null, null, uri, size);
    }

    /**
     * Shows lowUri's image while uri's loads; a null uri clears the view.
     */
    public void load(Uri lowUri, ImageSize lowSize, Uri uri, ImageSize size) {
        if (uri == null) {
            clear();
            return;
        }
        this.lowUri = lowUri;
        this.lowSize = lowSize;
        this.uri = uri;
        this.size = size;
        this.fallbackUri = null;
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setLowResImageRequest(lowUri == null ? null : request(lowUri, lowSize, lowPostprocessor))
                .setImageRequest(request(uri, size, postprocessor))
                .setControllerListener(new LoadListener(onLoadCallback))
                .build());
    }

    /**
     * Loads uri's image, and fallbackUri's when the first can't be had.
     */
    public void loadWithFallback(Uri uri, ImageSize size, Uri fallbackUri, ImageSize fallbackSize) {
        this.lowUri = null;
        this.uri = uri;
        this.size = size;
        this.fallbackUri = fallbackUri;
        this.fallbackSize = fallbackSize;
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setFirstAvailableImageRequests(new ImageRequest[]{request(uri, size, postprocessor), request(fallbackUri, fallbackSize, postprocessor)})
                .setControllerListener(new LoadListener(onLoadCallback))
                .build());
    }

    /**
     * Sets the view's size in pixels.
     */
    public void resize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            requestLayout();
        }
    }

    /**
     * Shows a drawable of the app's resources, through the pipeline like an image from the network.
     */
    public void loadResource(int resId) {
        loadResource(resId, null);
    }

    public void loadResource(int resId, ImageSize size) {
        load(UriUtil.getUriForQualifiedResource(getContext().getPackageName(), resId), size);
    }

    private ImageRequest request(Uri uri, ImageSize size, Postprocessor postprocessor) {
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(size == null ? null : new ResizeOptions(size.getSize(), size.getSize()))
                .setPostprocessor(postprocessor)
                .build();
    }

    /**
     * Loads the last image asked for again, e.g. one that failed while offline.
     */
    public void refresh() {
        if (uri != null && fallbackUri != null) {
            loadWithFallback(uri, size, fallbackUri, fallbackSize);
        } else if (uri != null) {
            load(lowUri, lowSize, uri, size);
        }
    }

    /**
     * Drops the image and shows the placeholder.
     */
    public void clear() {
        uri = null;
        lowUri = null;
        setController(null);
        getHierarchy().reset();
    }

    public void setPlaceholderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setPlaceholderImage(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    public ScalingUtils.ScaleType getActualScaleType() {
        return getHierarchy().getActualImageScaleType();
    }

    public void setActualScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * Tints the image (not the placeholder) with the colour.
     */
    public void setActualColorFilter(int color) {
        getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public void clearActualColorFilter() {
        getHierarchy().setActualImageColorFilter(null);
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    /**
     * Applied to the images of the following loads.
     */
    public void setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
    }

    /**
     * Applied to the following loads: the first to the smaller image shown first, the second to the image itself.
     */
    public void setPostprocessor(Postprocessor lowPostprocessor, Postprocessor postprocessor) {
        this.lowPostprocessor = lowPostprocessor;
        this.postprocessor = postprocessor;
    }

    /**
     * Told about the following loads.
     */
    public void setOnLoadCallback(OnLoadCallback onLoadCallback) {
        this.onLoadCallback = onLoadCallback;
    }

    private static final class LoadListener extends BaseControllerListener<ImageInfo> {
        private final OnLoadCallback callback;

        LoadListener(OnLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            if (callback != null) {
                callback.onLoadStart();
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            if (callback != null) {
                callback.onLoaded(imageInfo.getWidth(), imageInfo.getHeight());
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (callback != null) {
                callback.onLoadFailed();
            }
        }
    }
}
