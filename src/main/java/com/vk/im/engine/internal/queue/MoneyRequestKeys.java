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

/**
 * Builds keys for chat money requests that are not completed yet, found in message attaches and in
 * forwarded messages at any depth
 */
public final class MoneyRequestKeys
{
  public static final MoneyRequestKeys INSTANCE = new MoneyRequestKeys();
  
  private MoneyRequestKeys() {}
  
  private final void collect(MessageAttaches paramMessageAttaches, Set<String> paramSet)
  {
    if (paramMessageAttaches.getHasOwnAttaches())
    {
      for (Attach localAttach : paramMessageAttaches.getAttachList())
      {
        String localKey = null;
        if (localAttach instanceof AttachMoneyRequest)
        {
          MoneyRequest localRequest = ((AttachMoneyRequest)localAttach).getRequest();
          if ((localRequest instanceof MoneyRequestChat) && (!localRequest.isCompleted())) {
            // Example: owner 1, request 2, peer 3 gives "moneyrequest_1_2_3"
            localKey = "moneyrequest_" + localRequest.getOwnerId() + "_" + localRequest.getId() + "_" + localRequest.getToId();
          }
        }
        if (localKey != null) {
          paramSet.add(localKey);
        }
      }
    }
    // Forwarded messages are walked even when the message has no own attaches
    if (paramMessageAttaches.getHasForwarded()) {
      collectAll(paramMessageAttaches.getForwardMsgs(), paramSet);
    }
  }
  
  private static final void collectAll(Collection<? extends MessageAttaches> paramCollection, Set<String> paramSet)
  {
    for (MessageAttaches localMessageAttaches : paramCollection) {
      INSTANCE.collect(localMessageAttaches, paramSet);
    }
  }
  
  public final Set<String> collectFromDialogs(Collection<Dialog> paramCollection)
  {
    // A set, so a request seen in several messages yields one key
    Set localSet = new ArraySet();
    for (Dialog localDialog : paramCollection)
    {
      PinnedMsg localPinnedMsg = localDialog.getPinnedMsg();
      // Only pinned messages are scanned. A null pin or one that is not MessageAttaches adds
      // nothing
      if ((localPinnedMsg instanceof MessageAttaches)) {
        INSTANCE.collect((MessageAttaches)localPinnedMsg, localSet);
      }
    }
    return localSet;
  }
  
  public final Set<String> collectFromMsgs(Collection<? extends Msg> paramCollection)
  {
    Set localSet = new ArraySet();
    for (Msg localMsg : paramCollection)
    {
      // Messages that are not MessageAttaches are skipped
      if ((localMsg instanceof MessageAttaches)) {
        INSTANCE.collect((MessageAttaches)localMsg, localSet);
      }
    }
    return localSet;
  }
}
