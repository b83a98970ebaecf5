/*
 * Maps each deactivation state's ordinal to a case number: Deleted gives 1, Banned gives 2, and
 * every other state keeps the array default 0.
 */
package com.vk.profile.adapter.items.deactivation;

import com.renrero.next.api.ExtendedUserProfile;

/**
 * Maps {@link ExtendedUserProfile.Deactivated} ordinals to switch case indexes.
 */
public final class DeactivationStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ExtendedUserProfile.Deactivated.values().length];

    static {
        $EnumSwitchMapping$0[ExtendedUserProfile.Deactivated.Deleted.ordinal()] = 1;
        $EnumSwitchMapping$0[ExtendedUserProfile.Deactivated.Banned.ordinal()] = 2;
    }
}
