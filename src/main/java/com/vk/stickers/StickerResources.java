package com.vk.stickers;

import com.renrero.next.R;

/**
 * The stickers keyboard's resources, under the names its code asks for them by.
 */
public final class StickerResources {
    private StickerResources() {
    }

    public static final class Anim {
        public static final int keyboard_pop_up_animation = R.style.KeyboardPopUpAnimation;
    }

    public static final class Id {
        public static final int keyboard_popup_tag = R.id.keyboard_popup_tag;
    }
}
