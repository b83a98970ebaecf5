package com.renrero.next.api.execute;

import android.text.TextUtils;

import com.renrero.next.api.BooleanApiRequest;

public final class ReportContent extends BooleanApiRequest
{
	/**
	 * @param oid the owner ID
	 * @param id the item ID
	 * @param type the item type
	 * @param ref source
	 * @param reason the reason
	 * @param trackCode the track code, sent only if not empty
	 */
	public ReportContent(int oid, int id, String type, String ref, int reason, String trackCode)
	{
		super("execute.reportContent");
		putParam("owner_id", oid);
		putParam("item_id", id);
		putParam("type", type);
		putParam("reason", reason);
		putParam("func_v", 2);
		// A null ref is sent as an empty string, so the parameter is always present.
		putParam("ref", ref == null ? "" : ref);
		if (!TextUtils.isEmpty(trackCode))
		{
			putParam("track_code", trackCode);
		}
	}
}
