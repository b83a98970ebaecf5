package com.renrero.next;

/**
 * The screens' side of calls: refresh() would bring the screen of a running call back over the
 * app. Calls and their media servers are not part of this build (a stand-in: the calls engine,
 * ru/pelraro/voip2, stays out), so no call ever runs and there is no screen to bring back.
 */
public final class VoipCallView {

    private VoipCallView() {
    }

    public static void refresh() {
    }
}
