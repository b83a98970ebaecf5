/*
 * Collects money request keys from dialogs and messages into one deduplicated set guarded by lock,
 * and hands a fresh list snapshot to a worker that is started in the constructor. Keys only
 * accumulate until clear empties both the set and the worker's list. shutdown stops the worker and
 * waits for it.
 */
package com.vk.im.engine.internal.queue;

import android.support.v4.util.ArraySet;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.EmptyList;

public final class MoneyRequestKeyQueue
{
  private final Object lock = new Object();
  private final MoneyRequestKeyWorker worker;
  private final ArraySet<String> keys;
  
  public MoneyRequestKeyQueue(ImEngine2 engine)
  {
    this.worker = new MoneyRequestKeyWorker(engine);
    this.keys = new ArraySet();
    this.worker.start();
  }
  
  private final void addKeys(Collection<String> newKeys)
  {
    if (newKeys.isEmpty()) {
      return;
    }
    synchronized (this.lock)
    {
      int sizeBefore = this.keys.size();
      this.keys.addAll(newKeys);
      // The worker only gets a new snapshot when the set actually changed
      if (sizeBefore != this.keys.size()) {
        // A new list is passed, so later additions to the set do not reach the list the worker was
        // given.
        this.worker.setKeys(new ArrayList<>(this.keys));
      }
    }
  }
  
  public final synchronized void clear()
  {
    synchronized (this.lock)
    {
      this.keys.clear();
      this.worker.setKeys((Collection)(List)EmptyList.INSTANCE);
    }
  }
  
  public final void addDialogs(Collection<Dialog> dialogs)
  {
    addKeys(MoneyRequestKeys.INSTANCE.collectFromDialogs(dialogs));
  }
  
  public final synchronized void shutdown()
    throws InterruptedException
  {
    synchronized (this.lock)
    {
      this.worker.quit();
      // join runs while holding lock, so addKeys and clear block until the worker has ended.
      this.worker.join();
    }
  }
  
  public final void addMsgs(Collection<? extends Msg> msgs)
  {
    addKeys(MoneyRequestKeys.INSTANCE.collectFromMsgs(msgs));
  }
}
