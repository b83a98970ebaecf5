/*
 * Renders one recommended live stream as a tile. setModel fills the preview image, name, view
 * count and verified badge from a VideoOwner, and onMeasure sizes the tile from its height. A tap
 * on the top area reports the owner to a presenter, and so does the end of an optional
 * eight-second countdown. That presenter is held through a weak reference, so setPresenter must
 * run before either can fire. The badge drawable chosen in setModel is shared with a posted task
 * and with a layout listener on the name, and both move the badge to the end of the visible name
 * text.
 */
package com.renrero.next.live.views.recommended.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.core.util.Screen;
import com.vk.emoji.EmojiManager;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.base.LiveFormatter;
import com.renrero.next.live.views.recommended.RecommendedContract;
import com.renrero.next.live.widgets.timeprogress.CircularTimeBar;
import com.renrero.next.live.widgets.timeprogress.CircularTimeDrawable;

import java.lang.ref.WeakReference;

public final class RecommendedLiveView extends FrameLayout {
    private final FrameLayout topContainer;
    private final VKImageView image;
    private final TextView nameView;
    private final TextView viewsView;
    private final CircularTimeBar timeBar;
    private VideoOwner owner;
    /**
     * Weak so that this view does not keep the presenter alive; each use calls get() and skips the
     * call when it returns null.
     */
    private WeakReference<RecommendedContract.Presenter> presenter;
    /**
     * Badge drawable for the current model, or null when no badge should show; read by the task
     * posted in setModel and by layoutChangeListener.
     */
    private Drawable verifiedIcon;
    private View verifiedView;
    /**
     * Name text kept across setModel calls; when the video is null it is not reassigned, so the
     * previous title is shown again.
     */
    private String title;

    public RecommendedLiveView(Context context) {
        this(context, null);
    }

