/*
 * Lets the user edit a photo story and export it. The source image arrives either through
 * setBitmap or as a Uri loaded in onViewsCreated, and is kept in the bitmap field. The base
 * class's save hooks, onSaveStarted and onSaveFinished, both lead into exportStory. exportStory
 * picks a path by two things: whether stickers are present, and whether the target is the gallery
 * or a share. With stickers the still image ends up in video encoding; without them the photo and
 * its overlay are written to a file that is uploaded or saved. While bitmap is null, exporting
 * does nothing and canExitWithoutConfirm returns false.
 */
package com.vk.stories.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.vk.core.files.CameraFileHelper;
import com.vk.core.util.AnimUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.imageloader.ImageLoader;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.media.MediaUtils;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryDrawingFrameSource;
import com.vk.stories.StoryImageUtils;
import com.vk.stories.util.StoriesVideoEncoder;
import com.renrero.next.R;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public final class PhotoStoryEditorView extends BaseStoryEditorView {
    /**
     * Full-resolution source image. It is null until setBitmap or the Uri load supplies it, and
     * exportStory returns early while it is null.
     */
    private Bitmap bitmap;
    private VKImageView photoView;
    /**
     * Set only by the Uri constructor. onViewsCreated loads from it only when bitmap is still null
     * at that point.
     */
    private Uri photoUri;

    public PhotoStoryEditorView(@NonNull Context context, EditorCallbacks editorCallbacks, StoryUploadParams storyUploadParams, int stringId) {
        super(context, editorCallbacks, storyUploadParams);
        initViews(stringId);
    }

    public PhotoStoryEditorView(@NonNull Context context, EditorCallbacks editorCallbacks, StoryUploadParams storyUploadParams, Uri uri, int stringId) {
        super(context, editorCallbacks, storyUploadParams);
        // Assigned before initViews, so the Uri is already in place if view setup, including
        // onViewsCreated, runs from there.
        this.photoUri = uri;
        initViews(stringId);
    }

    /**
     * Runs one export. For SAVE with stickers it encodes the still to video and returns. For every
     * other case it writes the image to a file asynchronously and then acts on it: SAVE copies the
     * file to the gallery, a share with stickers uploads video, and a share without stickers
     * uploads a photo. The direct flag passed to the upload callbacks is true only for
     * SHARE_DIRECT.
     */
    private void exportStory(final Type type) {
        if (this.bitmap == null) {
            L.d("can't process empty input image!");
            return;
        }
        final StoryDrawingFrameSource storyDrawingFrameSource;
        final float screenAspectRatio;
        Observable<File> compose;
        // Read once and captured as final, so the subscriber acts on the same decision made here.
        final boolean hasStickers = hasStickers();
        if (hasStickers) {
            storyDrawingFrameSource = buildRenderer();
        } else {
            storyDrawingFrameSource = null;
        }
        // With stickers the renderer's aspect ratio is used, so the image and overlay frames line
        // up. Otherwise the screen's ratio is used.
        if (hasStickers) {
            screenAspectRatio = storyDrawingFrameSource.getAspectRatio();
        } else {
            screenAspectRatio = getScreenAspectRatio();
        }
        // This encoding reports to its own progress dialog, so the delayed progress and the file
        // subscription below are skipped.
        if (hasStickers && type == Type.SAVE) {
            VideoSaveProgress saveProgress = new VideoSaveProgress(getContext(), true);
            StoryImageUtils.encodeBitmapToVideo(this.bitmap, screenAspectRatio, storyDrawingFrameSource, saveProgress);
            return;
        }
        // Saving waits 300 ms before showing progress and sharing waits 500 ms. Both success and
        // failure callbacks close it with cancelSaveDialog.
        showProgressDelayed(type == Type.SAVE ? 300 : 500);
        if (hasStickers) {
            MediaUtils.FrameMetadata frameMetadata = storyDrawingFrameSource.getCanvasSize();
            // The sticker overlay is rendered at the renderer's canvas size, and the file is saved
            // with that same metadata.
            compose = StoryImageUtils.saveBitmapAsync(this.bitmap, renderBitmap(frameMetadata), frameMetadata);
        } else {
            // Without stickers the image is cropped to the default size for the ratio. The last
            // argument is true for both share types and false for SAVE.
            compose = StoryImageUtils.saveBitmapAsync(this.bitmap, getOverlayBitmap(), StoryImageUtils.defaultCropSize(screenAspectRatio), type != Type.SAVE);
        }
        compose.subscribe(new Consumer<File>() {
            @Override
            public final void accept(File file) throws Exception {
                cancelSaveDialog();
                if (type == Type.SAVE) {
                    CameraFileHelper.copyToGallery(getContext(), file, null);
                    ToastUtils.show(R.string.photo_saved);
                } else if (hasStickers) {
                    // The saved file becomes the encoder's output target. The encoder's input is a
                    // separate copy of bitmap written by saveBitmapToCache.
                    StoriesVideoEncoder.Parameters buildEncodingParameters = StoryImageUtils.buildEncodingParameters(StoryImageUtils.saveBitmapToCache(bitmap, false), screenAspectRatio, storyDrawingFrameSource);
                    buildEncodingParameters.setOutputFile(file);
                    callbacks.startVideoUpload(buildEncodingParameters, uploadParams, type == Type.SHARE_DIRECT);
                } else {
                    callbacks.startPhotoUpload(file, uploadParams, type == Type.SHARE_DIRECT);
                    // For photo shares only, a gallery copy is also kept when the save_stories
                    // flag is set.
                    if (StoriesController.isFlagSet("save_stories")) {
                        CameraFileHelper.saveToGallery(file);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) throws Exception {
                cancelSaveDialog();
                // Any failure, for any export type, shows a generic error toast after closing the
                // progress.
                ToastUtils.show(R.string.error);
            }
        });
    }

    @Override
    public final AnimatorSet createShowAnimator(AnimatorSet animatorSet) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                AnimUtils.showViews(topButtonsPanel, bottomButtonsPanel);
                muteButton.setVisibility(View.GONE);
            }
        });
        return super.createShowAnimator(animatorSet);
    }

    @Override
    public final MediaUtils.FrameMetadata createMediaSize(float aspectRatio) {
        // Photos always get the default crop for the ratio, whatever the image's own dimensions.
        return StoryImageUtils.defaultCropSize(aspectRatio);
    }

    @Override
    protected final void onViewsCreated() {
        this.analytics.trackEditorType("photo");
        this.analytics.trackValue(3);
        this.photoView = new VKImageView(getContext());
        this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.photoView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        this.previewContainer.addView(this.photoView);
        this.muteButton.setVisibility(View.GONE);
        // A bitmap supplied before the views existed is shown directly, and no loading is started.
        if (this.bitmap != null) {
            this.photoView.setImageBitmap(this.bitmap);
        } else if (this.photoUri != null) {
            // A blurred image from the Uri fills the view while the full bitmap is fetched
            // separately below.
            this.photoView.setPostprocessor(new BlurPostProcessor(20, getContext(), 1), null);
            this.photoView.load(this.photoUri, ImageSize.SMALL, this.photoUri, ImageSize.BIG);
            // Loads the BIG bitmap on an io thread and delivers it on the main thread. Once it
            // arrives it replaces the blurred view and enables export. A load failure leaves the
            // editor through callbacks.onExit.
            ImageLoader.loadBitmap(this.photoUri, ImageSize.BIG).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                @Override
                public final void accept(Bitmap bitmap) throws Exception {
                    PhotoStoryEditorView.this.bitmap = bitmap;
                    photoView.setImageBitmap(PhotoStoryEditorView.this.bitmap);
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable th) throws Exception {
                    PhotoStoryEditorView.this.callbacks.onExit();
                }
            });
        }
    }

    /**
     * Requires photoView, which onViewsCreated creates. A null argument clears the field but
     * leaves whatever the view already shows.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.photoView.setImageBitmap(this.bitmap);
        }
    }

    @Override
    protected final void onSaveFinished(boolean direct) {
        // A direct finish maps to SHARE_DIRECT, otherwise to SHARE. Both go through the share
        // branch of exportStory.
        exportStory(direct ? Type.SHARE_DIRECT : Type.SHARE);
    }

    @Override
    protected final void onSaveStarted() {
        exportStory(Type.SAVE);
    }

    @Override
    public final void onPreparedForSharing() {
        this.muteButton.setVisibility(View.GONE);
        this.downloadButton.setVisibility(View.VISIBLE);
        this.actionsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected final boolean canExitWithoutConfirm() {
        // Returns true only once the image is present, either set or loaded.
        return this.bitmap != null;
    }

    @Override
    protected final String getEditorType() {
        return "photo";
    }
}
