/*
 * Full-screen dialog for writing a text sticker and styling it. When the user finishes with the
 * done button, the back key or a tap outside the text, it hands the text and one mutable
 * TextStickerSettings to SaveCallback. Three SelectionHolder instances cycle backgrounds, fonts
 * and alignments; each selection callback writes into settings and calls applySettings, which
 * re-applies the selected background and font and pushes the result into the edit text. Font size
 * comes from the seek bar as a fraction between the selected font's minimum and maximum, and pinch
 * gestures move that bar. The controls start invisible and fade in after the first draw, and
 * onDismiss undoes the window and subscription setup.
 */
package com.vk.attachpicker.stickers.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.text.InputType;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.vk.attachpicker.UiHandler;
import com.vk.attachpicker.drawing.DrawingColors;
import com.vk.attachpicker.widget.BackPressEditText;
import com.vk.attachpicker.widget.ColorSelectorView;
import com.vk.core.util.InputUtils;
import com.vk.core.util.Screen;
import com.vk.core.util.StatusBarController;
import com.vk.stories.util.SelectionHolder;
import com.vk.stories.views.CreateStoryEditText;
import com.vk.stories.views.StorySeekBar;
import com.vk.stories.views.TextStickerFrameLayout;
import com.renrero.next.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function2;

public class TextStickerDialog extends Dialog implements DialogInterface.OnDismissListener {
    public interface SaveCallback {
        void save(String text, TextStickerSettings settings);
    }

    /**
     * Cycled by alignmentHolder; index i here goes with index i in alignIcons, and the swipe
     * handlers step through the same three values.
     */
    private static final Layout.Alignment[] alignments = new Layout.Alignment[] {
            Layout.Alignment.ALIGN_CENTER,
            Layout.Alignment.ALIGN_OPPOSITE,
            Layout.Alignment.ALIGN_NORMAL
    };

    private static final Integer[] alignIcons = new Integer[] {
            R.drawable.ic_align_center_48,
            R.drawable.ic_align_right_48,
            R.drawable.ic_align_left_48
    };

    /**
     * Start and end padding of the edit text, in pixels converted from 40 dp.
     */
    public static final int sidePadding = Screen.dp(40);

    /**
     * Used when no settings are given, and as a fallback for null initialSettings: first preset
     * font, first drawing color, centered text.
     */
    private static TextStickerSettings defaultSettings() {
        return new TextStickerSettings(TextPresets.fonts[0], DrawingColors.colors[0], Layout.Alignment.ALIGN_CENTER);
    }

    private final SaveCallback saveCallback;
    private DialogInterface.OnDismissListener dismissListener;
    private SelectionHolder<TextBackground, Void> stickerHolder;
    private SelectionHolder<FontStyle, Integer> fontHolder;
    private SelectionHolder<Layout.Alignment, Integer> alignmentHolder;
    private ColorSelectorView colorSelector;
    private CreateStoryEditText editText;
    private PageIndicatorView pageIndicator;
    private StorySeekBar fontSizeSeekBar;

    /**
     * Single mutable instance that every control writes into; this same reference is what
     * saveCallback receives.
     */
    private TextStickerSettings settings;
    private StatusBarController statusBarController;
    /**
     * Holds the seek bar subscription until onDismiss disposes it.
     */
    private Disposable sizeSubscription;

    public TextStickerDialog(Context context, boolean forTopics, SaveCallback saveCallback) {
        this(context, forTopics, "", defaultSettings(), saveCallback);
    }

