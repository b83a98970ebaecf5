/*
 * Builds a groups.search request for one page of groups that match a text query, with each item
 * parsed by Group.PARSER.
 */
package com.renrero.next.api.groups;

import com.renrero.next.api.ListApiRequest;
import com.renrero.next.api.models.Group;

/**
 * Groups.search (query)
 */
public final class SearchGroups extends ListApiRequest<Group>
{

    public SearchGroups(String query, int offset, int count)
    {
        super("groups.search", Group.PARSER);
        putParam("q", query).putParam("offset", offset).putParam("count", count);
        // Asks for extra group fields in one comma-separated value so each parsed Group carries
        // them.
        putParam("fields", "start_date,members_count,verified,trending,activity,vkpay_can_transfer");
    }
}
