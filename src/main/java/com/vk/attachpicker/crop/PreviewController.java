/*
 * Builds a black full-screen ViewPager of LocalImageViews over the entries, with a bottom bar of
 * close, select and attach buttons. position is the state they share: the page listener moves it
 * and reports the old and new index to the listener, the select button toggles the entry at it in
 * the source, and attach and finish read it. start should be called first so the grid hides the
 * first cell; finish shows the cell at the final position again.
 */
package com.vk.attachpicker.crop;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.attachpicker.AttachActivity;
import com.vk.attachpicker.AttachResulter;
import com.vk.attachpicker.AttachmentSource2;
import com.vk.attachpicker.widget.AttachCountListener;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.core.simplescreen.SimpleScreenContent;
import com.vk.core.util.Screen;
import com.vk.imageloader.ImageSize;
import com.vk.mediastore.MediaStoreEntry;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A full-screen preview of a picker's entries, swiped through from the one tapped: the entry can be
 * selected or taken out of the selection, and "attach" hands the selection (or, with none, the shown
 * entry) to the attach resulter. The grid behind is told which cell the preview now shows, so it
 * hides that one, and shows it again when the preview closes.
 */
public final class PreviewController extends SimpleScreenContent {

    /** A grid cell the preview opens from: its image view, the cell, the grid, the entry and the picture's size. */
    public static final class PreviewItem {
        public LocalImageView imageView;
        /**
         * Of these fields, only view is read here: finish makes it visible again.
         */
        public View view;
        public ViewGroup container;
        public MediaStoreEntry entry;
        public int width;
        public int height;
    }

    public interface PreviewListener {
        /**
         * finish accepts null here and then restores no cell.
         */
        PreviewItem getPreviewItem(int position);

        /** The preview moved from the entry at prevHidden to the one at lastHidden (-1: none before). */
        void updateSelection(int prevHidden, int lastHidden);
    }

    private final ArrayList<MediaStoreEntry> entries;
    private final AttachmentSource2 source;
    private final PreviewListener listener;
    /**
     * Index into entries of the page on screen; it starts as the tapped entry and follows each
     * swipe.
     */
    private int position;
    /**
     * Read only while the view is built, so setCloseable must come before onCreateView to add or
     * drop the close button.
     */
    private boolean closeable = true;
    /**
     * When null, attach closes the preview and delivers nothing.
     */
    private AttachResulter attachResulter;
    private TextView selectView;

    public PreviewController(ArrayList<MediaStoreEntry> entries, int position, AttachmentSource2 source, PreviewListener listener,
                             boolean cropEnabled, boolean singleMode, boolean videoEnabled, long maxVideoDurationMs,
                             boolean editEnabled, boolean storyMode) {
        this.entries = entries;
        this.position = position;
        this.source = source;
        this.listener = listener;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setAttachResulter(AttachResulter attachResulter) {
        this.attachResulter = attachResulter;
    }

    /** Hides the grid's cell of the entry first shown. */
    public void start() {
        listener.updateSelection(-1, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(getActivity());
        // One image per entry; the pager creates and removes pages as it scrolls, and
        // isViewFromObject holds because instantiateItem returns the view itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                LocalImageView image = new LocalImageView(container.getContext());
                image.load(entries.get(index), ImageSize.BIG);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        // Set before the page listener is added, so jumping to the tapped entry reports no move;
        // start reports the first cell instead.
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The old index is reported before position is overwritten: swiping from 2 to 3
                // calls updateSelection(2, 3).
                listener.updateSelection(position, index);
                position = index;
                updateSelectView();
            }
        });
        root.addView(pager);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (closeable) {
            bar.addView(button(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }));
        }
        selectView = button(R.string.attach_gallery_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a source there is no selection to change, so the button does nothing.
                if (source == null) return;
                source.toggleSelection(entries.get(position));
                // A source that also counts attachments is told the new selection size, e.g. 2
                // after a second entry is selected.
                if (source instanceof AttachCountListener) {
                    ((AttachCountListener) source).onAttachCountChanged(source.getSelectedEntries().size());
                }
                updateSelectView();
            }
        });
        // Zero width with weight 1 lets the select button take the space left between close and
        // attach.
        bar.addView(selectView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(R.string.attach_gallery_attach_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attach();
            }
        }));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Gives the select button its first text, for the entry first shown.
        updateSelectView();
        return root;
    }

    /** Shows the grid's cell of the entry last previewed again. */
    @Override
    public void finish() {
        // Uses the last position, so after swipes the cell shown again is the one last previewed,
        // not the one tapped.
        PreviewItem item = listener.getPreviewItem(position);
        if (item != null) {
            item.view.setVisibility(View.VISIBLE);
        }
        super.finish();
    }

    private void attach() {
        List<MediaStoreEntry> picked = source != null ? source.getSelectedEntries() : Collections.<MediaStoreEntry>emptyList();
        // With nothing selected, only the entry on screen is sent: an empty selection at position
        // 4 yields the single uri of entries[4].
        if (picked.isEmpty()) {
            picked = Collections.singletonList(entries.get(position));
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaStoreEntry entry : picked) {
            uris.add(entry.path);
        }
        // finish runs before delivery, so the grid cell is visible again before the resulter, such
        // as AttachActivity, finishes with the uris.
        finish();
        if (attachResulter != null) {
            attachResulter.deliverIntent(AttachActivity.resultOf(uris));
        }
    }

    private void updateSelectView() {
        // Selection numbers start at 1, so 0 (also used when there is no source) shows the plain
        // select text, while 3 shows the selected text formatted with 3.
        int number = source != null ? source.getSelectionNumber(entries.get(position)) : 0;
        selectView.setText(number > 0 ? getActivity().getString(R.string.attach_gallery_selected, number) : getString(R.string.attach_gallery_select));
    }

    /**
     * A white text button with 16 dp padding on every side.
     */
    private TextView button(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(getActivity());
        view.setText(textRes);
        view.setTextColor(Color.WHITE);
        view.setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16));
        view.setOnClickListener(listener);
        return view;
    }
}
