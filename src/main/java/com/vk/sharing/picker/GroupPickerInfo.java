package com.vk.sharing.picker;

/**
 * What the sharing sheet's community choice starts from: the community the shared thing belongs to (0: none), which
 * the list of communities to post to must hold.
 */
public final class GroupPickerInfo {
    public final int groupId;

    public GroupPickerInfo(int groupId) {
        this.groupId = groupId;
    }
}
