/*
 * Request for messages.allowMessagesFromGroup that sends the group id and also keeps it in a final
 * field.
 */
package com.vk.api.groups;

import com.renrero.next.api.ApiRequest;

public final class AllowMessagesFromGroup extends ApiRequest
{
    private final int groupId;

    public AllowMessagesFromGroup( int groupId )
    {
        super( "messages.allowMessagesFromGroup" );
        this.groupId = groupId;
        putParam( "group_id", this.groupId );
    }
}
