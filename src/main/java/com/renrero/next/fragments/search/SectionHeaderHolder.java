/*
 * A list row whose view, inflated from the section header layout, shows a title.
 */
package com.renrero.next.fragments.search;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

/**
 * The title row above a section of a list.
 */
public class SectionHeaderHolder extends BaseViewHolder<CharSequence> {

    public SectionHeaderHolder(ViewGroup parent) {
        super(R.layout.list_section_header, parent);
    }

    /**
     * The item view itself is cast to TextView, so the layout's root must be one.
     */
    @Override
    public void bind(CharSequence title) {
        ((TextView) itemView).setText(title);
    }
}
