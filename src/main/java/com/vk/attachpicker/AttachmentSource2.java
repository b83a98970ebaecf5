package com.vk.attachpicker;

/**
 * The picker that a grid of media store entries picks for (MediaPickerAdapter hands it to each
 * MediaEntryHolder).
 */
public interface AttachmentSource2 {
}
