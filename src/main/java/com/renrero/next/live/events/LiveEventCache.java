/*
 * Holds per-key state in three maps: lists of LiveEventModel used as queues, strings, and
 * booleans. Missing keys read as an empty queue, "" and false.
 */
package com.renrero.next.live.events;

import com.renrero.next.live.api.models.LiveEventModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LiveEventCache {

  private static volatile LiveEventCache instance = null;
  private final Map<String, LinkedList<LiveEventModel>> queues;
  private final Map<String, String> values;
  private final Map<String, Boolean> flags;

  private LiveEventCache() {
    this.queues = new HashMap();
    this.values = new HashMap();
    this.flags = new HashMap();
  }

  public static LiveEventCache getInstance() {
    if (instance == null) {
      synchronized (LiveEventCache.class) {
        if (instance == null) {
          instance = new LiveEventCache();
        }
      }
    }

    return instance;
  }

  /**
   * Creates and stores an empty list on first use and returns the stored list itself, so changes
   * made through it show in later calls. enqueue and dequeue also go through here, so a dequeue on
   * an unknown key leaves an empty queue behind.
   */
  public final LinkedList<LiveEventModel> getQueue(String key) {
    LinkedList<LiveEventModel> result = queues.get(key);
    if (result == null) {
      result = new LinkedList<>();
      queues.put(key, result);
    }
    return result;
  }

  public final void enqueue(String key, LiveEventModel event) {
    getQueue(key).add(event);
  }

  public final void setFlag(String key, Boolean state) {
    flags.put(key, state);
  }

  public final void setValue(String key, String text) {
    values.put(key, text);
  }

  public final String getValue(String key) {
    String result = values.get(key);
    return result != null ? result : "";
  }

  /**
   * Removes only the first element equal to event, and does nothing if there is none.
   */
  public final void dequeue(String key, LiveEventModel event) {
    getQueue(key).remove(event);
  }

  public final boolean getFlag(String key) {
    Boolean flag = flags.get(key);
    if (flag == null) {
      flag = false;
    }
    return flag;
  }

}
