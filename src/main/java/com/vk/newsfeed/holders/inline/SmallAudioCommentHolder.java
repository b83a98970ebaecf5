/*
 * Audio inline comment holder whose only role is to supply the small audio comment layout to its
 * base.
 */
package com.vk.newsfeed.holders.inline;

import android.view.ViewGroup;

import com.renrero.next.R;

public final class SmallAudioCommentHolder extends AbstractAudioCommentHolder
{

    public SmallAudioCommentHolder(ViewGroup viewGroup)
    {
        super(R.layout.newsfeed_inline_comment_audio_small, viewGroup);
    }
}
