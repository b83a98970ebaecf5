package com.renrero.next.ui.input;

/**
 * A bar that text is written in, as the screens that own one see it. The post screen's menu tells its screen to
 * start the text over, to give the text more or fewer rows, and to share (PostMenuHandler).
 */
public interface InputBar {

    interface PostMenuListener {
        void onReset();

        void onInputRowsChanged(int maxLines);

        void onShare();
    }
}
