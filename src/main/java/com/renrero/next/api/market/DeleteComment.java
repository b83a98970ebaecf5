/*
 * Builds a market.deleteComment request that names one comment by owner id and comment id and
 * yields a boolean result.
 */
package com.renrero.next.api.market;

import com.renrero.next.api.BooleanApiRequest;

public final class DeleteComment extends BooleanApiRequest
{
	public DeleteComment(int ownerId, int commentId)
	{
		super("market.deleteComment");
		putParam("owner_id", ownerId).putParam("comment_id", commentId);
	}
}
