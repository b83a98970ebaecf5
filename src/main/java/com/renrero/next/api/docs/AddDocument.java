/*
 * Builds a docs.add request that returns a boolean result.
 */
package com.renrero.next.api.docs;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrero.next.api.BooleanApiRequest;

public final class AddDocument extends BooleanApiRequest
{
	public AddDocument(int oid, int did, @Nullable String accessKey)
	{
		super("docs.add");
		// Each ID is sent under both its short and its long parameter name.
		putParam("oid", oid).putParam("owner_id", oid);
		putParam("did", did).putParam("doc_id",   did);
		// access_key is left out when it is null or empty.
		if(!TextUtils.isEmpty(accessKey))
			putParam("access_key", accessKey);
	}
}
