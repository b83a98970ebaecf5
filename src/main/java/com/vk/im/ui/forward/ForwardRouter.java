/*
 * Declares navigation entry points for forwarding, sharing, selecting and opening chats, plus
 * conversion of messages into a bundle. DefaultImpls holds static bodies that implementations can
 * delegate to. toBundle builds the message id list, and the shorter openForward and
 * openForwardFromDialog bodies call the longer overloads on the given router with an empty list.
 * Companion exposes a fixed request code through getRequestCode.
 */
package com.vk.im.ui.forward;

import android.content.Context;
import android.os.Bundle;

import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.navigation.NavigationBase;
import com.vk.navigation.NavigationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.EmptyList;

public interface ForwardRouter {

    /**
     * Shared singleton reachable from the interface; getRequestCode is static, so it can also be
     * called on the class directly.
     */
    Companion COMPANION = Companion.INSTANCE;

    void openForward(Context context, int toPeerId, String fromRef);

    void openForward(Context context, int toPeerId, String fromRef, List<Integer> attachIds);

    void openShare(Context context, int toPeerId);

    void openForward(NavigationSource target, Bundle args);

    boolean isForwardAvailable(Context context);

    Bundle toBundle(Collection<? extends Msg> forwards);

    void openSend(Context context, int conversationId);

    void openSelect(Context context, int conversationId);

    void openChat(Context context, int peerId);

    void openDialog(Context context, DialogExt dialog, int id, String ref);

    void openForwardFromDialog(Context context, DialogExt dialog, String ref, List<Integer> msgIds);

    void openForwardFromDialog(Context context, DialogExt dialog, String ref);

    final class DefaultImpls {

      public static Bundle toBundle(Collection<? extends Msg> forwards) {
        Bundle bundle = new Bundle();
        // only messages that already have a server id
        List<Msg> filtered = new ArrayList<>();
        for (Msg msg : forwards) {
          // For example, messages with vkId 0 and 15 leave only the second one.
          if (msg.getVkId() > 0) {
            filtered.add(msg);
          }
        }
        // The list is filled from getId rather than getVkId of the kept messages. Empty input, or
        // input with no positive vkId, yields a bundle holding an empty list.
        List<Integer> ids = new ArrayList<>(filtered.size());
        for (Msg msg : filtered) {
          ids.add(msg.getId());
        }
        bundle.putIntegerArrayList(NavigationBase.MSG_IDS, new ArrayList<>(ids));
        return bundle;
      }

      public static void openForward(ForwardRouter forwardRouter, Context context, int conversationId, String ref) {
        // The Kotlin empty-list singleton is cast to a raw List to fit the List<Integer>
        // parameter. It is read-only, so the callee must not add to it.
        forwardRouter.openForward(context, conversationId, ref, (List) EmptyList.INSTANCE);
      }

      public static void openForwardFromDialog(ForwardRouter forwardRouter, Context context, DialogExt dialog, String ref) {
        // Same delegation as openForward: the router receives an empty, read-only message id list.
        forwardRouter.openForwardFromDialog(context, dialog, ref, (List) EmptyList.INSTANCE);
      }
    }

    static final class Companion {
      /**
       * Private, so callers read it through getRequestCode.
       */
      private static final int REQUEST_CODE = 201;
      static final Companion INSTANCE = new Companion();

      private Companion() {
      }

      public static int getRequestCode() {
        return REQUEST_CODE;
      }
    }
}
