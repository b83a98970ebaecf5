package com.vk.im.engine.internal.merge.users;

import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.MergeTask;
import com.vk.im.engine.models.users.User;

import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;

/**
 * Merge task that stamps users in place with a sync time and stores them all in one put
 */
public final class UsersMergeTask
  extends MergeTask
{
  private final long fallbackId;
  private final Collection<User> users;
  
  public UsersMergeTask(SparseArray<User> paramSparseArray, long paramLong)
  {
    this.users = SparseArrayExtensionsKt.valuesList(paramSparseArray);
    this.fallbackId = paramLong;
  }
  
  @Override
  public final Object merge(ImEngine2 paramImEngine)
  {
    Iterator localIterator = this.users.iterator();
    while (localIterator.hasNext())
    {
      User localUser = (User)localIterator.next();
      // Stamping happens before the id check, so users before a bad one are already changed
      localUser.setSyncTime(this.fallbackId);
      if (localUser.getId() <= 0) {
        // Any id of zero or below aborts the whole batch and nothing is stored
        throw new IllegalArgumentException("User id <= 0 " + localUser.getId());
      }
    }
    paramImEngine.getStorage().getUsers().saveUsers(this.users);
    return Unit.INSTANCE;
  }
}