    private RecommendedLiveView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * Inflates live_recommended_element into this frame and caches its child views; the lookups
     * depend on the ids in that layout.
     */
    private RecommendedLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.live_recommended_element, this, true);

        topContainer = (FrameLayout) findViewById(R.id.liveRecommendedTop);
        image = (VKImageView) findViewById(R.id.liveRecommendedImg);
        nameView = (TextView) findViewById(R.id.liveRecommendedName);
        viewsView = (TextView) findViewById(R.id.liveRecommendedViews);
        timeBar = (CircularTimeBar) findViewById(R.id.liveRecommendedTimeBar);
        verifiedView = findViewById(R.id.liveRecommendedVerified);

        topContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is only assigned in setPresenter, so that call has to come before the
                // first tap.
                final RecommendedContract.Presenter currentPresenter = presenter.get();
                if (currentPresenter != null) {
                    // false marks a direct tap; the countdown path in startTimer passes true
                    // instead.
                    currentPresenter.onOwnerClicked(owner, false);
                }
            }
        });

        // Registered once here; it re-runs the badge placement whenever the name is laid out
        // again, for example after a new title wraps differently.
        nameView.addOnLayoutChangeListener(layoutChangeListener);

        // onMeasure replaces the width.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides the ring and stops its drawable's countdown; setModel does the same two steps.
     */
    public void hideTimer() {
        timeBar.setVisibility(GONE);
        timeBar.getCircularTimeDrawable().stop();
    }

    // Width is derived from the height to keep a fixed aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a height of 400 px gives an exact width of 400 × 0.63 = 252 px, and the height
        // spec is passed through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(heightMeasureSpec) * 0.63f), View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Shows the ring and restarts it from zero: reset() comes before start(8000L), so each call
     * begins a fresh eight-second run drawn in the white and transparent_black colours.
     */
    public void startTimer() {
        final int white = ContextCompat.getColor(getContext(), R.color.white);
        final int trans = ContextCompat.getColor(getContext(), R.color.transparent_black);
        timeBar.setVisibility(VISIBLE);
        timeBar.getCircularTimeDrawable()
                .setBackgroundColor(trans)
                .setProgressColor(white)
                .setStrokeColor(white)
                .setClockwise(true)
                .setListener(new CircularTimeDrawable.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        final RecommendedContract.Presenter presenter;
                        // The presenter is read when the countdown ends, not when it started, so a
                        // presenter collected in between yields null.
                        presenter = RecommendedLiveView.this.presenter.get();
                        // post defers the callback to the view's message queue; the row may be
                        // detached by then, which the attachment check catches.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewCompat.isAttachedToWindow(RecommendedLiveView.this) && (presenter != null)) {
                                    // true tells the presenter that this selection came from the
                                    // finished countdown rather than a tap.
                                    presenter.onOwnerClicked(owner, true);
                                }
                            }
                        });
                    }
                })
                .setStrokeWidth(2)
                .setProgressWidth(2)
                .setInset(2)
                .reset()
                .start(8000L);
    }

    /**
     * Binds one stream to this row. The badge is only taken when the user or group
     * carries verify info. If the video is null, the image and view count keep whatever they
     * showed before.
     */
    public void setModel(final VideoOwner model) {
        this.owner = model;
        // Cleared first so that a view reused for another stream does not keep the previous badge
        // when the new owner is unverified.
        verifiedIcon = null;
        verifiedView.setVisibility(GONE);
        if (owner.video != null) {
            image.load(owner.video.imageUrl);
            // Positive owner ids belong to users, the rest to groups.
            if (owner.video.ownerId > 0) {
                if (owner.user != null) {
                    title = owner.user.fullName;
                } else {
                    title = owner.video.title;
                }
                if (owner.user != null && owner.user.verifyInfo != null) {
                    if (owner.user.verifyInfo.isVerified()) {
                        verifiedIcon = VerifyInfoHelper.getVerifyIcon(owner.user.verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
                        verifiedView.setVisibility(VISIBLE);
                    } else {
                        verifiedView.setVisibility(GONE);
                    }
                }
            } else {
                if (owner.group != null) {
                    title = owner.group.name;
                } else {
                    title = owner.video.title;
                }
                if (owner.group != null && owner.group.verifyInfo != null) {
                    if (owner.group.verifyInfo.isVerified()) {
                        verifiedIcon = VerifyInfoHelper.getVerifyIcon(owner.group.verifyInfo, getContext(), VerifyInfoHelper.ColorTheme.white);
                        verifiedView.setVisibility(VISIBLE);
                    } else {
                        verifiedView.setVisibility(GONE);
                    }
                }
            }
            // Only updated when video is non-null; otherwise the count from the earlier model
            // stays on screen.
            viewsView.setText(LiveFormatter.formatCount(owner.video.views));
        }

        // Emoji sequences in the title are replaced by EmojiManager before display.
        nameView.setText(EmojiManager.getInstance().replaceEmoji((CharSequence) title));

        // Places the verified badge right after the last visible character of the name.
        post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so it runs after the text change has had a chance to be laid
                // out; getLayout() is still checked for null.
                if (getContext() == null) return;
                if (verifiedIcon != null && nameView != null && nameView.getLayout() != null) {
                    verifiedView.setVisibility(VISIBLE);
                    verifiedView.setBackground(verifiedIcon);
                    int index = nameView.getLineCount();
                    if (index > nameView.getMaxLines()) {
                        index = nameView.getMaxLines();
                    }
                    final int lastLineIndex = nameView.getLayout().getLineVisibleEnd(index - 1);
                    final float lastLineWidth = nameView.getLayout().getPrimaryHorizontal(lastLineIndex);
                    // getPrimaryHorizontal gives the x position of the end of the visible text,
                    // and the badge is shifted that far plus 24dp.
                    verifiedView.setTranslationX(lastLineWidth + Screen.dp(24f));
                }
            }
        });

        // Binding a new model stops any running countdown; startTimer must be called again to
        // restart it.
        timeBar.setVisibility(GONE);
        timeBar.getCircularTimeDrawable().stop();
    }

    public void setPresenter(RecommendedContract.Presenter presenter) {
        // Wrapped in a new weak reference on every call; the previous reference is dropped.
        this.presenter = new WeakReference<>(presenter);
    }

    /**
     * Applies the same placement as the task posted in setModel, once inside the layout callback
     * and again on a task posted after it, so the badge follows later changes in line breaks.
     */
    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (getContext() == null) return;
            if (verifiedIcon != null && nameView != null && nameView.getLayout() != null) {
                verifiedView.setVisibility(VISIBLE);
                verifiedView.setBackground(verifiedIcon);
                int index = nameView.getLineCount();
                if (index > nameView.getMaxLines()) {
                    index = nameView.getMaxLines();
                }
                final int lastLineIndex = nameView.getLayout().getLineVisibleEnd(index - 1);
                final float lastLineWidth = nameView.getLayout().getPrimaryHorizontal(lastLineIndex);
                verifiedView.setTranslationX(lastLineWidth + Screen.dp(24f));
            }
            // The posted copy runs after the current layout pass and repeats the placement against
            // the settled layout.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    if (verifiedIcon != null && nameView != null && nameView.getLayout() != null) {
                        verifiedView.setVisibility(VISIBLE);
                        verifiedView.setBackground(verifiedIcon);
                        int index = nameView.getLineCount();
                        if (index > nameView.getMaxLines()) {
                            index = nameView.getMaxLines();
                        }
                        final int lastLineIndex = nameView.getLayout().getLineVisibleEnd(index - 1);
                        final float lastLineWidth = nameView.getLayout().getPrimaryHorizontal(lastLineIndex);
                        verifiedView.setTranslationX(lastLineWidth + Screen.dp(24f));
                    }
                }
            });
        }
    };
}
