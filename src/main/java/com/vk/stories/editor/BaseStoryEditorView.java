/*
 * Builds the story editor overlay: a freehand drawing layer and a sticker layer that holds bitmap,
 * animated and text stickers, drawn over a preview that subclasses fill, with top and bottom
 * button panels around it. The screenState field moves between the plain editor, drawing mode and
 * sticker picking, and it decides what back presses do and which of the two control groups
 * setControlsEnabled turns on. Subclasses must call initViews, which finds every view, wires the
 * listeners and then calls onViewsCreated, before anything else touches the view fields. Saving
 * runs through onSaveStarted and onSaveFinished, with a delayed progress dialog and analytics
 * events sent from a main-thread handler. renderBitmap and buildRenderer hand the edits to
 * StoryDrawingFrameSource, and renderBitmap returns null when nothing was drawn or placed.
 */
package com.vk.stories.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieComposition;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.attachpicker.UiHandler;
import com.vk.attachpicker.analytics.EditorAnalytics;
import com.vk.attachpicker.drawing.DrawingView;
import com.vk.attachpicker.stickers.AnimatedSticker;
import com.vk.attachpicker.stickers.BitmapSticker;
import com.vk.attachpicker.stickers.Sticker2;
import com.vk.attachpicker.stickers.StickerPickerView;
import com.vk.attachpicker.stickers.StickersDrawingView;
import com.vk.attachpicker.stickers.text.TextSticker;
import com.vk.attachpicker.stickers.text.TextStickerDialog;
import com.vk.attachpicker.stickers.text.TextStickerSettings;
import com.vk.attachpicker.widget.ColorSelectorView;
import com.vk.attachpicker.widget.DialogHelper;
import com.vk.core.files.CameraFileHelper;
import com.vk.core.util.AnimUtils;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stories.entities.StorySharingInfo;
import com.vk.dto.stories.entities.stat.TextStatInfo;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.ImageLoader;
import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.sharing.action.ShareHelper;
import com.vk.stickers.views.animation.VKAnimationLoader;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryDrawingFrameSource;
import com.vk.stories.util.StoriesVideoEncoder;
import com.vk.stories.view.BrushSelectorView;
import com.vk.stories.view.StickerDeleteAreaView;
import com.vk.toggle.FeatureToggles;
import com.vk.toggle.Features;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.api.photos.PhotoSaveRequest;
import com.renrero.next.data.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

public abstract class BaseStoryEditorView extends FrameLayout {
    protected final EditorAnalytics analytics = EditorAnalytics.getInstance();
    protected final StoryUploadParams uploadParams;
    /**
     * Stays -1 until setCameraSource stores the caller's values.
     */
    private int cameraIndex = -1;
    private String cameraSource;
    protected final EditorCallbacks callbacks;
    /**
     * One-way usage facts for this editor session; nothing resets them, and trackEditorExit turns
     * them into the "action_facts" list.
     */
    protected final EditorFlags editorFlags = new EditorFlags();
    /**
     * Distance the bottom button panel and the draw panel slide off screen during drawing
     * transitions; 114 dp, so 342 px at density 3.
     */
    final static int PANEL_OFFSET = Screen.dp(114);
    protected View downloadButton;
    private View cancelButton;
    private View applyButton;
    protected LinearLayout actionsPanel;
    private FrameLayout drawNavPanel;
    View drawingUndoPanel;
    View drawingUndoButton;
    FrameLayout drawPanel;
    ColorSelectorView colorSelector;
    /**
     * Main-thread handler shared by the delayed analytics runnables and showProgressRunnable, so
     * removeCallbacks on it can cancel a pending progress dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as EDITOR; handleBackPressed branches on it, and the draw, sticker and exit paths
     * switch it.
     */
    ScreenState screenState = ScreenState.EDITOR;
    DrawingView drawingView;
    ImageView brushWidthIcon;
    private BrushSelectorView brushPenSelector;
    private BrushSelectorView brushMarkerSelector;
    private BrushSelectorView brushNeonSelector;
    protected ViewGroup topButtonsPanel;
    protected FrameLayout bottomButtonsPanel;
    protected ImageView muteButton;
    protected FrameLayout previewContainer;
    StickersDrawingView stickersView;
    FrameLayout stickersContainer;
    StickerDeleteAreaView stickerDeleteArea;
    /**
     * True when either control group is on; while it is false, handleBackPressed swallows the back
     * press without doing anything.
     */
    private boolean controlsEnabled = true;
    /**
     * While true, hideEditorButtons does nothing, so a hide cannot interfere with a host
     * transition that is running.
     */
    private boolean animationInProcess = false;
    private View closeButton;
    private TextView sharingText;
    private ImageView sharingCompactImage;
    private View drawButton;
    private View stickersButton;
    private View textButton;

    /**
     * Non-null only while a text dialog is open; every path that opens one checks it so only one
     * dialog exists, and each dismiss listener sets it back to null.
     */
    TextStickerDialog textStickerDialog;
    StickerPickerView stickerPicker;
    /**
     * Style of the last non-empty new text sticker; new dialogs get a copy of it, so edits made in
     * a dialog do not change the stored object.
     */
    TextStickerSettings lastTextStyle;

    /**
     * Set by showProgressRunnable and cleared by the dialog's dismiss listener or by
     * cancelSaveDialog.
     */
    protected Dialog progressDialog;

