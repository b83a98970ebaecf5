/*
 * Lets the user edit a video story recorded to a file. The file plays looping in a
 * TextureVideoView, and a still preview frame is built on a background thread. Saving encodes the
 * video locally. Sharing saves the preview with its overlay to a file, makes that file the encoder
 * output, and hands the encoding parameters to the upload callback. The muted flag, toggled by the
 * mute button, and the mirrored flag both flow into encoding. Hiding the editor deletes the source
 * file.
 */
package com.vk.stories.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.vk.attachpicker.util.BitmapUtils;
import com.vk.attachpicker.widget.TextureVideoView;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.storage.AppStorage;
import com.vk.core.util.AnimUtils;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.media.MediaUtils;
import com.vk.stories.StoryDrawingFrameSource;
import com.vk.stories.StoryImageUtils;
import com.vk.stories.util.StoriesVideoEncoder;
import com.renrero.next.R;
import com.renrero.next.media.VideoScale;
import com.renrero.next.utils.L;

import io.reactivex.functions.Consumer;

import java.io.File;

public final class VideoStoryEditorView extends BaseStoryEditorView {
    /**
     * Never reassigned in this class, so onEditorHidden deletes the video file whenever the file
     * reference is non-null.
     */
    private boolean autoPlay = true;
    /**
     * Built by showEditorButtons. It stays null if the file is missing, has no thumbnail, or
     * reading its metadata throws.
     */
    private Bitmap previewBitmap;
    private boolean muted;
    /**
     * When true, playback is flipped horizontally, and both preview building and encoding are told
     * to mirror.
     */
    private final boolean mirrored;
    private final File videoFile;
    private TextureVideoView videoView;

    public VideoStoryEditorView(@NonNull Context context, EditorCallbacks editorCallbacks, StoryUploadParams storyUploadParams, File file, boolean mirrored, boolean unusedFlag, int stringId) {
        super(context, editorCallbacks, storyUploadParams);
        this.videoFile = file;
        this.mirrored = mirrored;
        initViews(stringId);
    }

    /**
     * If the background build has not produced a preview, this builds it on the calling thread.
     * The result can still be null.
     */
    private Bitmap getVideoPreview() {
        if (this.previewBitmap == null) {
            showEditorButtons();
        }
        return this.previewBitmap;
    }

    /**
     * Builds previewBitmap from the file's thumbnail. The crop size comes from the screen ratio
     * and the video's width and height, and the thumbnail is scaled into it and mirrored when
     * needed. The method is synchronized, so a call from getVideoPreview during the background run
     * waits for that run and then builds again. Exceptions are only logged.
     */
    private synchronized void showEditorButtons() {
        if (this.videoFile != null && this.videoFile.exists()) {
            try {
                MediaUtils.MediaInfo mediaInfo = MediaUtils.getMediaInfo(this.videoFile.getAbsolutePath());
                if (mediaInfo != null && mediaInfo.getThumbnail() != null) {
                    MediaUtils.FrameMetadata frameMetadata = StoryImageUtils.cropSizeFor(getScreenAspectRatio(), mediaInfo.getWidth(), mediaInfo.getHeight());
                    this.previewBitmap = BitmapUtils.createPreview(mediaInfo.getThumbnail(), frameMetadata.getWidth(), frameMetadata.getHeight(), this.mirrored);
                }
            } catch (Exception e) {
                L.logDebug(e, new Object[0]);
            }
        }
    }

