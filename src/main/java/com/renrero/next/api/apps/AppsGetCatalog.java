/*
 * Builds the request from a CatalogInfo: with a genre it asks for that genre's games, without one
 * for the installed filter, and offset and count page through either. The answer becomes a Result
 * holding the page of apps as a VKList and the catalogue's genres; AppsLoader reads the page and
 * its total to decide whether to ask for more.
 */
package com.renrero.next.api.apps;

import com.vk.api.base.ApiRequest;
import com.vk.dto.games.GameGenre;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * apps.getCatalog: a page of the games catalogue, one genre's games or the user's installed ones,
 * with the catalogue's genres.
 */
public final class AppsGetCatalog extends ApiRequest<AppsGetCatalog.Result> {

    public AppsGetCatalog(CatalogInfo info, int offset, int count) {
        super("apps.getCatalog");
        // A null genre means the user's installed games, so genre_id and filter are never sent
        // together.
        if (info.genre != null) putParam("genre_id", info.genre.id);
        else putParam("filter", "installed");
        putParam("offset", offset);
        putParam("count", count);
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        Result result = new Result();
        result.apps = new VKList<>(response, ApiApplication::new);
        // The genres array is optional; without it the list stays empty.
        JSONArray genres = response.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            result.genres.add(new GameGenre(genres.getJSONObject(i)));
        }
        return result;
    }

    public static final class Result {
        public VKList<ApiApplication> apps;
        /**
         * Final and filled in place by parseResponse, while apps is assigned once there.
         */
        public final ArrayList<GameGenre> genres = new ArrayList<>();
    }
}
