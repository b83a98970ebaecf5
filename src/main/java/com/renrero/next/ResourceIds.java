package com.renrero.next;

/**
 * The app's resources under the names that its library views read them by.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleable {
        /** android:foreground, then the overlay drawable, and the inside-background-padding and fill-bounds (overlayStretch) flags. */
        public static final int[] OverlayView = R.styleable.OverlayView;

        private Styleable() {
        }
    }
}
