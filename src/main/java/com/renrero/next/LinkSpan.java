package com.renrero.next;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;

import com.renrero.next.data.PostInteract;

/**
 * A link inside a text (see TextFormatter): a web or mail address, a mention ("id1", "club2") or
 * a hashtag. A tap goes to the click listener set on it; without one, a web or mail address is
 * opened by the app that shows it. It is drawn in the app's link colour, not underlined.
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
        } else if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("mailto:")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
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
