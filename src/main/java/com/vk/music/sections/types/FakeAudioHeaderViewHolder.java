/*
 * Header row for a music section that shows the section's title and subtitle, picking a search or
 * regular layout at construction and keeping the show-all button hidden.
 */
package com.vk.music.sections.types;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.music.dto.Section;
import com.vk.music.ui.base.BaseHolder;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;

public final class FakeAudioHeaderViewHolder extends BaseHolder<Section> {

    private final View showAllButton;
    private final TextView titleView;
    private final TextView subtitleView;

    public FakeAudioHeaderViewHolder(ViewGroup parent, boolean isSearch) {
        // The layout is chosen once per holder, so a holder made for search cannot later show the
        // regular header.
        super(isSearch ? R.layout.music_section_search_header : R.layout.music_section_header, parent);
        titleView = (TextView) itemView.findViewById(R.id.section_title);
        subtitleView = (TextView) itemView.findViewById(R.id.section_subtitle);
        View showAllButton = itemView.findViewById(R.id.section_show_all_btn);
        // Hidden once here and never shown again, since bind only sets the title and subtitle.
        showAllButton.setVisibility(View.GONE);
        this.showAllButton = showAllButton;
    }

    @Override
    protected void bind(Section section) {
        ViewUtils.setText(titleView, section.title);
        ViewUtils.setTextOrHide(subtitleView, section.subtitle, true);
    }
}
