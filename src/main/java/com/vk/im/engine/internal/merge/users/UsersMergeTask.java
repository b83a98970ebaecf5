/*
 * Saves a batch of users after stamping each one in place with the sync time given to the
 * constructor.
 */
package com.vk.im.engine.internal.merge.users;

import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.MergeTask;
import com.vk.im.engine.models.users.User;

import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;

public final class UsersMergeTask
  extends MergeTask
{
  private final long syncTime;
  private final Collection<User> users;
  
  public UsersMergeTask(SparseArray<User> users, long syncTime)
  {
    this.users = SparseArrayExtensionsKt.valuesList(users);
    this.syncTime = syncTime;
  }
  
  @Override
  public final Object merge(ImEngine2 engine)
  {
    Iterator iterator = this.users.iterator();
    // Every user is stamped before its id is checked, so an id of zero or below throws midway,
    // leaving the earlier users already stamped and nothing saved.
    while (iterator.hasNext())
    {
      User user = (User)iterator.next();
      user.setSyncTime(this.syncTime);
      if (user.getId() <= 0) {
        throw new IllegalArgumentException("User id <= 0 " + user.getId());
      }
    }
    engine.getStorage().getUsers().saveUsers(this.users);
    return Unit.INSTANCE;
  }
}
