package com.vk.attachpicker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A page of the attachment picker (a poll, a gift): it may bring its own toolbar for the picker to
 * show.
 */
public interface AttachPickerCallback {
    @Nullable
    ViewGroup getToolbarView(Context context);
}
