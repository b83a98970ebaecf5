package com.renrero.next.live;

import com.renrero.next.VKActivity;

/**
 * The live broadcast player: its class only names it to the headset manager and to the intents that open it.
 */
public class LivePlayerActivity extends VKActivity {
}
