package com.renrero.next.ui.recyclerview;

/**
 * The fast-scroll handle of a long list; the list's adapter names the section under the handle.
 */
public class FastScroller {

    public interface SectionNameProvider {
        CharSequence getSectionName(int position);
    }
}
