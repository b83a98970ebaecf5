/*
 * Builds the argument bundle for opening ChatFragment. Each fluent setter writes keys into the
 * inherited args and returns this, so calls chain. The constructor presets a theme and hides
 * bottom navigation. createIntent wraps the base intent through the ForwardProvider's intent
 * wrapper and passes the shouldClose flag chosen by keepOpen or closeOnExit. Later writes to the
 * same key overwrite earlier ones, so call order matters: fromPush sets the source, and a later
 * source call replaces it.
 */
package com.vk.im.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.renrero.next.R;
import com.vk.im.ui.forward.ForwardProvider;
import com.vk.navigation.NavigationBase;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigatorKeys;

import java.util.ArrayList;
import java.util.List;

public final class ChatBuilder extends NavigationBuilder {
  /**
   * False by default. closeOnExit sets it and keepOpen resets it, and it is read only in
   * createIntent.
   */
  private boolean shouldClose;

  public ChatBuilder() {
    super(ChatFragment.class);

    args.putInt("theme", R.style.VkIm_Theme_VkApp_Default);
    args.putBoolean("no_bottom_navigation", true);
  }

  @Override
  public final Intent createIntent(Context context) {
    return ForwardProvider.getInstance().getIntentWrapper().wrap(super.createIntent(context), context, shouldClose);
  }

  public final ChatBuilder peerId(int peerId) {

    // A zero peer id is reported to the tracker as an exception but is still stored, so the
    // builder does not reject it.
    if (peerId == 0) {
      VkTracker.INSTANCE.logException(new IllegalStateException("Peer id is invalid = " + peerId));
    }

    args.putInt(NavigationBase.PEER_ID, peerId);
    return this;
  }

  public final ChatBuilder dialog(DialogExt dialog) {
    // The peer id comes from the dialog's id, so the zero check applies here too. The cast
    // requires the runtime object to be Parcelable, otherwise a ClassCastException is thrown.
    peerId(dialog.getDialog().getId());
    args.putParcelable(NavigationBase.DIALOG, (Parcelable) dialog);
    return this;
  }

  /**
   * The message the chat opens at, by its server id.
   */
  public final ChatBuilder msgVkId(int msgVkId) {
    args.putInt("msgVkId", msgVkId);
    return this;
  }

  public final ChatBuilder referrer(String ref) {
    args.putString(NavigationBase.REFERRER, ref);
    return this;
  }

  public final ChatBuilder attachmentIds(ArrayList<String> attachments) {
    args.putStringArrayList(NavigationBase.ATTACHMENT_IDS, attachments);
    return this;
  }

  public final ChatBuilder msgIds(List<Integer> msgIds) {
    // Copied into an ArrayList because the bundle call takes ArrayList<Integer>; a null list
    // throws NullPointerException here.
    args.putIntegerArrayList(NavigationBase.MSG_IDS, new ArrayList<>(msgIds));
    return this;
  }

  public final ChatBuilder fromPush(boolean fromPush) {
    args.putBoolean(NavigationBase.FROM_PUSH, fromPush);
    // Also writes the source key: true stores "message_push" and false stores "conversation_link".
    if (fromPush) {
      source("message_push");
    } else {
      source("conversation_link");
    }
    return this;
  }

  public final ChatBuilder attachments(Parcelable[] attachments) {
    args.putParcelableArray(NavigationBase.ATTACHMENTS, attachments);
    return this;
  }

  public final ChatBuilder keepOpen() {
    this.shouldClose = false;
    return this;
  }

  public final ChatBuilder conversationId(int cid) {
    // Zero is mapped to -1 before storing, so conversationId(0) stores -1 while conversationId(5)
    // stores 5.
    if (cid == 0) {
      cid = -1;
    }
    args.putInt(NavigationBase.CONVERSATION_ID, cid);
    return this;
  }

  public final ChatBuilder title(String title) {
    args.putString(NavigationBase.TITLE, title);
    return this;
  }

  public final ChatBuilder closeOnExit() {
    this.shouldClose = true;
    return this;
  }

  public final ChatBuilder newConversation(int newConversationId) {
    // Only positive ids are stored. For zero or negative ids, the conversation id key keeps
    // whatever an earlier call put there, while the new-conversation flag is set either way.
    if (newConversationId > 0) {
      args.putInt(NavigationBase.CONVERSATION_ID, newConversationId);
    }
    args.putBoolean(NavigationBase.NEW_CONVERSATION, true);
    return this;
  }

  public final ChatBuilder description(String desc) {
    args.putString(NavigationBase.DESCRIPTION, desc);
    return this;
  }

  public final ChatBuilder source(String source) {
    args.putString(NavigationBase.SOURCE, source);
    return this;
  }

  public final ChatBuilder text(String text) {
    args.putString(NavigatorKeys.TEXT, text);
    return this;
  }

  public final ChatBuilder photos(ArrayList<String> photoUris) {
    args.putStringArrayList(NavigatorKeys.PHOTOS, photoUris);
    return this;
  }
}
