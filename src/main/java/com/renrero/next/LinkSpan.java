package com.renrero.next;

import android.content.ActivityNotFoundException;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;

import com.renrero.next.data.PostInteract;
import com.vk.common.links.LinkHandler;

/**
 * A link inside a text (see TextFormatter): a web or mail address, a mention ("id1", "club2") or
 * a hashtag. A tap goes to the click listener set on it; without one, an address or a mention is
 * opened through LinkHandler (the app's own addresses in its screens). It is drawn in the app's link colour, not underlined.
 */
public class LinkSpan extends ClickListenerSpan {
    private final String link;
    @Nullable
    private final PostInteract interact;

    public LinkSpan(String link, @Nullable PostInteract interact) {
        this.link = link;
        this.interact = interact;
    }

    public final String getLink() {
        return link;
    }

    public final void setOnClickListener(@Nullable View.OnClickListener listener) {
        setClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (interact != null)
            interact.trackAction(PostInteract.Type.link_click);
        if (getClickListener() != null) {
            getClickListener().onClick(view);
        } else if (!link.startsWith("#")) {
            // A mention ("id1") is the page at the app's own address.
            try {
                LinkHandler.open(view.getContext(), link.contains(":") ? link : "https://vk.com/" + link);
            } catch (ActivityNotFoundException ignored) {
                // nothing on the device opens it
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
    }
}
