package com.renrero.next.ui.drawables;

import android.graphics.drawable.ColorDrawable;

import com.vk.dto.games.GameRequest;

/**
 * A game request row's background: light blue while the request is new, white once it has been seen.
 */
public final class RequestBgDrawable extends ColorDrawable {
    private static final int NEW = 0xFFEDF2FA;
    private static final int SEEN = 0xFFFFFFFF;

    public RequestBgDrawable() {
        super(SEEN);
    }

    /** Binds the request shown over this background. */
    public void bind(GameRequest request) {
        setColor(request != null && !request.processed ? NEW : SEEN);
    }

    public void markViewed() {
        setColor(SEEN);
    }
}