    public BaseStoryEditorView(@NonNull Context context, EditorCallbacks callbacks, StoryUploadParams uploadParams) {
        super(context);
        this.callbacks = callbacks;
        this.uploadParams = uploadParams;

        // An empty listener still makes the view clickable, so touches that no child handles are
        // consumed here and do not reach views behind the editor.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Picker callbacks: static images and animations load off the main thread, then a matching
     * sticker is added to stickersView on the main thread and the picker is closed.
     */
    final StickerPickerView.StickerPickerListener stickerListener = new StickerPickerView.StickerPickerListener() {
        // LoadingDialogTask is posted here, so the progress dialog shows on a later loop pass; a
        // load that ends first removes the task before the dialog ever appears.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // Size is the smaller measured side of stickersView, halved for custom images: a 1080x1920
        // view gives 1080, or 540 for a gallery image. A bitmap wins over a composition; when both
        // are null no sticker is added, but analytics are still queued.
        private void onStickerLoaded(LoadingDialogTask dialogTask, Bitmap bitmap, LottieComposition composition,
                                     boolean isCustomImage, String stickerId) {
            // If the task has not run yet it is dropped here and no dialog appears; otherwise the
            // dialog it stored in dialogRef is dismissed next.
            mainHandler.removeCallbacks(dialogTask);
            DialogHelper.dismiss(dialogTask.dialogRef.get());
            // Closes the picker before the sticker is added: this resets screenState to EDITOR and
            // brings the editor buttons back.
            exitStickers();
            int size = Math.min(stickersView.getMeasuredWidth(), stickersView.getMeasuredHeight());
            if (isCustomImage) {
                size /= 2;
            }
            if (bitmap != null) {
                stickersView.addSticker(new BitmapSticker(bitmap, size, stickerId));
            } else if (composition != null) {
                stickersView.addSticker(new AnimatedSticker(composition));
            }
            // Custom images are counted through trackPendingStickers, which counts bitmap stickers
            // that have no id; picker stickers go through trackStickers, which collects their ids.
            if (isCustomImage) {
                trackPendingStickers(false);
                return;
            }
            trackStickers(false);
        }

        // Same dialog cleanup as a successful load, plus an error toast; the analytics call still
        // runs, so it reports whatever stickers already exist.
        private void onStickerLoadFailed(LoadingDialogTask dialogTask, boolean isCustomImage) {
            mainHandler.removeCallbacks(dialogTask);
            DialogHelper.dismiss(dialogTask.dialogRef.get());
            Toast.makeText(BaseStoryEditorView.this.getContext(), R.string.picker_loading_sticker_error, Toast.LENGTH_SHORT).show();
            if (isCustomImage) {
                trackPendingStickers(false);
                return;
            }
            trackStickers(false);
        }

        // Decoding runs on the io scheduler and both callbacks run on the Android main thread,
        // because they dismiss dialogs and change views.
        private void loadImage(final String uri, final boolean isCustomImage, final String stickerId) {
            final LoadingDialogTask dialogTask = new LoadingDialogTask();
            mainHandler.post(dialogTask);
            ImageLoader.loadBitmap(Uri.parse(uri))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Bitmap bitmap) -> onStickerLoaded(dialogTask, bitmap, null, isCustomImage, stickerId),
                            (Throwable throwable) -> onStickerLoadFailed(dialogTask, isCustomImage));
        }

        @Override
        public void onClose() {
            exitStickers();
        }

        @Override
        public void onImageSelected(String uri) {
            // A plain gallery image has no sticker id, so it counts as a pending sticker.
            loadImage(uri, true, null);
        }

        @Override
        public void onIndexedImageSelected(String baseUrl, int index) {
            // The index becomes the sticker id as a string, so index 3 gives id "3".
            loadImage(baseUrl, true, String.valueOf(index));
        }

        @Override
        public void onStickerSelected(final StickerPickerView.StickerSelection selection) {
            // Runs for every selection, before either load starts and whether or not that load
            // later succeeds.
            new PhotoSaveRequest(selection.id).execute();
            // The animated path needs a non-empty animationUrl and both the overlay switch and the
            // feature toggle; otherwise the static url is loaded as a bitmap sticker.
            if (!TextUtils.isEmpty(selection.animationUrl) && isAnimatedStickersEnabled()) {
                String animationUrl = selection.animationUrl;
                final String stickerId = selection.getStickerId();
                final LoadingDialogTask loadingDialogTask = new LoadingDialogTask();
                mainHandler.post(loadingDialogTask);
                VKAnimationLoader.load(animationUrl, stickerId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((LottieComposition composition) -> onStickerLoaded(loadingDialogTask, null, composition, false, stickerId),
                                (Throwable throwable) -> onStickerLoadFailed(loadingDialogTask, false));
                return;
            }
            loadImage(selection.url, false, selection.getStickerId());
        }

        // Creates and shows the progress dialog when run; the AtomicReference lets the load
        // callbacks reach the dialog it created, or see null if it never ran.
        class LoadingDialogTask implements Runnable {
            final AtomicReference<Dialog> dialogRef = new AtomicReference<>();

            @Override
            public final void run() {
                dialogRef.set(DialogHelper.createProgressDialog(BaseStoryEditorView.this.getContext(), R.string.picker_loading));
                dialogRef.get().show();
            }
        }
    };
    /**
     * Does nothing without sharing info; otherwise it shares with whichever sharing view is
     * visible as the source view. The cast requires the editor to be built with an Activity
     * context.
     */
    private final View.OnClickListener sharingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StorySharingInfo sharingInfo = uploadParams.getSharingInfo();
            if (sharingInfo == null) {
                return;
            }

