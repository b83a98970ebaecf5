/*
 * Stores a batch of groups, each stamped with one shared server time as its sync time. The public
 * constructor flattens a SparseArray into a collection. merge reads the server time once and
 * builds a copy of every group that keeps all other fields and replaces only that time. It then
 * saves the copies through the engine's group storage and returns them.
 */
package com.vk.im.engine.internal.merge.groups;

import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.core.network.ServerTimeDiff;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.MergeTask;
import com.vk.im.engine.models.groups.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class GroupsMergeTask
  extends MergeTask
{
  private final Collection<Group> groups;
  
  public GroupsMergeTask(SparseArray<Group> groups)
  {
    this(SparseArrayExtensionsKt.toList(groups));
  }
  
  private GroupsMergeTask(Collection<Group> groups)
  {
    this.groups = groups;
  }
  
  @Override
  public final Object merge(ImEngine2 engine)
  {
    long syncTime = ServerTimeDiff.getServerTime();
    Iterable iterable = this.groups;
    // The list is sized from the collection, because collectionSizeOrDefault falls back to 10 only
    // for non-collections.
    Collection copies = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
    Iterator iterator = iterable.iterator();
    // Every group is copied with the current server time before it is stored
    while (iterator.hasNext()) {
      Group g = (Group)iterator.next();
      copies.add(g.copy(g.getId(), g.getTitle(), g.getDomain(), g.getAvatar(), g.getType(), g.isVerified(), g.isMsgReceiveEnabled(), syncTime, g.getOnlineStatus(), g.getAnswerMinutes()));
    }
    engine.getStorage().getGroups().put(copies);
    return copies;
  }
}
