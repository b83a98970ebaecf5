package me.brasavel.appkit.api;

/**
 * A list cut into titled sections: the title of a section and the section that holds a position.
 */
public interface SectionIndexer {
    String getSectionTitle(int section, int position);

    int getSectionForPosition(int position);

    /**
     * Forgets the computed sections, after the items changed.
     */
    void invalidateSections();
}
