/*
 * Autoplay video holder that only supplies the attach_video_single layout to BaseAutoPlayHolder.
 */
package com.renrero.next.ui.holder.video;

import android.view.ViewGroup;

import com.renrero.next.R;

public final class SingleVideoHolder extends BaseAutoPlayHolder {

    public SingleVideoHolder(ViewGroup parent) {
        super(R.layout.attach_video_single, parent);
    }
}
