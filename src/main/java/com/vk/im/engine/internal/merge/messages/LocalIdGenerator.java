/*
 * Packs message weights into a long and reads the id back out.
 */
package com.vk.im.engine.internal.merge.messages;

import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.messages.Msg;

public final class LocalIdGenerator
{
  public static final LocalIdGenerator INSTANCE = new LocalIdGenerator();
  
  private LocalIdGenerator() {}
  
  public static int extractId(Weight weight)
  {
    // Shifting right by 24 drops the index, and the mask keeps 31 bits, which also discards the
    // flag at bit 62. For id 5 and index 3 the packed value is 83886083, and 83886083 >> 24 gives
    // 5.
    return (int)(weight.getValue() >> 24 & Integer.MAX_VALUE);
  }
  
  // Packs the flag at bit 62, the id from bit 24 and the local index in the low 24 bits
  private static Weight pack(boolean flag, int id, int index)
  {
    if (index >= 16777216) {
      throw new IllegalArgumentException("Too big localId. Re-install app");
    }
    long l = id;
    long i = flag ? 1L : 0L;
    return new Weight(index | i << 62 | l << 24);
  }
  
  public final Weight newLocalId(Msg msg)
  {
    return pack(false, msg.getVkId(), 0);
  }
  
  public final Weight newLocalIdIndexed(Msg msg, int id)
  {
    return pack(msg.isSyncing(), id, msg.getId());
  }
}
