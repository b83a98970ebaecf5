/*
 * Fills a lookup from each L.LogType ordinal to a switch case number, with d, v, i, w, e as 1 to
 * 5; any LogType not set here keeps 0.
 */
package com.vk.logging;

import com.renrero.next.utils.L;

// Switch table mapping L.LogType values to case indexes.
public final class DebugFirstLogTypeMapping {
   public static final int[] $EnumSwitchMapping$0 = new int[L.LogType.values().length];

   static {
      $EnumSwitchMapping$0[L.LogType.d.ordinal()] = 1;
      $EnumSwitchMapping$0[L.LogType.v.ordinal()] = 2;
      $EnumSwitchMapping$0[L.LogType.i.ordinal()] = 3;
      $EnumSwitchMapping$0[L.LogType.w.ordinal()] = 4;
      $EnumSwitchMapping$0[L.LogType.e.ordinal()] = 5;
   }
}
