package com.vk.im.ui.forward;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.vk.common.links.LinkHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the IM screens open from a message's links: web addresses through LinkHandler (the app's own in its screens), people and
 * communities (id5, club5, public5) in the app's own profile screens through its UiProvider.
 */
public final class ImComponentHolder {
    private static final ImComponentHolder INSTANCE = new ImComponentHolder();
    private static final Pattern OWNER = Pattern.compile("^@?\\[?(id|club|public|event)(\\d+)");

    public final Navigator navigator = new Navigator();
    public final LinkOpener linkOpener = new LinkOpener();

    public static ImComponentHolder get() {
        return INSTANCE;
    }

    public static final class Navigator {
        public void openUrl(Context context, String url) {
            try {
                LinkHandler.open(context, url);
            } catch (ActivityNotFoundException ignored) {
                // nothing on the device opens it
            }
        }

        /**
         * A mention names its user ("id5") or community ("club5"); other names open nothing
         */
        public void openMention(Context context, String mention) {
            Matcher m = OWNER.matcher(mention);
            if (m.find()) {
                int id = Integer.parseInt(m.group(2));
                INSTANCE.linkOpener.openProfile(context, "id".equals(m.group(1)) ? id : -id);
            }
        }

        public void openGroup(Context context, String group) {
            openMention(context, group);
        }

        /**
         * The app has no hashtag search (its feed's hashtag links open nothing either)
         */
        public void openHashtag(Context context, String hashtag) {
        }
    }

    public static final class LinkOpener {
        /**
         * A user's profile, or a community's for a negative id
         */
        public void openProfile(Context context, int profileId) {
            UiProviders.get().getRouter().openProfile(context, profileId);
        }
    }
}
