package com.vk.music.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.vk.dto.music.Thumb;
import com.vk.imageloader.view.VKImageView;

import java.util.List;

/**
 * A music cover: a track's or playlist's thumb, or for a playlist with no cover of its own the first of its tracks'
 * thumbs; the placeholder shows while it loads and where there is none.
 */
public class ThumbsImageView extends VKImageView {

    public ThumbsImageView(Context context) {
        super(context);
    }

    public ThumbsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceholder(@DrawableRes int resId) {
        setPlaceholderImage(resId);
    }

    public void setThumb(@Nullable Thumb thumb) {
        String url = thumb != null ? thumb.getUrl(Math.max(getWidth(), getLayoutParams() != null ? getLayoutParams().width : 0)) : null;
        if (url != null) {
            load(url);
        } else {
            clear();
        }
    }

    public void setThumbs(@Nullable List<Thumb> thumbs) {
        setThumb(thumbs != null && !thumbs.isEmpty() ? thumbs.get(0) : null);
    }
}
