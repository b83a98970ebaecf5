/*
 * Extracts keys for open chat money requests from message attachments. collectFromDialogs looks at
 * each dialog's pinned message and collectFromMsgs at each message, but only those that are
 * MessageAttaches. collect scans a message's own attachments and then recurses through its
 * forwarded messages via collectAll. Every key is added into one shared set, so repeats collapse.
 */
package com.vk.im.engine.internal.queue;

import android.support.v4.util.ArraySet;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachMoneyRequest;
import com.vk.im.engine.models.content.MoneyRequest;
import com.vk.im.engine.models.content.MoneyRequestChat;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.PinnedMsg;

import java.util.Collection;
import java.util.Set;

public final class MoneyRequestKeys
{
  public static final MoneyRequestKeys INSTANCE = new MoneyRequestKeys();
  
  private MoneyRequestKeys() {}
  
  private final void collect(MessageAttaches msg, Set<String> keys)
  {
    if (msg.getHasOwnAttaches())
    {
      for (Attach attach : msg.getAttachList())
      {
        String key = null;
        if (attach instanceof AttachMoneyRequest)
        {
          MoneyRequest request = ((AttachMoneyRequest)attach).getRequest();
          // Only chat requests that are not yet completed produce a key; owner 1, request 2 and to
          // id 3 give moneyrequest_1_2_3.
          if ((request instanceof MoneyRequestChat) && (!request.isCompleted())) {
            key = "moneyrequest_" + request.getOwnerId() + "_" + request.getId() + "_" + request.getToId();
          }
        }
        if (key != null) {
          keys.add(key);
        }
      }
    }
    // Forwarded messages are scanned even when the message has no own attachments, so nested
    // requests are found at any depth.
    if (msg.getHasForwarded()) {
      collectAll(msg.getForwardMsgs(), keys);
    }
  }
  
  private static final void collectAll(Collection<? extends MessageAttaches> msgs, Set<String> keys)
  {
    for (MessageAttaches attaches : msgs) {
      // This goes through the singleton because collect is an instance method.
      INSTANCE.collect(attaches, keys);
    }
  }
  
  public final Set<String> collectFromDialogs(Collection<Dialog> dialogs)
  {
    Set keys = new ArraySet();
    for (Dialog dialog : dialogs)
    {
      PinnedMsg pinnedMsg = dialog.getPinnedMsg();
      if ((pinnedMsg instanceof MessageAttaches)) {
        INSTANCE.collect((MessageAttaches)pinnedMsg, keys);
      }
    }
    return keys;
  }
  
  public final Set<String> collectFromMsgs(Collection<? extends Msg> msgs)
  {
    Set keys = new ArraySet();
    for (Msg msg : msgs)
    {
      if ((msg instanceof MessageAttaches)) {
        INSTANCE.collect((MessageAttaches)msg, keys);
      }
    }
    return keys;
  }
}