    @Override
    public final AnimatorSet createShowAnimator(AnimatorSet animatorSet) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                AnimUtils.showViews(topButtonsPanel, bottomButtonsPanel);
            }
        });
        return super.createShowAnimator(animatorSet);
    }

    @Override
    public final MediaUtils.FrameMetadata createMediaSize(float aspectRatio) {
        if (this.videoView != null) {
            // Uses the video's own width and height once the view exists. Before onViewsCreated it
            // falls back to the default crop.
            return StoryImageUtils.cropSizeFor(aspectRatio, this.videoView.getVideoWidth(), this.videoView.getVideoHeight());
        }
        return StoryImageUtils.defaultCropSize(aspectRatio);
    }

    @Override
    protected final void onViewsCreated() {
        this.analytics.trackEditorType("video");
        this.videoView = new TextureVideoView(getContext());
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                // MediaPlayer reports milliseconds, and integer division turns them into whole
                // seconds: 15500 ms is tracked as 15.
                VideoStoryEditorView.this.analytics.trackValue(mediaPlayer.getDuration() / 1000);
            }
        });
        if (this.mirrored) {
            // A scale of -1 on X mirrors the rendered video horizontally.
            this.videoView.setScaleX(-1.0f);
        }
        this.videoView.setLoop(true);
        this.videoView.setScaleType(VideoScale.ScaleType.CENTER_CROP);
        this.videoView.setVideoURI(Uri.fromFile(this.videoFile));
        // Playback is paused 300 ms after setup. onEditorShown resumes it.
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (VideoStoryEditorView.this.videoView != null) {
                    VideoStoryEditorView.this.videoView.pause();
                }
            }
        }, 300);
        this.previewContainer.addView(this.videoView);
        this.muteButton.setVisibility(View.VISIBLE);
        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VideoStoryEditorView videoStoryEditorView = VideoStoryEditorView.this;
                // Each tap flips muted. The view's sound is set to the opposite, and the icon
                // shows unmute while muted. The same flag later goes into encoding.
                videoStoryEditorView.muted = !videoStoryEditorView.muted;
                if (VideoStoryEditorView.this.videoView != null) {
                    VideoStoryEditorView.this.videoView.setSound(!VideoStoryEditorView.this.muted);
                }
                if (VideoStoryEditorView.this.muted) {
                    VideoStoryEditorView.this.muteButton.setImageResource(R.drawable.ic_unmute_shadow_48dp);
                } else {
                    VideoStoryEditorView.this.muteButton.setImageResource(R.drawable.ic_mute_shadow_48);
                }
            }
        });
        // Builds the preview off the main thread, because it reads media metadata and a thumbnail
        // from the file.
        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                VideoStoryEditorView.this.showEditorButtons();
            }
        });
    }

    @Override
    protected final void onSaveFinished(final boolean direct) {
        showProgressDelayed(500);
        // The renderer is built and its canvas size is used even without stickers. Only the aspect
        // ratio choice depends on stickers.
        final StoryDrawingFrameSource buildRenderer = buildRenderer();
        final float screenAspectRatio = hasStickers() ? buildRenderer.getAspectRatio() : getScreenAspectRatio();
        StoryImageUtils.saveBitmapAsync(getVideoPreview(), getOverlayBitmap(), buildRenderer.getCanvasSize()).subscribe(new Consumer<File>() {
            @Override
            public final void accept(File file) throws Exception {
                cancelSaveDialog();
                // The encoder gets the original file, the mirroring, the mute state and the
                // renderer. The saved image file is set as its output before the upload callback
                // takes over.
                StoriesVideoEncoder.Parameters buildEncodingParameters = StoryImageUtils.buildEncodingParameters(videoFile, mirrored, screenAspectRatio, muted, buildRenderer);
                buildEncodingParameters.setOutputFile(file);
                callbacks.startVideoUpload(buildEncodingParameters, uploadParams, direct);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) throws Exception {
                // A failure only closes the progress. No toast is shown.
                cancelSaveDialog();
            }
        });
    }

    @Override
    protected final void onSaveStarted() {
        // Saving encodes the whole video locally with its own progress dialog, carrying over the
        // mute state and mirroring.
        StoryDrawingFrameSource buildRenderer = buildRenderer();
        float aspectRatio = hasStickers() ? buildRenderer.getAspectRatio() : getScreenAspectRatio();
        VideoSaveProgress saveProgress = new VideoSaveProgress(getContext(), true);
        StoryImageUtils.encodeVideo(this.videoFile, this.mirrored, aspectRatio, this.muted, buildRenderer, saveProgress);
    }

    @Override
    public final void onPreparedForSharing() {
        this.muteButton.setVisibility(View.VISIBLE);
        this.downloadButton.setVisibility(View.VISIBLE);
        this.actionsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void release() {
        // Playback is paused after the base release. onEditorShown resumes it.
        super.release();
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    @Override
    public final void onEditorShown() {
        super.onEditorShown();
        if (this.videoView != null) {
            this.videoView.resume();
        }
    }

    @Override
    public final void onEditorHidden() {
        super.onEditorHidden();
        if (this.videoFile != null && this.autoPlay) {
            // The source file is gone after this, so later export calls that read videoFile have
            // nothing to encode.
            AppStorage.deleteFile(this.videoFile);
        }
    }

    @Override
    protected final String getEditorType() {
        return "video";
    }
}