            // onLayout decides which of the two sharing views is visible, so this follows the
            // current layout.
            View sourceView = sharingText.getVisibility() == View.VISIBLE ? sharingText : sharingCompactImage;
            ShareHelper.share((Activity) getContext(), sourceView, sharingInfo);
        }
    };

    /**
     * Brush types 1, 2 and 3 match the pen, marker and neon selectors wired in initViews. The
     * chosen selector takes the current drawing color and the other two are deselected; any other
     * value only changes the brush type in drawingView.
     */
    private void selectBrush(int brushType) {
        drawingView.setBrushType(brushType);
        if (brushType == 1) {
            brushPenSelector.setColor(drawingView.getColor());
            brushMarkerSelector.deselect();
            brushNeonSelector.deselect();
        } else if (brushType == 2) {
            brushPenSelector.deselect();
            brushMarkerSelector.setColor(drawingView.getColor());
            brushNeonSelector.deselect();
        } else if (brushType == 3) {
            brushPenSelector.deselect();
            brushMarkerSelector.deselect();
            brushNeonSelector.setColor(drawingView.getColor());
        }
    }

    /**
     * Runs 100 ms later on the main handler, so it reads the sticker state at that moment and not
     * when called. Only bitmap stickers with an id count, animated ones are skipped, duplicates
     * stay (one sticker added twice sends its id twice), and nothing is sent when the list is
     * empty.
     */
    final void trackStickers(final boolean isFinal) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<>();
                for (Sticker2 sticker : stickersView.getDrawingStateCopy().getStickers()) {
                    if (sticker instanceof BitmapSticker) {
                        BitmapSticker bs = (BitmapSticker) sticker;
                        if (bs.getStickerId() != null) {
                            ids.add(bs.getStickerId());
                        }
                    }
                }
                if (ids.size() > 0) {
                    analytics.trackStickers(ids, isFinal);
                }
            }
        }, 100);

    }

    /**
     * Sends at most one event per call: the loop returns at the first bitmap sticker with a null
     * id, and sends nothing if there is none.
     */
    final void trackPendingStickers(final boolean isFinal) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Sticker2 st : stickersView.getDrawingStateCopy().getStickers()) {
                    if (st instanceof BitmapSticker
                            && ((BitmapSticker) st).getStickerId() == null) {
                        analytics.trackPendingStickers(isFinal);
                        return;
                    }
                }
            }
        }, 100);
    }

    /**
     * Like trackPendingStickers: one event if at least one text sticker exists when the delayed
     * runnable runs.
     */
    final void trackTextStickers(final boolean isFinal) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Sticker2 st : stickersView.getDrawingStateCopy().getStickers()) {
                    if (st instanceof TextSticker) {
                        analytics.trackTextStickers(isFinal);
                        return;
                    }
                }
            }
        }, 100);
    }

    /**
     * Sent through the same 100 ms delay as the sticker events.
     */
    private void trackEditorEvent(final boolean isCanceled) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                analytics.trackEditorEvent(isCanceled);
            }
        }, 100);

    }

    /**
     * Builds the "stories_editor_screen" event: action "next" or "go_back", type from
     * getEditorType, and facts in the fixed order text, drawing, stickers, save. A session that
     * used text and saved sends ["use_text","save"].
     */
    private void trackEditorExit(boolean cancelled) {
        Analytics.AudioPlayEvent event = Analytics.event("stories_editor_screen");
        if (!cancelled) {
            event.put("action", "next");
        } else {
            event.put("action", "go_back");
        }

        event.put("type", getEditorType());

        JSONArray actions = new JSONArray();
        if (editorFlags.isTextUsed()) actions.put("use_text");
        if (editorFlags.isDrawingUsed()) actions.put("use_drawing");
        if (editorFlags.isStickersUsed()) actions.put("use_stickers");
        if (editorFlags.isSaved()) actions.put("save");
        event.put("action_facts", actions);
        event.send();
    }

    private enum ScreenState {
        EDITOR,
        DRAWING,
        STICKERS_SELECTION,
    }

    /**
     * Sticker touch and drawing touch are set separately; the transitions always turn at most one
     * of them on.
     */
    final void setTouchEnabled(boolean stickersEnabled, boolean drawingEnabled) {
        stickersView.setTouchEnabled(stickersEnabled);
        drawingView.setTouchEnabled(drawingEnabled);
    }

    /**
     * Casting before dividing keeps the fraction: 1080 by 1920 gives 0.5625 instead of integer 0.
     */
    public static float getScreenAspectRatio() {
        return (float) Screen.width() / Screen.height();
    }

    public static boolean isAnimatedStickersEnabled() {
        return StoriesController.isAnimationOverlayEnabled()
                && FeatureToggles.isEnabled(Features.Type.STORY_ANIMATION_STICKERS);
    }

    /**
     * Fades both panels to full alpha over 195 ms and starts the host's show animation; unlike
     * hideEditorButtons it does not check animationInProcess.
     */
    private void showEditorButtons() {
        topButtonsPanel.animate().setDuration(195).alpha(1f).start();
        bottomButtonsPanel.animate().setDuration(195).alpha(1f).start();
        callbacks.getShowAnimation().start();
    }

    /**
     * Changes alpha only, so the panels keep their visibility; the host's hide animation runs
     * along with the fades.
     */
    final void hideEditorButtons() {
        if (!animationInProcess) {
            topButtonsPanel.animate().setDuration(195).alpha(0f).start();
            bottomButtonsPanel.animate().setDuration(195).alpha(0f).start();
            callbacks.getHideAnimation().start();
        }
    }

    /**
     * Inflates the editor layout into this view and sets every view field, so it must run before
     * any other method that uses them. A downloadType of -1 picks the download button in the
     * bottom panel; any other value picks the right-side one. The last step calls onViewsCreated,
     * so subclasses see all views in place.
     */
    protected final void initViews(int downloadType) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_story_editor, this, true);

        topButtonsPanel = findViewById(R.id.fl_top_buttons_panel);
        bottomButtonsPanel = findViewById(R.id.fl_bottom_buttons_panel);
        previewContainer = findViewById(R.id.fl_preview_container);
        actionsPanel = findViewById(R.id.ll_story_actions_panel);

        closeButton = topButtonsPanel.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });

        StorySharingInfo sharingInfo = uploadParams.getSharingInfo();
        sharingText = topButtonsPanel.findViewById(R.id.sharing_text);
        sharingCompactImage = topButtonsPanel.findViewById(R.id.sharing_compact_image);
        // With sharing info the text view is shown first and both sharing views get the same
        // listener; onLayout then picks text or compact image.
        if (sharingInfo != null) {
            sharingText.setVisibility(View.VISIBLE);
            sharingText.setText(sharingInfo.getText());
            ViewExtKt.setClickListenerSafe(sharingText, sharingClickListener);
            ViewExtKt.setClickListenerSafe(sharingCompactImage, sharingClickListener);
        } else {
            sharingText.setVisibility(View.GONE);
            sharingCompactImage.setVisibility(View.GONE);
        }

        muteButton = topButtonsPanel.findViewById(R.id.iv_mute);
        muteButton.setImageResource(R.drawable.ic_mute_shadow_48);

        downloadButton = downloadType == -1 ? bottomButtonsPanel.findViewById(R.id.download) : findViewById(R.id.download_right);
        // Order here: analytics, then the saved flag, then the subclass save; onSaveRequested does
        // the same steps with the flag set first.
        ViewExtKt.setClickListenerSafe(downloadButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAllEdits();
                editorFlags.markSaved();
                onSaveStarted();
            }
        });

        ViewExtKt.setClickListenerSafe(findViewById(R.id.share_with_messages), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is passed straight to onSaveFinished as its success argument, after the
                // final analytics and a "next" exit event.
                save(true);
            }
        });

        ViewExtKt.setClickListenerSafe(findViewById(R.id.share_instant), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(false);
            }
        });

        drawButton = topButtonsPanel.findViewById(R.id.iv_draw);
        stickersButton = topButtonsPanel.findViewById(R.id.iv_stickers);
        textButton = topButtonsPanel.findViewById(R.id.iv_text);

        ViewExtKt.setClickListenerSafe(stickersButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state changes before the picker fades in, so a back press during the fade
                // already closes the picker.
                screenState = ScreenState.STICKERS_SELECTION;
                editorFlags.markStickersUsed();

                // The picker is built once and reused; a click on its own area that no child takes
                // exits sticker mode.
                if (stickerPicker == null) {
                    stickerPicker = new StickerPickerView(getContext(), stickerListener);

                    stickerPicker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitStickers();
                        }
                    });
                    stickerPicker.setTopPadding(0);
                    stickersContainer.addView(stickerPicker);
                }

                // Each opening restarts from alpha 0 and calls prepare; the fade-in and the button
                // hiding start 32 ms later.
                stickerPicker.setAlpha(0);
                stickerPicker.setVisibility(View.VISIBLE);
                stickerPicker.prepare();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickerPicker.animate().alpha(1f).setListener(null).setDuration(200).start();
                        hideEditorButtons();
                    }
                }, 32L);
            }
        });

        ViewExtKt.setClickListenerSafe(drawButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drawingView.saveState snapshots the drawing so Cancel can restore it. All
                // controls stay off until the enter transition ends, which also blocks back
                // presses.
                screenState = ScreenState.DRAWING;
                editorFlags.markDrawingUsed();
                drawingUndoButton.setEnabled(drawingView.getHistorySize() > 0);
                drawingView.saveState();
                setControlsEnabled(false, false);

                // Panels go back to their resting position and full visibility so the hide phase
                // always starts from the same place.
                bottomButtonsPanel.setTranslationY(0);
                bottomButtonsPanel.setVisibility(View.VISIBLE);
                topButtonsPanel.setAlpha(1f);
                topButtonsPanel.setVisibility(View.VISIBLE);

                final DecelerateInterpolator interpolator = AnimUtils.decelerateInterpolator;
                // Phase one, 112 ms: the bottom panel slides down by PANEL_OFFSET, the top panel
                // fades out and the host's slide-out runs with them; at the end both panels go
                // GONE and the draw and undo panels become visible.
                AnimatorSet hideAnimator = new AnimatorSet();
                ObjectAnimator bottomTranslationAnimator = ObjectAnimator.ofFloat(bottomButtonsPanel, TRANSLATION_Y, PANEL_OFFSET);
                ObjectAnimator topAlphaAnimator = ObjectAnimator.ofFloat(topButtonsPanel, ALPHA, 0f);
                hideAnimator.playTogether(
                        bottomTranslationAnimator,
                        topAlphaAnimator,
                        callbacks.createSlideOutAnimation(PANEL_OFFSET, 112, interpolator));
                hideAnimator.setInterpolator(interpolator);
                hideAnimator.setDuration(112);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topButtonsPanel.setVisibility(View.GONE);
                        bottomButtonsPanel.setVisibility(View.GONE);
                        drawPanel.setVisibility(View.VISIBLE);
                        drawingUndoPanel.setVisibility(View.VISIBLE);
                    }
                });

                // Phase two slides drawPanel to translation 0 from wherever it is, which is
                // PANEL_OFFSET after an earlier exitDrawing, and fades the undo panel in.
                AnimatorSet showAnimator = new AnimatorSet();
                showAnimator.playTogether(
                        ObjectAnimator.ofFloat(drawPanel, TRANSLATION_Y, 0),
                        ObjectAnimator.ofFloat(drawingUndoPanel, ALPHA, 1f));
                showAnimator.setInterpolator(AnimUtils.decelerateInterpolator);
                showAnimator.setDuration(112);

                // Runs the two phases one after the other; only when both finish do drawing touch
                // and the drawing controls turn on, with sticker touch off.
                AnimatorSet set = new AnimatorSet();
                set.playSequentially(hideAnimator, showAnimator);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setTouchEnabled(false, true);
                        setControlsEnabled(false, true);
                    }
                });
                set.start();
            }
        });

        ViewExtKt.setClickListenerSafe(textButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens when no text dialog is open. The new sticker is as wide as
                // stickersView minus sidePadding on each side; empty text adds nothing and leaves
                // lastTextStyle as it was.
                if (textStickerDialog == null) {
                    editorFlags.markTextUsed();
                    hideEditorButtons();
                    TextStickerSettings style = lastTextStyle != null ? lastTextStyle.copy() : null;
                    textStickerDialog = new TextStickerDialog(getContext(), true, "", style, new TextStickerDialog.SaveCallback() {
                        @Override
                        public void save(String text, TextStickerSettings style) {
                            if (!TextUtils.isEmpty(text)) {
                                lastTextStyle = style;
                                stickersView.addSticker(new TextSticker(stickersView.getMeasuredWidth() - TextStickerDialog.sidePadding * 2, text, style));
                                trackTextStickers(false);
                            }
                        }
                    });
                    textStickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Brings the buttons back and clears the guard, so the next tap can
                            // open a new dialog.
                            showEditorButtons();
                            textStickerDialog = null;
                        }
                    });
                    textStickerDialog.show();
                }
            }
        });


        drawPanel = findViewById(R.id.fl_draw_panel);

        drawingView = findViewById(R.id.dv_drawing);
        drawingUndoPanel = findViewById(R.id.fl_drawing_undo);
        drawingUndoButton = findViewById(R.id.iv_drawing_undo);
        colorSelector = findViewById(R.id.ccv_drawing_color_selector);
        brushWidthIcon = findViewById(R.id.iv_drawing_width);
        drawNavPanel = findViewById(R.id.fl_draw_nav_panel);
        brushPenSelector = drawNavPanel.findViewById(R.id.bsv_pen);
        brushMarkerSelector = drawNavPanel.findViewById(R.id.bsv_marker);
        brushNeonSelector = drawNavPanel.findViewById(R.id.bsv_neon);

        cancelButton = drawNavPanel.findViewById(R.id.iv_cancel);
        applyButton = drawNavPanel.findViewById(R.id.iv_apply);

        // After the color changes, the current brush is selected again so its selector shows the
        // new color.
        colorSelector.setOnColorSelectedListener(new ColorSelectorView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                drawingView.setColor(color);
                selectBrush(drawingView.getBrushType());
            }
        });

        // Toggles the brush selector panel between VISIBLE and GONE.
        brushWidthIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawNavPanel.setVisibility(drawNavPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the snapshot taken when drawing mode opened and drops this
                // session's strokes; Apply below keeps them.
                drawingView.restoreState();
                exitDrawing();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDrawing();
            }
        });

        brushPenSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrush(1);
            }
        });

        brushMarkerSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrush(2);
            }
        });

        brushNeonSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrush(3);
            }
        });

        // Pen is selected at start, using drawingView's current color.
        selectBrush(1);

        drawingUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoing the last step leaves drawing mode by itself.
                drawingView.undo();
                drawingUndoButton.setEnabled(drawingView.getHistorySize() > 0);
                if (drawingView.getHistorySize() == 0) {
                    exitDrawing();
                }
            }
        });

        drawingUndoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press undoes every step, then leaves drawing mode; it returns true to
                // consume the press.
                while (drawingView.getHistorySize() > 0) {
                    drawingView.undo();
                }
                drawingUndoButton.setEnabled(false);
                exitDrawing();
                return true;
            }
        });

        // While a stroke is drawn, the draw panel and undo button fade out after 100 ms and fade
        // back in when the stroke ends.
        drawingView.setOnMotionEventListener(new DrawingView.DrawingListener() {
            @Override
            public void onDrawStart() {
                drawingUndoButton.setEnabled(drawingView.getHistorySize() > 0);
                drawPanel.animate().setDuration(195).setStartDelay(100).alpha(0f).start();
                drawingUndoButton.animate().setDuration(195).setStartDelay(100).alpha(0f).start();
            }

            @Override
            public void onDrawEnd() {
                // The explicit zero delay matters because animate() returns the same animator each
                // time, so the 100 ms delay from onDrawStart would otherwise carry over.
                drawPanel.animate().setDuration(195).setStartDelay(0).alpha(1f).start();
                drawingUndoButton.animate().setDuration(195).setStartDelay(0).alpha(1f).start();
            }
        });

        // Disabled at start because there is nothing to undo yet.
        drawingUndoButton.setEnabled(false);

        stickersView = findViewById(R.id.sdv_stickers);
        StickersDrawingView.StickerParams params = new StickersDrawingView.StickerParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Screen.dp(82), Screen.dp(92));
        params.setBottomOffset(Screen.dp(36));
        stickersView.setStickerParams(params);

        stickersContainer = findViewById(R.id.fl_stickers_container);
        stickerDeleteArea = findViewById(R.id.stickers_delete_area);

        // While a sticker is dragged, all controls are off, the delete area fades in from alpha 0
        // and progress 0, and the buttons hide; entering or leaving the area moves its progress to
        // 1 or 0.
        stickersView.setOnStickerMoveListener(new StickersDrawingView.StickerMoveListener() {
            @Override
            public void onMoveStart() {
                setControlsEnabled(false, false);
                stickerDeleteArea.setVisibility(View.VISIBLE);
                stickerDeleteArea.setAlpha(0f);
                stickerDeleteArea.setProgress(0f);
                stickerDeleteArea.animate().alpha(1f).setInterpolator(AnimUtils.accelerateInterpolator).setListener(null).setDuration(195).start();
                hideEditorButtons();
            }

            @Override
            public void onDeleteAreaEnter() {
                stickerDeleteArea.animateProgress(1f);
            }

            @Override
            public void onDeleteAreaLeave() {
                stickerDeleteArea.animateProgress(0f);
            }

            // Turns the editor controls back on and fades out the delete area only if it is still
            // shown, setting it GONE when the fade ends.
            @Override
            public void onMoveEnd() {
                setControlsEnabled(true, false);
                if (stickerDeleteArea.getVisibility() != View.GONE) {
                    stickerDeleteArea.setAlpha(1f);
                    stickerDeleteArea.animate().alpha(0f).setInterpolator(AnimUtils.accelerateInterpolator).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            stickerDeleteArea.setVisibility(View.GONE);
                        }
                    }).setDuration(195).start();
                }
                // The editor buttons stay hidden while the text dialog is open
                if (textStickerDialog != null) return;
                showEditorButtons();
            }

            // Same delete-area fade as onMoveEnd, but both control groups stay off and the buttons
            // stay hidden.
            @Override
            public void onMoveEndWithoutControls() {
                setControlsEnabled(false, false);
                if (stickerDeleteArea.getVisibility() != View.GONE) {
                    stickerDeleteArea.setAlpha(1f);
                    stickerDeleteArea.animate().alpha(0f).setInterpolator(AnimUtils.accelerateInterpolator).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            stickerDeleteArea.setVisibility(View.GONE);
                        }
                    }).setDuration(195).start();
                }
                hideEditorButtons();
            }
        });

        // Edits an existing text sticker: click-locked taps are ignored, saving empty text removes
        // the sticker, and otherwise text and style are set in place. This path sets no usage flag
        // and leaves lastTextStyle unchanged.
        stickersView.setOnTextStickerClickListener(sticker -> {
            if (ViewExtKt.isClickLocked()) {
                return;
            }

            if (textStickerDialog == null) {
                hideEditorButtons();
                textStickerDialog = new TextStickerDialog(getContext(), true, sticker.getText(), sticker.getSettings(), new TextStickerDialog.SaveCallback() {
                    @Override
                    public void save(String text, TextStickerSettings style) {
                        if (TextUtils.isEmpty(text)) {
                            stickersView.removeSticker(sticker);
                        } else {
                            sticker.setText(text);
                            sticker.setSettings(style);
                            stickersView.invalidate();
                        }
                    }
                });
                textStickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showEditorButtons();
                        textStickerDialog = null;
                        // Besides the immediate redraw after a save, stickersView is redrawn once
                        // more 100 ms after the dialog closes.
                        UiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stickersView.invalidate();
                            }
                        }, 100L);
                    }
                });
                textStickerDialog.show();
            }
        });

        // Tapping empty space works like the text button. It returns false only under the click
        // lock and true otherwise, even when a dialog is already open and nothing new opens.
        stickersView.setOnEmptySpaceClickListener(new StickersDrawingView.StickerTouchListener() {
            @Override
            public boolean handle() {
                if (ViewExtKt.isClickLocked()) {
                    return false;
                }

                if (textStickerDialog == null) {
                    editorFlags.markTextUsed();
                    hideEditorButtons();
                    TextStickerSettings style = lastTextStyle != null ? lastTextStyle.copy() : null;
                    textStickerDialog = new TextStickerDialog(getContext(), true, "", style, new TextStickerDialog.SaveCallback() {
                        @Override
                        public void save(String text, TextStickerSettings style) {
                            if (!TextUtils.isEmpty(text)) {
                                lastTextStyle = style;
                                stickersView.addSticker(new TextSticker(stickersView.getMeasuredWidth() - TextStickerDialog.sidePadding * 2, text, style));
                                trackTextStickers(false);
                            }
                        }
                    });
                    textStickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showEditorButtons();
                            textStickerDialog = null;
                        }
                    });
                    textStickerDialog.show();
                }

                return true;
            }
        });

        // Declines every long press on empty space by returning false.
        stickersView.setOnEmptySpaceLongPressListener(new StickersDrawingView.StickerTouchListener() {
            @Override
            public boolean handle() {
                return false;
            }
        });

        onViewsCreated();
    }

    /**
     * onPreparedForSharing runs first, then both panels become fully transparent; alpha 0 leaves
     * them laid out and still clickable. A shareType of -1 stops there, 0 selects the messages
     * label, and any other value selects the publication label.
     */
    public final void showRecipient(int shareType, String text) {
        onPreparedForSharing();

        bottomButtonsPanel.setAlpha(0f);
        topButtonsPanel.setAlpha(0f);
        if (shareType != -1) {
            View actionsPanel = findViewById(R.id.ll_story_actions_panel);
            View recipientContainer = findViewById(R.id.recipient_container);
            actionsPanel.setVisibility(View.GONE);

            TextView shareActionText = findViewById(R.id.share_action_label);
            shareActionText.setText("");

            TextView nameText = findViewById(R.id.recipient_name);
            nameText.setText(text);

            TextView recipientLabel = findViewById(R.id.recipient_label);
            if (shareType == 0) {
                recipientLabel.setText(R.string.story_recipient_im_label);
            } else {
                recipientLabel.setText(R.string.story_recipient_publication_label);
            }
            recipientContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.download_right).setVisibility(View.VISIBLE);
        }
    }

    abstract protected void onViewsCreated();

    /**
     * Removing before posting keeps only one pending runnable, so each call restarts the wait; if
     * cancelSaveDialog runs before the timeout, no dialog ever appears.
     */
    protected final void showProgressDelayed(long timeout) {
        handler.removeCallbacks(showProgressRunnable);
        handler.postDelayed(showProgressRunnable, timeout);
    }

    /**
     * Sends all the final-flag events; the editor event only goes out when the drawing is not
     * empty.
     */
    private void trackAllEdits() {
        trackStickers(true);
        trackPendingStickers(true);
        trackTextStickers(true);
        if (!drawingView.isEmpty()) trackEditorEvent(true);
        analytics.trackAllEdits();
    }

    /**
     * Closes any dialog still open before creating a new one, and the new dialog's dismiss
     * listener clears the field.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = DialogHelper.createProgressDialog(getContext(), R.string.story_saving);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    };

    protected abstract void onSaveStarted();

    protected abstract void onSaveFinished(boolean success);

    /**
     * Editor buttons follow enabled; drawing tools follow drawingControls, and undo also needs
     * history. So (false,false) blocks everything, back presses included, (false,true) is drawing
     * mode and (true,false) is the plain editor.
     */
    public final void setControlsEnabled(boolean enabled, boolean drawingControls) {
        controlsEnabled = enabled || drawingControls;
        muteButton.setEnabled(enabled);
        downloadButton.setEnabled(enabled);
        stickersButton.setEnabled(enabled);
        textButton.setEnabled(enabled);
        drawButton.setEnabled(enabled);
        cancelButton.setEnabled(drawingControls);
        applyButton.setEnabled(drawingControls);
        drawingUndoButton.setEnabled(drawingControls && drawingView.getHistorySize() > 0);
        brushWidthIcon.setEnabled(drawingControls);
        colorSelector.setEnabled(drawingControls);
        brushPenSelector.setEnabled(drawingControls);
        brushMarkerSelector.setEnabled(drawingControls);
        brushNeonSelector.setEnabled(drawingControls);
    }

    /**
     * Despite its name it does not store anything here: it sends final analytics, reports a "next"
     * exit and passes the flag to onSaveFinished.
     */
    public final void save(boolean success) {
        trackAllEdits();
        trackEditorExit(false);
        onSaveFinished(success);
    }

    /**
     * Releases an open text dialog without clearing textStickerDialog, then pauses the sticker
     * animations in the live drawing state.
     */
    public void onPause() {
        if (textStickerDialog != null) {
            textStickerDialog.release();
        }
        stickersView.getDrawingState().pauseAnimations();
    }

    /** Lets go of what the editor holds while it is away; subclasses stop their playback too. */
    public void release() {
        onPause();
    }

    public void onEditorShown() {}
    public void onEditorHidden() {}

    /**
     * Returns true when the press was consumed. In drawing mode each press undoes one step while
     * the drawing is not empty, then leaves drawing mode. In the editor, the click lock or a
     * subclass veto swallows the press; an empty editor exits at once; otherwise a confirm dialog
     * asks first, and only "yes" exits and reports "go_back".
     */
    public final boolean handleBackPressed() {
        if (!controlsEnabled) {
            return true;
        }

        if (screenState == ScreenState.DRAWING) {
            if (drawingView.isEmpty()) {
                exitDrawing();
            } else {
                drawingView.undo();
            }
        } else if (screenState == ScreenState.STICKERS_SELECTION) {
            exitStickers();
        } else if (screenState == ScreenState.EDITOR) {
            if (ViewExtKt.isClickLocked() || !canExitWithoutConfirm()) {
                return true;
            }

            if (isNothingEdited()) {
                callbacks.onExit();
                trackEditorExit(true);
            } else {
                TooltipDialog.TooltipBuilder builder = new TooltipDialog.TooltipBuilder(getContext());
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.picker_editor_exit_confirm);
                builder.setPositiveButton(R.string.picker_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onExit();
                        trackEditorExit(true);
                    }
                });
                builder.setNegativeButton(R.string.picker_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Null in this class; subclasses override it to fill the "type" field of the exit event.
     */
    protected String getEditorType() {
        return null;
    }

    /**
     * Null sizes, and null instead of a bitmap when nothing was drawn or placed.
     */
    public Bitmap getOverlayBitmap() {
        return renderBitmap((FrameMetadata) null);
    }

    public abstract FrameMetadata createMediaSize(float aspectRatio);

    /**
     * One entry per text sticker, in the order of a copy of the drawing state. The size is pixels
     * over density, truncated: 72 px at density 3 gives 24. The color is hex without leading
     * zeros, so 0xFFFFFFFF gives "ffffffff" and 0x00FF0000 gives "ff0000". NORMAL maps to "left",
     * CENTER to "center", OPPOSITE to "right", and anything else to null.
     */
    public List<TextStatInfo> getTextStickerStats() {
        List<TextStatInfo> result = new ArrayList<>();

        for (Sticker2 st : stickersView.getDrawingStateCopy().getStickers()) {
            if (st instanceof TextSticker) {
                TextSticker t = (TextSticker) st;
                String text = t.getText();
                TextStickerSettings settings = t.getSettings();
                String fontName = settings.fontName;
                int textSize = (int) (settings.fontSize / Screen.density());
                String color = Integer.toHexString(settings.color);
                boolean hasBackground = settings.hasBackground;
                Layout.Alignment alignment = settings.alignment;
                String align = alignment == Layout.Alignment.ALIGN_NORMAL ?
                        "left" : alignment == Layout.Alignment.ALIGN_CENTER ? "center" : alignment == Layout.Alignment.ALIGN_OPPOSITE ? "right" : null;
                TextStatInfo info = new TextStatInfo(text, fontName, textSize, color, hasBackground, align);
                result.add(info);
            }
        }

        return result;
    }

    /**
     * Returns null without building a renderer when both layers are empty.
     */
    public final Bitmap renderBitmap(FrameMetadata sizes) {
        if (isNothingEdited()) {
            return null;
        }

        StoryDrawingFrameSource renderer = new StoryDrawingFrameSource(this, sizes);
        return renderer.getBitmap();
    }

    public final StickersDrawingView getStickersView() {
        return stickersView;
    }

    public final DrawingView getDrawingView() {
        return drawingView;
    }

    /**
     * A view that does not exist yet counts as empty, so this is true before initViews.
     */
    private boolean isNothingEdited() {
        return (drawingView == null || drawingView.isEmpty())
                && (stickersView == null || stickersView.isEmpty());
    }

    /**
     * Despite its name, true only when the drawing state has animated stickers; bitmap and text
     * stickers alone give false.
     */
    public final boolean hasStickers() {
        return stickersView != null && stickersView.getDrawingState().hasAnimatedStickers();
    }

    public final StoryDrawingFrameSource buildRenderer() {
        // A fixed 720x1280 frame is used when the drawing state requires it
        FrameMetadata sizes = null;
        if (hasStickers()) {
            sizes = new FrameMetadata(720, 1280);
        }
        // Without animated stickers the sizes stay null, the same as getOverlayBitmap.
        return new StoryDrawingFrameSource(this, sizes);
    }

    public abstract void onPreparedForSharing();

    /**
     * Host-driven save with the same steps as the download button.
     */
    public final void onSaveRequested() {
        editorFlags.markSaved();
        trackAllEdits();
        onSaveStarted();
    }

    /**
     * Cancels a pending delayed dialog and closes one that is showing; the field is cleared here
     * directly as well.
     */
    protected final void cancelSaveDialog() {
        handler.removeCallbacks(showProgressRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After layout, the widths of all top-panel children except Space views are added up; if the
     * sum exceeds the panel width, the compact sharing image replaces the text. For example, a
     * 1000 px panel with children of 400, 350 and 300 px needs 1050, so the compact image is used.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (uploadParams.getSharingInfo() != null) {
            int panelWidth = topButtonsPanel.getMeasuredWidth();
            int requiredWidth = 0;
            for (int i = 0; i != topButtonsPanel.getChildCount(); ++i) {
                View child = topButtonsPanel.getChildAt(i);
                if (!(child instanceof Space)) {
                    requiredWidth += child.getMeasuredWidth();
                }
            }

            boolean needCompactSharing = requiredWidth > panelWidth;
            sharingText.setVisibility(needCompactSharing ? View.GONE : View.VISIBLE);
            sharingCompactImage.setVisibility(needCompactSharing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fades both panels out over 195 ms with fast-out-slow-in, then hides them through
     * AnimUtils.hideViews; the caller must start the set.
     */
    public final AnimatorSet createHideAnimator() {
        AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(topButtonsPanel, ALPHA, 0f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(bottomButtonsPanel, ALPHA, 0f).setDuration(195)));
        hideSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimUtils.hideViews(topButtonsPanel, bottomButtonsPanel);
            }
        });

        return hideSet;
    }

    /**
     * Fades both panels in over 195 ms; when it ends, editor controls and sticker touch turn back
     * on and drawing touch stays off.
     */
    public AnimatorSet createShowAnimator(final AnimatorSet thisAnimator) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(topButtonsPanel, ALPHA, 1f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(bottomButtonsPanel, ALPHA, 1f).setDuration(195)));

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setEditorTouch(true);
            }
        });

        return animatorSet;
    }

    /**
     * screenState goes back to EDITOR at once, so a second back press does not repeat this exit;
     * all controls stay off until the transition ends.
     */
    final void exitDrawing() {
        screenState = ScreenState.EDITOR;
        trackEditorEvent(false);

        setControlsEnabled(false, false);
        // The draw panel starts from its resting position so the hide phase slides it the full
        // PANEL_OFFSET.
        drawPanel.setTranslationY(0);
        drawPanel.setVisibility(View.VISIBLE);

        topButtonsPanel.setVisibility(View.GONE);
        bottomButtonsPanel.setVisibility(View.GONE);

        // Phase one slides the draw panel down and fades the undo panel. At its end the tools go
        // GONE and the editor panels become visible again, with the bottom one offset by
        // PANEL_OFFSET and the top one at alpha 0, ready for phase two to slide and fade them in.
        AnimatorSet hideAnimator = new AnimatorSet();
        ObjectAnimator offsetAnimator = ObjectAnimator.ofFloat(drawPanel, TRANSLATION_Y, PANEL_OFFSET);
        ObjectAnimator undoAlphaAnimator = ObjectAnimator.ofFloat(drawingUndoPanel, ALPHA, 0f);
        hideAnimator.playTogether(offsetAnimator, undoAlphaAnimator);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                drawPanel.setVisibility(View.GONE);
                drawingUndoPanel.setVisibility(View.GONE);

                bottomButtonsPanel.setVisibility(View.VISIBLE);
                bottomButtonsPanel.setTranslationY(PANEL_OFFSET);
                topButtonsPanel.setVisibility(View.VISIBLE);
                topButtonsPanel.setAlpha(0f);
            }
        });
        hideAnimator.setInterpolator(AnimUtils.accelerateInterpolator);
        hideAnimator.setDuration(112);

        final DecelerateInterpolator interpolator = AnimUtils.decelerateInterpolator;
        AnimatorSet showAnimator = new AnimatorSet();
        showAnimator.playTogether(
                ObjectAnimator.ofFloat(bottomButtonsPanel, TRANSLATION_Y, 0f),
                ObjectAnimator.ofFloat(topButtonsPanel, ALPHA, 1f),
                callbacks.createSlideInAnimation(PANEL_OFFSET, 112, interpolator));
        showAnimator.setInterpolator(interpolator);
        showAnimator.setDuration(112);

        // Only after both phases do sticker touch and the editor controls come back, with drawing
        // touch off.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(hideAnimator, showAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTouchEnabled(true, false);
                setControlsEnabled(true, false);
            }
        });
        set.start();
    }

    /**
     * The state is reset even when the picker was never built or is already hidden; the early
     * return then skips the fade and avoids a second showEditorButtons call.
     */
    final void exitStickers() {
        screenState = ScreenState.EDITOR;
        if (stickerPicker == null || stickerPicker.getVisibility() == View.GONE) {
            return;
        }

        stickerPicker.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stickerPicker.setVisibility(View.GONE);
            }
        }).setDuration(200).start();
        showEditorButtons();
    }

    /**
     * A subclass returning false makes back presses in the editor state consumed without exiting.
     */
    protected boolean canExitWithoutConfirm() {
        return true;
    }

    /** The camera screen the editor was opened from: its camera index and its tag. */
    public void setCameraSource(int cameraIndex, String source) {
        this.cameraIndex = cameraIndex;
        this.cameraSource = source;
    }

    public void setAnimationInProcess(boolean animationInProcess) {
        this.animationInProcess = animationInProcess;
    }

    /**
     * Editor controls and sticker touch follow the flag together; the drawing controls and drawing
     * touch always end up off.
     */
    public void setEditorTouch(boolean enabled) {
        setControlsEnabled(enabled, false);
        setTouchEnabled(enabled, false);
    }

    /**
     * Supplied by the host: exit handling, the host's own show, hide and slide animations used
     * during transitions, and upload entry points.
     */
    public interface EditorCallbacks {
        void onExit();
        AnimatorSet getShowAnimation();
        AnimatorSet getHideAnimation();
        AnimatorSet createSlideInAnimation(float offset, long duration, TimeInterpolator interpolator);
        void startVideoUpload(StoriesVideoEncoder.Parameters params, StoryUploadParams uploadParams, boolean asArc);
        void startPhotoUpload(File path, StoryUploadParams uploadParams, boolean asArc);
        AnimatorSet createSlideOutAnimation(float offset, long duration, TimeInterpolator interpolator);
    }

    protected enum Type {
        SHARE, SHARE_DIRECT, SAVE
    }

    /**
     * Flags only move from false to true, so the exit event reports whether each feature was ever
     * used in the session.
     */
    private final class EditorFlags {
        private boolean textUsed;
        private boolean drawingUsed;
        private boolean stickersUsed;
        private boolean saved;

        final void markTextUsed() {
            this.textUsed = true;
        }

        final boolean isTextUsed() {
            return this.textUsed;
        }

        final void markDrawingUsed() {
            this.drawingUsed = true;
        }

        final boolean isDrawingUsed() {
            return this.drawingUsed;
        }

        final void markStickersUsed() {
            this.stickersUsed = true;
        }

        final boolean isStickersUsed() {
            return this.stickersUsed;
        }

        final void markSaved() {
            this.saved = true;
        }

        final boolean isSaved() {
            return this.saved;
        }
    }

    /**
     * Shows a horizontal progress dialog from 0 to 100 as soon as it is built, so it needs a
     * context that can show a dialog. Back cancels it, but a touch outside does not; the cancel
     * goes to whatever setCancelHandler registered.
     */
    public static final class VideoSaveProgress extends StoriesVideoEncoder.SaveListener {
        final ProgressDialog progressDialog;
        final boolean isVideo;

        public VideoSaveProgress(Context context, boolean isVideo) {
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.video_saving));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            this.isVideo = isVideo;
        }

        @Override
        public final void onProgress(int progress) {
            // Expected in 0..100 to match the maximum set in the constructor.
            progressDialog.setProgress(progress);
        }

        @Override
        public final void setCancelHandler(final StoriesVideoEncoder.Cancellable cancellable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // With no handler registered, cancelling only closes the dialog.
                    if (cancellable != null) {
                        cancellable.cancel();
                    }
                }
            });
        }

        @Override
        public final void onSaved(File file) {
            // The saved toast and the gallery entry happen only for a file that exists; the dialog
            // is closed either way.
            if (file != null && file.exists()) {
                ToastUtils.show(isVideo ? R.string.video_saved : R.string.photo_saved);
                CameraFileHelper.addToGallery(AppContextHolder.context, file, null);
            }
            dismissProgress();
        }

        @Override
        public final void onError(Exception e) {
            // Logs the exception, then shows the video error for video or a generic error
            // otherwise.
            VkTracker.INSTANCE.logException(e);
            ToastUtils.show(AppContextHolder.context.getResources().getString(isVideo ? R.string.video_save_error : R.string.error_unknown));
            dismissProgress();
        }

        private void dismissProgress() {
            // Any exception thrown by dismiss is dropped, so onSaved and onError always finish.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
