/*
 * Builds a docs.delete request that sends the owner and document IDs, each under two parameter
 * names.
 */
package com.renrero.next.api.docs;

import com.renrero.next.api.BooleanApiRequest;

public final class DeleteDocument extends BooleanApiRequest
{
	public DeleteDocument(int oid, int did)
	{
		super("docs.delete");
		putParam("oid", oid).putParam("owner_id", oid);
		putParam("did", did).putParam("doc_id",   did);
	}
}
