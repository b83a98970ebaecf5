/*
 * Handles a video from the IM UI by converting the attachment to a VideoFile and then showing a
 * dialog built by AddToAlbumDialog.Factory over the hosting activity.
 */
package com.renrero.next.im.bridge;

import android.app.Activity;
import android.content.Context;

import com.vk.core.util.ContextUtils;
import com.vk.dto.common.VideoFile;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.ui.forward.VideoNavigation;
import com.vk.video.menu.AddToAlbumDialog;
import com.renrero.next.im.AttachToAttachmentConverter;

public final class VideoNavigator implements VideoNavigation {
    public static final VideoNavigator INSTANCE = new VideoNavigator();

    private VideoNavigator() {
    }

    @Override
    public void openVideo(final Context context, final AttachVideo attachVideo) {
        final VideoFile convert = AttachToAttachmentConverter.convert(attachVideo);
        final Activity findActivity = ContextUtils.findActivity(context);
        // When no activity is behind the context, nothing is shown, although the conversion above
        // has already run.
        if (findActivity != null) {
            AddToAlbumDialog.Factory.createDialog(findActivity, convert);
        }
    }
}
