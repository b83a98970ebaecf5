package com.renrero.next.activities;

import com.renrero.next.VKActivity;

/**
 * The embedded video player: its class only names it to the headset manager and to the intents that open it.
 */
public class VideoEmbedPlayerActivity extends VKActivity {
}
