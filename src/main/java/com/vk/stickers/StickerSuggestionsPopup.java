/*
 * Shows sticker suggestions for an EditText's text as a horizontal list in a PopupWindow above the
 * field. A text watcher looks up suggestions in StickerStore on each change and passes them to
 * showSuggestions. On first use, showSuggestions builds the window, list, callout background and
 * preview popup, and reuses them afterwards. Each call refreshes one SuggestionsAdapter: user
 * stickers come first and are sent on tap, and promoted stickers follow and open their pack.
 * detach and attach stop and restart the watching, and a null result dismisses the window.
 */
package com.vk.stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.Screen;
import com.vk.core.util.SimpleTextWatcher;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerReferrer;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.dto.stickers.StickersDictionaryItem;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.view.VKImageView;
import com.vk.stickers.bridge.StickerFeatures;
import com.vk.stickers.bridge.StickerStatsLogger;
import com.vk.stickers.views.DimmedStickerImageView;
import com.vk.stickers.views.animation.VKAnimationView;
import com.renrero.next.stickers.StickersMod;

import kotlin.TypeCastException;

public final class StickerSuggestionsPopup {
    /**
     * Window height is one sticker item plus 28 dp, matching the list's 10 dp top and 18 dp bottom
     * padding.
     */
    private static final int POPUP_HEIGHT;

    static {
        POPUP_HEIGHT = StickerConfig.ITEM_SIZE + Screen.dp(28);
    }

    private final Context context;
    private final EditText editText;
    private final View anchorView;
    private final StickerStatsLogger stickerRepository = StickerFeatures.get();
    /**
     * These three are package-visible because the long-tap and menu listeners read them directly.
     */
    SuggestionsRecyclerView suggestionsList;
    StickerPreviewPopup previewPopup;
    StickersDictionaryItem suggestions;
    private PopupWindow popupWindow;
    private CalloutPopupLayout popupContent;
    /**
     * Both values are in dp. leftSizeBase sizes the callout's first segment, and anchorOffset is
     * subtracted from the field's x when the callout is placed.
     */
    private float leftSizeBase = 30, anchorOffset = 24;
    /**
     * popupShown tracks whether the kept window is on screen. textWatcherEnabled is cleared by
     * detach and stops showSuggestions from showing anything.
     */
    private boolean leftMenuVisible = true, popupShown = false, textWatcherEnabled = true;
    private StickersView.Listener stickerListener;
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        // The previous full, untrimmed text, used to tell a one-character edit from a paste or
        // bulk change.
        private String lastText = "";

        @Override
        public void afterTextChanged(@NonNull Editable editable) {
            // Texts longer than 40 characters get no lookup and hide the popup instead.
            if (editable.length() <= 40) {
                String text = editable.toString();

                // A one-character change keeps the space, so typing "hi" then a space looks up "hi
                // ". Pasting "hello " into an empty field looks up "hello". A text of length 1 is
                // never trimmed.
                boolean isSingleCharAdded = isSingleCharAdded(text, lastText);
                // a trailing space that was not just typed is dropped
                if (!isSingleCharAdded && text.length() > 1 && text.endsWith(" ")) {
                    text = text.substring(0, text.length() - 1);
                }

                StickersDictionaryItem item = StickerStore.getInstance().findSuggestions(text);
                showSuggestions(item);
            } else {
                clearSuggestions();
            }
            // Stored before trimming, so the next comparison sees what the field really holds.
            lastText = editable.toString();
        }

