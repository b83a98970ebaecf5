package com.vk.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.vk.music.promo.PromoBitmapCache;

/**
 * A promo page's picture: the image is decoded once and kept in the screen's cache under its resource id.
 */
public class MusicPromoImageView extends AppCompatImageView {

    public MusicPromoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(@DrawableRes int image, PromoBitmapCache cache) {
        String key = String.valueOf(image);
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), image);
            if (bitmap != null) cache.put(key, bitmap);
        }
        setImageBitmap(bitmap);
    }
}
