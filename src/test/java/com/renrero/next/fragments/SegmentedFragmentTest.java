/*
 * Checks that a SegmentedFragment backed by a SectionedSegmenter puts one title row before each
 * section's rows in its adapter. The test fragment supplies the segmenter, a single column, a
 * loadPage that loads nothing, and an adapter whose item rows are plain TextViews. Sections are
 * added once the fragment is attached, and updateList then pushes them to the adapter. The test
 * reads view types, binds holders by hand and checks which section a position belongs to.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.util.SectionedSegmenter;
import com.renrero.next.ui.util.Segmenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A sectioned list: each section's title row comes before its rows. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedFragmentTest {

    /**
     * Nested and public static so the fragment can be created without an outer instance.
     */
    public static class NamesFragment extends SegmentedFragment<String> {
        /**
         * Kept as a field so the test can add sections directly, while getSegmenter hands the same
         * instance to the base class.
         */
        final SectionedSegmenter segmenter = new SectionedSegmenter();

        @Override
        protected Segmenter getSegmenter() {
            return segmenter;
        }

        @Override
        protected int getColumnCount() {
            return 1;
        }

        /**
         * Does nothing, so the adapter shows only the sections the test adds.
         */
        @Override
        protected void loadPage(int offset, int count) {
        }

        /**
         * Only the item holder is supplied here, and the title rows come from SegmentAdapter
         * itself, as the header check below shows.
         */
        @Override
        protected SegmentAdapter<String, ?> newAdapter() {
            return new SegmentAdapter<String, BaseViewHolder<String>>() {
                @Override
                public BaseViewHolder<String> createItemHolder(ViewGroup parent) {
                    TextView row = new TextView(parent.getContext());
                    // A width of -1 fills the list's width, and a height of -2 wraps the text.
                    row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                    return new BaseViewHolder<String>(row) {
                        @Override
                        public void bind(String item) {
                            ((TextView) itemView).setText(item);
                        }
                    };
                }
            };
        }
    }

    @Test
    public void sectionTitlesComeBeforeTheirRows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NamesFragment f = new NamesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.segmenter.addSection(Arrays.asList("Anna", "Alex"), "A");
        f.segmenter.addSection(Arrays.asList("Boris"), "B");
        // The segmenter was changed directly, so the adapter sees the new sections only after
        // updateList.
        f.updateList();
        // Idling the main looper runs any update posted by updateList before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        SegmentedFragment<String>.SegmentAdapter<String, ?> adapter = f.getAdapter();
        // The count of 5 is two section titles plus the three names (Anna, Alex, Boris).
        assertEquals(5, adapter.getItemCount());
        // Type 0 is a title and type 1 an item, which gives A, Anna, Alex, B, Boris.
        assertEquals("[0, 1, 1, 0, 1]", Arrays.toString(new int[]{adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)}));
        // A holder of type 0 bound at position 3 displays the second section's title.
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(f.recyclerView, 0);
        adapter.onBindViewHolder(header, 3);
        assertEquals("B", ((TextView) header.itemView).getText().toString());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(f.recyclerView, 1);
        adapter.onBindViewHolder(row, 4);
        assertEquals("Boris", ((TextView) row.itemView).getText().toString());
        // Position 4 (Boris) belongs to section B, the name a fast scroller would show for it.
        assertEquals("B", adapter.getSectionName(4).toString());
    }
}
