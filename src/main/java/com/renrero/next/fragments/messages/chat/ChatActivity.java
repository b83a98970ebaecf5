/*
 * Declares an activity that adds nothing to FragmentWrapperActivity.
 */
package com.renrero.next.fragments.messages.chat;

import com.renrero.next.FragmentWrapperActivity;

public final class ChatActivity extends FragmentWrapperActivity {
}
