package com.vk.im.engine.models.groups;

/**
 * Whether the account lets a group write to it, as the account set it before the server took it; version orders
 * the changes
 */
public final class GroupMsgReceiveEnabledPending {
    public int groupId;
    public boolean isEnabled;
    public int version;
}
