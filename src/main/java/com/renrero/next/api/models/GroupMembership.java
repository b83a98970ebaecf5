/*
 * Pairs a Group with an Owner and adds active, flag and position state; toString shows only the
 * group.
 */
package com.renrero.next.api.models;

import com.vk.dto.newsfeed.Owner;

public final class GroupMembership extends DataHolder {
    public boolean active;
    public Boolean flagged;
    public int position;
    public Group group;
    public Owner owner;

    @Override
    public final String toString() {
        return group.toString();
    }
}
