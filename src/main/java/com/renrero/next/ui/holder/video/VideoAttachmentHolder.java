/*
 * Shows a video attachment inside a news entry and opens it when tapped. bind sets the aspect
 * ratio, title, view count and preview, then sizes the duration label once the view is laid out. A
 * tap on the title or subtitle opens the post view. Any other tap checks processing state, loads
 * the video if needed, and passes it to startVideo. startVideo picks an external or embed player,
 * an inline fullscreen or live dialog backed by MediaPlayback, or a full player activity. The
 * dialog's animation callbacks restore the preview, and at the end they release the playback
 * session.
 */
package com.renrero.next.ui.holder.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.view.VKImageView;
import com.vk.video.VideoActivity;
import com.vk.video.dialog.InlineVideoDialog;
import com.renrero.next.R;
import com.renrero.next.activities.VideoEmbedPlayerActivity;
import com.renrero.next.activities.YouTubeVideoPlayerActivity;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.data.PostInteract;
import com.renrero.next.dialog.LiveVideoDialog;
import com.renrero.next.dialog.VideoFullscreenDialog;
import com.renrero.next.fragments.PostViewFragment;
import com.renrero.next.functions.Callback;
import com.renrero.next.live.LivePlayerActivity;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.media.VideoFileOpener;
import com.renrero.next.media.VideoPlaybackController;
import com.renrero.next.media.VideoUtils;
import com.renrero.next.ui.util.VideoTitles;
import com.renrero.next.ui.widget.DurationView;
import com.renrero.next.ui.widget.RatioFrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.brasavel.appkit.c.ViewHelper;

public final class VideoAttachmentHolder extends BaseVideoAttachmentHolder implements View.OnClickListener {

    final DurationView durationView;
    private final RatioFrameLayout ratioFrame;
    private final TextView subtitleView;
    private final VKImageView previewView;
    private final TextView titleView;
    final View playIcon;
    private final View overlayView;
    /**
     * Set in bind and read by onClick, startVideo and addPlayerExtras, so a click before the first
     * bind finds it null.
     */
    VideoAttachment attachment;
    private InlineVideoDialog actionDialog;
    /**
     * Written by the post-layout callback in bind and read by onAnimationStart to decide whether
     * the play icon returns.
     */
    boolean sizeOk;
    /**
     * Read at the start of bind, so disableRatio only takes effect on the next bind.
     */
    private boolean ratioEnabled = true;

    public VideoAttachmentHolder(ViewGroup parent) {
        super(R.layout.attach_video, parent);
        durationView = (DurationView) itemView.findViewById(R.id.duration_view);
        ratioFrame = (RatioFrameLayout) itemView.findViewById(R.id.video_wrap);
        subtitleView = (TextView) itemView.findViewById(R.id.attach_subtitle);
        previewView = (VKImageView) itemView.findViewById(R.id.video_preview);
        titleView = (TextView) itemView.findViewById(R.id.attach_title);
        playIcon = itemView.findViewById(R.id.video_play_icon);
        overlayView = itemView.findViewById(R.id.overlay_view);
        itemView.setOnClickListener(ViewExtKt.wrapClickListener(this));
    }