    public TextStickerDialog(Context context, boolean forTopics, String initialText, TextStickerSettings initialSettings, SaveCallback saveCallback) {
        // API 21 and 22 use a separate dialog style
        super(context, Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22 ?
                R.style.TextStickerDialogForLolipop : forTopics ? R.style.PickerFullScreenNoStatusDialog : R.style.PickerFullScreenDialog);

        this.saveCallback = saveCallback;
        this.settings = initialSettings;

        // A null initialSettings falls back to the defaults, so the rest of the constructor and
        // every callback can dereference settings without checks.
        if(this.settings == null) {
            this.settings = defaultSettings();
        }

        // The dialog's own window resizes for the keyboard while the host activity's window is
        // switched to pan; onDismiss puts the host back to resize.
        Window window = getWindow();
        if(window != null) {
            window.setWindowAnimations(R.style.PickerDialogAnimation);
            InputUtils.setAdjustResize(window);
        }
        if (context instanceof Activity) {
            InputUtils.setAdjustPan(((Activity) context).getWindow());
        }

        View view = LayoutInflater.from(context).inflate(R.layout.picker_layout_text_sticker_dialog, null);
        setContentView(view);

        // Only the topics style gets a status bar controller; show and onDismiss notify it only
        // when it exists.
        if(forTopics) {
            statusBarController = new StatusBarController(getWindow(), view);
        }

        editText = (CreateStoryEditText) findViewById(R.id.et_sticker);
        colorSelector = (ColorSelectorView) findViewById(R.id.ccv_text_color_selector);
        findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current text with the shared settings, hides the keyboard, then
                // dismisses; the back-press and outside-click handlers below repeat these same
                // three steps.
                saveCallback.save(editText.getText().toString(), settings);
                InputUtils.hideKeyboard(getContext());
                dismiss();
            }
        });
        fontSizeSeekBar = (StorySeekBar) findViewById(R.id.font_size_seek_bar);
        // Each progress value is a fraction of the selected font's size range: with min 20, max 60
        // and progress 0.26 the size is ceil(20 + 40 × 0.26) = ceil(30.4) = 31. The fraction is
        // also stored on the font so it is kept when fonts are switched.
        sizeSubscription = fontSizeSeekBar
                .observeProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object size) throws Exception {
                        Float fontSizePart = (Float) size;
                        FontStyle selectedFont = fontHolder.getSelected();
                        assert (selectedFont != null);
                        settings.fontSize = (int) Math.ceil(selectedFont.getMinSize() +
                                (selectedFont.getMaxSize() - selectedFont.getMinSize()) * fontSizePart);
                        fontHolder.getSelected().setSizeFraction(fontSizePart);
                        applySettings();
                    }
                });
        TextStickerFrameLayout gestureHandler = (TextStickerFrameLayout) findViewById(R.id.gesture_handler);
        gestureHandler.setOnScaleListener(new TextStickerFrameLayout.OnScaleListener() {
            @Override
            public void onScale(float scale) {
                // A pinch moves the bar by the scale's distance from 1: scale 1.1 adds 0.1 and
                // scale 0.9 subtracts 0.1, after which the progress subscription recomputes the
                // font size.
                fontSizeSeekBar.setProgress(fontSizeSeekBar.getProgress() - (1 - scale));
            }
        });
        gestureHandler.setOnSwipeListener(new TextStickerFrameLayout.OnSwipeListener() {
            @Override
            public boolean onSwipeLeft() {
                // Swiping left steps ALIGN_OPPOSITE to center and center to ALIGN_NORMAL; at
                // ALIGN_NORMAL nothing changes and false is returned.
                Layout.Alignment currentAlignment = alignmentHolder.getSelected();
                if(currentAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    alignmentHolder.select(Layout.Alignment.ALIGN_CENTER);
                    return true;
                } else if(currentAlignment == Layout.Alignment.ALIGN_CENTER) {
                    alignmentHolder.select(Layout.Alignment.ALIGN_NORMAL);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSwipeRight() {
                // Mirror of the left swipe: ALIGN_NORMAL to center, center to ALIGN_OPPOSITE, and
                // false once ALIGN_OPPOSITE is reached.
                Layout.Alignment currentAlignment = alignmentHolder.getSelected();
                if(currentAlignment == Layout.Alignment.ALIGN_NORMAL) {
                    alignmentHolder.select(Layout.Alignment.ALIGN_CENTER);
                    return true;
                } else if(currentAlignment == Layout.Alignment.ALIGN_CENTER) {
                    alignmentHolder.select(Layout.Alignment.ALIGN_OPPOSITE);
                    return true;
                }
                return false;
            }
        });
        // Multi-line text, sentences start capitalized, and the keyboard shows no suggestions.
        editText.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setPaddingRelative(sidePadding, Screen.dp(80), sidePadding, Screen.dp(100));
        editText.setText(initialText);
        // Runs once, on the first draw after layout, because the listener removes itself. It opens
        // the keyboard with the cursor after the initial text, and 300 ms later fades in over 200
        // ms the four controls that the constructor set to alpha 0.
        editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                editText.getViewTreeObserver().removeOnPreDrawListener(this);
                InputUtils.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.animate().alpha(1f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
                        colorSelector.animate().alpha(1f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
                        fontSizeSeekBar.animate().alpha(1f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
                        pageIndicator.animate().alpha(1f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
                    }
                }, 300);
                return true;
            }
        });
        editText.setCallback(new BackPressEditText.BackPressCallback() {
            @Override
            public void onBackPressed() {
                saveCallback.save(editText.getText().toString(), settings);
                InputUtils.hideKeyboard(getContext());
                dismiss();
            }
        });
        editText.setOnOutsideTextAreaClicked(new CreateStoryEditText.OnOutsideClickListener() {
            @Override
            public void onOutsideClick() {
                saveCallback.save(editText.getText().toString(), settings);
                InputUtils.hideKeyboard(getContext());
                dismiss();
            }
        });
        editText.setTopOutsideAreaMargin(Screen.dp(52));

        colorSelector.setOnColorSelectedListener(new ColorSelectorView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // A color pick only changes settings.color; applySettings then re-applies the
                // background and font on top of it.
                settings.color = color;
                applySettings();
            }
        });
        pageIndicator = (PageIndicatorView) findViewById(R.id.indicator_view);
        // The dots page along with the color selector.
        pageIndicator.setViewPager(colorSelector);
        final ImageView backgroundView = (ImageView) findViewById(R.id.iv_text_background);
        // Starts empty; the real backgrounds come from the selected font, loaded further down and
        // again on every font change. Tapping the background icon cycles through them.
        stickerHolder = new SelectionHolder<>(new TextBackground[0], null, new Function2() {
            @Override
            public Object invoke(Object item, Object value) {
                TextBackground backgroundPreset = (TextBackground)item;
                backgroundPreset.apply(settings);
                backgroundView.setImageResource(backgroundPreset.getIconRes());
                applySettings();
                return null;
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerHolder.selectNext();
            }
        });
        final TextView fontView = (TextView) findViewById(R.id.tv_font);
        // On a font change, the background list is swapped for the new font's set and the closest
        // match to the previous background is selected. The current slider fraction is carried
        // into the new font, and the size is recomputed from the new font's range with the same
        // formula as the slider subscription. This callback reads stickerHolder, so stickerHolder
        // must be created before it.
        fontHolder = new SelectionHolder<>(TextPresets.fonts, TextPresets.fontNames, new Function2() {
            @Override
            public Object invoke(Object item, Object value) {
                FontStyle fontStyle = (FontStyle) item;
                int fontName = (Integer) value;
                TextBackground oldSelectedBackground = stickerHolder.getSelected();
                TextBackground[] stickerPresets = fontStyle.getBackgrounds();
                stickerHolder.setItems(stickerPresets, null);
                stickerHolder.select(fontStyle.matchBackground(oldSelectedBackground));
                fontStyle.setSizeFraction(fontSizeSeekBar.getProgress());
                fontStyle.apply(settings);
                settings.fontSize = (int) Math.ceil(fontStyle.getMinSize() + (fontStyle.getMaxSize() - fontStyle.getMinSize()) * fontSizeSeekBar.getProgress());
                fontView.setText(fontName);
                applySettings();
                return null;
            }
        });
        fontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontHolder.selectNext();
            }
        });
        final ImageView alignView = (ImageView) findViewById(R.id.iv_align);
        // Alignment and icon arrive together from the parallel arrays; the choice is written to
        // settings and the button shows the matching icon.
        alignmentHolder = new SelectionHolder<>(alignments, alignIcons, new Function2() {
            @Override
            public Object invoke(Object item, Object value) {
                Layout.Alignment alignment = (Layout.Alignment) item;
                int iconRes = (Integer) value;
                settings.alignment = alignment;
                alignView.setImageResource(iconRes);
                applySettings();
                return null;
            }
        });
        alignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alignmentHolder.selectNext();
            }
        });
        // Restores the initial state. The slider gets the stored size as a fraction of the font's
        // range, and the font's backgrounds are loaded before the stored background is looked up
        // among them. Font, color and alignment are then selected.
        FontStyle selectedFont = TextPresets.findFont(this.settings.font);
        assert (selectedFont != null);
        TextBackground[] stickerPresets = selectedFont.getBackgrounds();
        fontSizeSeekBar.setProgress((this.settings.fontSize - selectedFont.getMinSize()) /
                (selectedFont.getMaxSize() - selectedFont.getMinSize()));
        stickerHolder.setItems(stickerPresets, null);
        stickerHolder.select(TextStyleUtils.findBackground(stickerPresets, this.settings.background));
        fontHolder.select(selectedFont);
        colorSelector.setSelectedColor(this.settings.color);
        alignmentHolder.select(this.settings.alignment);
        applySettings();
        // Hidden until the pre-draw listener fades them in.
        editText.setAlpha(0);
        colorSelector.setAlpha(0);
        fontSizeSeekBar.setAlpha(0);
        pageIndicator.setAlpha(0);

        // Called on super because this class's own setOnDismissListener only stores the caller's
        // listener; onDismiss forwards to that stored listener.
        super.setOnDismissListener(this);
    }

    /**
     * Re-applies the selected background and then the selected font to settings, so where both
     * write the same field the font's value remains. It then renders the result in the edit text.
     * Either holder may have no selection yet, and that holder is then skipped.
     */
    private void applySettings() {
        TextBackground textBackground = stickerHolder.getSelected();
        if(textBackground != null) {
            textBackground.apply(settings);
        }
        FontStyle fontStyle = fontHolder.getSelected();
        if(fontStyle != null) {
            fontStyle.apply(settings);
        }
        editText.applySettings(settings);
    }

    /** Closes the dialog when its host goes away, keeping the text as it was last saved. */
    public final void release() {
        if (isShowing()) dismiss();
    }

    public final void showKeyboard() {
        InputUtils.showKeyboard(editText);
    }

    /**
     * Runs as the dialog's own dismiss listener. It restores the status bar, calls the external
     * listener, stops seek bar updates and returns the host window to resize mode.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(statusBarController != null) {
            statusBarController.onDismiss();
        }
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (sizeSubscription != null && !sizeSubscription.isDisposed()) {
            sizeSubscription.dispose();
        }
        if (getContext() instanceof Activity) {
            InputUtils.setAdjustResize(((Activity) getContext()).getWindow());
        }
    }

    /**
     * Stores the listener instead of replacing the dialog's own, which the constructor registered
     * with super.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show() {
        // The controller is notified only after super.show() has put the window on screen.
        super.show();
        if(statusBarController != null) {
            statusBarController.onShow();
        }
    }
}
