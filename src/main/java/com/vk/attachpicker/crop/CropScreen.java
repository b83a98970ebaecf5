/*
 * Runs a crop-and-rotate screen over an editor session: it loads the session's source bitmap and
 * stored crop state into a crop view, and lets the user pick an aspect preset, fine-rotate with an
 * adjuster, turn by 90 degrees or reset. Done writes the crop view's transform back to the
 * session, commits it and passes the new bitmap and a matrix to the callbacks. Cancel and back
 * instead reload the view from the stored crop state and report the initial mode. All three paths
 * end in finish(), which animates the screen out and then reports the final crop rectangle.
 */
package com.vk.attachpicker.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.attachpicker.UiHandler;
import com.vk.attachpicker.editor.EditorSession;
import com.vk.attachpicker.util.ScreenHelper;
import com.vk.core.simplescreen.SimpleScreenContent;
import com.vk.core.util.AnimUtils;
import com.vk.core.util.BitmapUtils;
import com.vk.core.util.Throttler;
import com.vk.crop.CropImageView;
import com.vk.crop.CropOptions;
import com.vk.crop.CropUtils;
import com.vk.crop.RectCropView;
import com.vk.crop.widget.AdjusterView;
import com.renrero.next.R;

/**
 * Every method that touches a view field assumes onCreateView has already run, since the fields
 * stay null until then.
 */
public final class CropScreen extends SimpleScreenContent {
    Callbacks callbacks;
    private final EditorSession editor;

    /**
     * Kept exactly as passed, possibly null, and handed back through selectMode on cancel or back;
     * aspectMode holds the live choice.
     */
    private final CropOptions initialMode;
    CropOptions aspectMode;

    /**
     * Set only by finish(); from then on setTopPadding leaves the background padding alone,
     * because finish has aligned it to the crop rectangle.
     */
    private boolean finishing;
    final ScreenHelper screenHelper;
    ImageView backgroundView;
    CropImageView cropView;
    private TextView rotationText;
    private AdjusterView adjuster;
    private ImageView aspectButton;
    private View rotateButton;
    private View cancelButton;
    private View resetTextView;
    private View resetContainer;
    private View doneButton;
    private View bottomBar;
    private View controlsPanel;
    View bottomPanel;

    /**
     * The reset-button fade in progress, or null when no fade is running.
     */
    private ObjectAnimator currentAnimator;
    private int topPadding;
    /**
     * One-second throttle shared by done and cancel, so a second tap within that window on either
     * button is ignored.
     */
    private final Throttler debounceTimer;
    /**
     * Mirrors the last setControlsEnabled call; onBackPressed reads it.
     */
    private boolean controlsEnabled;

    /**
     * Constructor
     *
     * @param editor      target {@link EditorSession}
     * @param callbacks   {@link Callbacks}
     * @param initialMode starting aspect mode, {@link CropOptions#FREE} when null
     */
    public CropScreen(EditorSession editor, Callbacks callbacks, CropOptions initialMode) {

        this.aspectMode = CropOptions.FREE;
        this.screenHelper = new ScreenHelper();
        this.debounceTimer = new Throttler(1000);
        this.controlsEnabled = true;

        this.editor = editor;
        this.callbacks = callbacks;
        this.initialMode = initialMode;
        // A null initialMode yields FREE for the live mode, while the initialMode field keeps the
        // null.
        this.aspectMode = initialMode == null ? CropOptions.FREE : initialMode;
    }