    /**
     * Checks in order: external videos, inline-capable videos, unavailable videos, then the full
     * player activity. Each branch returns, so only one path runs.
     */
    private void startVideo(Activity activity, VideoFile video) {
        boolean result = false;
        // A blocked external video shows an error. One with embedUrl opens the embed player chosen
        // by platform. Otherwise the externalUrl is handed to ACTION_VIEW, and if that start
        // throws (for example, when no app handles it) the method ends without feedback.
        if (video.isExternal()) {
            if (video.blocked) {
                ToastUtils.show(VideoUtils.getErrorMessageRes(4));
                return;
            }
            if (video.embedUrl != null) {
                Intent intent;
                if ("YouTube".equalsIgnoreCase(video.platform)) {
                    intent = new Intent(activity, YouTubeVideoPlayerActivity.class);
                } else {
                    intent = new Intent(activity, VideoEmbedPlayerActivity.class);
                }
                addPlayerExtras(intent, video);
                activity.startActivity(intent);
                applyFadeTransition(activity);
                return;
            }
            try {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(video.externalUrl)));
            } catch (Exception ex) {
                return;
            }
            return;
        }
        // Live videos are not played inline before API 21
        if (video.canPlayInline()) {
            // Inline play is allowed only if the video can play inline and is not live, upcoming
            // or finished-live on an API level below 21. A live video on API 19 therefore falls
            // through to LivePlayerActivity.
            result = !(video != null && (video.isLive() || video.isLiveUpcoming() || video.isLiveFinished()) && Build.VERSION.SDK_INT < 21);
        }
        if (result) {
            // The player is created only when missing, so an existing player is reused.
            if (attachment.getPlayer() == null) {
                attachment.setVideo(video);
            }
            // Nothing opens while the activity is finishing or another playback is active, but the
            // method still returns instead of starting an activity.
            if (!activity.isFinishing() && !MediaPlayback.isActive()) {
                MediaPlayback.getInstance(activity).attach(attachment.getPlayer());
                // Live-like videos get LiveVideoDialog and all others get the fullscreen dialog.
                // While the dialog plays, the preview and play icon are hidden under the overlay.
                if (attachment.getVideo().isLiveFinished() || attachment.getVideo().isLive() || attachment.getVideo().isLiveUpcoming()) {
                    actionDialog = new LiveVideoDialog(activity, attachment.getAccessKey(), null, attachment, this);
                } else {
                    actionDialog = new VideoFullscreenDialog(activity, attachment, null, this, true);
                }
                actionDialog.show();
                playIcon.setVisibility(View.GONE);
                ViewHelper.setVisibility(previewView, View.INVISIBLE);
                ViewHelper.setVisibility(overlayView, View.VISIBLE);
            }
            return;
        }
        if (video.isUnavailable()) {
            ToastUtils.show(VideoUtils.getErrorMessageRes(7));
            return;
        }
        Intent intent;
        if (video.isLive()) {
            intent = new Intent(activity, LivePlayerActivity.class);
        } else {
            intent = new Intent(activity, VideoActivity.class);
        }
        addPlayerExtras(intent, video);
        activity.startActivity(intent);
        applyFadeTransition(activity);
    }

    /**
     * Only an Activity context gets the fade transition.
     */
    private static void applyFadeTransition(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void addPlayerExtras(Intent intent, VideoFile video) {
        intent.putExtra("file", video);
        intent.putExtra("ownerId", video.ownerId);
        intent.putExtra("videoId", video.videoId);
        // The holder's hashCode identifies it to the player activity as file_index.
        intent.putExtra("file_index", hashCode());
        intent.putExtra("referrer", attachment.getAccessKey());
        // Likes are requested only when the count is zero, and the UI is hidden only for the
        // "news" access key.
        intent.putExtra("load_likes", video.likes == 0);
        intent.putExtra("hide_ui", "news".equals(attachment.getAccessKey()));
        intent.putExtra("autoplay", false);
        intent.putExtra("ads", attachment.getShitAttachment());
        intent.putExtra("context", attachment.getRef());
        intent.putExtra("statistic", attachment.getStatistic());
    }

    @Override
    public final void bind(NewsEntry entry) {
        // getAttachment must hold a VideoAttachment; this cast throws otherwise.
        this.attachment = (VideoAttachment) getAttachment();
        final VideoFile video = this.attachment.getVideo();

        final boolean ratio = this.ratioEnabled;
        // 0.5625 is 9/16. A ratio of 0 is passed when the ratio is disabled.
        ratioFrame.setRatio(ratio ? 0.5625f : 0);
        if (!ratio) {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        } else {
            final int views = video.views;
            // When getShitAttachment is non-null, the title is empty and therefore hidden.
            final CharSequence title = this.attachment.getShitAttachment() == null ? VideoTitles.getDisplayTitle(video) : "";
            titleView.setText(title);
            // The plural form follows the view count, and the subtitle is hidden at zero views.
            subtitleView.setText(subtitleView.getResources().getQuantityString(R.plurals.video_views, views, views));
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            subtitleView.setVisibility(views != 0 ? View.VISIBLE : View.GONE);
            titleView.setSingleLine(true);
        }

        // Runs after layout so that width and height are real. The captured ratio stays fixed even
        // if ratioEnabled changes before the callback fires.
        ViewExtKt.whenLaidOut(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                final int width = itemView.getWidth();
                final int height = itemView.getHeight();
                boolean showDuration = true;
                String description;
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) durationView.getLayoutParams();
                // Compact mode applies only without a ratio and with either side under 140dp. In
                // compact mode the big play icon is hidden and the duration label carries its own
                // icon. For example, a view 138dp wide keeps its duration text, while one 130dp
                // wide shows only the icon.
                if (!ratio && (width < ViewHelper.dp(140) || height < ViewHelper.dp(140))) {
                    sizeOk = false;
                    playIcon.setVisibility(View.GONE);
                    lp.setMargins(0, 0, ViewHelper.dp(4), ViewHelper.dp(4));
                    durationView.setPlayIconVisibility(true);
                    if (width >= ViewHelper.dp(135)) {
                        durationView.setPadding(ViewHelper.dp(2), ViewHelper.dp(2), ViewHelper.dp(5), ViewHelper.dp(2));
                    } else {
                        durationView.setPadding(ViewHelper.dp(2), ViewHelper.dp(2), ViewHelper.dp(2), ViewHelper.dp(2));
                        showDuration = false;
                    }
                } else {
                    lp.setMargins(0, 0, ViewHelper.dp(8), ViewHelper.dp(8));
                    durationView.setPadding(ViewHelper.dp(6), ViewHelper.dp(2), ViewHelper.dp(6), ViewHelper.dp(2));
                    durationView.setPlayIconVisibility(false);
                    durationView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    sizeOk = true;
                }
                // With a ratio the full description is used; otherwise the text is chosen to fit
                // the measured width.
                if (ratio) {
                    description = VideoAttachment.getDescription(durationView.getContext(), video);
                } else {
                    description = VideoAttachment.getDescriptionForWidth(durationView.getContext(), video, width);
                }
                durationView.setText(!showDuration ? "" : description);
                return Unit.INSTANCE;
            }
        });
        // The live background is used only for a live video that has not finished.
        durationView.setBackgroundResource(video.isLive() && !video.isLiveFinished() ? R.drawable.bg_video_live : R.drawable.bg_doc_label);
        previewView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // Falls back to thumbUrl when imageUrl is empty.
        previewView.load(TextUtils.isEmpty(this.attachment.getVideo().imageUrl) ? this.attachment.getVideo().thumbUrl : this.attachment.getVideo().imageUrl);
    }

    @Override
    public final void setControlsLocked(boolean locked) {
    }

    /**
     * Restores the preview, and the play icon only if sizeOk. It hides the overlay and fades the
     * ratio frame out with a parameter of 50.
     */
    @Override
    public final void onAnimationStart() {
        overlayView.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(this.sizeOk ? View.VISIBLE : View.GONE);
        ViewHelper.setVisibility(ratioFrame, View.INVISIBLE, false, 50);
    }

    @Override
    public final void onAnimationEnd2() {
        // Releases whatever session MediaPlayback holds and drops the dialog reference.
        MediaPlayback mediaPlayback = MediaPlayback.getInstance(previewView.getContext());
        VideoPlaybackController session = mediaPlayback.getCurrentSession();
        if (session != null) {
            mediaPlayback.release(session, null);
        }
        this.actionDialog = null;
    }

    @Override
    public final void resetPosition() {
        ViewHelper.setVisibility(ratioFrame, View.VISIBLE, false, 50);
    }

    /**
     * Clears ratioEnabled. The next bind then hides the title and subtitle and uses width-based
     * sizing.
     */
    public final void disableRatio(boolean disabled) {
        this.ratioEnabled = false;
    }

    @Override
    @NonNull
    protected final View getPlayerView() {
        return previewView;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        boolean activity = false;
        // Unwrap context wrappers until an Activity is found
        while (!(activity = (context instanceof Activity)) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        final VideoFile video = attachment.getVideo();
        // If the host activity was opened from this same video (its from_video extra equals
        // video.toString()), it is finished instead of opening the video again.
        if (activity && video.toString().equals(((Activity) context).getIntent().getStringExtra("from_video"))) {
            ((Activity) context).finish();
            return;
        }
        if (view.getId() != R.id.attach_title && view.getId() != R.id.attach_subtitle) {
            // A video still processing shows an error and does not open.
            if (video.processing) {
                ToastUtils.show(VideoUtils.getErrorMessageRes(6));
                return;
            }
            if (activity) {
                // Without an Activity context nothing starts. A video that needsLoading is fetched
                // first, and the callback stores the loaded file before starting it. The
                // video_start action is tracked only on the direct path.
                if (video.needsLoading()) {
                    final Activity hostActivity = (Activity) context;
                    VideoFileOpener.open(hostActivity, video.ownerId, video.videoId, video.accessKey, new Callback() {
                        @Override
                        public Object onResult(Object result) {
                            VideoFile loaded = (VideoFile) result;
                            attachment.setVideo(loaded);
                            startVideo(hostActivity, loaded);
                            return null;
                        }
                    });
                } else {
                    startVideo((Activity) context, video);
                    if (attachment.getPostInteract() != null) {
                        attachment.getPostInteract().trackAction(PostInteract.Type.video_start);
                    }
                }
            }
        } else {
            // Opens the post view for this video with the attachment's access key as referrer,
            // marked as opened from an attachment.
            new PostViewFragment.PostViewBuilder(video).
                    setReferrer(attachment.getAccessKey()).
                    setOpenedFromAttachment(true).open(context);
        }
    }
}
