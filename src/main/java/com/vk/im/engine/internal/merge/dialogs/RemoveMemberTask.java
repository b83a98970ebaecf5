/*
 * Records that a member left a chat dialog: merge runs RemoveMemberAction as a storage transaction
 * and returns true. The action reads the dialog entry and acts only when it exists with chat
 * settings. It then lowers the member count, removes the member from the stored list and drops the
 * member from the preview list if present.
 */
package com.vk.im.engine.internal.merge.dialogs;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.MergeTask;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.StorageTransaction;
import com.vk.im.engine.internal.storage.models.DialogEntry;
import com.vk.im.engine.internal.storage.delegates.dialogs.entry.DialogEntryDelegate;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.ChatSettings;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class RemoveMemberTask
  extends MergeTask
{
  private final int dialogId;
  private final Member member;
  
  public RemoveMemberTask(int dialogId, Member member)
  {
    this.dialogId = dialogId;
    this.member = member;
  }
  
  @Override
  public final Object merge(ImEngine2 engine)
  {
    engine.getStorage().execTransaction(new RemoveMemberAction(this));
    return Boolean.valueOf(true);
  }
  
  static final class RemoveMemberAction<Result>
    implements StorageTransaction
  {
    final RemoveMemberTask task;
    
    RemoveMemberAction(RemoveMemberTask task)
    {
      this.task = task;
    }
    
    @Override
    public final Object execute(StorageManager storageManager)
    {
      DialogEntryDelegate entries = storageManager.getDialogs().getEntries();
      ChatSettings chatSettings = null;
      DialogEntry dialogEntry = entries.getEntry(this.task.dialogId);
      if (dialogEntry != null) {
        chatSettings = dialogEntry.getChatSettings();
      }
      if (chatSettings != null)
      {
        // The count drops by one whenever chat settings exist, whatever removeMember finds.
        entries.updateMembersCount(this.task.dialogId, -1);
        entries.removeMember(this.task.dialogId, this.task.member);
        // Preview edits go through a mutable copy, and List.remove drops the first equal element,
        // so a preview list of A, B, C loses B and becomes A, C.
        if (chatSettings.getPreviewMembers().contains(this.task.member))
        {
          List previewMembers = CollectionsKt.toMutableList((Collection)chatSettings.getPreviewMembers());
          previewMembers.remove(this.task.member);
          entries.setPreviewMembers(this.task.dialogId, previewMembers);
        }
      }
      return Unit.INSTANCE;
    }
  }
}
