/*
 * Builds an account.lookupContacts call from a list of contacts and parses the answer into two
 * lists of profiles. The constructor flattens every contact's phones into one contacts parameter.
 * parseResponse reads the user's friends from the Source once, and fill drops any returned user
 * among them. fill also attaches the Source's common-contacts text to users with a positive
 * common_count. A missing response or array gives empty lists, never null.
 */
package com.vk.api.account;

import com.renrero.next.RequestUserProfile;
import com.renrero.next.UserProfile;
import com.vk.api.base.ApiRequest;
import com.vk.dto.common.ContactEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks up the people behind one import source's contacts: those found ("requests", the user's own
 * friends left out) and, when asked with enableOther, the others they may know.
 */
public final class FriendsRecommendationsRequest extends ApiRequest<FriendsRecommendationsRequest.Result> {

	/**
	 * Supplies the friend list to filter by and the text shown for a number of shared contacts.
	 */
	public interface Source {
		ArrayList<UserProfile> getFriends();

		String getCommonContacts(int count);
	}

	public static final class Result {
		public final List<RequestUserProfile> requests = new ArrayList<>();
		public final List<RequestUserProfile> others = new ArrayList<>();
	}

	private final Source source;

	public FriendsRecommendationsRequest(Source source, String service, List<ContactEntry> contacts, String userId, boolean enableOther) {
		super("account.lookupContacts");
		this.source = source;
		List<String> keys = new ArrayList<>();
		// Only phone numbers are sent. A contact with no phones adds nothing, and a number shared
		// by two contacts is sent twice.
		for (ContactEntry contact : contacts) keys.addAll(contact.phones);
		putParam("service", service);
		putParam("contacts", keys);
		putParam("mycontact", userId);
		putParam("return_all", enableOther ? 1 : 0);
		putParam("fields", "online,photo_100,photo_50,common_count");
	}

	@Override
	public Result parseResponse(JSONObject json) {
		JSONObject response = json.optJSONObject("response");
		// Built once per parse, so each returned user costs one set lookup rather than a scan of
		// the friend list.
		Set<Integer> friends = new HashSet<>();
		for (UserProfile friend : source.getFriends()) friends.add(friend.uid);
		Result result = new Result();
		fill(response == null ? null : response.optJSONArray("found"), friends, result.requests);
		fill(response == null ? null : response.optJSONArray("other"), friends, result.others);
		return result;
	}

	private void fill(JSONArray users, Set<Integer> friends, List<RequestUserProfile> into) {
		if (users == null) return;
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			RequestUserProfile profile = new RequestUserProfile(new UserProfile(user));
			// Checked after the profile is built, because the id comes from the parsed profile's
			// uid.
			if (friends.contains(profile.uid)) continue;
			int common = user.optInt("common_count");
			// For example, common_count 3 sets secondaryInfo to getCommonContacts(3), while 0 or a
			// missing field leaves secondaryInfo unset.
			if (common > 0) profile.secondaryInfo = source.getCommonContacts(common);
			into.add(profile);
		}
	}
}
