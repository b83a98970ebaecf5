package com.vk.attachpicker;

import android.content.Intent;

/**
 * Takes the result of an attachment picker (the intent it would finish with) in place of an
 * activity result.
 */
public interface AttachResulter {
    void deliverIntent(Intent data);
}
