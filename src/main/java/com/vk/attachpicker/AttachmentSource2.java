package com.vk.attachpicker;

import com.vk.mediastore.MediaStoreEntry;

import java.util.List;

/**
 * The picker that a grid of media store entries picks for (MediaPickerAdapter hands it to each
 * MediaEntryHolder): the entries selected so far, in the order they were selected.
 */
public interface AttachmentSource2 {

    /** The entry's place in the selection, from 1; 0 when it is not selected. */
    int getSelectionNumber(MediaStoreEntry entry);

    /** Selects the entry, or takes it out of the selection when it is in. */
    void toggleSelection(MediaStoreEntry entry);

    List<MediaStoreEntry> getSelectedEntries();
}