    /**
     * The option id serves as both item id and sort order, so entries appear in id order, and
     * onMenuItemClick maps the clicked item back to its option by this id.
     */
    private void addAspectItem(final PopupMenu menu, CropOptions cropOption) {
        Menu menuItems = menu.getMenu();
        int menuItemId = cropOption.id;
        int menuItemOrder = cropOption.id;

        CharSequence title;
        // The active mode's title is tinted picker_blue across its full length.
        if (aspectMode == cropOption) {
            SpannableString spanText = new SpannableString(getString(cropOption.titleRes));
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.picker_blue)), 0, spanText.length(), 0);
            title = spanText;
        } else {
            title = getString(cropOption.titleRes);
        }
        menuItems.add(Menu.NONE, menuItemId, menuItemOrder, title);
    }

    private void showResetButton(boolean animate) {
        // While a fade is running, show requests are dropped, and a hide cancels the running
        // fade. The listener clears currentAnimator when the fade ends.
        if (currentAnimator != null) {
            return;
        }

        // Fades alpha to 1 over 200 ms.
        if (animate) {
            resetContainer.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(resetContainer, View.ALPHA, 1f);
            alpha.setDuration(200);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentAnimator = null;
                }
            });
            alpha.start();
            currentAnimator = alpha;
        } else {
            // The non-animated path sets the final state at once; onCreateView uses it for the
            // initial state.
            resetContainer.setAlpha(1f);
            resetContainer.setVisibility(View.VISIBLE);
            currentAnimator = null;
        }
    }

    private void hideResetButton(boolean animate) {
        // Cancelling makes the old fade's onAnimationEnd run at once, so its listener runs before
        // the new visibility and animator are set below.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if (animate) {
            // The container stays visible during the fade and becomes INVISIBLE only when it ends,
            // so its layout space is kept.
            resetContainer.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(resetContainer, View.ALPHA, 0f);
            alpha.setDuration(200);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetContainer.setVisibility(View.INVISIBLE);
                    currentAnimator = null;
                }
            });
            alpha.start();
            currentAnimator = alpha;
        } else {
            resetContainer.setAlpha(0f);
            resetContainer.setVisibility(View.INVISIBLE);
            currentAnimator = null;
        }
    }

    /**
     * Reloads the view from the session's committed crop state and reports the initial mode.
     * Cancel and back call it before finishing.
     */
    private void applyCrop() {
        cropView.stopAnimations();
        cropView.applyTransformStep(CropOptions.FREE.aspectRatio, false);
        Bitmap temp = editor.getCurrentBitmap();
        // The overlay rectangle is computed from the committed bitmap's aspect ratio, then written
        // corner by corner into the overlay.
        RectF mCropRect = cropView.getCropOverlay().computeCropRect(BitmapUtils.getAspectRatio(temp));
        cropView.getCropOverlay().setX0(mCropRect.left);
        cropView.getCropOverlay().setY0(mCropRect.top);
        cropView.getCropOverlay().setX1(mCropRect.right);
        cropView.getCropOverlay().setY1(mCropRect.bottom);
        cropView.getCropController().getTransform().copyFrom(editor.getCropState());
        // The done path stores the state after applyTransformInverse with the overlay's crop width
        // and origin; this forward call with the same values maps it back into view space.
        CropUtils.applyTransformForward(cropView.getCropController().getTransform(), cropView.getCropOverlay().getCropWidth(), cropView.getCropOverlay().getX0(), cropView.getCropOverlay().getY0());
        cropView.getCropController().applyMatrix();
        callbacks.selectMode(initialMode);
    }

    /**
     * Called once after the crop view is set up and again after each menu choice.
     */
    final void updateAspectIcon() {
        if (aspectMode == CropOptions.FREE) {
            aspectButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.picker_dark_icon));
        } else {
            aspectButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.picker_blue));
        }
    }

    /**
     * Only the label and the adjuster are reset; callers pair it with the crop view's own
     * resetRotation or rotateLeft.
     */
    private void resetRotation() {
        rotationText.setText("0°");
        adjuster.setCurrentScroll(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.picker_screen_crop, null);

        backgroundView = (ImageView) contentView.findViewById(R.id.iv_bg);
        cropView = (CropImageView) contentView.findViewById(R.id.cv_crop);
        rotationText = (TextView) contentView.findViewById(R.id.tv_rotation);
        adjuster = (AdjusterView) contentView.findViewById(R.id.av_adjuster);
        aspectButton = (ImageView) contentView.findViewById(R.id.iv_aspect_ratio);
        rotateButton = contentView.findViewById(R.id.iv_rotate);
        cancelButton = contentView.findViewById(R.id.iv_cancel);
        resetTextView = contentView.findViewById(R.id.tv_reset);
        resetContainer = contentView.findViewById(R.id.fl_reset);
        doneButton = contentView.findViewById(R.id.iv_done);
        bottomBar = contentView.findViewById(R.id.rl_bottom_bar);
        controlsPanel = contentView.findViewById(R.id.fl_controls_panel);
        bottomPanel = contentView.findViewById(R.id.ll_bottom_panel);

        // With a missing or identity crop state the reset button starts hidden and rotation at
        // zero. Otherwise the adjuster scroll comes from the stored rotation, and the label shows
        // the adjuster's rotation to one decimal, e.g. 12.34 becomes "12.3°".
        if (editor.getCropState() == null || editor.getCropState().isIdentity()) {
            hideResetButton(false);
            resetRotation();
        } else {
            showResetButton(false);
            adjuster.setCurrentScroll(editor.getCropState().getRotation());
            rotationText.setText(String.format("%.1f°", adjuster.getCurrentRotation()));
        }

        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every click so the highlight follows the current
                // aspectMode.
                PopupMenu popup = new PopupMenu(getActivity(), aspectButton);
                addAspectItem(popup, CropOptions.FREE);
                addAspectItem(popup, CropOptions.FIRST_PRESET);
                addAspectItem(popup, CropOptions.SECOND_PRESET);
                addAspectItem(popup, CropOptions.THIRD_PRESET);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CropOptions[] options = {CropOptions.FREE, CropOptions.FIRST_PRESET,
                                CropOptions.SECOND_PRESET, CropOptions.THIRD_PRESET};
                        // An id matching no option returns false and leaves the mode unchanged.
                        for (CropOptions option : options) {
                            if (option.id == item.getItemId()) {
                                aspectMode = option;
                                updateAspectIcon();
                                cropView.applyTransformStep(option.aspectRatio, true);
                                return true;
                            }
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debounceTimer.isPending()) {
                    return;
                }
                debounceTimer.schedule();
                applyCrop();
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debounceTimer.isPending()) {
                    return;
                }
                debounceTimer.schedule();
                cropView.stopAnimations();
                // Built before the crop state is replaced and committed, so the matrix reflects
                // the pre-commit bitmap and the rectangle the callbacks compute for its aspect
                // ratio; new Matrix copies it.
                Matrix rotateMatrix = new Matrix(editor.getTransformMatrix(callbacks.computeCropRect(BitmapUtils.getAspectRatio(editor.getCurrentBitmap()))));
                editor.setCropState(cropView.getCropController().getTransform());
                // The stored transform is mapped with the inverse transform for the overlay's crop
                // width and origin, the form applyCrop later maps forward.
                CropUtils.applyTransformInverse(editor.getCropState(), cropView.getCropOverlay().getCropWidth(), cropView.getCropOverlay().getX0(), cropView.getCropOverlay().getY0());
                editor.commit();
                // The background now shows the committed bitmap, which the exit animation reveals.
                backgroundView.setImageBitmap(editor.getCurrentBitmap());
                callbacks.saveResult(editor.getCurrentBitmap(), rotateMatrix);
                // finish runs 16 ms later, on a later frame, after the result has been handed to
                // the callbacks.
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 16);
            }
        });
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes rotation in the crop view and in the adjuster, re-enables cropping, and
                // fades the reset button out.
                cropView.resetRotation();
                cropView.stopAnimations();
                cropView.enableCropping();
                resetRotation();
                hideResetButton(true);
            }
        });
        adjuster.setScrollListener(new AdjusterView.ScrollListener() {
            @Override
            public void onScroll(float scroll) {
                // Any scroll whose magnitude is below 0.1 shows a plain 0°; e.g. a scroll of 0.05
                // shows 0° whatever getCurrentRotation returns.
                if (Math.abs(scroll) < 0.1d) {
                    rotationText.setText("0°");
                } else {
                    rotationText.setText(String.format("%.1f°", adjuster.getCurrentRotation()));
                }
                // The raw scroll value goes to the crop view on every scroll event.
                cropView.scaleCrop(scroll);
            }
        });
        adjuster.setTransparentTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grid lines and delegate mode stay on only while dragging; any other action turns
                // cropping back on and hides them. Returning false lets the adjuster still handle
                // the touch.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    cropView.enableCropDelegate();
                    cropView.setLinesVisible(true);
                } else {
                    cropView.enableCropping();
                    cropView.setLinesVisible(false);
                }
                return false;
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fine adjuster returns to zero before the 90-degree turn.
                resetRotation();
                cropView.rotateLeft();
                cropView.stopAnimations();
                cropView.enableCropping();
            }
        });
        // Crop edits show the reset button, unless a fade is running. The crop-enabled flag
        // toggles adjuster touch, and the touch flag goes to setControlsEnabled, which also gates
        // back.
        cropView.setDelegate(new CropImageView.CropListener() {
            @Override
            public void onCropChanged() {
                showResetButton(true);
            }

            @Override
            public void setCropEnabled(boolean cropEnabled) {
                adjuster.setTouchEnabled(cropEnabled);
            }

            @Override
            public void setTouchEnabled(boolean touchEnabled) {
                setControlsEnabled(touchEnabled);
            }
        });

        updateAspectIcon();

        // The crop view gets the source bitmap plus the stored crop state, while the background
        // gets the committed bitmap.
        cropView.setCropBitmap(editor.getSourceBitmap(), editor.getCropState(), aspectMode, false, true);
        backgroundView.setImageBitmap(editor.getCurrentBitmap());

        // entrance animation once the crop view has been laid out
        cropView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself so the entrance runs once, then returns true so the frame still
                // draws. The panel starts one height below its place and slides up as the crop
                // view fades in over 175 ms; the background is hidden afterwards.
                cropView.getViewTreeObserver().removeOnPreDrawListener(this);
                cropView.setAlpha(0f);
                bottomPanel.setTranslationY(bottomPanel.getHeight());
                AnimatorSet enterSet = new AnimatorSet();
                enterSet.playTogether(
                        ObjectAnimator.ofFloat(cropView, View.ALPHA, 1f),
                        ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, 0f));
                enterSet.setDuration(175);
                enterSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundView.setVisibility(View.INVISIBLE);
                    }
                });
                enterSet.start();
                return true;
            }
        });

        return contentView;
    }

    @Override
    public void setTopPadding(int padding) {
        topPadding = padding;

        cropView.getCropOverlay().setTopSidePadding(RectCropView.SIDE_PADDING + padding);

        if (!finishing) {
            backgroundView.setPadding(RectCropView.SIDE_PADDING, RectCropView.SIDE_PADDING + padding,
                    RectCropView.SIDE_PADDING, RectCropView.SIDE_PADDING);
        }
    }

    /**
     * Enable/disable user controls to prevent clicks during animations
     *
     * @param enabled is controls enabled or not
     */
    public void setControlsEnabled(boolean enabled) {
        rotateButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        resetTextView.setEnabled(enabled);
        doneButton.setEnabled(enabled);
        controlsEnabled = enabled;
    }

    /**
     * Handle back key press.
     *
     * @return always true
     */
    @Override
    public boolean onBackPressed() {
        // While controls are disabled the press is still consumed but does nothing.
        if (controlsEnabled) {
            applyCrop();
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 16);
        }
        return true;
    }

    @Override
    public void finish() {
        cropView.stopAnimations();
        cropView.disableCropping();
        setControlsEnabled(false);

        setControlsEnabled(false);
        cropView.disableCropping();
        finishing = true;

        final RectF cropRect = cropView.getCropOverlay().getCropRect();
        backgroundView.setPadding((int) cropRect.left, (int) cropRect.top,
                (int) (cropView.getMeasuredWidth() - cropRect.right),
                (int) (cropView.getMeasuredHeight() - cropRect.bottom));
        screenHelper.restore(getActivity());

        backgroundView.setVisibility(View.VISIBLE);
        // Crop view fade and panel slide both accelerate over 175 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(

                AnimUtils.withAccelerate(
                        ObjectAnimator.ofFloat(cropView, View.ALPHA, 0f)),
                AnimUtils.withAccelerate(ObjectAnimator.ofFloat(bottomPanel, View.TRANSLATION_Y, bottomPanel.getHeight()))
        );
        animatorSet.setDuration(175);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Controls and cropping are re-enabled before the screen closes; the callbacks
                // then receive the rectangle captured before the animation.
                setControlsEnabled(true);
                cropView.enableCropping();
                CropScreen.super.finish();
                callbacks.applyCropRect(cropRect);
            }
        });
        animatorSet.start();
    }

    /**
     * computeCropRect is used on done for the pre-commit aspect ratio; saveResult receives the
     * committed bitmap and matrix; applyCropRect follows the exit animation; selectMode gets
     * initialMode, possibly null, on cancel or back.
     */
    public interface Callbacks {
        RectF computeCropRect(float aspectMode);

        void saveResult(Bitmap bitmap, Matrix matrix);

        void applyCropRect(RectF cropRect);

        void selectMode(CropOptions cropNull);
    }

}
