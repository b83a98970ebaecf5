/*
 * Records that a member joined a chat dialog by updating the dialog's stored entry inside one
 * storage transaction. merge wraps the task in AddMemberAction and hands it to the engine storage,
 * which runs execute with a StorageManager. The action reads the dialog entry. Only when the entry
 * exists and carries chat settings does it raise the member count, add the member, set the members
 * sync state and extend the preview list.
 */
package com.vk.im.engine.internal.merge.dialogs;

import com.vk.core.network.ServerTimeDiff;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.MergeTask;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.StorageTransaction;
import com.vk.im.engine.internal.storage.models.DialogEntry;
import com.vk.im.engine.internal.storage.delegates.dialogs.entry.DialogEntryDelegate;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.engine.models.dialogs.DialogMembersList;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class AddMemberTask
  extends MergeTask
{
  private final int dialogId;
  private final Member member;
  
  public AddMemberTask(int dialogId, Member member)
  {
    this.dialogId = dialogId;
    this.member = member;
  }
  
  @Override
  public final Object merge(ImEngine2 engine)
  {
    // The transaction's result is discarded, and merge reports true whether or not the dialog was
    // found.
    engine.getStorage().execTransaction(new AddMemberAction(this));
    return Boolean.valueOf(true);
  }
  
  static final class AddMemberAction<Result>
    implements StorageTransaction
  {
    final AddMemberTask task;
    
    AddMemberAction(AddMemberTask task)
    {
      this.task = task;
    }
    
    @Override
    public final Object execute(StorageManager storageManager)
    {
      DialogEntryDelegate entries = storageManager.getDialogs().getEntries();
      ChatSettings chatSettings = null;
      DialogEntry dialogEntry = entries.getEntry(this.task.dialogId);
      // A missing entry leaves chatSettings null, which skips every update below.
      if (dialogEntry != null) {
        chatSettings = dialogEntry.getChatSettings();
      }
      if (chatSettings != null)
      {
        // The entry pairs the member with a fresh Member, the current server time and two false
        // flags.
        DialogMember dialogMember = new DialogMember(this.task.member, new Member(), ServerTimeDiff.getServerTime(), false, false);
        entries.updateMembersCount(this.task.dialogId, 1);
        entries.addMembers(this.task.dialogId, new DialogMembersList(new DialogMember[] { dialogMember }));
        entries.setMembersSyncState(this.task.dialogId, -1);
        // The preview list holds at most four members
        if (chatSettings.getPreviewMembers().size() < 4)
        {
          // The preview list is copied into a mutable list, so the list held by the stored chat
          // settings is not edited in place; with three previews the fourth slot is filled, and
          // with four nothing changes.
          List previewMembers = CollectionsKt.toMutableList((Collection)chatSettings.getPreviewMembers());
          previewMembers.add(this.task.member);
          entries.setPreviewMembers(this.task.dialogId, previewMembers);
        }
      }
      return Unit.INSTANCE;
    }
  }
}