        // The check is order-insensitive, so a single deleted character also returns true. It
        // requires a length difference of one, and after the first mismatch every shorter char
        // must equal the longer one shifted by one. Example: "cat" and "cart" match at 0 and 1 and
        // differ at 2, and "cart"[3] 't' equals "cat"[2] 't', so the result is true.
        private boolean isSingleCharAdded(CharSequence text1, CharSequence text2) {
            CharSequence longText = text1;
            CharSequence shortText = text2;

            if (longText.length() < shortText.length()) {
                longText = text2;
                shortText = text1;
            }

            if (longText.length() - shortText.length() != 1)
                return false;

            boolean diffFound = false;
            for (int i = 0; i < shortText.length(); i++) {
                if (!diffFound && longText.charAt(i) != shortText.charAt(i))
                    diffFound = true;

                if (diffFound) {
                    if (longText.charAt(i + 1) != shortText.charAt(i))
                        return false;
                }
            }
            return true;
        }

    };

    public StickerSuggestionsPopup(@NonNull Context context, @NonNull EditText editText, @NonNull View anchorView) {
        this.context = context;
        this.editText = editText;
        this.anchorView = anchorView;
        // Registers the watcher at once, so text entered from construction onward is matched.
        this.editText.addTextChangedListener(textWatcher);

        StickerStore.getInstance().reloadAutoSuggest(false);
    }

    public final void clearSuggestions() {
        showSuggestions((StickersDictionaryItem) null);
    }

    public final void resetAnchorOffset(float v) {
        anchorOffset = 0;
    }

    public final void showSuggestions(StickersDictionaryItem suggestions) {
        // Stored before any check, so the long-tap listener reads the latest result even while the
        // popup is hidden.
        this.suggestions = suggestions;

        // A null result, a detached watcher or an unmeasured anchor dismisses a shown window and
        // stops here. The window object is kept for reuse.
        if (suggestions == null || !textWatcherEnabled || anchorView.getMeasuredHeight() == 0) {
            if (popupWindow != null && popupShown) {
                popupWindow.dismiss();
                popupShown = false;
            }
            return;
        }

        int[] location = new int[2];
        // The field's window coordinates set both the callout's horizontal delta and the popup's
        // vertical position.
        editText.getLocationInWindow(location);
        StringBuilder sb = new StringBuilder();
        sb.append("Anchor location  x = ");
        sb.append(location[0]);
        sb.append(", y = ");
        sb.append(location[1]);

        if (popupWindow == null) {
            if (popupWindow == null) {
                // On the first build, a visible left menu stays visible only on tablets. A false
                // value is never turned back on here.
                if (leftMenuVisible) {
                    leftMenuVisible = Screen.isTablet(context);
                }

                int top = Screen.dp(10);
                int side = Screen.dp(5);

                suggestionsList = new SuggestionsRecyclerView(context);
                suggestionsList.setPadding(side, top, side, Screen.dp(18));
                suggestionsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);

                        // Every item except the first gets a gap on its left equal to the list's
                        // side padding.
                        if (position != 0) {
                            outRect.left = side;
                        }
                    }
                });

                previewPopup = new StickerPreviewPopup(context);

                suggestionsList.setLongtapListener(new StickerSuggestionsLongTapListener(this));
                previewPopup.setMenuListener(new StickerSuggestionsPopupListener(this));

                // One drawable serves as the list background and is also given to the callout
                // layout, which resizes its first two segments on each layout.
                ThreeSegmentDrawable bg = new ThreeSegmentDrawable(
                        ContextCompat.getDrawable(context, StickerResources.Drawable.bg_stickers_suggestions_left),
                        ContextCompat.getDrawable(context, StickerResources.Drawable.bg_stickers_suggestions_center),
                        ContextCompat.getDrawable(context, StickerResources.Drawable.bg_stickers_suggestions_right)
                );
                suggestionsList.setBackgroundDrawable(bg);


                suggestionsList.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));

		        popupContent = new CalloutPopupLayout(context);
                popupContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popupContent.addView(suggestionsList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popupContent.setCalloutPopupBackgroundDrawable(bg);
                final boolean hasLeft = leftMenuVisible;
                
                // When the left menu is visible, the content is padded by the menu's width so the
                // list starts after it.
                popupContent.setPadding(hasLeft ? context.getResources().getDimensionPixelSize(StickerResources.Dimen.left_menu_size) : 0, 0, 0, 0);

		        // The flag is the tablet check. Tablets get a wrap-content window that keeps the
		        // input method and accepts outside touches; other devices get a full-width window.
		        boolean isLandscape = Screen.isTablet(context);
		        int width = isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.FILL_PARENT;
                popupWindow = new PopupWindow(popupContent, width, POPUP_HEIGHT, false);

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                if (isLandscape) {
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                }
            }
        }

        // The delta is the field's x minus anchorOffset and minus the left menu width. Example:
        // field at x 300 with anchorOffset 24 dp at density 2 (48 px) and no menu gives 252.
        popupContent.setDelta(location[0] - Screen.dpToPx(anchorOffset) - (leftMenuVisible ? context.getResources().getDimensionPixelSize(StickerResources.Dimen.left_menu_size) : 0));
        popupContent.setLeftSizeBase(leftSizeBase);
        // Reusing the adapter swaps in the new result and listener. Resetting selectedPosition
        // lets one sticker in the new list animate again.
        if (suggestionsList.getAdapter() instanceof SuggestionsAdapter) {
            SuggestionsAdapter adapter = (SuggestionsAdapter) suggestionsList.getAdapter();
            adapter.suggestions = suggestions;
	        adapter.stickerListener = stickerListener;
	        adapter.selectedPosition = -1;
            adapter.notifyDataSetChanged();
        } else {
            SuggestionsAdapter adapter = new SuggestionsAdapter(suggestions, stickerRepository, stickerListener);

            suggestionsList.setAdapter(adapter);
        }

        // The window is shown only while the anchor is attached to a window, and only if it is not
        // already shown; later calls only refresh the list in place.
        if ((anchorView.getWindowToken() != null)) {
            if (!popupShown) {
                int x = 0;
                // The popup's bottom overlaps the field's top by 16 dp. In fullscreen activities
                // it moves up another 24 dp.
                int y = location[1] - POPUP_HEIGHT + Screen.dp(16);
                int gravity = Gravity.TOP;
                if (Screen.isTablet(context)) {
	                // On tablets, LEFT is added to the gravity, so x 0 is measured from the left
	                // edge.
	                gravity = (Gravity.LEFT | Gravity.TOP);
            	}
	
            	android.app.Activity activity = ContextUtils.findActivity(context);
            	if (ViewExtKt.isFullScreen(activity)) {
                	y = y - Screen.dp(24);
                }
                popupWindow.showAtLocation(anchorView, gravity, x, y);
                popupShown = true;
            }
        }
    }

    public final void setStickerListener(StickersView.Listener listener) {
	    stickerListener = listener;
    }

    /**
     * Read when the window is first built and on every delta update.
     */
    public final void setLeftMenuVisible(boolean visible) {
        leftMenuVisible = visible;
    }

    public final void setCompactLeftSize(float size) {
        leftSizeBase = 8;
    }

    public final void detach() {
        // Dismisses the popup before removing the watcher. With textWatcherEnabled false, later
        // showSuggestions calls can only hide.
        showSuggestions((StickersDictionaryItem) null);
        editText.removeTextChangedListener(textWatcher);
        textWatcherEnabled = false;
    }

    public final void attach() {
        // Removing first stops repeated attach calls from registering the watcher twice.
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
        textWatcherEnabled = true;
    }

    public final boolean isShowing() {
        return popupWindow != null && popupShown;
    }

    /**
     * Adapter over one StickersDictionaryItem. Positions below the user-sticker count are user
     * stickers, and the rest are promoted stickers. suggestions must be non-null; showSuggestions
     * returns early on null before it creates or refreshes the adapter.
     */
    static final class SuggestionsAdapter extends RecyclerView.Adapter {
        private final StickerStatsLogger repository;
        private StickersDictionaryItem suggestions;
        /**
         * Adapter position of the one sticker allowed to animate. A value of -1 lets the next
         * animated sticker that is bound claim it.
         */
        private int selectedPosition = -1;
        private StickersView.Listener stickerListener;

        public SuggestionsAdapter(StickersDictionaryItem dictionaryItem,
		                          StickerStatsLogger repository,
		                          StickersView.Listener listener) {
            this.repository = repository;
            suggestions = dictionaryItem;
            stickerListener = listener;
        }

        /**
         * A user sticker needs a pack: the featured item from StickerStore, or failing that the
         * pack StickersMod finds by sticker id. With neither, the click is logged and dropped.
         * Promoted stickers instead open a pack by sticker id, with the title as referrer.
         */
        final void onStickerClicked(StickerItem sticker, Boolean isUserSticker, Context context) {

            if (isUserSticker) {
                if (stickerListener == null) return;
                if (sticker == null) return;
                StickerStore stickerStore = StickerStore.getInstance();
                StickerStockItem featuredItem = stickerStore.getFeaturedItem(sticker.getId());

                if (featuredItem == null) {
                    featuredItem = StickersMod.getPackByStickId(sticker.getId());
                    if (featuredItem == null) {
                        VkTracker.INSTANCE.logException(new IllegalStateException("Can't find sticker stock item for sticker id = " + sticker.getId()));
                        return;
                    }
                }

                // Once a pack is found, the sticker is recorded in the store, then passed to the
                // listener with referrer "suggestion_" plus the title (for example
                // "suggestion_hi") and tracked.
                StickerStore.getInstance().addPackSticker(sticker);

                StringBuilder refer = new StringBuilder();
                refer.append("suggestion_");
                refer.append(suggestions.getTitle());
                String ref = refer.toString();

                stickerListener.onStickerSelected(featuredItem.getId(), sticker, ref);
                KeyboardAnalytics.trackStickerSent(ref);
            } else {
                // A null title becomes an empty referrer.
                String ref = suggestions.getTitle() != null ? suggestions.getTitle() : "";
                repository.getNavigator().openStickerPack(sticker.getId(), StickerReferrer.of(ref), ContextUtils.getActivity(context));
            }
        }

        @Override
        public int getItemCount() {
            return suggestions.getUserStickers().length + suggestions.getPromotedStickers().length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;

            boolean userSticker;
            StickerItem sticker;

            // Example: with 3 user and 2 promoted stickers, position 4 maps to promoted index 1.
            if (suggestions.getUserStickers().length > position) {
                sticker = suggestions.getUserStickers()[position];
                userSticker = true;
            } else {
                // minus user stickers count
                int promotedIndex = position - suggestions.getUserStickers().length;
                sticker = suggestions.getPromotedStickers()[promotedIndex];
                userSticker = false;
            }
	        // Only one row animates. The first animated sticker that is bound claims
	        // selectedPosition, and later rows play only at that same position. A sticker also
	        // needs an animation and canUseStickers.
	        boolean animate = sticker.hasAnimation() && StickerStore.getInstance().canUseStickers();
	        if (animate && (selectedPosition < 0 || selectedPosition == position)) {
		        animate = true;
		        selectedPosition = position;
	        } else {
	        	animate = false;
	        }
            viewHolder.bind(sticker, userSticker, animate);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Child 0 is the static image and child 1 the animation view. The touch handler and
            // the view holder both depend on this order.
            FrameLayout layout = new FrameLayout(context);
	        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	        layout.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public final boolean onTouch(View v, MotionEvent event) {
			        boolean handleTouch = false;
			        // A touch counts as a press only while the animation view is visible, has a
			        // drawable, and the point lies inside that drawable's bounds less 16 dp on
			        // each side.
			        if (layout.getChildAt(1).getVisibility() == View.VISIBLE) {
				        View view = layout.getChildAt(1);
				
				        if (view == null) {
					        throw new TypeCastException("null cannot be cast to non-null type android.widget.ImageView");
				        }

				        Drawable drawable = ((ImageView) view).getDrawable();
				
				        if (drawable != null) {
					        View v2 = layout.getChildAt(1);
					
					        if (v2 == null) {
						        throw new TypeCastException("null cannot be cast to non-null type android.widget.ImageView");
					        }

					        Drawable d = ((ImageView) v2).getDrawable();

					        int inset = (int) (16 * v.getResources().getDisplayMetrics().density);

					        Rect rect = new Rect(inset, inset, d.getBounds().width() - inset, d.getBounds().height() - inset);
					
					        handleTouch = rect.contains((int) event.getX(), (int) event.getY());
				        }
			        }
			        View v2 = layout.getChildAt(0);
			
			        if (v2 == null) {
				        throw new TypeCastException("null cannot be cast to non-null type android.widget.ImageView");
			        }

			        Drawable mutate = ((ImageView) v2).getDrawable().mutate();
			        // While pressed, dark gray is added to the static image's colours; otherwise
			        // nothing is added.
			        mutate.setColorFilter(new LightingColorFilter(Color.WHITE, handleTouch ? Color.DKGRAY : 0));

			        View v3 = layout.getChildAt(0);
			
			        if (v3 == null) {
				        throw new TypeCastException("null cannot be cast to non-null type android.widget.ImageView");
			        }

			        ((ImageView) v3).setImageDrawable(mutate);
			
			        // Returning false leaves click and long-click handling to the view.
			        return false;
		        }
	        });

            DimmedStickerImageView imageView = new DimmedStickerImageView(context);

            layout.addView(imageView);
            VKAnimationView animationView = new VKAnimationView(context);
            animationView.setLayoutParams(new FrameLayout.LayoutParams(StickerConfig.ITEM_SIZE, StickerConfig.ITEM_SIZE, Gravity.CENTER));

            layout.addView(animationView);

            return new SuggestionViewHolder(layout);
        }

        public final class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @Nullable
            private StickerItem sticker;
            /**
             * True for user stickers, and passed to onStickerClicked as isUserSticker.
             */
            private boolean selected;

            public SuggestionViewHolder(View itemView) {
                super(itemView);

                ((VKImageView) ((FrameLayout) itemView).getChildAt(0)).setFixedSize(StickerConfig.ITEM_SIZE);
                itemView.setOnClickListener(this);
                // Consuming long clicks stops a long press from also firing onClick.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        return true;
                    }
                });
            }

            @Override
            public final void onClick(View v) {
                onStickerClicked(sticker, selected, v.getContext());
            }

            public final void bind(StickerItem sticker, boolean isUserSticker, boolean autoPlay) {
                // A null sticker is logged, and the holder keeps whatever it showed before.
                if (sticker == null) {
                    Log.e("AutoSuggestStickers", "Try to bind null item");
                    return;
                }
                this.sticker = sticker;
                this.selected = isUserSticker;

                itemView.setTag(StickerResources.Id.id, sticker.getId());
	            // Promoted stickers are drawn at half opacity.
	            itemView.setAlpha(selected ? 1 : 0.5f);
                final String animationUrl = sticker.getAnimationUrl();
                final DimmedStickerImageView imageView = (DimmedStickerImageView) ((FrameLayout)itemView).getChildAt(0);
                final VKAnimationView animationView = (VKAnimationView) ((FrameLayout)itemView).getChildAt(1);
                // The animation replaces the static image only when the sticker has an animation
                // URL and the adapter chose this row to play.
                if (!TextUtils.isEmpty(animationUrl) && autoPlay) {
                    imageView.setVisibility(View.GONE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.loadAnimation(animationUrl, true, sticker.getId());
                } else {
                    imageView.setVisibility(View.VISIBLE);

                    animationView.setVisibility(View.GONE);

                    imageView.loadSticker(this.sticker == null ? null : this.sticker.getImageUrl(StickerConfig.ITEM_SIZE), sticker.getId());
                }
            }
        }
    }
}
