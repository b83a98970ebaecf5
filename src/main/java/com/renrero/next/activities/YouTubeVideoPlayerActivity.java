package com.renrero.next.activities;

import com.renrero.next.VKActivity;

/**
 * The external video site's player: its class only names it to the headset manager and to the intents that open it.
 */
public class YouTubeVideoPlayerActivity extends VKActivity {
}
