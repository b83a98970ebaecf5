package com.vk.api.groups;

import com.renrero.next.api.BooleanApiRequest;

public final class AllowMessagesFromGroup extends BooleanApiRequest
{
    private final int groupId;

    /**
     * groupId is kept in a field and also sent as group_id.
     */
    public AllowMessagesFromGroup( int groupId )
    {
        super( "messages.allowMessagesFromGroup" );
        this.groupId = groupId;
        putParam( "group_id", this.groupId );
    }
}
