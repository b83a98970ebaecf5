/*
 * Part of the API server's stand-in (see ApiServer): the API methods that the app's request classes
 * call, each answering from the Store's state and changing it, in the form their parsers read.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Methods {
    private Methods() {
    }

    static void register(Store s) {
        people(s);
        account(s);
        messages(s);
        stickers(s);
        friends(s);
        groups(s);
        search(s);
        fave(s);
        photosAndDocs(s);
        stats(s);
        liveMedia(s);
        imUi(s);
        music(s);
        profiles(s);
        shell(s);
        people2(s);
        newsfeed(s);
        video(s);
    }

    static List<Object> users(Store s, int viewer, List<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) list.add(id < 0 ? s.groupJson(viewer, -id) : s.userJson(viewer, id));
        return list;
    }

    /** {"count", "items"} of one page of the people given. */
    static JsonObject userPage(Store s, Call c, List<Integer> ids) {
        return Json.obj("count", ids.size(), "items", Json.list(users(s, c.me, c.page(ids, 100))));
    }

    private static void friends(Store s) {
        s.on("friends.delete", c -> {
            int other = s.user(c.num("user_id")).id;
            int before = s.friendStatus(c.me, other);
            s.friendRequests.remove(Store.pair(c.me, other));
            if (before == 2) s.friendRequests.remove(Store.pair(other, c.me));
            return Json.obj("success", 1, "friend_deleted", before == 3 ? 1 : null, "out_request_deleted", before == 1 ? 1 : null,
                    "in_request_deleted", before == 2 ? 1 : null);
        });
        s.on("friends.add", c -> {
            int other = s.user(c.num("user_id")).id;
            if (other == c.me) throw new ApiError(174, "Cannot add user himself as friend");
            int before = s.friendStatus(c.me, other);
            s.friendRequests.add(Store.pair(c.me, other));
            // A request sent again while the caller's earlier one is still pending answers 1 here,
            // where VK answers 4 for a repeated request.
            return before == 2 ? 2 : before == 3 ? 2 : 1;
        });
        s.on("friends.deleteAllRequests", c -> {
            s.friendRequests.removeIf(p -> (int) (long) p == c.me && !s.friends((int) (p >> 32), c.me));
            return 1;
        });
        s.on("friends.edit", c -> {
            // Only checks that the user is a friend: list_ids is never read and nothing is stored,
            // whereas VK's friends.edit puts the friend into the friend lists it is given.
            if (!s.friends(c.me, c.num("user_id"))) throw new ApiError(15, "Access denied: not a friend");
            return 1;
        });
        s.on("friends.getMutual", c -> {
            List<Integer> mutual = s.friendsOf(c.num("source_uid", c.me));
            mutual.retainAll(s.friendsOf(c.num("target_uid")));
            // Asked with fields, the page holds the profiles themselves.
            if (c.has("fields")) return userPage(s, c, mutual);
            return Json.list(c.page(mutual, 100));
        });
        s.on("friends.getFeatureUsers", c -> userPage(s, c, new ArrayList<>()));
        s.on("friends.getRecommendations", c -> {
            List<Integer> ids = new ArrayList<>();
            for (int id : s.users.keySet()) {
                if (id != c.me && s.friendStatus(c.me, id) == 0 && !s.hiddenSuggestions.contains(Store.pair(c.me, id))) ids.add(id);
            }
            return Json.obj("count", ids.size(), "items", Json.list(users(s, c.me, ids)), "next_from", "");
        });
        s.on("friends.hideSuggestion", c -> {
            s.hiddenSuggestions.add(Store.pair(c.me, s.user(c.num("user_id")).id));
            return 1;
        });
        // Places the caller for the timeout and lists the others placed within the radius (step 1 to 4: 300 m to 150 km).
        s.on("users.getNearby", c -> {
            double lat = Double.parseDouble(c.str("latitude")), lon = Double.parseDouble(c.str("longitude"));
            s.places.put(c.me, new double[]{lat, lon, Store.now() + c.num("timeout", 7200)});
            double radius = new double[]{300, 2400, 18000, 150000}[Math.max(1, Math.min(4, c.num("radius", 1))) - 1];
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, double[]> e : s.places.entrySet()) {
                double[] p = e.getValue();
                double dy = (p[0] - lat) * 111000, dx = (p[1] - lon) * 111000 * Math.cos(Math.toRadians(lat));
                if (e.getKey() != c.me && p[2] >= Store.now() && Math.hypot(dx, dy) <= radius) ids.add(e.getKey());
            }
            List<Object> items = users(s, c.me, ids);
            for (Object u : items) {
                List<Integer> mutual = s.friendsOf(c.me);
                mutual.retainAll(s.friendsOf(((JsonObject) u).get("id").getAsInt()));
                ((JsonObject) u).addProperty("common_count", mutual.size());
            }
            return Json.obj("count", items.size(), "items", Json.list(items));
        });
        // The accounts behind an import's contacts (by their logins) and, asked with return_all, the others the caller may know.
        s.on("account.lookupContacts", c -> {
            // Contacts are matched against logins only, and the service param is never read,
            // whereas VK's account.lookupContacts requires a service (such as email or phone) that
            // says what kind of contacts it is given.
            Set<String> keys = new HashSet<>(java.util.Arrays.asList(c.str("contacts", "").split(",")));
            List<Integer> found = new ArrayList<>(), other = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.id == c.me) continue;
                if (u.login != null && keys.contains(u.login)) found.add(u.id);
                else if (c.num("return_all", 0) == 1 && s.friendStatus(c.me, u.id) == 0 && !s.hiddenSuggestions.contains(Store.pair(c.me, u.id))) other.add(u.id);
            }
            return Json.obj("found", Json.list(users(s, c.me, found)), "other", Json.list(users(s, c.me, other)));
        });
        s.on("friends.markNewRecommendationsAsViewed", c -> 1);
        s.on("friends.markRequestsRead", c -> {
            for (int id : incoming(s, c.me)) s.viewedRequests.add(Store.pair(id, c.me));
            return 1;
        });
        s.on("execute.getFriendRequestsNotifications", c -> {
            List<Integer> ids = c.page(incoming(s, c.me), 100);
            List<Object> items = new ArrayList<>();
            for (int id : ids) {
                List<Integer> mutual = s.friendsOf(id);
                mutual.retainAll(s.friendsOf(c.me));
                items.add(Json.obj("user_id", id, "message", "", "mutual", Json.obj("count", mutual.size(), "users", Json.list(mutual))));
            }
            return Json.obj("count", incoming(s, c.me).size(), "items", Json.list(items), "profiles", Json.list(users(s, c.me, ids)));
        });
        s.on("users.getFollowers", c -> userPage(s, c, incoming(s, c.num("user_id", c.me))));
    }

    /** Who asked the user to be friends and is not one yet. */
    static List<Integer> incoming(Store s, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (int id : s.users.keySet()) if (s.friendStatus(userId, id) == 2) ids.add(id);
        return ids;
    }

    private static void groups(Store s) {
        s.on("execute.groupsGet", c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Group g : s.groups.values()) if (g.members.contains(c.num("user_id", c.me))) list.add(s.groupJson(c.me, g.id));
            return Json.items(list);
        });
        s.on("groups.approveRequest", c -> {
            Store.Group g = admin(s, c);
            int user = c.num("user_id");
            if (!g.requests.remove(user)) throw new ApiError(100, "One of the parameters specified was missing or invalid: no request from user_id");
            g.members.add(user);
            return 1;
        });
        s.on("groups.banUser", c -> {
            Store.Group g = admin(s, c);
            int user = s.user(c.num("user_id")).id;
            g.members.remove(user);
            g.banned.put(user, Json.obj("end_date", c.num("end_date", 0), "reason", c.num("reason", 0), "comment", c.str("comment", ""),
                    "comment_visible", c.num("comment_visible", 0), "admin_id", c.me, "date", Store.now()));
            return 1;
        });
        s.on("groups.unbanUser", c -> admin(s, c).banned.remove(c.num("user_id")) != null ? 1 : 0);
        s.on("groups.create", c -> {
            Store.Group g = new Store.Group();
            g.id = s.groups.size() + 1;
            g.name = c.str("title");
            g.type = c.str("type", "group");
            g.admins.add(c.me);
            g.members.add(c.me);
            g.managers.put(c.me, "creator");
            s.groups.put(g.id, g);
            return s.groupJson(c.me, g.id);
        });
        s.on("groups.deleteLink", c -> admin(s, c).links.remove(c.num("link_id")) != null ? 1 : 0);
        s.on("groups.editLink", c -> {
            JsonObject link = admin(s, c).links.get(c.num("link_id"));
            if (link == null) throw new ApiError(104, "Not found: link_id");
            link.addProperty(link.get("edit_title").getAsInt() == 1 ? "name" : "desc", c.str("text", ""));
            return 1;
        });
        // A page of this site keeps its own title (the text becomes its description); another
        // site's link takes the text as its title, which can be edited later.
        s.on("groups.addLink", c -> {
            Store.Group g = admin(s, c);
            String url = c.str("link");
            boolean own = url.matches("https?://(m\\.)?vk\\.com/.*");
            int id = g.links.isEmpty() ? 1 : Collections.max(g.links.keySet()) + 1;
            JsonObject link = Json.obj("id", id, "url", url, "name", own ? url.replaceFirst("^.*/", "") : c.str("text", ""),
                    "desc", own ? c.str("text", "") : "", "edit_title", own ? 0 : 1);
            g.links.put(id, link);
            return link;
        });
        s.on("execute.editGroupWithPlace", c -> {
            Store.Group g = admin(s, c);
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                switch (e.getKey()) {
                    case "title": g.name = e.getValue(); break;
                    case "description": g.description = e.getValue(); break;
                    case "access_token": case "group_id": case "lang": case "device_id": case "v": break;
                    default: g.settings.addProperty(e.getKey(), e.getValue());
                }
            }
            return 1;
        });
        s.on("groups.getSettings", c -> admin(s, c).settings.deepCopy());
        s.on("groups.editManager", c -> {
            Store.Group g = admin(s, c);
            int user = s.user(c.num("user_id")).id;
            String role = c.str("role", "");
            if (role.isEmpty()) {
                g.managers.remove(user);
                g.admins.remove(user);
            } else {
                g.managers.put(user, role);
                g.admins.add(user);
            }
            return 1;
        });
        s.on("groups.getInvitedUsers", c -> userPage(s, c, new ArrayList<>(s.group(c.num("group_id")).invited)));
        s.on("groups.getMembers", c -> {
            Store.Group g = s.group(c.num("group_id"));
            List<Integer> ids = new ArrayList<>(g.members);
            if ("friends".equals(c.str("filter", ""))) ids.retainAll(s.friendsOf(c.me));
            if (!"managers".equals(c.str("filter", ""))) return userPage(s, c, ids);
            // Managers come with their role.
            ids.retainAll(g.admins);
            JsonObject page = userPage(s, c, ids);
            for (JsonElement e : page.getAsJsonArray("items")) {
                JsonObject u = e.getAsJsonObject();
                u.addProperty("role", g.managers.getOrDefault(u.get("id").getAsInt(), "administrator"));
            }
            return page;
        });
        s.on("groups.getRequests", c -> userPage(s, c, new ArrayList<>(admin(s, c).requests)));
        s.on("groups.invite", c -> {
            Store.Group g = s.group(c.num("group_id"));
            if (!g.members.contains(c.me)) throw new ApiError(15, "Access denied: not a member");
            g.invited.add(s.user(c.num("user_id")).id);
            g.invitedBy.put(c.num("user_id"), c.me);
            return 1;
        });
        s.on("groups.join", c -> {
            Store.Group g = s.group(c.num("group_id"));
            if (g.banned.containsKey(c.me)) throw new ApiError(15, "Access denied: you are banned in this community");
            if ("closed".equals(g.type)) g.requests.add(c.me);
            else g.members.add(c.me);
            g.invited.remove(c.me);
            return 1;
        });
        s.on("groups.leave", c -> {
            Store.Group g = s.group(c.num("group_id"));
            g.admins.remove(c.me);
            boolean declined = g.invited.remove(c.me);
            return g.members.remove(c.me) || declined ? 1 : 0;
        });
        s.on("groups.getInvites", c -> {
            List<JsonObject> invites = new ArrayList<>();
            for (Store.Group g : s.groups.values()) {
                if (!g.invited.contains(c.me)) continue;
                JsonObject item = s.groupJson(c.me, g.id);
                item.addProperty("invited_by", g.invitedBy.getOrDefault(c.me, g.admins.isEmpty() ? 0 : g.admins.iterator().next()));
                invites.add(item);
            }
            int from = Math.min(c.num("offset", 0), invites.size()), to = Math.min(from + c.num("count", 20), invites.size());
            JsonArray items = new JsonArray(), profiles = new JsonArray();
            for (JsonObject item : invites.subList(from, to)) {
                items.add(item);
                int by = item.get("invited_by").getAsInt();
                if (by > 0) profiles.add(s.userJson(c.me, by));
            }
            return Json.obj("count", invites.size(), "items", items, "profiles", profiles);
        });
        s.on("groups.removeUser", c -> admin(s, c).members.remove(c.num("user_id")) ? 1 : 0);
        s.on("groups.search", c -> {
            List<Object> found = new ArrayList<>();
            for (Store.Group g : s.groups.values()) if (matches(g.name, c.str("q", ""))) found.add(s.groupJson(c.me, g.id));
            return Json.obj("count", found.size(), "items", Json.list(c.page(found, 20)));
        });
    }

    /** The group of group_id, if the caller runs it; else error 15. */
    static Store.Group admin(Store s, Call c) {
        Store.Group g = s.group(c.num("group_id"));
        if (!g.admins.contains(c.me)) throw new ApiError(15, "Access denied: you are not an admin of this community");
        return g;
    }

    static boolean matches(String text, String query) {
        return query.isEmpty() || text.toLowerCase().contains(query.toLowerCase());
    }

    private static void search(Store s) {
        s.on("search.addRecents", c -> {
            List<Integer> list = s.recents.computeIfAbsent(c.me, k -> new ArrayList<>());
            for (int id : c.ints("owner_ids")) {
                list.remove((Integer) id);
                list.add(0, id);
            }
            return 1;
        });
        s.on("search.clearRecents", c -> {
            s.recents.remove(c.me);
            return 1;
        });
        s.on("search.getHints", c -> {
            List<Object> items = new ArrayList<>();
            for (int id : found(s, c.str("q", ""), true)) {
                items.add(id > 0 ? Json.obj("type", "profile", "profile", s.userJson(c.me, id)) : Json.obj("type", "group", "group", s.groupJson(c.me, -id)));
            }
            return Json.obj("count", items.size(), "items", Json.list(c.page(items, c.num("limit", 50))));
        });
        s.on("execute.searchAll", c -> {
            String q = c.str("q", "");
            JsonObject answer = Json.obj("hints", hints(s, c, found(s, q, true)));
            if (q.isEmpty()) answer.add("recent", hints(s, c, s.recents.getOrDefault(c.me, new ArrayList<>())));
            return answer;
        });
        s.on("execute.searchPeople", c -> {
            List<Integer> people = found(s, c.str("q", ""), false);
            people.removeIf(id -> id < 0 || id == c.me || c.has("sex") && s.user(id).sex != (c.str("sex").equals("female") ? 1 : 2));
            return Json.obj("search", hints(s, c, people));
        });
        s.on("execute.searchGroups", c -> {
            List<Integer> found = found(s, c.str("q", ""), true);
            found.removeIf(id -> id > 0);
            return Json.obj("search", hints(s, c, found));
        });
        s.on("users.search", c -> {
            List<Integer> people = found(s, c.str("q", ""), false);
            people.removeIf(id -> id < 0 || id == c.me || c.num("sex", 0) != 0 && s.user(id).sex != c.num("sex"));
            return Json.obj("count", people.size(), "items", Json.list(users(s, c.me, c.page(people, c.num("limit", 20)))));
        });
    }

    /** Users (ids) and, with groups, communities (-ids) whose name matches the query. */
    static List<Integer> found(Store s, String q, boolean groups) {
        List<Integer> ids = new ArrayList<>();
        for (Store.User u : s.users.values()) if (matches(u.first + " " + u.last, q)) ids.add(u.id);
        if (groups) for (Store.Group g : s.groups.values()) if (matches(g.name, q)) ids.add(-g.id);
        return ids;
    }

    /** {"count", "items": [{"type", "profile"|"group"}]} of one page, as the search parsers read it. */
    static JsonObject hints(Store s, Call c, List<Integer> ids) {
        List<Object> items = new ArrayList<>();
        int offset = Math.max(0, c.num("offset", 0));
        for (int id : ids.subList(Math.min(offset, ids.size()), Math.min(ids.size(), offset + c.num("limit", 20)))) {
            items.add(id > 0 ? Json.obj("type", "profile", "profile", s.userJson(c.me, id), "description", "")
                    : Json.obj("type", "group", "group", s.groupJson(c.me, -id), "description", ""));
        }
        return Json.obj("count", ids.size(), "items", Json.list(items));
    }

    private static void fave(Store s) {
        s.on("fave.addLink", c -> {
            List<JsonObject> links = s.faveLinks.computeIfAbsent(c.me, k -> new ArrayList<>());
            links.add(Json.obj("id", String.valueOf(links.size() + 1), "url", c.str("link"), "title", c.str("text", c.str("link")),
                    "description", "", "photo_50", s.picture("link"), "photo_100", s.picture("link")));
            return 1;
        });
        s.on("fave.removeLink", c -> {
            boolean removed = s.faveLinks.getOrDefault(c.me, new ArrayList<>()).removeIf(l ->
                    l.get("id").getAsString().equals(c.str("link_id", "")) || l.get("url").getAsString().equals(c.str("link", "")));
            return removed ? 1 : 0;
        });
        s.on("fave.addUser", c -> {
            s.faveUsers.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(s.user(c.num("user_id")).id);
            return 1;
        });
        s.on("fave.addGroup", c -> {
            s.faveGroups.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(s.group(c.num("group_id")).id);
            return 1;
        });
        s.on("fave.removeGroup", c -> s.faveGroups.getOrDefault(c.me, new java.util.HashSet<>()).remove(c.num("group_id")) ? 1 : 0);
        s.on("fave.removeUser", c -> s.faveUsers.getOrDefault(c.me, new java.util.HashSet<>()).remove(c.num("user_id")) ? 1 : 0);
        s.on("fave.getUsers", c -> userPage(s, c, new ArrayList<>(s.faveUsers.getOrDefault(c.me, new java.util.LinkedHashSet<>()))));
        s.on("fave.addArticle", c -> {
            JsonObject article = null;
            for (JsonObject a : s.items("article")) if (a.get("url").getAsString().equals(c.str("url"))) article = a;
            if (article == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: url");
            s.faveArticles.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(Store.key(article));
            return 1;
        });
        s.on("fave.removeArticle", c -> s.faveArticles.getOrDefault(c.me, new java.util.HashSet<>()).remove(c.num("owner_id") + "_" + c.num("article_id")) ? 1 : 0);
        s.on("fave.getArticles", c -> faved(s, c, "article", s.faveArticles));
        s.on("fave.getPosts", c -> faved(s, c, "post", s.favePosts));
        s.on("fave.getPhotos", c -> faved(s, c, "photo", s.favePhotos));
        s.on("fave.addPodcastEpisode", c -> {
            s.find("podcast", c.num("owner_id"), c.num("episode_id"));
            s.favePodcasts.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(c.num("owner_id") + "_" + c.num("episode_id"));
            return 1;
        });
        s.on("fave.getLinks", c -> {
            List<JsonObject> links = s.faveLinks.getOrDefault(c.me, new ArrayList<>());
            return Json.obj("count", links.size(), "items", Json.list(c.page(links, 50)));
        });
        s.on("fave.getPodcastEpisodes", c -> faved(s, c, "podcast", s.favePodcasts));
        s.on("fave.removePodcastEpisode", c -> s.favePodcasts.getOrDefault(c.me, new java.util.HashSet<>()).remove(c.num("owner_id") + "_" + c.num("episode_id")) ? 1 : 0);
    }

    /** One page of the account's bookmarked items of the kind, with their owners. */
    static JsonObject faved(Store s, Call c, String kind, Map<Integer, java.util.Set<String>> faves) {
        java.util.Set<String> keys = faves.getOrDefault(c.me, new java.util.HashSet<>());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.items(kind)) if (keys.contains(Store.key(o))) list.add(o);
        List<Integer> owners = new ArrayList<>();
        for (JsonObject o : list) owners.add(o.get("owner_id").getAsInt());
        JsonObject answer = Json.obj("count", list.size(), "items", Json.list(c.page(list, 50)));
        s.addOwners(answer, c.me, owners);
        return answer;
    }

    private static void photosAndDocs(Store s) {
        s.on("photos.getUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/photo", "album_id", c.num("album_id", 0), "user_id", c.me));
        s.on("photos.getWallUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/photo", "album_id", -14, "user_id", c.me));
        s.on("photos.saveWallPhoto", c -> {
            JsonObject file = uploaded(s, c, "photo");
            int owner = c.num("group_id", 0) > 0 ? -c.num("group_id") : c.num("user_id", c.me);
            return Json.arr(s.add("photo", owner, Json.obj("album_id", -14, "user_id", c.me, "text", "", "sizes", s.sizes("upload" + file.get("size")), "tags", new JsonArray())));
        });
        s.on("photos.getUserPhotos", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : s.items("photo")) if (p.has("tags") && p.getAsJsonArray("tags").toString().contains("\"user_id\":" + c.num("user_id", c.me) + ",")) list.add(p);
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 20)));
        });
        s.on("execute.getTaggedPhotos", c -> {
            List<JsonObject> tagged = new ArrayList<>();
            List<Object> newTags = new ArrayList<>();
            List<Integer> placers = new ArrayList<>();
            for (JsonObject p : s.items("photo")) {
                if (!p.has("tags")) continue;
                boolean mine = false;
                for (JsonElement t : p.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject();
                    if (tag.get("user_id").getAsInt() != c.me) continue;
                    mine = true;
                    if (tag.has("confirmed") || !tag.has("placer_id")) continue;
                    JsonObject item = p.deepCopy();
                    item.addProperty("placer_id", tag.get("placer_id").getAsInt());
                    item.addProperty("tag_id", tag.get("id").getAsInt());
                    newTags.add(item);
                    placers.add(tag.get("placer_id").getAsInt());
                }
                if (mine) tagged.add(p);
            }
            JsonObject answer = Json.obj("new_tags", Json.obj("count", newTags.size(), "items", Json.list(newTags)),
                    "user_photos", Json.obj("count", tagged.size(), "items", Json.list(c.page(Content.reversed(tagged), 20))));
            s.addOwners(answer, c.me, placers);
            return answer;
        });
        s.on("photos.makeCover", c -> {
            JsonObject photo = ownPhoto(s, c);
            for (JsonObject p : s.ownedBy("photo", c.num("owner_id"))) {
                if (p.get("album_id").getAsInt() == c.num("album_id")) p.addProperty("is_cover", p == photo ? 1 : 0);
            }
            return 1;
        });
        s.on("photos.move", c -> {
            ownPhoto(s, c).addProperty("album_id", c.num("target_album_id"));
            return 1;
        });
        s.on("photos.removeTag", c -> {
            JsonObject photo = s.find("photo", c.num("owner_id"), c.num("photo_id"));
            JsonArray tags = photo.has("tags") ? photo.getAsJsonArray("tags") : new JsonArray();
            for (int i = 0; i < tags.size(); i++) {
                JsonObject tag = tags.get(i).getAsJsonObject();
                if (tag.get("id").getAsInt() == c.num("tag_id") && (photo.get("owner_id").getAsInt() == c.me || tag.get("user_id").getAsInt() == c.me)) {
                    tags.remove(i);
                    return 1;
                }
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: tag_id");
        });
        s.on("docs.get", c -> {
            List<JsonObject> list = s.ownedBy("doc", c.num("owner_id", c.me));
            java.util.Collections.reverse(list);
            if (c.num("type", 0) > 0) list.removeIf(d -> d.get("type").getAsInt() != c.num("type"));
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 50)));
        });
        s.on("docs.add", c -> {
            JsonObject doc = s.find("doc", c.num("owner_id"), c.num("doc_id")).deepCopy();
            return s.add("doc", c.me, doc).get("id");
        });
        s.on("docs.delete", c -> {
            if (c.num("owner_id") != c.me && !(c.num("owner_id") < 0 && s.group(c.num("owner_id")).admins.contains(c.me))) throw new ApiError(15, "Access denied");
            s.items("doc").remove(s.find("doc", c.num("owner_id"), c.num("doc_id")));
            return 1;
        });
        s.on("docs.search", c -> {
            List<JsonObject> mine = new ArrayList<>(), others = new ArrayList<>();
            for (JsonObject d : s.items("doc")) {
                if (!matches(d.get("title").getAsString(), c.str("q"))) continue;
                (d.get("owner_id").getAsInt() == c.me ? mine : others).add(d);
            }
            mine.addAll(others);
            return Json.obj("count", mine.size(), "items", Json.list(c.page(mine, 20)));
        });
        s.on("docs.getWallUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/doc"));
        s.on("docs.getUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/" + ("audio_message".equals(c.str("type", "")) ? "audio_message" : "doc")));
        s.on("photos.getMessagesUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/photo", "album_id", -3, "user_id", c.me));
        s.on("polls.getPhotoUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/photo"));
        // A poll's background: the uploaded photo, kept as the caller's, with its picture.
        s.on("polls.savePhoto", c -> {
            JsonObject file = uploaded(s, c, "photo");
            String url = s.picture("poll" + file.get("size"));
            return s.add("poll_photo", c.me, Json.obj("images", Json.arr(Json.obj("url", url, "width", 510, "height", 510))));
        });
        s.on("photos.saveMessagesPhoto", c -> {
            JsonObject file = uploaded(s, c, "photo");
            return Json.arr(s.add("photo", c.me, Json.obj("album_id", -3, "text", "", "sizes", s.sizes("upload" + file.get("size")), "tags", new JsonArray())));
        });
        s.on("messages.getRecentGraffities", c -> {
            List<JsonObject> list = s.ownedBy("doc", c.me);
            list.removeIf(d -> !d.has("graffiti") || s.hiddenGraffiti.contains(c.me + ":" + d.get("id").getAsInt()));
            return Json.list(c.page(list, c.num("limit", 20)));
        });
        s.on("messages.hideRecentGraffiti", c -> {
            s.find("doc", c.me, c.num("doc_id"));
            s.hiddenGraffiti.add(c.me + ":" + c.num("doc_id"));
            return 1;
        });
        s.on("docs.save", c -> {
            JsonObject file = s.uploads.remove(c.str("file"));
            if (file == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: file");
            if (file.get("kind").getAsString().equals("audio_message")) {
                String audio = "http://" + s.host + "/files/" + c.str("file") + ".ogg";
                JsonObject doc = s.add("doc", c.me, Json.obj("title", "audio_message.ogg", "size", file.get("size"), "ext", "ogg", "type", 5,
                        "url", audio, "link_ogg", audio, "link_mp3", audio, "duration", 1, "waveform", Json.arr(0, 5, 31)));
                JsonObject message = Json.obj("id", doc.get("id"), "owner_id", c.me, "duration", 1, "waveform", doc.get("waveform"),
                        "link_ogg", doc.get("url"), "link_mp3", doc.get("url"), "access_key", "");
                return Json.obj("type", "audio_message", "audio_message", message);
            }
            String title = c.str("title", file.get("name").getAsString());
            String ext = title.contains(".") ? title.substring(title.lastIndexOf('.') + 1) : "";
            return Json.arr(s.add("doc", c.me, Json.obj("title", title, "size", file.get("size"), "ext", ext, "type", docType(ext),
                    "url", "http://" + s.host + "/img/doc" + s.items("doc").size() + ".png")));
        });
    }

    /** The file that an upload answered with: the params "photo" (or "file") name its token. */
    static JsonObject uploaded(Store s, Call c, String key) {
        JsonObject file = s.uploads.remove(c.str(key));
        if (file == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key);
        return file;
    }

    /** 1 text, 3 gif, 4 image, 8 other, by the file's extension. */
    static int docType(String ext) {
        // Types 2, 5, 6 and 7 are never returned here, so a .zip comes out as 8. VK's document
        // types give archives 2, audio 5, video 6 and e-books 7.
        switch (ext.toLowerCase()) {
            case "txt": case "pdf": case "doc": case "docx": return 1;
            case "gif": return 3;
            case "png": case "jpg": case "jpeg": return 4;
            default: return 8;
        }
    }

    /** The photo of owner_id and photo_id, if the caller may change it. */
    static JsonObject ownPhoto(Store s, Call c) {
        int owner = c.num("owner_id", c.me);
        if (owner != c.me && !(owner < 0 && s.group(owner).admins.contains(c.me))) throw new ApiError(15, "Access denied");
        return s.find("photo", owner, c.num("photo_id"));
    }

    private static void people(Store s) {
        s.on("users.get", c -> {
            List<Integer> ids = c.has("user_ids") ? ids(c, "user_ids") : List.of(c.me);
            if (ids.size() == 1) s.viewed(ids.get(0), c.me);
            JsonArray list = new JsonArray();
            for (int id : ids) list.add(s.userJson(c.me, id));
            return list;
        });
        s.on("friends.get", c -> {
            List<Integer> ids = c.page(s.friendsOf(c.num("user_id", c.me)), 5000);
            if (!c.has("fields")) return Json.items(ids);
            List<Object> users = new ArrayList<>();
            for (int id : ids) users.add(s.userJson(c.me, id));
            return Json.obj("count", s.friendsOf(c.num("user_id", c.me)).size(), "items", Json.list(users));
        });
        s.on("groups.get", c -> {
            int userId = c.num("user_id", c.me);
            List<Object> list = new ArrayList<>();
            for (Store.Group g : s.groups.values()) {
                if (!g.members.contains(userId)) continue;
                if (c.str("filter", "").contains("admin") && !g.admins.contains(userId)) continue;
                list.add(c.flag("extended") ? s.groupJson(c.me, g.id) : g.id);
            }
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 1000)));
        });
        s.on("groups.getById", c -> {
            JsonArray list = new JsonArray();
            List<Integer> ids = c.has("group_ids") ? ids(c, "group_ids") : List.of(ids(c, "group_id").get(0));
            if (ids.size() == 1) s.viewed(-ids.get(0), c.me);
            for (int id : ids) {
                JsonObject group = s.groupJson(c.me, id);
                if (c.str("fields", "").contains("links")) group.add("links", Json.list(new ArrayList<>(s.group(id).links.values())));
                list.add(group);
            }
            return list;
        });
    }

    /**
     * stats.get: an owner's page views (a users.get or groups.getById of that one page by someone else),
     * per period: from date_from to date_to (yyyy-MM-dd) a day each, else the last intervals_count
     * intervals (day, week, month, year; all is one period back to the first view). Only the user
     * or a community's admins may see them.
     */
    private static void stats(Store s) {
        s.on("stats.get", c -> {
            int owner = c.has("group_id") ? -c.num("group_id") : c.num("user_id", c.me);
            if (owner > 0 ? owner != c.me : !s.group(-owner).admins.contains(c.me)) throw new ApiError(7, "Permission to perform this action is denied");
            List<LocalDate[]> periods = new ArrayList<>();
            if (c.has("date_from")) {
                for (LocalDate d = LocalDate.parse(c.str("date_from")); !d.isAfter(LocalDate.parse(c.str("date_to", c.str("date_from")))); d = d.plusDays(1)) periods.add(new LocalDate[]{d, d});
            } else {
                String interval = c.str("interval", "day");
                LocalDate end = LocalDate.now();
                for (int i = 0; i < c.num("intervals_count", 1); i++) {
                    LocalDate start = interval.equals("all") ? LocalDate.ofEpochDay(0) : end.minus(1, ChronoUnit.valueOf(interval.toUpperCase(Locale.ROOT) + "S")).plusDays(1);
                    periods.add(0, new LocalDate[]{start, end});
                    end = start.minusDays(1);
                }
            }
            JsonArray answer = new JsonArray();
            for (LocalDate[] p : periods) {
                int views = 0;
                Map<Integer, Boolean> viewers = new java.util.LinkedHashMap<>();
                for (int[] v : s.views) {
                    if (v[0] != owner || v[2] < p[0].toEpochDay() || v[2] > p[1].toEpochDay()) continue;
                    views++;
                    viewers.put(v[1], owner > 0 ? s.friends(owner, v[1]) : s.group(-owner).members.contains(v[1]));
                }
                int women = 0, subscribers = 0;
                for (Map.Entry<Integer, Boolean> e : viewers.entrySet()) {
                    if (s.user(e.getKey()).sex == 1) women++;
                    if (e.getValue()) subscribers++;
                }
                JsonArray sex = Json.list(List.of(Json.obj("value", "f", "count", women), Json.obj("value", "m", "count", viewers.size() - women)));
                answer.add(Json.obj("period_from", p[0].toString(), "period_to", p[1].toString(),
                        "visitors", Json.obj("views", views, "visitors", viewers.size(), "sex", sex),
                        "reach", Json.obj("reach", viewers.size(), "reach_subscribers", subscribers)));
            }
            return answer;
        });
    }

    /** Ids, or screen names of the form idN / clubN, in a comma-separated param. */
    static List<Integer> ids(Call c, String key) {
        List<Integer> ids = new ArrayList<>();
        for (String v : c.str(key).split(",")) {
            v = v.trim().replaceFirst("^(id|club|public)", "");
            // Only numbers, with or without an id, club or public prefix, are read. Any other
            // screen name makes Integer.parseInt throw NumberFormatException, whereas VK's
            // users.get and groups.getById also accept plain screen names.
            if (!v.isEmpty()) ids.add(Integer.parseInt(v));
        }
        return ids;
    }

    private static void account(Store s) {
        s.on("account.getCounters", c -> {
            int requests = 0;
            for (int other : s.users.keySet()) if (s.friendStatus(c.me, other) == 2) requests++;
            return Json.obj("messages", positive(s.unreadConversations(c.me)), "friends", positive(requests));
        });
        s.on("account.setSilenceMode", c -> {
            int peer = c.num("peer_id");
            int time = c.num("time", 0);
            if (time == 0) s.mutedUntil.remove(c.me + ":" + peer);
            else s.mutedUntil.put(c.me + ":" + peer, time < 0 ? -1 : Store.now() + time);
            return 1;
        });
        s.on("account.hideHelpHint", c -> 1);
        s.on("status.set", c -> {
            int group = c.num("group_id", 0);
            if (group == 0) s.user(c.me).status = c.str("text", "");
            else if (s.group(group).admins.contains(c.me)) s.group(group).status = c.str("text", "");
            else throw new ApiError(15, "Access denied");
            return 1;
        });
        s.on("account.registerDevice", c -> {
            s.pushTokens.put(c.me, c.str("token"));
            return 1;
        });
        s.on("account.unregisterDevice", c -> {
            s.pushTokens.remove(c.me);
            return 1;
        });
        s.on("account.changePassword", c -> {
            Store.User u = s.user(c.me);
            if (!u.password.equals(c.str("old_password"))) throw new ApiError(15, "Access denied: old password is incorrect");
            u.password = c.str("new_password");
            return Json.obj("token", s.tokenFor(c.me), "secret", s.newToken().substring(0, 16));
        });
        s.on("account.hideHelpHint", c -> 1);
        s.on("account.setInfo", c -> {
            s.accountInfo.put(c.me + ":" + c.str("name"), c.str("value"));
            return 1;
        });
        // Answers with only an empty feature_toggles object and ignores the fields param, whereas
        // VK's account.getInfo also returns account settings such as country, lang and
        // https_required.
        s.on("account.getInfo", c -> Json.obj("feature_toggles", Json.obj()));
        s.on("account.getEmail", c -> Json.obj("email", s.user(c.me).login));
        s.on("account.getPhone", c -> Json.obj("phone_number", s.user(c.me).phone));
        s.on("account.getProfileInfo", c -> {
            Store.User u = s.user(c.me);
            return Json.obj("first_name", u.first, "last_name", u.last, "sex", u.sex);
        });
        s.on("account.saveProfileInfo", c -> {
            Store.User u = s.user(c.me);
            if (c.params.containsKey("first_name") && c.str("first_name", "").trim().isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: first_name is empty");
            u.first = c.str("first_name", u.first);
            u.last = c.str("last_name", u.last);
            return Json.obj("changed", 1);
        });
        s.on("account.getPrivacySettings", c -> {
            List<Object> settings = new ArrayList<>();
            String[][] known = {{"stories", "stories", "Who can see my stories"}, {"stories_replies", "stories", "Who can reply to my stories"},
                    {"lives", "lives", "Who can see my broadcasts"}, {"lives_replies", "lives", "Who can comment on my broadcasts"}};
            for (String[] k : known) {
                settings.add(Json.obj("key", k[0], "section", k[1], "title", k[2], "value", Json.obj("category", s.privacy.getOrDefault(c.me + ":" + k[0], "all")),
                        "supported_categories", Json.list(List.of("all", "friends", "friends_of_friends", "only_me"))));
            }
            return Json.obj("sections", Json.list(List.of(Json.obj("name", "stories", "title", "Stories"), Json.obj("name", "lives", "title", "Broadcasts"))),
                    "settings", Json.list(settings));
        });
        s.on("account.setPrivacy", c -> {
            s.privacy.put(c.me + ":" + c.str("key"), c.str("value"));
            return Json.obj("category", c.str("value"));
        });
        s.on("account.getStoryGroups", c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Group g : s.groups.values()) if (g.admins.contains(c.me)) list.add(s.groupJson(c.me, g.id));
            return Json.items(list);
        });
    }

    private static Integer positive(int n) {
        return n > 0 ? n : null;
    }

    private static void messages(Store s) {
        s.on("messages.getLongPollServer", c -> s.longPollServer(c.me));
        s.on("messages.getLongPollHistory", c -> {
            JsonArray history = s.updatesSince(c.me, Long.parseLong(c.has("ts") ? c.str("ts") : c.str("pts")));
            List<Store.Message> list = new ArrayList<>();
            for (int i = 0; i < history.size(); i++) {
                JsonArray u = history.get(i).getAsJsonArray();
                int code = u.get(0).getAsInt();
                if (code >= 2 && code <= 5) {
                    Store.Message m = s.messages.get(u.get(1).getAsInt() - 1);
                    if (s.sees(m, c.me) && !list.contains(m)) list.add(m);
                }
            }
            JsonObject answer = Json.obj("history", history, "messages", messagesJson(s, c.me, list), "new_pts", s.longPollServer(c.me).get("pts"));
            s.addOwners(answer, c.me, s.ownersOf(c.me, list));
            return answer;
        });
        s.on("messages.send", c -> {
            int peer = c.has("peer_id") ? c.num("peer_id") : c.has("chat_id") ? Store.CHAT_PEER + c.num("chat_id") : c.num("user_id");
            JsonArray attachments = new JsonArray();
            if (c.has("sticker_id")) {
                int sticker = c.num("sticker_id");
                Store.Product p = s.productOfSticker(sticker);
                if (!p.purchased) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_id is not available");
                attachments.add(Json.obj("type", "sticker", "sticker", s.stickerJson(p, sticker)));
                List<Integer> recent = s.recentStickers.computeIfAbsent(c.me, k -> new ArrayList<>());
                recent.remove((Integer) sticker);
                recent.add(0, sticker);
            }
            for (String a : c.str("attachment", "").split(",")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("([a-z_]+?)(-?\\d+)_(\\d+)(_\\w+)?").matcher(a.trim());
                if (a.trim().isEmpty()) continue;
                if (!m.matches()) throw new ApiError(100, "One of the parameters specified was missing or invalid: attachment " + a);
                String kind = m.group(1).equals("audio_message") ? "doc" : m.group(1).equals("wall") ? "post" : m.group(1);
                attachments.add(Json.obj("type", m.group(1), m.group(1), s.find(kind, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))));
            }
            List<Integer> forwarded = c.ints("forward_messages");
            for (int id : forwarded) s.message(c.me, id);
            if (!c.has("message") && attachments.size() == 0 && forwarded.isEmpty() && !c.has("attachment")) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            }
            int replyTo = c.num("reply_to", 0);
            if (replyTo > 0) s.message(c.me, replyTo);
            int id = s.send(c.me, peer, c.str("message", ""), c.num("random_id", 0), attachments, forwarded);
            s.messages.get(id - 1).replyTo = replyTo;
            return id;
        });
        s.on("messages.getById", c -> {
            List<Store.Message> list = new ArrayList<>();
            for (int id : c.ints("message_ids")) {
                if (id >= 1 && id <= s.messages.size() && s.sees(s.messages.get(id - 1), c.me)) list.add(s.messages.get(id - 1));
            }
            JsonObject answer = messagesJson(s, c.me, list);
            s.addOwners(answer, c.me, s.ownersOf(c.me, list));
            return answer;
        });
        s.on("messages.getHistoryAttachments", c -> {
            int peer = c.num("peer_id"), from = c.num("start_from", 0), count = c.num("count", 30);
            String type = c.str("media_type", "photo");
            JsonArray items = new JsonArray();
            int seen = 0;
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                Store.Message m = s.messages.get(i);
                if (!s.sees(m, c.me) || s.peerOf(m, c.me) != peer || m.attachments == null) continue;
                for (JsonElement a : m.attachments) {
                    String t = a.getAsJsonObject().get("type").getAsString();
                    if (!(t.equals(type) || type.equals("doc") && t.equals("audio_message")) || seen++ < from) continue;
                    if (items.size() < count) items.add(Json.obj("message_id", m.id, "attachment", a));
                }
            }
            return Json.obj("items", items, "next_from", seen > from + items.size() ? String.valueOf(from + items.size()) : "");
        });
        s.on("messages.search", c -> {
            String q = c.str("q", "").toLowerCase(Locale.ROOT);
            List<Store.Message> found = new ArrayList<>();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                Store.Message m = s.messages.get(i);
                if (s.sees(m, c.me) && (!c.has("peer_id") || s.peerOf(m, c.me) == c.num("peer_id"))
                        && m.text != null && m.text.toLowerCase(Locale.ROOT).contains(q)) found.add(m);
            }
            List<Store.Message> page = c.page(found, 20);
            JsonObject answer = Json.obj("count", found.size(), "items", Json.list(toJson(s, c.me, page)));
            s.addOwners(answer, c.me, s.ownersOf(c.me, page));
            return answer;
        });
        s.on("messages.searchConversations", c -> {
            String q = c.str("q", "").toLowerCase(Locale.ROOT);
            List<Object> items = new ArrayList<>();
            List<Integer> peers = new ArrayList<>();
            for (int peer : s.conversations(c.me).keySet()) {
                String title = peer >= Store.CHAT_PEER ? s.chat(peer).title
                        : peer < 0 ? s.group(-peer).name : s.user(peer).first + " " + s.user(peer).last;
                if (title.toLowerCase(Locale.ROOT).contains(q) && peers.size() < c.num("count", 20)) {
                    peers.add(peer);
                    items.add(s.conversationJson(c.me, peer));
                }
            }
            JsonObject answer = Json.obj("count", items.size(), "items", Json.list(items));
            s.addOwners(answer, c.me, peers);
            return answer;
        });
        s.on("messages.getHistory", c -> {
            int peer = c.has("peer_id") ? c.num("peer_id") : c.num("user_id");
            List<Store.Message> all = new ArrayList<>();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                Store.Message m = s.messages.get(i);
                if (s.sees(m, c.me) && s.peerOf(m, c.me) == peer && (!c.has("start_message_id") || m.id <= c.num("start_message_id"))) all.add(m);
            }
            List<Store.Message> page = c.page(all, 20);
            if (c.flag("rev")) Collections.reverse(page);
            JsonObject answer = Json.obj("count", all.size(), "items", Json.list(toJson(s, c.me, page)),
                    "conversations", Json.arr(s.conversationJson(c.me, peer)));
            List<Integer> owners = s.ownersOf(c.me, page);
            owners.add(peer);
            s.addOwners(answer, c.me, owners);
            return answer;
        });
        s.on("messages.getConversations", c -> {
            List<Object> items = new ArrayList<>();
            List<Store.Message> lasts = new ArrayList<>();
            List<Integer> owners = new ArrayList<>();
            for (Map.Entry<Integer, Store.Message> e : s.conversations(c.me).entrySet()) {
                if (c.str("filter", "all").equals("unread") && s.unreadCount(c.me, e.getKey()) == 0) continue;
                if (c.has("start_message_id") && e.getValue() != null && e.getValue().id > c.num("start_message_id")) continue;
                owners.add(e.getKey());
                if (e.getValue() != null) lasts.add(e.getValue());
                items.add(Json.obj("conversation", s.conversationJson(c.me, e.getKey()),
                        "last_message", e.getValue() == null ? null : s.messageJson(c.me, e.getValue())));
            }
            owners.addAll(s.ownersOf(c.me, lasts));
            JsonObject answer = Json.obj("count", items.size(), "items", Json.list(c.page(items, 20)), "unread_count", s.unreadConversations(c.me));
            s.addOwners(answer, c.me, owners);
            return answer;
        });
        s.on("messages.getConversationsById", c -> {
            List<Object> items = new ArrayList<>();
            for (int peer : c.ints("peer_ids")) items.add(s.conversationJson(c.me, peer));
            JsonObject answer = Json.items(items);
            s.addOwners(answer, c.me, c.ints("peer_ids"));
            return answer;
        });
        s.on("messages.hideConversationBar", c -> {
            s.hiddenBars.add(c.me + ":" + c.num("peer_id"));
            return 1;
        });
        s.on("messages.invokeConversationBarCallback", c -> {
            int peer = c.num("peer_id");
            if (s.barJson(c.me, peer) == null || !c.str("button_id", "").equals("add_friend")) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: button_id");
            }
            s.friendRequests.add(Store.pair(c.me, peer));
            return 1;
        });
        s.on("messages.markAsRead", c -> {
            int peer = c.num("peer_id");
            int limit = c.num("start_message_id", Integer.MAX_VALUE), upTo = 0;
            for (Store.Message m : s.messages) if (s.sees(m, c.me) && s.peerOf(m, c.me) == peer && m.id <= limit) upTo = Math.max(upTo, m.id);
            if (upTo <= s.readUpTo.getOrDefault(c.me + ":" + peer, 0)) return 1;
            s.readUpTo.put(c.me + ":" + peer, upTo);
            s.event(c.me, Json.arr(6, peer, upTo));
            s.event(c.me, Json.arr(80, s.unreadConversations(c.me), 0));
            for (int member : s.membersOf(c.me, peer)) {
                if (member != c.me && s.users.containsKey(member)) s.event(member, Json.arr(7, peer >= Store.CHAT_PEER ? peer : c.me, upTo));
            }
            return 1;
        });
        s.on("messages.delete", c -> {
            JsonObject answer = new JsonObject();
            for (int id : c.ints("message_ids")) {
                Store.Message m = s.message(c.me, id);
                boolean forAll = c.flag("delete_for_all");
                if (forAll && m.fromId != c.me) throw new ApiError(924, "Can't delete this message for everybody");
                for (int member : s.membersOf(c.me, s.peerOf(m, c.me))) {
                    if ((forAll || member == c.me) && s.users.containsKey(member)) s.event(member, Json.arr(2, id, forAll ? 131072 : 128, s.peerOf(m, member)));
                }
                if (forAll) m.deletedForAll = true;
                else m.deletedFor.add(c.me);
                answer.addProperty(String.valueOf(id), 1);
            }
            return answer;
        });
        s.on("messages.edit", c -> {
            Store.Message m = s.message(c.me, c.num("message_id"));
            if (m.fromId != c.me) throw new ApiError(909, "Can't edit this message, because it's a service message");
            m.text = c.str("message", "");
            m.edited = true;
            for (int member : s.membersOf(c.me, s.peerOf(m, c.me))) {
                if (s.users.containsKey(member)) s.event(member, Json.arr(5, m.id, member == c.me ? 2 : 0, s.peerOf(m, member), m.date, m.text, new JsonObject(), new JsonObject()));
            }
            return 1;
        });
        s.on("messages.setActivity", c -> {
            int peer = c.has("peer_id") ? c.num("peer_id") : c.num("user_id");
            for (int member : s.membersOf(c.me, peer)) {
                if (member == c.me || !s.users.containsKey(member)) continue;
                s.event(member, peer >= Store.CHAT_PEER ? Json.arr(62, c.me, peer - Store.CHAT_PEER) : Json.arr(61, c.me, 1));
            }
            return 1;
        });
        s.on("messages.pin", c -> {
            Store.Message m = s.message(c.me, c.num("message_id"));
            s.chat(c.num("peer_id")).pinned = m.id;
            return s.messageJson(c.me, m);
        });
        s.on("messages.unpin", c -> {
            s.chat(c.num("peer_id")).pinned = 0;
            return 1;
        });
        s.on("messages.createChat", c -> {
            Store.Chat chat = new Store.Chat();
            chat.id = s.chats.size() + 1;
            chat.ownerId = c.me;
            chat.title = c.str("title", "Chat");
            chat.members.add(c.me);
            for (int id : c.ints("user_ids")) chat.members.add(s.user(id).id);
            s.chats.put(chat.id, chat);
            return chat.id;
        });
        s.on("messages.deleteConversation", c -> {
            int peer = c.num("peer_id"), last = 0;
            for (Store.Message m : s.messages) {
                if (s.sees(m, c.me) && s.peerOf(m, c.me) == peer) {
                    m.deletedFor.add(c.me);
                    last = Math.max(last, m.id);
                }
            }
            return Json.obj("last_deleted_id", last);
        });
        s.on("messages.removeChatUser", c -> {
            Store.Chat chat = s.chat(Store.CHAT_PEER + c.num("chat_id"));
            if (!chat.members.remove(c.num("member_id"))) throw new ApiError(935, "User not found in chat");
            return 1;
        });
        s.on("messages.addChatUser", c -> {
            Store.Chat chat = s.chat(Store.CHAT_PEER + c.num("chat_id"));
            chat.members.add(s.user(c.num("user_id")).id);
            return 1;
        });
        s.on("messages.getInviteLink", c -> {
            Store.Chat chat = s.chat(c.num("peer_id"));
            if (!chat.members.contains(c.me)) throw new ApiError(917, "You don't have access to this chat");
            if (chat.link == null || c.flag("reset")) chat.link = "http://" + s.host + "/join/" + Integer.toHexString(s.random.nextInt());
            return Json.obj("link", chat.link);
        });
        s.on("messages.denyMessagesFromGroup", c -> {
            s.allowedGroups.remove(c.me + ":" + s.group(c.num("group_id")).id);
            return 1;
        });
        s.on("messages.allowMessagesFromGroup", c -> {
            s.allowedGroups.add(c.me + ":" + s.group(c.num("group_id")).id);
            return 1;
        });
    }

    static JsonObject messagesJson(Store s, int viewer, List<Store.Message> list) {
        return Json.obj("count", list.size(), "items", Json.list(toJson(s, viewer, list)));
    }

    static List<Object> toJson(Store s, int viewer, List<Store.Message> list) {
        List<Object> items = new ArrayList<>();
        for (Store.Message m : list) items.add(s.messageJson(viewer, m));
        return items;
    }

    static Object active(Store s, Call c, boolean active) {
        Store.Product p = s.product(c.num("product_id"));
        if (!p.purchased) throw new ApiError(15, "Access denied: the product is not purchased");
        p.active = active;
        return 1;
    }

    /** The chat settings' own calls. */
    private static void imUi(Store s) {
        s.on("messages.editChat", c -> {
            Store.Chat chat = s.chat(Store.CHAT_PEER + c.num("chat_id"));
            if (!chat.members.contains(c.me)) throw new ApiError(917, "You don't have access to this chat");
            chat.title = c.str("title");
            return 1;
        });
    }

    /** The packs of a section of the sticker store: "free" holds the packs without a price, any other all packs. */
    private static List<Object> section(Store s, String name) {
        List<Object> items = new ArrayList<>();
        for (Store.Product p : s.products.values())
            if (!"free".equals(name) || p.price == 0) items.add(s.productJson(p));
        return items;
    }

    private static void stickers(Store s) {
        s.on("execute.getStickerProducts", c -> {
            List<Object> items = new ArrayList<>();
            for (Store.Product p : s.products.values()) items.add(s.productJson(p));
            return Json.obj("stickers", Json.items(items), "updates", 0);
        });
        s.on("store.getStockItems", c -> Json.items(section(s, c.str("section", "new"))));
        // shell: the sticker store's catalogue: the new packs, the free ones, and a banner that opens the free ones.
        s.on("store.getCatalog", c -> {
            List<Object> sections = new ArrayList<>();
            for (String[] section : new String[][]{{"new", "New"}, {"free", "Free"}})
                sections.add(Json.obj("name", section[0], "title", section[1], "stickers", Json.items(section(s, section[0]))));
            return Json.obj("sections", Json.list(sections), "notifications", new JsonArray(),
                    "banners", Json.arr(Json.obj("type", "section", "section", "free", "image", s.picture("banner_free"))));
        });
        s.on("store.getStockItemByStickerId", c -> s.productJson(s.productOfSticker(c.num("sticker_id"))));
        s.on("store.getStickersUpdates", c -> Json.obj("new_items", 0, "global_promotions", 0, "hash", s.productsHash(),
                "favorites_hash", Integer.toHexString(s.favoriteStickers.getOrDefault(c.me, new java.util.HashSet<>()).hashCode())));
        s.on("store.getStickersKeywords", c -> {
            List<Object> dictionary = new ArrayList<>();
            for (Store.Product p : s.products.values()) {
                JsonArray stickers = new JsonArray();
                for (int id : p.stickers) stickers.add(s.stickerJson(p, id));
                dictionary.add(Json.obj("words", Json.arr(p.title.toLowerCase(), p.title.toLowerCase().replaceAll("s$", "")),
                        "user_stickers", p.purchased ? stickers : new JsonArray(), "promoted_stickers", p.purchased ? new JsonArray() : stickers));
            }
            return Json.obj("count", dictionary.size(), "dictionary", Json.list(dictionary));
        });
        s.on("store.markAsViewed", c -> 1);
        s.on("store.buyProduct", c -> {
            Store.Product p = s.product(c.num("product_id"));
            if (p.price > 0) throw new ApiError(15, "Access denied: the product is not paid for");
            p.purchased = true;
            p.active = true;
            return s.productJson(p);
        });
        s.on("store.activateProduct", c -> active(s, c, true));
        s.on("store.deactivateProduct", c -> active(s, c, false));
        s.on("store.reorderProducts", c -> {
            Store.Product p = s.product(c.num("product_id"));
            List<Store.Product> order = new ArrayList<>(s.products.values());
            order.remove(p);
            int at = order.size();
            for (int i = 0; i < order.size(); i++) {
                if (order.get(i).id == c.num("before", -1)) at = i;
                if (order.get(i).id == c.num("after", -1)) at = i + 1;
            }
            order.add(at, p);
            s.products.clear();
            for (Store.Product q : order) s.products.put(q.id, q);
            return 1;
        });
        s.on("store.addStickersToFavorite", c -> {
            for (int id : c.ints("sticker_ids")) {
                if (!s.productOfSticker(id).purchased) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_ids");
                s.favoriteStickers.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(id);
            }
            return 1;
        });
        s.on("store.getFavoriteStickers", c -> {
            List<Object> items = new ArrayList<>();
            for (int id : s.favoriteStickers.getOrDefault(c.me, new java.util.HashSet<>())) items.add(s.stickerJson(s.productOfSticker(id), id));
            return Json.obj("count", items.size(), "items", Json.list(items));
        });
        s.on("messages.getRecentStickers", c -> {
            List<Object> items = new ArrayList<>();
            for (int id : s.recentStickers.getOrDefault(c.me, new ArrayList<>())) items.add(s.stickerJson(s.productOfSticker(id), id));
            return Json.obj("count", items.size(), "items", Json.list(items));
        });
        s.on("store.removeStickersFromFavorite", c -> {
            for (int id : c.ints("sticker_ids")) s.favoriteStickers.getOrDefault(c.me, new java.util.HashSet<>()).remove(id);
            return 1;
        });
    }


    /**
     * shell: sticker packs given as gifts. The catalogue holds one category, the gifts of the packs with a price (a free
 * pack is taken, not given). A pack's gift has the id 1000 + the pack's id and the pack's price in votes;
     * sending takes the price for each recipient from the sender's votes (error 504 when they are too few) and gives
     * each recipient the gift, with the sender's name and message hidden from others when privacy is 2.
     */
    private static void shell(Store s) {
        // Sign-up: auth.signup texts a code to the phone (Store.sentCode reads it), auth.confirm checks it and, given a
        // password, makes the account, whose login is the phone.
        s.on("auth.signup", c -> {
            // client_id and client_secret are never read, although VK's auth.signup requires both.
            for (String key : new String[]{"first_name", "last_name"}) {
                if (!c.str(key).trim().matches("\\p{L}[\\p{L} '-]*")) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " is invalid");
            }
            String phone = c.str("phone");
            if (!phone.matches("\\+?\\d{10,15}")) throw new ApiError(100, "One of the parameters specified was missing or invalid: phone is invalid");
            for (Store.User u : s.users.values()) if (phone.equals(u.phone)) throw new ApiError(1004, "This phone number is already used by another user");
            JsonObject p = s.signups.get(c.str("sid", ""));
            if (p == null) {
                p = Json.obj("sid", s.newToken(), "code", String.format(Locale.ROOT, "%05d", s.random.nextInt(100000)));
                s.signups.put(p.get("sid").getAsString(), p);
            }
            p.addProperty("first_name", c.str("first_name").trim());
            p.addProperty("last_name", c.str("last_name").trim());
            p.addProperty("sex", c.num("sex", 0));
            p.addProperty("phone", phone);
            return Json.obj("sid", p.get("sid"), "use_libverify", 0);
        });
        s.on("auth.confirm", c -> {
            JsonObject p = null;
            for (JsonObject x : s.signups.values()) if (x.get("phone").getAsString().equals(c.str("phone"))) p = x;
            if (p == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: phone has no sign-up");
            if (!p.get("code").getAsString().equals(c.str("code", ""))) throw new ApiError(1110, "Incorrect code");
            if (!c.has("password")) throw new ApiError(1111, "The password is needed");
            if (c.str("password").length() < 6) throw new ApiError(100, "One of the parameters specified was missing or invalid: password is too short");
            s.signups.remove(p.get("sid").getAsString());
            Store.User u = new Store.User();
            u.id = Collections.max(s.users.keySet()) + 1;
            u.first = p.get("first_name").getAsString();
            u.last = p.get("last_name").getAsString();
            u.sex = p.get("sex").getAsInt();
            u.login = u.phone = p.get("phone").getAsString();
            u.password = c.str("password");
            s.users.put(u.id, u);
            return Json.obj("success", 1, "uid", u.id);
        });
        s.on("gifts.getCatalog", c -> {
            List<Object> gifts = new ArrayList<>();
            for (Store.Product p : s.products.values()) if (p.price > 0) gifts.add(packGift(s, p));
            return Json.obj("items", Json.arr(Json.obj("name", "stickers", "title", "Stickers", "items", Json.list(gifts))),
                    "balance", s.balances.getOrDefault(c.me, 0), "notifications", new JsonArray());
        });
        s.on("gifts.getCatalogedGift", c -> Json.obj("gift", packGift(s, s.product(c.num("product_id"))), "balance", s.balances.getOrDefault(c.me, 0)));
        s.on("gifts.send", c -> {
            int giftId = c.num("gift_id");
            if (giftId <= 1000 || !s.products.containsKey(giftId - 1000)) throw new ApiError(100, "One of the parameters specified was missing or invalid: gift_id");
            Store.Product p = s.product(giftId - 1000);
            List<Integer> to = c.ints("user_ids");
            if (to.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: user_ids");
            for (int id : to) s.user(id);
            int cost = p.price * to.size(), balance = s.balances.getOrDefault(c.me, 0);
            if (cost > balance) throw new ApiError(504, "Not enough votes");
            s.balances.put(c.me, balance - cost);
            for (int id : to) {
                s.add("gift", id, Json.obj("from_id", c.me, "message", c.str("message", ""), "gift_hash", "hash" + c.num("guid", 0) + "_" + id,
                        "privacy", c.num("privacy", 0), "gift", packGift(s, p).get("gift")));
            }
            return Json.obj("success", 1, "withdrawn_votes", cost, "user_ids", Json.list(to));
        });
    }

    /** A pack's gift as the gift catalogue lists it. */
    static JsonObject packGift(Store s, Store.Product p) {
        String thumb = s.picture("p" + p.id);
        return Json.obj("gift", Json.obj("id", 1000 + p.id, "thumb_256", thumb, "thumb_96", thumb, "thumb_48", thumb, "stickers_product_id", p.id),
                "price", p.price, "price_str", p.price == 0 ? "Free" : p.price + " votes", "description", "The " + p.title + " sticker pack");
    }

    /** live-video and media: the viewer's video albums (user 1 starts with two) and the videos each holds; photo pages and tag confirmation. */
    /** Music: a podcast episode's page (the episode, the owner's others, whether one may subscribe). */
    private static void music(Store s) {
        s.on("podcasts.getEpisode", c -> {
            int owner = c.num("owner_id");
            JsonObject current = s.find("podcast", owner, c.num("episode_id"));
            List<JsonObject> also = Content.reversed(s.ownedBy("podcast", owner));
            also.remove(current);
            also = also.subList(0, Math.min(also.size(), c.num("count", 10)));
            boolean canSubscribe = owner < 0 && !s.group(-owner).members.contains(c.me);
            return Json.obj("current", current, "also", Json.obj("count", also.size(), "items", Json.list(also)), "can_subscribe", canSubscribe);
        });
    }

    private static void liveMedia(Store s) {
        Map<String, Set<Integer>> watching = new HashMap<>(), came = new HashMap<>();
        s.on("video.liveGetSpectators", c -> {
            String key = Store.key(s.find("video", c.num("owner_id"), c.num("video_id")));
            if (c.flag("join")) {
                watching.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(c.me);
                came.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(c.me);
            }
            return Json.obj("type", 6, "viewers", watching.getOrDefault(key, Collections.emptySet()).size(),
                    "count", came.getOrDefault(key, Collections.emptySet()).size(), "balance", 0);
        });
        s.on("video.liveLeave", c -> {
            String key = Store.key(s.find("video", c.num("owner_id"), c.num("video_id")));
            return watching.getOrDefault(key, new HashSet<>()).remove(c.me) ? 1 : 0;
        });
        s.on("video.liveGetBan", c -> {
            JsonArray profiles = new JsonArray(), groups = new JsonArray();
            for (int owner : s.liveBans.getOrDefault(c.me, Collections.emptySet())) {
                if (owner > 0) profiles.add(s.userJson(c.me, owner));
                else groups.add(s.groupJson(c.me, -owner));
            }
            return Json.obj("profiles", profiles, "groups", groups);
        });
        for (String title : new String[]{"Travel", "Recipes"}) s.add("video_album", 1, Json.obj("title", title, "videos", new JsonArray()));
        s.on("video.getAlbums", c -> {
            List<JsonObject> albums = s.ownedBy("video_album", c.num("owner_id", c.me));
            return Json.obj("count", albums.size(), "items", Json.list(c.page(albums, 50)));
        });
        s.on("video.getAlbumsByVideo", c -> {
            String key = c.num("owner_id") + "_" + c.num("video_id");
            List<Object> ids = new ArrayList<>();
            for (JsonObject a : s.ownedBy("video_album", c.num("target_id", c.me))) if (a.getAsJsonArray("videos").contains(Json.of(key))) ids.add(a.get("id"));
            return Json.list(ids);
        });
        s.on("photos.getAll", c -> {
            List<JsonObject> list = Content.reversed(s.ownedBy("photo", c.num("owner_id", c.me)));
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 20)));
        });
        s.on("photos.get", c -> {
            List<JsonObject> list = s.ownedBy("photo", c.num("owner_id", c.me));
            list.removeIf(p -> p.get("album_id").getAsInt() != c.num("album_id"));
            if (c.flag("rev")) list = Content.reversed(list);
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 50)));
        });
        s.on("photos.confirmTag", c -> {
            for (JsonElement t : s.find("photo", c.num("owner_id"), c.num("photo_id")).getAsJsonArray("tags")) {
                JsonObject tag = t.getAsJsonObject();
                if (tag.get("id").getAsInt() == c.num("tag_id") && tag.get("user_id").getAsInt() == c.me) {
                    tag.addProperty("confirmed", 1);
                    return 1;
                }
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: tag_id");
        });
        for (String method : new String[]{"video.addToAlbum", "video.removeFromAlbum"}) s.on(method, c -> {
            if (c.num("target_id", c.me) != c.me) throw new ApiError(15, "Access denied");
            s.find("video", c.num("owner_id"), c.num("video_id"));
            JsonElement key = Json.of(c.num("owner_id") + "_" + c.num("video_id"));
            for (int id : c.ints("album_ids")) {
                JsonArray videos = s.find("video_album", c.me, id).getAsJsonArray("videos");
                videos.remove(key);
                if (method.equals("video.addToAlbum")) videos.add(key);
            }
            return 1;
        });
    }

    /**
     * The profile screens: a page's main photo (the owner's or, for a community, an admin's upload),
     * which becomes the page's photo_50/100/200.
     */
    private static void profiles(Store s) {
        s.on("photos.getOwnerPhotoUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/photo"));
        s.on("photos.saveOwnerPhoto", c -> {
            int owner = c.num("owner_id", c.me);
            if (owner != c.me && !(owner < 0 && s.group(owner).admins.contains(c.me))) throw new ApiError(15, "Access denied");
            JsonObject file = uploaded(s, c, "photo");
            JsonObject photo = s.add("photo", owner, Json.obj("album_id", -6, "user_id", c.me, "text", "", "sizes", s.sizes("upload" + file.get("size")), "tags", new JsonArray()));
            String src = s.picture("upload" + file.get("size") + "_x");
            if (owner < 0) s.group(owner).photo = src;
            else s.user(owner).photo = src;
            return photo;
        });
        // A user's page: the user with names, counters, what the viewer may do there, and stories.
        s.on("execute.getFullProfileNewNew", c -> {
            int id = c.num("user_id", c.me);
            JsonObject page = s.userJson(c.me, id);
            s.viewed(id, c.me);
            page.add("last_seen", Json.obj("time", Store.now(), "platform", 7));
            page.addProperty("blacklisted", s.blacklist.getOrDefault(id, Set.of()).contains(c.me) ? 1 : 0);
            page.addProperty("can_post", id == c.me || s.friends(id, c.me) ? 1 : 0);
            page.addProperty("can_subscribe_posts", id != c.me ? 1 : 0);
            // Another user, who has not blocked the viewer, may be called.
            page.addProperty("can_call", id != c.me && !s.blacklist.getOrDefault(id, Set.of()).contains(c.me) ? 1 : 0);
            page.addProperty("has_photo", s.user(id).photo != null ? 1 : 0);
            page.addProperty("activity", s.user(id).status);
            // user_photos: the photos the user is tagged in.
            long tagged = s.items("photo").stream().filter(p -> p.has("tags") && p.getAsJsonArray("tags").toString().contains("\"user_id\":" + id + ",")).count();
            page.add("counters", Json.obj("friends", s.friendsOf(id).size(), "photos", s.ownedBy("photo", id).size(),
                    "videos", s.ownedBy("video", id).size(), "audios", s.ownedBy("audio", id).size(), "docs", s.ownedBy("doc", id).size(),
                    "user_photos", tagged));
            List<Object> friends = new ArrayList<>();
            for (int friend : s.friendsOf(id)) if (friends.size() < 3) friends.add(s.userJson(c.me, friend));
            page.add("friends", Json.list(friends));
            // The overview: the communities the user runs, each with its photo, a link and its members.
            List<Object> overview = new ArrayList<>();
            for (Store.Group g : s.groups.values()) if (g.admins.contains(id)) {
                JsonObject group = s.groupJson(c.me, g.id);
                overview.add(Json.obj("image_url", group.get("photo_100").getAsString(), "text", "[club" + g.id + "|" + g.name + "]",
                        "count", g.members.size(), "url", "https://vk.com/club" + g.id));
            }
            page.add("overview_items", Json.list(overview));
            addRelation(s, c, page, id);
            return page;
        });
        s.on("photos.deleteOwnerPhoto", c -> {
            int owner = c.num("owner_id", c.me);
            if (owner != c.me && !(owner < 0 && s.group(owner).admins.contains(c.me))) throw new ApiError(15, "Access denied");
            if (owner < 0) s.group(owner).photo = null;
            else s.user(owner).photo = null;
            return 1;
        });
    }

    /** The viewer's relation to a page: bookmarked, left out of the news feed, followed for posts, and the page's stories. */
    static void addRelation(Store s, Call c, JsonObject page, int owner) {
        page.addProperty("is_favorite", (owner > 0 ? s.faveUsers.getOrDefault(c.me, Set.of()).contains(owner) : s.faveGroups.getOrDefault(c.me, Set.of()).contains(-owner)) ? 1 : 0);
        page.addProperty("is_hidden_from_feed", s.feedBans.getOrDefault(c.me, Set.of()).contains(owner) ? 1 : 0);
        page.addProperty("is_subscribed", s.postSubscriptions.contains(c.me + ":" + owner) ? 1 : 0);
        page.addProperty("postponed_count", manages(s, c.me, owner) ? s.ownedBy("postponed", owner).size() : 0);
        List<JsonObject> stories = Content.visibleStories(s, c);
        stories.removeIf(story -> story.get("owner_id").getAsInt() != owner);
        JsonObject answer = Content.storiesAnswer(s, c, stories);
        page.add("stories", answer);
    }
    /** The user's own page, or a community the user is an admin of. */
    static boolean manages(Store s, int userId, int owner) {
        return owner == userId || owner < 0 && s.groups.containsKey(-owner) && s.group(owner).admins.contains(userId);
    }

    /** Polls written in the app's editor: polls.create and the author's polls.edit. */
    private static void people2(Store s) {
        s.on("execute.getDocsWithTypes", c -> {
            int owner = c.num("owner_id", c.me);
            List<JsonObject> docs = s.ownedBy("doc", owner);
            java.util.Collections.reverse(docs);
            String[] names = {"All", "Text", "Archives", "GIFs", "Images", "Audio", "Video", "Books", "Other"};
            int[] counts = new int[names.length];
            for (JsonObject d : docs) counts[d.get("type").getAsInt()]++;
            JsonArray types = Json.arr(Json.obj("id", -1, "name", names[0], "count", docs.size()));
            for (int type = 1; type < names.length; type++) if (counts[type] > 0) types.add(Json.obj("id", type, "name", names[type], "count", counts[type]));
            boolean canUpload = owner == c.me || (owner < 0 && s.group(owner).admins.contains(c.me));
            return Json.obj("docs", Json.obj("count", docs.size(), "items", Json.list(docs.subList(0, Math.min(50, docs.size())))),
                    "types", Json.obj("count", types.size(), "items", types), "can_upload", canUpload ? 1 : 0);
        });
        s.on("polls.create", c -> {
            JsonArray answers = new JsonArray();
            for (JsonElement text : JsonParser.parseString(c.str("add_answers")).getAsJsonArray()) {
                answers.add(Json.obj("id", answers.size() + 1, "text", text.getAsString(), "votes", 0, "rate", 0));
            }
            if (answers.size() == 0) throw new ApiError(100, "One of the parameters specified was missing or invalid: add_answers");
            JsonObject poll = s.add("poll", c.num("owner_id", c.me), Json.obj("question", c.str("question"), "anonymous", c.flag("is_anonymous"),
                    "multiple", c.flag("is_multiple"), "end_date", 0, "closed", false, "is_board", false, "can_vote", true, "answers", answers));
            return Content.pollJson(s, c.me, poll);
        });
        s.on("polls.edit", c -> {
            JsonObject poll = s.find("poll", c.num("owner_id", c.me), c.num("poll_id"));
            if (poll.get("owner_id").getAsInt() != c.me) throw new ApiError(15, "Access denied");
            JsonArray answers = poll.getAsJsonArray("answers");
            if (c.has("question")) poll.addProperty("question", c.str("question"));
            JsonObject edited = c.has("edit_answers") ? JsonParser.parseString(c.str("edit_answers")).getAsJsonObject() : new JsonObject();
            List<Integer> deleted = new ArrayList<>();
            if (c.has("delete_answers")) for (JsonElement id : JsonParser.parseString(c.str("delete_answers")).getAsJsonArray()) deleted.add(id.getAsInt());
            int next = 0;
            for (JsonElement a : answers) next = Math.max(next, a.getAsJsonObject().get("id").getAsInt());
            for (int i = answers.size() - 1; i >= 0; i--) {
                JsonObject a = answers.get(i).getAsJsonObject();
                if (deleted.contains(a.get("id").getAsInt())) answers.remove(i);
                else if (edited.has(a.get("id").getAsString())) a.addProperty("text", edited.get(a.get("id").getAsString()).getAsString());
            }
            if (c.has("add_answers")) for (JsonElement text : JsonParser.parseString(c.str("add_answers")).getAsJsonArray()) {
                answers.add(Json.obj("id", ++next, "text", text.getAsString(), "votes", 0, "rate", 0));
            }
            return 1;
        });
    }

    /**
     * A poll's results screen: execute.getPollResults gives the poll and, per answer, its voters within the filter,
     * with the sexes found among all its voters to filter by. Only those who voted, the author, or anyone once the
     * poll is closed may see them.
     */
    /** The video part's methods: the watched stretches of a video, kept on the video by viewer. */
    private static void video(Store s) {
        s.on("video.viewSegments", c -> {
            JsonObject v = s.find("video", c.num("owner_id"), c.num("video_id"));
            if (!v.has("viewed_segments")) v.add("viewed_segments", new JsonObject());
            JsonObject byViewer = v.getAsJsonObject("viewed_segments");
            String mine = byViewer.has(String.valueOf(c.me)) ? byViewer.get(String.valueOf(c.me)).getAsString() + "," : "";
            byViewer.addProperty(String.valueOf(c.me), mine + c.str("segments"));
            return 1;
        });
    }

    private static void newsfeed(Store s) {
        s.on("execute.getPollResults", c -> {
            JsonObject poll = s.find("poll", c.num("owner_id"), c.num("poll_id"));
            Map<String, Integer> votes = s.votes.getOrDefault(Store.key(poll), new HashMap<>());
            if (!votes.containsKey(String.valueOf(c.me)) && poll.get("owner_id").getAsInt() != c.me && !poll.get("closed").getAsBoolean()) {
                throw new ApiError(253, "Access denied: vote to see the results");
            }
            JsonArray answers = new JsonArray();
            for (int answerId : c.ints("answer_ids")) answers.add(Json.obj("answer_id", answerId, "users", userPage(s, c, pollVoters(s, c, poll, answerId))));
            Set<Integer> sexes = new TreeSet<>();
            for (String voter : votes.keySet()) sexes.add(s.user(Integer.parseInt(voter)).sex);
            return Json.obj("poll", Content.pollJson(s, c.me, poll), "answers", answers, "criteria", votes.isEmpty() ? null : Json.obj("sex", Json.list(sexes)));
        });
    }

    /** Who chose the answer, narrowed to the sex asked for; the stand-in's people have no age, country or city, so a filter on those keeps none. */
    static List<Integer> pollVoters(Store s, Call c, JsonObject poll, int answerId) {
        List<Integer> ids = new ArrayList<>();
        s.votes.getOrDefault(Store.key(poll), new HashMap<>()).forEach((voter, answer) -> {
            if (answer == answerId) ids.add(Integer.parseInt(voter));
        });
        Collections.sort(ids);
        if (c.has("sex")) ids.removeIf(id -> s.user(id).sex != c.num("sex"));
        if (c.has("age") || c.has("country")) ids.clear();
        return ids;
    }
}
