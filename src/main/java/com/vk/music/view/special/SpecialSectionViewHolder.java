/*
 * Builds and binds a music-section card. createLayout makes a FrameLayout whose onMeasure
 * repositions its children by the available width. The constructor adds two thumbnail rows, one
 * bottom-right and one top-left, and then a text block. bind fills the rows' images from the
 * section's thumbs and sets the title and subtitle. The block's holder is stored as its view tag,
 * which is how onMeasure finds it to set gravity, padding and max widths before the normal frame
 * measure. Tapping the card opens a SectionDetailFragment for the bound item, while the block's
 * button1 calls showTrack on the SectionsView2 passed in.
 */
package com.vk.music.view.special;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.vk.music.dto.Section;
import com.vk.music.fragment.section.SectionDetailFragment;
import com.vk.music.sections.SectionsView2;
import com.vk.music.ui.base.BaseHolder;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.mods.DarkMod;

import java.util.ArrayList;

public final class SpecialSectionViewHolder extends BaseHolder {

    /**
     * Holds one entry per addThumbLayout call, in the order added; bind walks them in this order,
     * so the first row receives the first thumbs.
     */
    private final ArrayList<ThumbRow> thumbHolders = new ArrayList<>();
    private TextView titleView;
    private TextView subtitleView;

    public SpecialSectionViewHolder(ViewGroup parent, @NonNull final SectionsView2 sectionsView) {
        // createLayout is static and runs before super, because itemView does not exist until the
        // base constructor has received it.
        super(createLayout(parent));

        int thumsMarginVert = itemView.getResources().getDimensionPixelSize(R.dimen.music_section_special2_thumps_margin_ver);
        int thumsMarginHor = itemView.getResources().getDimensionPixelSize(R.dimen.music_section_special2_thumps_margin_hor);
        // The first row is pinned to the bottom-right corner and the second to the top-left;
        // onMeasure tells them apart only by the LEFT bits of this gravity.
        addThumbLayout(R.layout.music_section_special2_thumbs1, Gravity.BOTTOM | Gravity.RIGHT, thumsMarginHor, thumsMarginVert);
        addThumbLayout(R.layout.music_section_special2_thumbs2, Gravity.TOP | Gravity.LEFT, thumsMarginHor, thumsMarginVert);

        // The block is added after both rows, so it is last in the frame's child order and draws
        // above them.
        SpecialBlockHolder record = new SpecialBlockHolder((ViewGroup) itemView, sectionsView);
        ((ViewGroup) itemView).addView(record.layout, SpecialBlockHolder.createLayoutParams());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem() is read at click time, so the section opened is the one bound most
                // recently, not one captured when the listener was created.
                new SectionDetailFragment().withSection((Section) getItem()).start(view.getContext());
            }
        });

        titleView = (TextView) itemView.findViewById(android.R.id.text1);
        subtitleView = (TextView) itemView.findViewById(android.R.id.text2);

    }

    /**
     * All sizes are computed once per holder and captured by the anonymous subclass below; only
     * thumbsWidth comes from a dimension resource.
     */
    private static FrameLayout createLayout(ViewGroup parent) {
        final int paddingSmall = me.brasavel.appkit.c.ViewHelper.dp(14.0f);
        final int paddingBig = me.brasavel.appkit.c.ViewHelper.dp(34.0f);
        final int paddingWithThumbs = me.brasavel.appkit.c.ViewHelper.dp(74.0f);
        final int paddingVeryBig = me.brasavel.appkit.c.ViewHelper.dp(20.0f);
        final int thumbsWidth = parent.getResources().getDimensionPixelSize(R.dimen.music_section_special2_thumps_width);
        final int widthSmall = me.brasavel.appkit.c.ViewHelper.dp(320.0f);
        final int widthBig = me.brasavel.appkit.c.ViewHelper.dp(420.0f);
        final int widthAfterBig = me.brasavel.appkit.c.ViewHelper.dp(480.0f);
        final int widthVeryBig = me.brasavel.appkit.c.ViewHelper.dp(640.0f);

        FrameLayout layout = new FrameLayout(parent.getContext()) {
            // Thumb offsets and the text block layout depend on the available width.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);

                // These defaults stay if the frame has no thumb children: thumbs on the left,
                // gravity 0 and padding 0.
                boolean thumbsLeft = true;
                int textGravity = 0;
                SpecialBlockHolder record = null;

                int padding = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The block is recognised by its id, and its holder is read back from the tag
                    // set in SpecialBlockHolder's constructor; the block itself gets no
                    // translation.
                    if (child.getId() == R.id.special_block) {
                        record = (SpecialBlockHolder)child.getTag();
                        continue;
                    }

                    // There are five width bands. Below widthSmall the padding is fixed. Up to
                    // widthBig it grows linearly from paddingSmall to paddingBig. Up to
                    // widthAfterBig it jumps to paddingWithThumbs. Up to widthVeryBig it grows
                    // from 0 to paddingVeryBig, with the thumbs no longer on the left and the text
                    // centred. Above that it stays at paddingVeryBig.
                    if (width < widthSmall) {
                        padding = paddingSmall;
                        thumbsLeft = true;
                        textGravity = Gravity.LEFT;
                    } else if (widthSmall <= width && width < widthBig) {
                        // For example, with widthSmall 320, widthBig 420, paddingSmall 14 and
                        // paddingBig 34, a width of 370 gives 50 * 20 / 100.0 = 10, so padding is
                        // 24; dividing by a float means only the final cast truncates.
                        int ratio = (int)((width - widthSmall) * (paddingBig - paddingSmall) / (float)(widthBig - widthSmall));
                        padding = paddingSmall + ratio;
                        thumbsLeft = true;
                        textGravity = Gravity.LEFT;
                    } else if (widthBig <= width && width < widthAfterBig) {
                        padding = paddingWithThumbs;
                        thumbsLeft = true;
                        textGravity = Gravity.LEFT;
                    } else if (widthAfterBig <= width && width < widthVeryBig) {
                        // This is the same interpolation, starting from 0 at widthAfterBig; for
                        // example, 560 with bounds 480 and 640 and paddingVeryBig 20 gives 80 * 20
                        // / 160.0 = 10.
                        int ratio = (int)((width - widthAfterBig) * (paddingVeryBig - 0) / (float)(widthVeryBig - widthAfterBig));
                        padding = 0 + ratio;
                        thumbsLeft = false;
                        textGravity = Gravity.CENTER_HORIZONTAL;
                    } else {
                        padding = paddingVeryBig;
                        thumbsLeft = false;
                        textGravity = Gravity.CENTER_HORIZONTAL;
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)child.getLayoutParams();
                    // RIGHT does not contain both LEFT bits, so only the top-left row counts as
                    // left here.
                    boolean left = (params.gravity & Gravity.LEFT) == Gravity.LEFT;
                    // The left row is pulled left by thumbsWidth while thumbs are on the left, and
                    // otherwise pushed right by padding; the right row is always pulled left by
                    // padding. Translation moves only the drawing, not the measured position.
                    child.setTranslationX(left ? thumbsLeft ? - thumbsWidth : padding : - padding);
                }

                // padding here is the value computed for the last thumb child; every child gets
                // the same value for a given width, so any one of them would do.
                if (record != null) {
                    record.layout.setGravity(textGravity);
                    record.title.setGravity(textGravity);
                    record.subtitle.setGravity(textGravity);
                    // With thumbs on the left, the text is left-aligned and inset only on its
                    // right side, and the subtitle is inset more than the title (textPaddingMid
                    // against textPaddingLeft).
                    if (thumbsLeft) {
                        record.layout.setPadding(record.blockPadding, record.layout.getPaddingTop(), 0,
                                record.layout.getPaddingBottom());
                        int textPadding = padding + record.textPaddingLeft + record.blockPadding;
                        record.title.setPadding(0, record.title.getPaddingTop(), textPadding,
                                record.title.getPaddingBottom());
                        // A TextView's max width includes its padding, so adding textPadding still
                        // leaves up to maxTextWidth for the text itself.
                        record.title.setMaxWidth(record.maxTextWidth + textPadding);
                        textPadding = padding + record.textPaddingMid + record.blockPadding;
                        record.subtitle.setPadding(0, record.subtitle.getPaddingTop(), textPadding,
                                record.subtitle.getPaddingBottom());
                        record.subtitle.setMaxWidth(record.maxTextWidth + textPadding);
                    } else {
                        // In the centred case the block drops its side padding and each text gets
                        // the same inset on both sides, which is why textPadding is counted twice
                        // in the max width.
                        record.layout.setPadding(0, record.layout.getPaddingTop(), 0, record.layout.getPaddingBottom());
                        int textPadding = padding + record.textPaddingWide + record.blockPadding;
                        record.title.setPadding(textPadding, record.title.getPaddingTop(), textPadding,
                                record.title.getPaddingBottom());
                        record.title.setMaxWidth(record.maxTextWidth + textPadding * 2);
                        record.subtitle.setPadding(textPadding, record.subtitle.getPaddingTop(), textPadding,
                                record.subtitle.getPaddingBottom());
                        record.subtitle.setMaxWidth(record.maxTextWidth + textPadding * 2);
                    }
                }

                // The frame is measured last, so its children are measured with the padding,
                // gravity and max widths just set.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        layout.setBackgroundResource(R.drawable.music_section_special2_bg);
        // This runs after setBackgroundResource, so the background is already on the layout when
        // it is called.
        DarkMod.setDarkerBg(layout);
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setMinimumHeight(me.brasavel.appkit.c.ViewHelper.dp(176.0f));
        // Lets children draw into the padding area instead of being clipped at its edge.
        layout.setClipToPadding(false);
        return layout;
    }

    /**
     * Inflates a ThumbRow, places it in the frame by the given gravity with marginHor on both
     * sides and marginVer above and below, and records it for bind.
     */
    private void addThumbLayout(@LayoutRes int layout, int alignment, int marginHor, int marginVer) {
        ThumbRow thumbs = new ThumbRow(layout, (ViewGroup) itemView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = marginVer;
        lp.leftMargin = marginHor;
        lp.bottomMargin = marginVer;
        lp.rightMargin = marginHor;
        lp.gravity = alignment;
        ((FrameLayout) itemView).addView(thumbs.container, lp);
        thumbHolders.add(thumbs);
    }

    @Override
    public void bind(Object item) {
        Section section = (Section) item;
        if (section.thumbs != null) {
            // Every image asks its thumb for a URL at this same size.
            int size = me.brasavel.appkit.c.ViewHelper.dp(72.0f);
            int listIndex = 0;
            // listIndex keeps counting across rows, so thumbs fill the first row's images before
            // the second's. Images past the end of the list, or whose URL is null or empty, are
            // given a null controller instead.
            for (ThumbRow thumbs : thumbHolders) {
                for (VKImageView oneImg : thumbs.images) {
                    String img = null;
                    if (section.thumbs.size() > listIndex) {
                        img = section.thumbs.get(listIndex).getUrl(size);
                    }
                    if (!TextUtils.isEmpty(img)) {
                        oneImg.load(img);
                    } else {
                        oneImg.setController(null);
                    }
                    listIndex++;
                }
            }
        }

        ViewUtils.setText(titleView, section.title);
        ViewUtils.setTextOrHide(subtitleView, section.subtitle, true);
    }

    /**
     * Holds the inflated text block and the fixed insets that onMeasure reads; it is an inner
     * class so onClick can use the outer holder's getItem().
     */
    private final class SpecialBlockHolder implements View.OnClickListener {

        @NonNull
        final LinearLayout layout;

        final TextView title;
        final TextView subtitle;

        final SectionsView2 sectionListener;

        final int textPaddingLeft;
        final int textPaddingMid;
        final int textPaddingWide;

        final int blockPadding;

        final int maxTextWidth;

        SpecialBlockHolder(@NonNull ViewGroup parent, SectionsView2 sectionsView) {
            layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.music_section_special2_block,
                    parent, false);

            title = (TextView) layout.findViewById(android.R.id.text1);
            subtitle = (TextView) layout.findViewById(android.R.id.text2);
            // button1 gets this holder as its listener; the whole card's click listener is set
            // separately in the outer constructor.
            layout.findViewById(android.R.id.button1).setOnClickListener(this);

            sectionListener = sectionsView;

            textPaddingLeft = me.brasavel.appkit.c.ViewHelper.dp(22.0f);
            textPaddingMid = me.brasavel.appkit.c.ViewHelper.dp(66.0f);
            textPaddingWide = me.brasavel.appkit.c.ViewHelper.dp(110.0f);

            blockPadding = me.brasavel.appkit.c.ViewHelper.dp(24.0f);

            maxTextWidth = me.brasavel.appkit.c.ViewHelper.dp(360.0f);

            // onMeasure finds the holder through this tag, so the tag must be set before the first
            // measure.
            layout.setTag(this);
        }

        /**
         * The block spans the frame's width and is centred vertically in it.
         */
        static FrameLayout.LayoutParams createLayoutParams() {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            return lp;
        }

        @Override
        public void onClick(View v) {
            sectionListener.showTrack((Section) getItem(), null, false);
        }

    }

    /**
     * Each direct child of the inflated row contributes one image slot, the view with id icon
     * inside it, so the row's layout decides how many thumbs it can show.
     */
    private static final class ThumbRow {

        @NonNull
        final ViewGroup container;
        @NonNull
        final VKImageView[] images;

        ThumbRow(@LayoutRes int layout, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            container = (ViewGroup) inflater.inflate(layout, parent, false);
            images = new VKImageView[container.getChildCount()];
            for (int i = 0; i < images.length; i++) {
                images[i] = (VKImageView) container.getChildAt(i).findViewById(android.R.id.icon);
            }
        }

    }

}
