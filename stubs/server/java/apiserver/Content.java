/*
 * Part of the API server's stand-in (see ApiServer): what people post and keep (wall posts, comments,
 * likes, photos, videos, music, stories, notifications, goods, masks, polls, places ...), the first
 * content of the accounts and the API methods that read and change it.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Content {
    private Content() {
    }

    static void seed(Store s) {
        s.add("post", 2, Json.obj("from_id", 2, "text", "Back from the mountains", "attachments", new JsonArray()));
        s.add("post", -2, Json.obj("from_id", -2, "text", "Ten places to visit this spring", "attachments", new JsonArray()));
        s.add("post", 1, Json.obj("from_id", 1, "text", "Hello, world", "attachments", new JsonArray()));
        s.add("photo", 1, Json.obj("album_id", 1, "text", "Lake", "sizes", s.sizes("photo1_1"), "tags", new JsonArray()));
        s.add("photo", 2, Json.obj("album_id", 1, "text", "Friends", "sizes", s.sizes("photo2_1"),
                "tags", Json.arr(Json.obj("id", 1, "user_id", 1, "placer_id", 2, "tagged_name", "Anna Petrova"))));
        s.add("doc", 1, Json.obj("title", "notes.txt", "size", 1200, "ext", "txt", "type", 1, "url", s.picture("doc1")));
        s.add("doc", 1, Json.obj("title", "plan.pdf", "size", 48000, "ext", "pdf", "type", 1, "url", s.picture("doc2")));
        s.add("doc", -2, Json.obj("title", "waves.gif", "size", 5000, "ext", "gif", "type", 3, "url", s.picture("gif1"),
                "preview", Json.obj("photo", Json.obj("sizes", Json.arr(Json.obj("src", s.picture("gif1"), "width", 320, "height", 240))),
                        "video", Json.obj("src", s.picture("gif1"), "width", 320, "height", 240))));
        video(s, 2, "Sunset timelapse", false);
        video(s, -2, "Travel vlog", false);
        video(s, -1, "Cooking live", true);
        track(s, 1, "Quiet Band", "Morning");
        track(s, 1, "Quiet Band", "Evening");
        track(s, -2, "Road Trio", "Highway");
        s.add("playlist", 1, Json.obj("title", "Favourites", "description", "", "count", 2, "audios", Json.arr("1_1", "1_2"), "followers", 0));
        s.add("user_notification", 1, Json.obj("title", "Music offline", "message", "Save tracks to listen without the network",
                "link", "https://example.com/music/offline", "button_text", "Learn more"));
        story(s, 2);
        story(s, -2);
        episode(s, s.add("podcast", -2, Json.obj("artist", "Travel Notes", "title", "Episode 1: Packing", "duration", 1200,
                "podcast_info", Json.obj("description", "What goes into the bag", "plays", 0))));
        episode(s, s.add("podcast", -2, Json.obj("artist", "Travel Notes", "title", "Episode 2: Trains", "duration", 1500,
                "podcast_info", Json.obj("description", "Sleeper trains across the country", "plays", 0))));
        s.add("article", -2, Json.obj("title", "Ten places to visit", "url", "http://" + s.host + "/@travel-article", "view_url", "http://" + s.host + "/@travel-article",
                "state", "available", "photo", Json.obj("sizes", s.sizes("article1"))));
        s.add("good", -1, Json.obj("title", "Cookbook", "description", "Recipes of the club", "price", Json.obj("amount", "50000", "currency", Json.obj("id", 643, "name", "RUB"), "text", "500 \u20bd"),
                "category", Json.obj("id", 1, "name", "Books"), "thumb_photo", s.picture("good1"), "availability", 0));
        s.add("mask", -1, Json.obj("name", "Chef hat", "section_id", 1, "is_new", 0, "preview", s.picture("mask1"), "url", s.picture("mask1")));
        s.add("mask", -2, Json.obj("name", "Sunglasses", "section_id", 1, "is_new", 1, "preview", s.picture("mask2"), "url", s.picture("mask2")));
        s.add("poll", 2, Json.obj("question", "Where to next?", "anonymous", false, "multiple", false, "end_date", 0, "closed", false, "is_board", false,
                "can_vote", true, "answers", Json.arr(Json.obj("id", 1, "text", "Sea", "votes", 0, "rate", 0), Json.obj("id", 2, "text", "Mountains", "votes", 0, "rate", 0))));
        s.add("place", 1, Json.obj("title", "Central Park", "address", "1 Park Lane", "latitude", 55.75, "longitude", 37.61, "type", 1, "checkins", 0));
        s.add("place", 1, Json.obj("title", "Old Harbour", "address", "2 Quay Street", "latitude", 55.76, "longitude", 37.62, "type", 1, "checkins", 0));
        s.add("address", -1, Json.obj("title", "Club kitchen", "address", "5 Baker Street", "city_id", 1, "country_id", 1, "latitude", 55.75, "longitude", 37.6,
                "additional_address", "", "phone", "", "time_offset", 180, "work_info_status", "always_opened"));
        s.add("topic", -1, Json.obj("title", "Favourite recipes", "created_by", 1, "updated_by", 2, "is_closed", 0, "is_fixed", 0));
        s.add("comment", -1, Json.obj("from_id", 1, "text", "Share yours here", "parent_type", "topic", "parent_id", 1, "attachments", new JsonArray()));
        s.add("note", 2, Json.obj("title", "Packing list", "text", "Boots, map, tea", "view_url", "http://" + s.host + "/note2_1"));
        s.add("gift", 1, Json.obj("from_id", 2, "message", "Happy birthday!", "gift_hash", "hash1", "privacy", 0,
                "gift", Json.obj("id", 1, "thumb_256", s.picture("gift1"), "thumb_96", s.picture("gift1"), "thumb_48", s.picture("gift1"))));
        s.add("app", 1, Json.obj("title", "Recipes", "type", "html5_app", "section", "html5", "icon_139", s.picture("app1"), "icon_150", s.picture("app1"),
                "icon_278", s.picture("app1"), "members_count", 10, "screen_name", "app1", "author_owner_id", -1, "author_group", 1, "leaderboard_type", 1, "genre_id", 1));
        s.add("app_score", 2, Json.obj("app_id", 1, "level", 7, "points", 1200));
        s.add("game_request", 1, Json.obj("app_id", 1, "from_id", 2, "text", "Cook with me", "key", ""));
        notify(s, 1, Json.obj("type", "money_transfer", "date", Store.now(), "feedback", Json.obj("from_id", 2,
                "transfer", Json.obj("id", 1, "from_id", 2, "to_id", 1, "amount", "100"))));
        notify(s, 1, Json.obj("type", "friend_accepted", "date", Store.now(), "feedback", Json.obj("count", 1, "items", Json.arr(Json.obj("from_id", 4)))));
    }

    private static void video(Store s, int owner, String title, boolean live) {
        JsonObject v = s.add("video", owner, Json.obj("title", title, "description", "", "duration", live ? 0 : 95, "views", 0,
                "photo_130", s.picture("video" + owner + "_130"), "photo_320", s.picture("video" + owner + "_320"), "photo_800", s.picture("video" + owner + "_800"),
                "can_add", 1, "can_comment", 1, "can_like", 1, "can_repost", 1, "live", live ? 1 : null, "stream_type", live ? "broadcast" : null, "type", "video"));
        v.addProperty("player", "http://" + s.host + "/video" + Store.key(v));
        v.add("files", Json.obj("mp4_240", "http://" + s.host + "/video" + Store.key(v) + ".mp4"));
        v.addProperty("vid", v.get("id").getAsInt());
    }

    private static void track(Store s, int owner, String artist, String title) {
        JsonObject t = s.add("audio", owner, Json.obj("artist", artist, "title", title, "duration", 180, "is_licensed", true, "access_key", "k" + owner));
        t.addProperty("url", "http://" + s.host + "/audio" + Store.key(t) + ".mp3");
        t.add("main_artists", Json.arr(Json.obj("id", artist.replace(' ', '_'), "name", artist)));
    }

    /** A podcast episode's audio is served as a track's is (/podcastO_I.mp3). */
    private static void episode(Store s, JsonObject e) {
        e.addProperty("url", "http://" + s.host + "/podcast" + Store.key(e) + ".mp3");
    }

    private static JsonObject story(Store s, int owner) {
        JsonObject st = s.add("story", owner, Json.obj("type", "photo", "can_see", 1, "can_reply", 1, "can_share", 1, "can_comment", 1, "seen", 0,
                "is_deleted", false, "is_expired", false));
        st.addProperty("expires_at", st.get("date").getAsInt() + 86400);
        st.add("photo", Json.obj("id", st.get("id").getAsInt(), "owner_id", owner, "sizes", s.sizes("story" + Store.key(st))));
        return st;
    }

    /**
     * A kept notification in the second shape (func_v=2): an id, its icon's type, a header naming who did it, the
     * comment's text, a "{date}" footer, the user as its main item and the action that opens what it tells of.
     */
    private static JsonObject notificationV2(Store s, JsonObject n, int id) {
        String type = n.get("type").getAsString();
        JsonObject feedback = n.getAsJsonObject("feedback");
        JsonObject from = feedback.has("items") ? feedback.getAsJsonArray("items").get(0).getAsJsonObject() : feedback;
        Store.User u = s.user(from.get("from_id").getAsInt());
        if (type.equals("money_transfer")) {
            // A transfer to the user: accepted or declined with its buttons, until it is one or the other.
            JsonObject t = feedback.getAsJsonObject("transfer");
            JsonObject answer = Json.obj("id", String.valueOf(id), "date", n.get("date"), "icon_type", "transfer_money",
                    "header", "[id" + u.id + "|" + u.first + " " + u.last + "] sent you " + t.get("amount").getAsString() + " rubles",
                    "footer", "{date}", "main_item", Json.obj("type", "user", "object_id", u.id), "action", Json.obj("type", "money_transfer", "payload", t));
            if (!t.has("status")) answer.add("buttons", Json.arr(Json.obj("label", "Accept", "style", "primary", "action", Json.obj("type", "money_transfer_accept", "payload", t)),
                    Json.obj("label", "Decline", "action", Json.obj("type", "money_transfer_decline", "payload", t))));
            return answer;
        }
        String what = type.equals("friend_accepted") ? "accepted your friend request" : type.startsWith("comment_") ? "commented on your " + type.substring(8)
                : "liked your " + type.substring(type.indexOf('_') + 1);
        return Json.obj("id", String.valueOf(id), "date", n.get("date"), "icon_type", type.equals("friend_accepted") ? type : type.substring(0, type.indexOf('_')),
                "header", "[id" + u.id + "|" + u.first + " " + u.last + "] " + what, "text", feedback.has("text") ? feedback.get("text") : null,
                "footer", "{date}", "main_item", Json.obj("type", "user", "object_id", u.id), "action", Json.obj("type", "open_url", "url", link(n, u)));
    }

    /**
     * The page a notification tells of: the liked or commented item (a comment's own item, at the comment), else the
     * user who did it.
     */
    private static String link(JsonObject n, Store.User from) {
        JsonObject p = n.getAsJsonObject("parent");
        if (p == null) return "https://vk.com/id" + from.id;
        String type = n.get("type").getAsString(), kind = type.substring(type.indexOf('_') + 1);
        boolean ofComment = kind.equals("comment");
        String target = ofComment ? p.get("parent_type").getAsString() : kind;
        int id = (ofComment ? p.get("parent_id") : p.get("id")).getAsInt();
        JsonElement reply = ofComment ? p.get("id") : type.startsWith("comment_") ? n.getAsJsonObject("feedback").get("id") : null;
        return "https://vk.com/" + (target.equals("post") ? "wall" : target) + p.get("owner_id").getAsInt() + "_" + id + (reply != null ? "?reply=" + reply.getAsInt() : "");
    }

    /** Keeps a notification for the user (newest first). */
    static void notify(Store s, int userId, JsonObject n) {
        s.notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, n);
    }

    /** The item as the viewer sees it: its likes, comments, reposts and what the viewer may do. */
    static JsonObject view(Store s, String kind, JsonObject o, int viewer) {
        JsonObject v = o.deepCopy();
        Set<Integer> likers = s.likes.getOrDefault(kind + ":" + Store.key(o), Collections.emptySet());
        v.add("likes", Json.obj("count", likers.size(), "user_likes", likers.contains(viewer) ? 1 : 0, "can_like", 1, "can_publish", 1));
        v.add("comments", Json.obj("count", comments(s, kind, o).size(), "can_post", 1));
        // In VK, a post's reposts.count and user_reposted reflect real reposts. Here both are
        // always 0, even after wall.repost has copied the item.
        v.add("reposts", Json.obj("count", 0, "user_reposted", 0));
        int owner = o.get("owner_id").getAsInt();
        boolean mine = owner == viewer || owner < 0 && s.groups.containsKey(-owner) && s.group(owner).admins.contains(viewer)
                || o.has("from_id") && o.get("from_id").getAsInt() == viewer;
        v.addProperty("can_edit", mine ? 1 : 0);
        v.addProperty("can_delete", mine ? 1 : 0);
        if (kind.equals("post")) {
            v.addProperty("post_type", "post");
            v.addProperty("to_id", owner);
            // In VK, a post's views.count counts its real views. Here it is fixed at 1 for every
            // post and every viewer.
            v.add("views", Json.obj("count", 1));
        }
        if (kind.equals("video")) v.addProperty("can_subscribe", owner != viewer ? 1 : 0);
        if (kind.equals("story")) v.addProperty("seen", s.seenStories.contains(viewer + ":" + Store.key(o)) ? 1 : 0);
        return v;
    }

    static List<Object> views(Store s, String kind, List<JsonObject> list, int viewer) {
        List<Object> out = new ArrayList<>();
        for (JsonObject o : list) out.add(view(s, kind, o, viewer));
        return out;
    }

    static List<JsonObject> comments(Store s, String kind, JsonObject parent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.items("comment")) {
            if (c.get("parent_type").getAsString().equals(kind) && c.get("owner_id").getAsInt() == parent.get("owner_id").getAsInt()
                    && c.get("parent_id").getAsInt() == parent.get("id").getAsInt()) list.add(c);
        }
        return list;
    }

    static List<Integer> owners(List<JsonObject> list) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject o : list) {
            ids.add(o.get("owner_id").getAsInt());
            if (o.has("from_id")) ids.add(o.get("from_id").getAsInt());
        }
        return ids;
    }

    /** {"count", "items", "profiles", "groups"} of one page of the items as the caller sees them. */
    static JsonObject extended(Store s, Call c, String kind, List<JsonObject> list, int defaultCount) {
        List<JsonObject> page = c.page(list, defaultCount);
        JsonObject answer = Json.obj("count", list.size(), "items", Json.list(views(s, kind, page, c.me)));
        s.addOwners(answer, c.me, owners(page));
        return answer;
    }

    /** A comment on an item, with a notification for the item's owner when another writes it. */
    static JsonObject comment(Store s, Call c, String kind, int owner, int id) {
        JsonObject parent = s.find(kind, owner, id);
        if (!c.has("message") && !c.has("attachments") && !c.has("sticker_id")) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
        JsonObject comment = s.add("comment", owner, Json.obj("from_id", c.me, "text", c.str("message", ""), "parent_type", kind, "parent_id", id,
                "reply_to_comment", c.has("reply_to_comment") ? c.num("reply_to_comment") : null, "attachments", attachments(s, c)));
        int author = parent.has("from_id") ? parent.get("from_id").getAsInt() : owner;
        if (author > 0 && author != c.me) {
            notify(s, author, Json.obj("type", "comment_" + kind, "date", Store.now(), "parent", view(s, kind, parent, author),
                    "feedback", Json.obj("id", comment.get("id"), "from_id", c.me, "owner_id", owner, "text", comment.get("text"))));
        }
        return comment;
    }

    /** The stored items that the call's "attachments" names ("photo1_5,doc2_3"). */
    static JsonArray attachments(Store s, Call c) {
        JsonArray attachments = new JsonArray();
        for (String a : c.str("attachments", "").split(",")) {
            Matcher m = Pattern.compile("([a-z]+)(-?\\d+)_(\\d+)").matcher(a.trim());
            if (m.matches() && s.items.containsKey(m.group(1))) {
                attachments.add(Json.obj("type", m.group(1), m.group(1), s.find(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))));
            }
        }
        return attachments;
    }

    static void register(Store s) {
        wall(s);
        videos(s);
        music(s);
        stories(s);
        notifications(s);
        others(s);
    }

    private static void wall(Store s) {
        s.on("execute.wallPost", c -> {
            int owner = c.num("owner_id", c.me);
            if (owner < 0 && !s.group(owner).members.contains(c.me)) throw new ApiError(214, "Access to adding post denied");
            if (owner > 0 && owner != c.me && !s.friends(owner, c.me)) throw new ApiError(214, "Access to adding post denied");
            if (!c.has("message") && !c.has("attachments")) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            int from = owner < 0 && c.flag("from_group") ? owner : c.me;
            // A post with a publish_date to come waits with the owner's postponed posts.
            boolean later = c.num("publish_date", 0) > Store.now();
            JsonObject post = s.add(later ? "postponed" : "post", owner, Json.obj("from_id", from, "text", c.str("message", ""), "attachments", attachments(s, c),
                    "friends_only", c.flag("friends_only") ? 1 : null, "signer_id", c.flag("signed") ? c.me : null,
                    "date", later ? c.num("publish_date") : null, "post_type", later ? "postpone" : null, "to_id", later ? owner : null));
            JsonObject answer = Json.obj("response", Json.arr(view(s, later ? "postponed" : "post", post, c.me)));
            return answer.get("response");
        });
        s.on("execute.getPostPreviewWithInfo", c -> {
            JsonObject app = null;
            for (JsonObject a : s.items("app")) if (a.get("id").getAsInt() == c.num("app_id")) app = a;
            if (app == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: app_id is undefined");
            int owner = c.num("owner_id", c.me);
            JsonObject post = Json.obj("id", 0, "owner_id", owner, "from_id", owner < 0 && c.flag("from_group") ? owner : c.me, "date", Store.now(),
                    "text", c.str("message", ""), "attachments", attachments(s, c));
            JsonObject answer = Json.obj("post", view(s, "post", post, c.me), "app", app, "group", owner < 0 ? s.groupJson(c.me, -owner) : null);
            s.addOwners(answer, c.me, owners(Collections.singletonList(post)));
            return answer;
        });
        s.on("wall.createComment", c -> Json.obj("comment_id", comment(s, c, "post", c.num("owner_id"), c.num("post_id")).get("id")));
        s.on("photos.createComment", c -> comment(s, c, "photo", c.num("owner_id"), c.num("photo_id")).get("id"));
        s.on("video.createComment", c -> comment(s, c, "video", c.num("owner_id"), c.num("video_id")).get("id"));
        s.on("market.createComment", c -> comment(s, c, "good", c.num("owner_id"), c.num("item_id")).get("id"));
        s.on("board.createComment", c -> {
            Store.Group g = s.group(c.num("group_id"));
            if (!g.members.contains(c.me)) throw new ApiError(15, "Access denied: not a member");
            return comment(s, c, "topic", -g.id, c.num("topic_id")).get("id");
        });
        s.on("newsfeed.unsubscribe", c -> {
            s.find(c.str("type", "post"), c.num("owner_id"), c.num("item_id"));
            s.unsubscribed.add(c.me + ":" + c.str("type", "post") + c.num("owner_id") + "_" + c.num("item_id"));
            return 1;
        });
        s.on("newsfeed.ignoreItem", c -> {
            String kind = "wall".equals(c.str("type")) ? "post" : c.str("type");
            s.find(kind, c.num("owner_id"), c.num("item_id"));
            s.unsubscribed.add(c.me + ":" + kind + c.num("owner_id") + "_" + c.num("item_id"));
            return 1;
        });
        s.on("execute.getPostingSettings", c -> {
            List<Object> groups = new ArrayList<>();
            for (Store.Group g : s.groups.values()) if (g.admins.contains(c.me)) groups.add(s.groupJson(c.me, g.id));
            List<Integer> hints = new ArrayList<>(s.friendsOf(c.me));
            return Json.obj("groups", Json.items(groups), "music", Json.items(views(s, "audio", s.ownedBy("audio", c.me), c.me)),
                    "videos", Json.items(views(s, "video", s.ownedBy("video", c.me), c.me)), "docs", Json.items(s.ownedBy("doc", c.me)),
                    "places", Json.items(s.items("place")), "hints", Methods.hints(s, c, hints));
        });
        s.on("execute", c -> script(s, c));
        s.on("newsfeed.get", c -> {
            List<JsonObject> feed = new ArrayList<>();
            for (JsonObject p : s.items("post")) {
                int owner = p.get("owner_id").getAsInt();
                boolean follows = owner == c.me || owner > 0 && s.friends(owner, c.me) || owner < 0 && s.groups.containsKey(-owner) && s.group(owner).members.contains(c.me);
                // source_ids narrows the news to the friends' posts or the communities' (the server keeps no feed lists).
                String source = c.str("source_ids", "");
                if (source.equals("friends") && (owner < 0 || owner == c.me) || source.equals("groups") && owner > 0 || source.startsWith("list")) follows = false;
                if (follows && !s.unsubscribed.contains(c.me + ":post" + Store.key(p)) && !s.feedBans.getOrDefault(c.me, Collections.emptySet()).contains(owner)) feed.add(p);
            }
            Collections.reverse(feed);
            feed.sort((a, b) -> b.get("date").getAsInt() - a.get("date").getAsInt());
            int offset = c.num("start_from", 0);
            List<JsonObject> page = feed.subList(Math.min(offset, feed.size()), Math.min(feed.size(), offset + c.num("count", 20)));
            List<Object> items = new ArrayList<>();
            for (JsonObject p : page) items.add(feedItem(s, p, c.me));
            JsonObject answer = Json.obj("items", Json.list(items), "next_from", offset + page.size() < feed.size() ? String.valueOf(offset + page.size()) : "");
            s.addOwners(answer, c.me, owners(page));
            return answer;
        });
        s.on("newsfeed.suggestAction", c -> {
            // Takes note of what the user did with a situational suggestion.
            s.add("suggest_action", c.me, Json.obj("suggest_id", c.num("suggest_id"), "action", c.str("action")));
            return 1;
        });
        s.on("newsfeed.getTrends", c -> {
            // The hashtags of the posts, the most used first, each with how many posts carry it.
            Map<String, Integer> tags = new HashMap<>();
            for (JsonObject p : s.items("post")) {
                Matcher m = Pattern.compile("#\\w+").matcher(p.get("text").getAsString());
                while (m.find()) tags.merge(m.group(), 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(tags.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Integer> t : ranked.subList(0, Math.min(5, ranked.size()))) items.add(Json.obj("text", t.getKey(), "caption", t.getValue() + " posts"));
            return Json.obj("items", Json.list(items));
        });
        s.on("newsfeed.getDiscover", c -> {
            // The discover feed recommends the others' posts, newest first, each with its analytics code.
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : reversed(s.items("post"))) if (p.get("owner_id").getAsInt() != c.me) found.add(p);
            int offset = c.num("start_from", 0);
            List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + c.num("count", 25)));
            List<Object> items = new ArrayList<>();
            for (JsonObject p : page) {
                JsonObject item = feedItem(s, p, c.me);
                item.addProperty("track_code", "discover" + Store.key(p));
                items.add(item);
            }
            JsonObject answer = Json.obj("items", Json.list(items), "next_from", offset + page.size() < found.size() ? String.valueOf(offset + page.size()) : "");
            s.addOwners(answer, c.me, owners(page));
            return answer;
        });
        s.on("wall.get", c -> {
            int owner = c.num("owner_id", c.me);
            List<JsonObject> posts = reversed(s.ownedBy("post", owner));
            if ("owner".equals(c.str("filter", ""))) posts.removeIf(p -> p.get("from_id").getAsInt() != owner);
            if ("others".equals(c.str("filter", ""))) posts.removeIf(p -> p.get("from_id").getAsInt() == owner);
            // The posts waiting for their publish_date, for the page's owner (a community's admins) alone.
            if ("postponed".equals(c.str("filter", ""))) return extended(s, c, "postponed", Methods.manages(s, c.me, owner) ? reversed(s.ownedBy("postponed", owner)) : new ArrayList<>(), 20);
            if ("suggests".equals(c.str("filter", ""))) posts.clear();
            posts.sort((a, b) -> (b.has("is_pinned") ? 1 : 0) - (a.has("is_pinned") ? 1 : 0));
            return extended(s, c, "post", posts, 20);
        });
        s.on("newsfeed.search", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : reversed(s.items("post"))) if (Methods.matches(p.get("text").getAsString(), c.str("q", ""))) found.add(p);
            int offset = c.num("start_from", 0);
            List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + c.num("count", 30)));
            JsonObject answer = Json.obj("count", found.size(), "items", Json.list(views(s, "post", page, c.me)),
                    "next_from", offset + page.size() < found.size() ? String.valueOf(offset + page.size()) : "");
            s.addOwners(answer, c.me, owners(page));
            return answer;
        });
        s.on("wall.search", c -> {
            String domain = c.str("domain", "");
            int owner = domain.startsWith("club") ? -Integer.parseInt(domain.substring(4)) : domain.startsWith("id") ? Integer.parseInt(domain.substring(2)) : c.num("owner_id", c.me);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : reversed(s.ownedBy("post", owner))) if (Methods.matches(p.get("text").getAsString(), c.str("query", ""))) found.add(p);
            return extended(s, c, "post", found, 20);
        });
        s.on("wall.getById", c -> {
            List<JsonObject> posts = new ArrayList<>();
            for (String id : c.str("posts").split(",")) {
                String[] p = id.trim().split("_");
                posts.add(s.find("post", Integer.parseInt(p[0]), Integer.parseInt(p[1])));
            }
            JsonObject answer = Json.obj("items", Json.list(views(s, "post", posts, c.me)));
            s.addOwners(answer, c.me, owners(posts));
            return c.flag("extended") ? answer : answer.get("items");
        });
        s.on("wall.delete", c -> {
            JsonObject post = s.find("post", c.num("owner_id", c.me), c.num("post_id"));
            if (view(s, "post", post, c.me).get("can_delete").getAsInt() == 0) throw new ApiError(15, "Access denied");
            s.items("post").remove(post);
            return 1;
        });
        s.on("wall.edit", c -> {
            JsonObject post = s.find("post", c.num("owner_id", c.me), c.num("post_id"));
            if (view(s, "post", post, c.me).get("can_edit").getAsInt() == 0) throw new ApiError(15, "Access denied");
            post.addProperty("text", c.str("message", ""));
            return Json.obj("post_id", post.get("id"));
        });
        s.on("wall.repost", c -> {
            Matcher m = Pattern.compile("wall(-?\\d+)_(\\d+)").matcher(c.str("object"));
            if (!m.matches()) throw new ApiError(100, "One of the parameters specified was missing or invalid: object");
            JsonObject original = s.find("post", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            int owner = c.has("group_id") ? -c.num("group_id") : c.me;
            JsonObject post = s.add("post", owner, Json.obj("from_id", owner, "text", c.str("message", ""), "attachments", new JsonArray(),
                    "copy_history", Json.arr(original.deepCopy())));
            return Json.obj("success", 1, "post_id", post.get("id"));
        });
        s.on("wall.post", c -> {
            int owner = c.num("owner_id", c.me);
            boolean admin = owner < 0 && s.groups.containsKey(-owner) && s.group(owner).admins.contains(c.me);
            if (owner != c.me && !admin) throw new ApiError(214, "Access to adding post denied");
            int from = admin && c.flag("from_group") ? owner : c.me;
            JsonArray attachments = new JsonArray();
            for (String a : c.str("attachments", "").split(",")) {
                Matcher m = Pattern.compile("([a-z]+)(-?\\d+)_(\\d+)").matcher(a.trim());
                if (a.trim().isEmpty()) continue;
                if (!m.matches()) throw new ApiError(100, "One of the parameters specified was missing or invalid: attachments " + a);
                attachments.add(Json.obj("type", m.group(1), m.group(1), s.find(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))));
            }
            JsonObject post = s.add("post", owner, Json.obj("from_id", from, "text", c.str("message", ""), "attachments", attachments));
            return Json.obj("post_id", post.get("id"));
        });
        s.on("wall.pin", c -> pin(s, c, true));
        s.on("wall.unpin", c -> pin(s, c, false));
        s.on("wall.deleteComment", c -> {
            JsonObject comment = s.find("comment", c.num("owner_id", c.me), c.num("comment_id"));
            if (comment.get("from_id").getAsInt() != c.me && c.num("owner_id", c.me) != c.me) throw new ApiError(15, "Access denied");
            s.items("comment").remove(comment);
            return 1;
        });
        s.on("wall.editComment", c -> {
            JsonObject comment = s.find("comment", c.num("owner_id", c.me), c.num("comment_id"));
            if (comment.get("from_id").getAsInt() != c.me) throw new ApiError(15, "Access denied");
            comment.addProperty("text", c.str("message", ""));
            comment.add("attachments", attachments(s, c));
            return 1;
        });
        s.on("wall.getComments", c -> {
            List<JsonObject> list = comments(s, "post", s.find("post", c.num("owner_id"), c.num("post_id")));
            JsonObject answer = extended(s, c, "comment", list, 20);
            answer.addProperty("current_level_count", list.size());
            answer.addProperty("can_post", 1);
            return answer;
        });
        s.on("likes.add", c -> {
            String type = c.str("type");
            String kind = type.equals("market") ? "good" : type.endsWith("comment") ? "comment" : type;
            JsonObject item = s.find(kind, c.num("owner_id", c.me), c.num("item_id"));
            Set<Integer> likers = s.likes.computeIfAbsent(kind + ":" + Store.key(item), k -> new LinkedHashSet<>());
            int author = item.has("from_id") ? item.get("from_id").getAsInt() : item.get("owner_id").getAsInt();
            if (likers.add(c.me) && author > 0 && author != c.me) {
                notify(s, author, Json.obj("type", "like_" + kind, "date", Store.now(), "parent", view(s, kind, item, author),
                        "feedback", Json.obj("count", 1, "items", Json.arr(Json.obj("from_id", c.me)))));
            }
            return Json.obj("likes", likers.size());
        });
        s.on("likes.delete", c -> {
            String type = c.str("type");
            String kind = type.equals("market") ? "good" : type.endsWith("comment") ? "comment" : type;
            JsonObject item = s.find(kind, c.num("owner_id", c.me), c.num("item_id"));
            Set<Integer> likers = s.likes.computeIfAbsent(kind + ":" + Store.key(item), k -> new LinkedHashSet<>());
            likers.remove(c.me);
            return Json.obj("likes", likers.size());
        });
    }

    /** The group's topic, when the caller may manage it: the group's admin or the topic's creator. */
    static JsonObject ownTopic(Store s, Call c) {
        Store.Group g = s.group(c.num("group_id"));
        JsonObject topic = s.find("topic", -g.id, c.num("topic_id"));
        if (!g.admins.contains(c.me) && topic.get("created_by").getAsInt() != c.me) throw new ApiError(15, "Access denied");
        return topic;
    }

    static Object topicFlag(Store s, Call c, String flag, int value) {
        ownTopic(s, c).addProperty(flag, value);
        return 1;
    }

    /** Pins the post on its owner's wall (one at a time) or unpins it. */
    static Object pin(Store s, Call c, boolean pinned) {
        int owner = c.num("owner_id", c.me);
        JsonObject post = s.find("post", owner, c.num("post_id"));
        if (view(s, "post", post, c.me).get("can_edit").getAsInt() == 0) throw new ApiError(15, "Access denied");
        for (JsonObject p : s.ownedBy("post", owner)) p.remove("is_pinned");
        if (pinned) post.addProperty("is_pinned", 1);
        return 1;
    }

    /** A post as a news feed item: its fields with the feed's type, source_id and post_id. */
    static JsonObject feedItem(Store s, JsonObject post, int viewer) {
        JsonObject item = view(s, "post", post, viewer);
        item.addProperty("type", "post");
        item.addProperty("source_id", post.get("owner_id").getAsInt());
        item.addProperty("post_id", post.get("id").getAsInt());
        return item;
    }

    /** The one script form the app sends to "execute": return {key: API.method({params}).field, ...}; */
    private static Object script(Store s, Call c) {
        // VK's own execute method runs general VKScript, with variables, conditions, loops and up
        // to 25 API calls. This stub accepts only one return of an object whose values are single
        // API calls, and answers error 12 for anything else.
        Matcher body = Pattern.compile("return\\s*\\{(.*)\\}\\s*;?\\s*$", Pattern.DOTALL).matcher(c.str("code").trim());
        if (!body.matches()) throw new ApiError(12, "Unable to compile code");
        JsonObject answer = new JsonObject();
        // Only calls written as key: API.section.method({...}) with an optional single .field
        // after them are picked up. The braces may not hold a nested '}', and any other text in
        // the object is passed over without an error.
        Matcher call = Pattern.compile("(\\w+)\\s*:\\s*API\\.(\\w+\\.\\w+)\\((\\{[^}]*\\})\\)(\\.(\\w+))?").matcher(body.group(1));
        while (call.find()) {
            // In VK, a call made inside execute gets only the arguments written in the script.
            // Here each call also inherits all of execute's own params except code, and the
            // script's arguments override them by name.
            Map<String, String> params = new HashMap<>(c.params);
            params.remove("code");
            JsonObject args = JsonParser.parseString(call.group(3)).getAsJsonObject();
            // Every argument value is read with getAsString, so only plain strings, numbers and
            // booleans can be passed. An array or object argument throws here instead of reaching
            // the method, unlike VK.
            for (Map.Entry<String, JsonElement> e : args.entrySet()) params.put(e.getKey(), e.getValue().getAsString());
            JsonElement result = s.callAs(c.me, call.group(2), params);
            if (call.group(5) != null) result = result.getAsJsonObject().get(call.group(5));
            answer.add(call.group(1), result);
        }
        return answer;
    }

    private static void likes(Store s) {
        s.on("likes.getList", c -> {
            String kind = c.str("type").equals("market") ? "good" : c.str("type");
            List<Integer> ids = new ArrayList<>(s.likes.getOrDefault(kind + ":" + c.num("owner_id") + "_" + c.num("item_id"), Collections.emptySet()));
            if (c.flag("friends_only")) ids.retainAll(s.friendsOf(c.me));
            if (c.flag("extended")) return Methods.userPage(s, c, ids);
            return Json.obj("count", ids.size(), "items", Json.list(c.page(ids, 100)));
        });
        s.on("likes.isLiked", c -> {
            Set<Integer> likers = s.likes.getOrDefault(c.str("type") + ":" + c.num("owner_id") + "_" + c.num("item_id"), Collections.emptySet());
            return Json.obj("liked", likers.contains(c.num("user_id", c.me)) ? 1 : 0, "copied", 0);
        });
    }

    private static void videos(Store s) {
        likes(s);
        s.on("execute.getVideosWithProfiles", c -> extended(s, c, "video", reversed(s.ownedBy("video", c.me)), 50));
        s.on("video.save", c -> {
            int owner = c.num("group_id", 0) > 0 ? -c.num("group_id") : c.me;
            JsonObject v = s.add("video", owner, Json.obj("title", c.str("name", "Video"), "description", c.str("description", ""), "duration", 0, "views", 0,
                    "can_add", 1, "can_comment", 1, "can_like", 1, "can_repost", 1, "type", "video", "access_key", "v" + owner));
            v.add("files", Json.obj("mp4_240", "http://" + s.host + "/video" + Store.key(v) + ".mp4"));
            return Json.obj("upload_url", "http://" + s.host + "/upload/video?video=" + Store.key(v), "video_id", v.get("id"), "owner_id", owner,
                    "title", v.get("title"), "description", v.get("description"), "access_key", v.get("access_key"));
        });
        s.on("video.edit", c -> {
            JsonObject v = s.find("video", c.num("owner_id", c.me), c.num("video_id"));
            if (v.get("owner_id").getAsInt() != c.me) throw new ApiError(15, "Access denied");
            v.addProperty("title", c.str("name", v.get("title").getAsString()));
            v.addProperty("description", c.str("desc", ""));
            return 1;
        });
        s.on("video.get", c -> extended(s, c, "video", reversed(s.ownedBy("video", c.num("owner_id", c.me))), 50));
        s.on("video.search", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : s.items("video")) if (Methods.matches(v.get("title").getAsString(), c.str("q", ""))) found.add(v);
            return extended(s, c, "video", found, 50);
        });
        s.on("video.getVideoDiscover", c -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject v : s.items("video")) if (!(v.get("owner_id").getAsInt() == c.num("owner_id") && v.get("id").getAsInt() == c.num("video_id"))) others.add(v);
            return extended(s, c, "video", others, 10);
        });
        s.on("video.getRecommendedLiveVideos", c -> {
            List<JsonObject> live = new ArrayList<>();
            // The filters ({"stream_type": id}) keep the broadcasts of that kind.
            String type = c.has("filters") ? JsonParser.parseString(c.str("filters")).getAsJsonObject().get("stream_type").getAsString() : null;
            for (JsonObject v : s.items("video")) if (v.has("live") && (type == null || type.equals(v.get("stream_type").getAsString()))) live.add(v);
            return extended(s, c, "video", live, 50);
        });
        s.on("video.getStreamSearchOptions", c -> Json.obj("enabled", 1, "filters", Json.obj("stream_type",
                Json.arr(Json.obj("id", "broadcast", "name", "Broadcasts"), Json.obj("id", "game", "name", "Games")))));
        s.on("execute.getVideoById", c -> {
            String[] id = c.str("videos").split("_");
            JsonObject v = s.find("video", Integer.parseInt(id[0]), Integer.parseInt(id[1]));
            int owner = v.get("owner_id").getAsInt();
            return Json.obj("video", view(s, "video", v, c.me), "owner", owner < 0 ? s.groupJson(c.me, -owner) : s.userJson(c.me, owner));
        });
        s.on("video.getComments", c -> {
            List<JsonObject> list = comments(s, "video", s.find("video", c.num("owner_id"), c.num("video_id")));
            if (c.has("start_comment_id")) list.removeIf(o -> o.get("id").getAsInt() < c.num("start_comment_id"));
            return extended(s, c, "comment", list, 20);
        });
        s.on("video.deleteComment", c -> {
            int owner = c.num("owner_id");
            JsonObject comment = s.find("comment", owner, c.num("comment_id"));
            if (comment.get("from_id").getAsInt() != c.me && owner != c.me) {
                if (owner > 0) throw new ApiError(15, "Access denied");
                Methods.admin(s, new Call(s, c.method, Map.of("group_id", String.valueOf(-owner)), c.me));
            }
            s.items("comment").remove(comment);
            return 1;
        });
        s.on("execute.isVideoAdded", c -> {
            JsonObject v = s.find("video", c.num("owner_id"), c.num("video_id"));
            int target = c.num("target_id", c.me);
            if (v.get("owner_id").getAsInt() == target) return 1;
            for (JsonObject mine : s.ownedBy("video", target)) if (mine.has("copy_of") && mine.get("copy_of").getAsString().equals(Store.key(v))) return 1;
            return 0;
        });
        s.on("video.add", c -> {
            JsonObject v = s.find("video", c.num("owner_id"), c.num("video_id"));
            JsonObject copy = v.deepCopy();
            copy.addProperty("copy_of", Store.key(v));
            return s.add("video", c.me, copy).get("id");
        });
        s.on("video.delete", c -> {
            int target = c.num("target_id", c.me);
            if (target != c.me) throw new ApiError(15, "Access denied");
            JsonObject v = s.find("video", c.num("owner_id"), c.num("video_id"));
            JsonObject mine = v.get("owner_id").getAsInt() == target ? v : null;
            for (JsonObject o : s.ownedBy("video", target)) if (o.has("copy_of") && o.get("copy_of").getAsString().equals(Store.key(v))) mine = o;
            if (mine == null) throw new ApiError(15, "Access denied");
            s.items("video").remove(mine);
            return 1;
        });
        s.on("video.getLongPollServer", c -> {
            int owner = c.num("owner_id"), video = c.num("video_id");
            s.find("video", owner, video);
            return Json.obj("url", "http://" + s.host + "/live?owner_id=" + owner + "&video_id=" + video + "&ts=" + s.lastLiveEvent(owner, video));
        });
        s.on("video.liveAddBan", c -> {
            s.liveBans.computeIfAbsent(c.me, k -> new LinkedHashSet<>()).addAll(c.ints("owners_ids"));
            return 1;
        });
        s.on("video.liveDeleteBan", c -> {
            s.liveBans.getOrDefault(c.me, new HashSet<>()).removeAll(c.ints("owners_ids"));
            return 1;
        });
        s.on("video.liveSendSticker", c -> {
            s.find("video", c.num("owner_id"), c.num("video_id"));
            if (!s.productOfSticker(c.num("sticker_id")).purchased) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_id is not available");
            return 1;
        });
        // A broadcast's gifts are the gift catalogue's (the priced sticker packs); sending one takes its price from the
        // viewer's votes, which only a test's Store.setBalance gives (error 504 when too few).
        s.on("video.liveGetGifts", c -> {
            s.find("video", c.num("owner_id"), c.num("video_id"));
            List<Object> gifts = new ArrayList<>();
            for (Store.Product p : s.products.values()) if (p.price > 0) gifts.add(Methods.packGift(s, p));
            return Json.obj("count", gifts.size(), "items", Json.list(gifts));
        });
        s.on("account.getBalance", c -> Json.obj("votes", s.balances.getOrDefault(c.me, 0)));
        s.on("video.liveSendGift", c -> {
            int owner = c.num("owner_id"), video = c.num("video_id");
            s.find("video", owner, video);
            int giftId = c.num("gift_id");
            if (giftId <= 1000 || !s.products.containsKey(giftId - 1000)) throw new ApiError(100, "One of the parameters specified was missing or invalid: gift_id");
            int cost = s.product(giftId - 1000).price, balance = s.balances.getOrDefault(c.me, 0);
            if (cost > balance) throw new ApiError(504, "Not enough votes");
            s.balances.put(c.me, balance - cost);
            s.liveGifts.add(Json.obj("type", 5, "user_id", c.me, "owner_id", owner, "video_id", video, "gift_id", giftId, "gift_count", 1,
                    "date", Store.now(), "ts", s.lastLiveEvent(owner, video) + 1));
            return Json.obj("success", 1, "withdrawn_votes", cost);
        });
        s.on("video.liveSubscribe", c -> s.liveSubscriptions.add(c.me + ":" + c.num("owner_id")) ? 1 : 0);
        s.on("video.liveUnsubscribe", c -> s.liveSubscriptions.remove(c.me + ":" + c.num("owner_id")) ? 1 : 0);
    }

    static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static void music(Store s) {
        Map<String, Integer> queries = new HashMap<>();
        s.on("audio.getUploadServer", c -> Json.obj("upload_url", "http://" + s.host + "/upload/audio"));
        // The uploaded file becomes the caller's track, named after the file.
        s.on("audio.save", c -> {
            JsonObject file = Methods.uploaded(s, c, "audio");
            String name = file.get("name").getAsString().replaceAll("\\.[^.]*$", "");
            JsonObject t = s.add("audio", c.me, Json.obj("artist", c.str("artist", "Unknown"), "title", c.str("title", name), "duration", 0,
                    "is_licensed", true, "access_key", "k" + c.me));
            t.addProperty("url", "http://" + s.host + "/audio" + Store.key(t) + ".mp3");
            s.files.put("audio" + Store.key(t), s.uploadedBytes.remove(c.str("audio")));
            return t;
        });
        s.on("audio.get", c -> {
            int owner = c.num("owner_id", c.me);
            List<JsonObject> tracks;
            if (c.has("playlist_id")) tracks = playlistTracks(s, s.find("playlist", owner, c.num("playlist_id")));
            else tracks = reversed(s.ownedBy("audio", owner));
            if (c.num("shuffle", 0) == 1) Collections.shuffle(tracks);
            return Json.obj("count", tracks.size(), "items", Json.list(c.page(tracks, 100)));
        });
        s.on("execute.getMusicPage", c -> {
            int owner = c.num("owner_id", c.me);
            List<JsonObject> tracks = reversed(s.ownedBy("audio", owner));
            int offset = Math.min(tracks.size(), c.num("audio_offset", 0));
            JsonObject answer = Json.obj("audios", Json.obj("count", tracks.size(),
                    "items", Json.list(tracks.subList(offset, Math.min(tracks.size(), offset + c.num("audio_count", 100))))));
            if (c.num("need_owner", 0) == 1) {
                answer.add("owner", owner > 0 ? s.userJson(c.me, owner) : s.groupJson(c.me, -owner));
                answer.addProperty("subtitle", tracks.size() + " tracks");
            }
            if (c.num("need_playlists", 0) == 1) {
                List<JsonObject> playlists = s.ownedBy("playlist", owner);
                answer.add("playlists", Json.obj("count", playlists.size(), "items", Json.list(playlists.subList(0, Math.min(playlists.size(), c.num("playlists_count", 12))))));
            }
            // The user's own banners (apps.hideUserNotification takes one away).
            if (c.num("need_notifications", 0) == 1 && owner == c.me) answer.add("notifications", Json.list(s.ownedBy("user_notification", c.me)));
            return answer;
        });
        s.on("execute.getPlaylist", c -> {
            int owner = c.num("owner_id", c.me);
            JsonObject playlist = s.find("playlist", owner, c.num("id"));
            List<JsonObject> tracks = playlistTracks(s, playlist);
            int offset = Math.min(tracks.size(), c.num("audio_offset", 0));
            JsonObject answer = Json.obj("audios", Json.list(tracks.subList(offset, Math.min(tracks.size(), offset + c.num("audio_count", 100)))));
            if (c.num("need_playlist", 0) == 1) answer.add("playlist", playlist);
            if (c.num("need_owner", 0) == 1) answer.add("owner", owner > 0 ? s.userJson(c.me, owner) : s.groupJson(c.me, -owner));
            return answer;
        });
        s.on("audio.getPlaylistById", c -> s.find("playlist", c.num("owner_id", c.me), c.num("playlist_id")));
        s.on("audio.addToPlaylist", c -> {
            JsonObject playlist = ownPlaylist(s, c);
            JsonArray added = new JsonArray();
            for (String id : c.str("audio_ids").split(",")) {
                String[] p = id.trim().split("_");
                JsonObject t = s.find("audio", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                playlist.getAsJsonArray("audios").add(Store.key(t));
                added.add(Json.obj("owner_id", t.get("owner_id"), "audio_id", t.get("id")));
            }
            playlist.addProperty("count", playlist.getAsJsonArray("audios").size());
            return Json.obj("playlist", playlist, "audio_ids", added);
        });
        s.on("audio.removeFromPlaylist", c -> {
            JsonObject playlist = ownPlaylist(s, c);
            for (String id : c.str("audio_ids").split(",")) playlist.getAsJsonArray("audios").remove(Json.of(id.trim()));
            playlist.addProperty("count", playlist.getAsJsonArray("audios").size());
            return Json.obj("playlist", playlist);
        });
        s.on("audio.restore", c -> {
            JsonObject t = s.deleted.remove("audio:" + c.num("owner_id", c.me) + "_" + c.num("audio_id"));
            if (t == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: audio_id");
            s.items("audio").add(t);
            return t;
        });
        s.on("audio.add", c -> {
            JsonObject t = s.find("audio", c.num("owner_id"), c.num("audio_id")).deepCopy();
            return s.add("audio", c.num("group_id", 0) > 0 ? -c.num("group_id") : c.me, t).get("id");
        });
        s.on("audio.delete", c -> {
            if (c.num("owner_id") != c.me) throw new ApiError(15, "Access denied");
            JsonObject t = s.find("audio", c.num("owner_id"), c.num("audio_id"));
            s.items("audio").remove(t);
            s.deleted.put("audio:" + Store.key(t), t);
            return 1;
        });
        s.on("apps.hideUserNotification", c -> {
            s.items("user_notification").remove(s.find("user_notification", c.me, c.num("notification_id")));
            return 1;
        });
        s.on("audio.deletePlaylist", c -> {
            if (c.num("owner_id") != c.me) throw new ApiError(15, "Access denied");
            s.items("playlist").remove(s.find("playlist", c.num("owner_id"), c.num("playlist_id")));
            return 1;
        });
        s.on("audio.createPlaylist", c -> {
            if (c.num("owner_id", c.me) != c.me) throw new ApiError(15, "Access denied");
            JsonArray audios = trackIds(c.str("audio_ids", ""));
            return s.add("playlist", c.me, Json.obj("title", c.str("title", ""), "description", c.str("description", ""),
                    "count", audios.size(), "audios", audios, "followers", 0));
        });
        // The playlist's title, description and tracks in their order, as the editor saves them.
        s.on("audio.editPlaylist", c -> {
            JsonObject playlist = ownPlaylist(s, c);
            JsonArray audios = trackIds(c.str("audio_ids", ""));
            playlist.addProperty("title", c.str("title", ""));
            playlist.addProperty("description", c.str("description", ""));
            playlist.add("audios", audios);
            playlist.addProperty("count", audios.size());
            return playlist;
        });
        s.on("audio.followPlaylist", c -> {
            JsonObject p = s.find("playlist", c.num("owner_id"), c.num("playlist_id"));
            p.addProperty("followers", p.get("followers").getAsInt() + 1);
            JsonObject copy = p.deepCopy();
            copy.add("original", Json.obj("owner_id", p.get("owner_id"), "playlist_id", p.get("id")));
            JsonObject mine = s.add("playlist", c.me, copy);
            return Json.obj("owner_id", c.me, "playlist_id", mine.get("id"));
        });
        s.on("audio.getById", c -> {
            JsonArray list = new JsonArray();
            for (String id : c.str("audios").split(",")) {
                String[] p = id.trim().split("_");
                list.add(s.find("audio", Integer.parseInt(p[0]), Integer.parseInt(p[1])));
            }
            return list;
        });
        s.on("audio.getRecommendations", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : s.items("audio")) if (t.get("owner_id").getAsInt() != c.me) list.add(t);
            return Json.obj("count", list.size(), "items", Json.list(c.page(list, 100)));
        });
        s.on("audio.getCatalog", c -> {
            List<Object> sections = new ArrayList<>();
            if (c.has("query") || c.has("artist_id")) {
                // An artist's id is its name with '_' for ' ' (main_artists); its music is the tracks by that name.
                String q = c.str("query", c.str("artist_id", "").replace('_', ' '));
                if (c.has("query")) queries.merge(q.trim().toLowerCase(), 1, Integer::sum);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject t : s.items("audio")) if (Methods.matches(t.get("artist").getAsString() + " " + t.get("title").getAsString(), q)) found.add(t);
                List<JsonObject> playlists = new ArrayList<>();
                for (JsonObject p : s.items("playlist")) if (c.has("query") && Methods.matches(p.get("title").getAsString(), q)) playlists.add(p);
                // The tracks found and the playlists found, each a section when there are any (none: nothing found).
                if (!found.isEmpty()) sections.add(section("search", c.has("query") ? "Search" : q, found, new ArrayList<>()));
                if (!playlists.isEmpty()) sections.add(section("search_playlists", "Playlists", new ArrayList<>(), playlists));
            } else {
                sections.add(section("my", "My music", reversed(s.ownedBy("audio", c.me)), new ArrayList<>()));
                sections.add(section("playlists", "Playlists", new ArrayList<>(), s.ownedBy("playlist", c.me)));
                sections.add(section("recoms", "Recommendations", others(s, c.me), new ArrayList<>()));
            }
            JsonObject answer = Json.obj("count", sections.size(), "items", Json.list(sections));
            s.addOwners(answer, c.me, List.of(c.me));
            return answer;
        });
        s.on("audio.getPopularQueries", c -> {
            List<String> top = new ArrayList<>(queries.keySet());
            top.sort((x, y) -> queries.get(y) - queries.get(x));
            top = top.subList(0, Math.min(top.size(), c.num("count", 10)));
            return Json.obj("count", top.size(), "items", Json.list(top));
        });
        s.on("audio.getCatalogBlockById", c -> {
            String block = c.str("block_id");
            JsonObject section;
            if (block.equals("playlists")) section = section(block, "Playlists", new ArrayList<>(), s.ownedBy("playlist", c.me));
            else if (block.equals("my")) section = section(block, "My music", reversed(s.ownedBy("audio", c.me)), new ArrayList<>());
            else if (block.equals("recoms")) section = section(block, "Recommendations", others(s, c.me), new ArrayList<>());
            else if (block.equals("artists")) section = artists(s);
            else throw new ApiError(100, "One of the parameters specified was missing or invalid: block_id");
            JsonObject answer = Json.obj("block", section);
            s.addOwners(answer, c.me, List.of(c.me));
            return answer;
        });
        s.on("podcasts.getEpisodes", c -> {
            List<JsonObject> list = reversed(s.ownedBy("podcast", c.num("owner_id")));
            JsonObject answer = Json.obj("count", list.size(), "items", Json.list(c.page(list, 50)));
            if (c.num("extended", 0) == 1) s.addOwners(answer, c.me, List.of(c.num("owner_id")));
            return answer;
        });
        s.on("podcasts.subscribe", c -> s.podcastSubscriptions.add(c.me + ":" + c.num("owner_id")) ? 1 : 0);
        s.on("podcasts.unsubscribe", c -> s.podcastSubscriptions.remove(c.me + ":" + c.num("owner_id")) ? 1 : 0);
    }

    static List<JsonObject> playlistTracks(Store s, JsonObject playlist) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement id : playlist.getAsJsonArray("audios")) {
            for (JsonObject t : s.items("audio")) if (Store.key(t).equals(id.getAsString())) tracks.add(t);
        }
        return tracks;
    }

    static JsonArray trackIds(String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) if (!id.isBlank()) list.add(id.trim());
        return list;
    }

    static JsonObject ownPlaylist(Store s, Call c) {
        int owner = c.num("owner_id", c.me);
        if (owner != c.me) throw new ApiError(15, "Access denied");
        return s.find("playlist", owner, c.num("playlist_id"));
    }

    private static List<JsonObject> others(Store s, int me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : s.items("audio")) if (t.get("owner_id").getAsInt() != me) list.add(t);
        return list;
    }

    /** The catalogue's artists block: one picture per artist that has tracks, linking to the artist's page. */
    private static JsonObject artists(Store s) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject t : s.items("audio")) counts.merge(t.get("artist").getAsString(), 1, Integer::sum);
        List<JsonObject> items = new ArrayList<>();
        counts.forEach((name, n) -> items.add(Json.obj("title", name, "subtitle", n + " tracks",
                "url", "http://" + s.host + "/artist/" + name.replace(' ', '_'), "image", s.sizes("artist_" + name.replace(' ', '_')))));
        return Json.obj("id", "artists", "title", "Artists", "type", "custom_image_small", "count", items.size(), "items", Json.list(items), "next_from", "");
    }

    /** A music catalogue section: its tracks ("audios") or playlists. */
    static JsonObject section(String id, String title, List<JsonObject> tracks, List<JsonObject> playlists) {
        return Json.obj("id", id, "title", title, "type", playlists.isEmpty() ? "audios" : "playlists", "source", id,
                "count", tracks.size() + playlists.size(), "audios", Json.list(tracks), "playlists", Json.list(playlists), "next_from", "");
    }

    private static void stories(Store s) {
        s.on("stories.get", c -> storiesAnswer(s, c, visibleStories(s, c)));
        s.on("stories.getById", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : c.str("stories").split(",")) {
                String[] p = id.trim().split("_");
                list.add(s.find("story", Integer.parseInt(p[0]), Integer.parseInt(p[1])));
            }
            return storiesAnswer(s, c, list);
        });
        s.on("execute.getStoriesAndOwners", c -> {
            List<Integer> owners = new ArrayList<>(c.ints("user_ids"));
            for (int g : c.ints("group_ids")) owners.add(-g);
            List<JsonObject> list = new ArrayList<>();
            for (String id : c.str("story_ids", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                String[] p = id.trim().split("_");
                list.add(s.find("story", Integer.parseInt(p[0]), Integer.parseInt(p[1])));
            }
            JsonObject answer = Json.obj("stories", storiesAnswer(s, c, list));
            s.addOwners(answer, c.me, owners);
            answer.add("users", answer.remove("profiles"));
            return answer;
        });
        s.on("execute.deleteStory", c -> {
            JsonObject st = s.find("story", c.num("owner_id"), c.num("story_id"));
            if (view(s, "story", st, c.me).get("can_delete").getAsInt() == 0) throw new ApiError(15, "Access denied");
            s.items("story").remove(st);
            return storiesAnswer(s, c, visibleStories(s, c));
        });
        s.on("execute.storiesAddBan", c -> {
            s.storyBans.computeIfAbsent(c.me, k -> new LinkedHashSet<>()).addAll(c.ints("owners_ids"));
            return storiesAnswer(s, c, visibleStories(s, c));
        });
        s.on("execute.storiesDeleteBan", c -> {
            s.storyBans.getOrDefault(c.me, new HashSet<>()).removeAll(c.ints("owners_ids"));
            return storiesAnswer(s, c, visibleStories(s, c));
        });
        s.on("stories.getBanned", c -> {
            List<Integer> ids = new ArrayList<>(s.storyBans.getOrDefault(c.me, new LinkedHashSet<>()));
            JsonObject answer = Json.obj("count", ids.size(), "items", Json.list(ids));
            s.addOwners(answer, c.me, ids);
            return answer;
        });
        s.on("stories.markSeen", c -> {
            s.seenStories.add(c.me + ":" + Store.key(s.find("story", c.num("owner_id"), c.num("story_id"))));
            return 1;
        });
        s.on("stories.getViewers", c -> {
            String key = Store.key(s.find("story", c.num("owner_id"), c.num("story_id")));
            List<Integer> ids = new ArrayList<>();
            for (String seen : s.seenStories) if (seen.endsWith(":" + key)) ids.add(Integer.parseInt(seen.substring(0, seen.indexOf(':'))));
            return Methods.userPage(s, c, ids);
        });
        s.on("execute.storiesGetRepliesFull", c -> {
            JsonObject st = s.find("story", c.num("owner_id"), c.num("story_id"));
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject r : s.items("story")) if (r.has("parent_story") && r.get("parent_story").getAsString().equals(Store.key(st))) replies.add(r);
            List<Integer> viewers = new ArrayList<>();
            for (String seen : s.seenStories) {
                int viewer = Integer.parseInt(seen.substring(0, seen.indexOf(':')));
                // the author's own look is no view
                if (seen.endsWith(":" + Store.key(st)) && viewer != st.get("owner_id").getAsInt()) viewers.add(viewer);
            }
            JsonObject answer = Json.obj("replies", storiesAnswer(s, c, replies));
            if (c.flag("load_views")) answer.add("views", Methods.userPage(s, c, viewers));
            if (c.flag("load_stat")) answer.add("stats", Json.obj("views", Json.obj("state", "on", "count", viewers.size())));
            return answer;
        });
        s.on("stories.hideAllReplies", c -> 1);
        s.on("stories.hideReply", c -> {
            s.find("story", c.num("owner_id"), c.num("story_id"));
            return 1;
        });
        s.on("stories.seenReplies", c -> 1);
        s.on("stories.getPhotoUploadServer", c -> storyUploadServer(s, c));
        // upload_results: what the upload server answered for the story's file; it becomes the caller's story, with its picture.
        s.on("stories.save", c -> {
            String token = JsonParser.parseString(c.str("upload_results")).getAsJsonObject().get("story").getAsString();
            JsonObject file = s.uploads.remove(token);
            if (file == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: upload_results");
            JsonObject story = story(s, c.me);
            String parent = s.storyReplyTo.remove(c.me);
            if (parent != null) {
                story.addProperty("parent_story", parent);
                story.addProperty("parent_story_owner_id", Integer.parseInt(parent.split("_")[0]));
                story.addProperty("parent_story_id", Integer.parseInt(parent.split("_")[1]));
            }
            // the story shows the picture uploaded for it
            for (JsonElement size : story.getAsJsonObject("photo").getAsJsonArray("sizes")) {
                size.getAsJsonObject().addProperty("url", "http://" + s.host + "/files/" + token + ".jpg");
                size.getAsJsonObject().addProperty("src", "http://" + s.host + "/files/" + token + ".jpg");
            }
            return Json.obj("count", 1, "items", Json.arr(view(s, "story", story, c.me)));
        });
        s.on("stories.getVideoUploadServer", c -> storyUploadServer(s, c));
    }

    /** Where a story's file goes; with reply_to_story ("2_5") the caller's next saved story answers that story. */
    private static JsonObject storyUploadServer(Store s, Call c) {
        if (c.has("reply_to_story")) s.storyReplyTo.put(c.me, c.str("reply_to_story"));
        return Json.obj("upload_url", "http://" + s.host + "/upload/story", "user_ids", new JsonArray());
    }

    /** The stories of the caller, friends and communities, less those of owners the caller hid. */
    static List<JsonObject> visibleStories(Store s, Call c) {
        List<JsonObject> list = new ArrayList<>();
        Set<Integer> banned = s.storyBans.getOrDefault(c.me, Collections.emptySet());
        for (JsonObject st : s.items("story")) {
            int owner = st.get("owner_id").getAsInt();
            if (c.has("owner_id") && owner != c.num("owner_id")) continue;
            if (banned.contains(owner)) continue;
            if (owner == c.me || owner > 0 && s.friends(owner, c.me) || owner < 0 && s.groups.containsKey(-owner) && s.group(owner).members.contains(c.me)) list.add(st);
        }
        return list;
    }

    /** {"count", "items": [[an owner's stories] ...], "profiles", "groups"}. */
    static JsonObject storiesAnswer(Store s, Call c, List<JsonObject> list) {
        Map<Integer, JsonArray> byOwner = new java.util.LinkedHashMap<>();
        for (JsonObject st : list) byOwner.computeIfAbsent(st.get("owner_id").getAsInt(), k -> new JsonArray()).add(view(s, "story", st, c.me));
        JsonObject answer = Json.obj("count", byOwner.size(), "items", Json.list(byOwner.values()));
        s.addOwners(answer, c.me, new ArrayList<>(byOwner.keySet()));
        return answer;
    }

    /** A transfer to the caller, as the notification that brought it keeps it, taking the outcome given. */
    private static JsonObject settleTransfer(Store s, Call c, String status) {
        for (JsonObject n : s.notifications.getOrDefault(c.me, new ArrayList<>())) {
            JsonObject t = n.getAsJsonObject("feedback").getAsJsonObject("transfer");
            if (t != null && t.get("id").getAsInt() == c.num("transfer_id") && t.get("to_id").getAsInt() == c.me) {
                if (t.has("status")) throw new ApiError(100, "The transfer is already " + t.get("status").getAsString());
                t.addProperty("status", status);
                return t;
            }
        }
        throw new ApiError(100, "One of the parameters specified was missing or invalid: transfer_id");
    }

    private static void notifications(Store s) {
        s.on("execute.getNotifications", c -> {
            List<JsonObject> list = s.notifications.getOrDefault(c.me, new ArrayList<>());
            int lastViewed = s.notificationsViewed.getOrDefault(c.me, 0);
            int fresh = 0;
            for (JsonObject n : list) if (n.get("date").getAsInt() > lastViewed) fresh++;
            if (c.flag("mark_as_viewed_after") || c.num("mark_as_viewed_before_time", 0) > 0) s.notificationsViewed.put(c.me, Store.now());
            List<Integer> owners = new ArrayList<>();
            for (JsonObject n : list) {
                String text = n.toString();
                Matcher m = Pattern.compile("\"(from_id|owner_id)\":(-?\\d+)").matcher(text);
                while (m.find()) owners.add(Integer.parseInt(m.group(2)));
            }
            int offset = c.num("start_from", 0);
            List<JsonObject> page = list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + c.num("count", 30)));
            if ("2".equals(c.str("func_v", ""))) {
                List<JsonObject> shown = new ArrayList<>();
                for (int i = 0; i < page.size(); i++) shown.add(notificationV2(s, page.get(i), list.size() - offset - i));
                page = shown;
            }
            JsonObject items = Json.obj("items", Json.list(page), "last_viewed", lastViewed,
                    "next_from", offset + page.size() < list.size() ? String.valueOf(offset + page.size()) : "");
            s.addOwners(items, c.me, owners);
            List<Integer> requests = Methods.incoming(s, c.me);
            int unread = 0;
            for (int id : requests) if (!s.viewedRequests.contains(Store.pair(id, c.me))) unread++;
            return Json.obj("new_notifications_count", fresh, "friend_requests", requests.size(), "server_time", Store.now(), "notifications", items,
                    "friendRequests", requests.isEmpty() ? null : Json.obj("profile", s.userJson(c.me, requests.get(0)), "count", requests.size(), "count_unread", unread));
        });
        s.on("execute.getNotificationsIgnoredSources", c -> Methods.userPage(s, c, new ArrayList<>(s.ignoredSources.getOrDefault(c.me, new LinkedHashSet<>()))));
        s.on("notifications.getSettings", c -> {
            if (c.has("category_id")) return notificationCategory(s, c.me, c.str("category_id"));
            List<Object> sections = new ArrayList<>();
            for (String[] section : NOTIFICATION_SECTIONS) {
                List<Object> items = new ArrayList<>();
                for (int i = 2; i < section.length; i++) items.add(notificationCategory(s, c.me, section[i]));
                sections.add(Json.obj("id", section[0], "section_title", section[1], "items", Json.list(items)));
            }
            return Json.obj("sections", Json.list(sections));
        });
        s.on("notifications.setSettings", c -> {
            String id = c.str("category_id"), option = c.str("setting_id");
            if (!Arrays.asList("all", "friends", "off").contains(option)) throw new ApiError(100, "One of the parameters specified was missing or invalid: setting_id");
            s.notificationOptions.put(c.me + ":" + id, option);
            return 1;
        });
        // No payment service: the user has no cards for money transfers.
        s.on("money.getCards", c -> Json.obj("cards", new JsonArray(), "selected_card_id", ""));
        s.on("notifications.markAsViewed", c -> {
            s.notificationsViewed.put(c.me, Math.max(c.num("time", 0), s.notificationsViewed.getOrDefault(c.me, 0)));
            return 1;
        });
        s.on("money.acceptTransfer", c -> settleTransfer(s, c, "accepted"));
        s.on("money.cancelTransfer", c -> {
            settleTransfer(s, c, "declined");
            return 1;
        });
        s.on("newsfeed.getComments", c -> {
            List<JsonObject> list = new ArrayList<>();
            List<Integer> owners = new ArrayList<>();
            for (JsonObject p : s.items("post")) {
                for (JsonObject cm : comments(s, "post", p)) {
                    if (cm.get("from_id").getAsInt() == c.me || p.get("owner_id").getAsInt() == c.me) {
                        list.add(0, view(s, "post", p, c.me));
                        owners.add(p.get("owner_id").getAsInt());
                        break;
                    }
                }
            }
            JsonObject answer = Json.obj("count", list.size(), "items", Json.list(c.page(list, 25)));
            s.addOwners(answer, c.me, owners);
            return answer;
        });
        s.on("wall.getSubscriptions", c -> {
            List<Integer> owners = new ArrayList<>();
            for (String key : s.postSubscriptions) if (key.startsWith(c.me + ":")) owners.add(Integer.parseInt(key.substring(key.indexOf(':') + 1)));
            return Methods.userPage(s, c, owners);
        });
        s.on("account.setPushSettings", c -> {
            JsonObject settings = s.pushSettings.computeIfAbsent(c.me, k -> new JsonObject());
            if (c.has("settings")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.str("settings")).getAsJsonObject().entrySet()) settings.add(e.getKey(), e.getValue());
            } else {
                settings.addProperty(c.str("key"), c.str("value"));
            }
            return 1;
        });
    }

    /** The settings page's sections: id, title, then the ids of its categories. */
    static final String[][] NOTIFICATION_SECTIONS = {{"main", "Notifications", "likes", "comments", "mentions"}, {"sources", "Sources", "new_posts", "ignored_sources"}};

    /** A category of the notification settings: its push switch (account.setPushSettings) and its options, one chosen (notifications.setSettings). */
    static JsonObject notificationCategory(Store s, int me, String id) {
        JsonObject category = Json.obj("id", id, "label", Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' '), "description", "",
                "icon_type", id.equals("ignored_sources") ? "cancel" : id.equals("new_posts") ? "new_post" : id.replaceAll("s$", ""));
        if (id.equals("ignored_sources") || id.equals("new_posts")) return category;
        JsonObject pushes = s.pushSettings.computeIfAbsent(me, k -> new JsonObject());
        category.addProperty("push_key", id);
        category.addProperty("push_value", pushes.has(id) ? pushes.get(id).getAsString() : "on");
        String chosen = s.notificationOptions.getOrDefault(me + ":" + id, "all");
        JsonArray options = new JsonArray();
        for (String[] o : new String[][]{{"all", "From everyone"}, {"friends", "From friends only"}, {"off", "Off"}}) {
            options.add(Json.obj("id", o[0], "label", o[1], "description", "", "is_enabled", o[0].equals(chosen), "disabled_pushes", o[0].equals("off")));
        }
        category.add("settings", options);
        return category;
    }

    private static void others(Store s) {
        s.on("execute.getFullAddress", c -> {
            Store.Group g = s.group(c.num("group_id"));
            List<Object> items = new ArrayList<>();
            for (JsonObject a : s.items("address")) if (a.get("owner_id").getAsInt() == -g.id) items.add(a);
            return Json.obj("count", items.size(), "items", Json.list(c.page(items, 100)), "cities", Json.arr(Json.obj("id", 1, "title", "Moscow")),
                    "countries", Json.arr(Json.obj("id", 1, "title", "Russia")), "metro_stations", new JsonArray());
        });
        s.on("execute.getFullGroupNewNew", c -> {
            Store.Group g = s.group(c.num("group_id"));
            JsonObject group = s.groupJson(c.me, g.id);
            group.add("status", Json.obj("text", ""));
            group.addProperty("member_status", g.members.contains(c.me) ? 1 : g.requests.contains(c.me) ? 4 : 0);
            group.addProperty("can_see_all_posts", 1);
            group.addProperty("wall", 1);
            group.addProperty("main_section", 0);
            group.addProperty("start_date", 0);
            group.add("links", Json.list(new ArrayList<>(g.links.values())));
            List<Object> members = new ArrayList<>();
            for (int id : g.members) if (s.friends(c.me, id)) members.add(s.userJson(c.me, id));
            group.add("members", Json.list(members));
            for (Map.Entry<String, JsonElement> e : g.settings.entrySet()) if (!group.has(e.getKey())) group.add(e.getKey(), e.getValue());
            if (g.banned.containsKey(c.me)) group.add("ban_info", g.banned.get(c.me));
            group.add("counters", Json.obj("photos", s.ownedBy("photo", -g.id).size(), "videos", s.ownedBy("video", -g.id).size(),
                    "audios", s.ownedBy("audio", -g.id).size(), "docs", s.ownedBy("doc", -g.id).size(), "market", s.ownedBy("good", -g.id).size(),
                    "podcasts", s.ownedBy("podcast", -g.id).size(), "topics", s.ownedBy("topic", -g.id).size()));
            List<Object> buttons = new ArrayList<>();
            for (JsonObject app : s.items("app")) if (app.get("author_owner_id").getAsInt() == -g.id) {
                JsonArray images = new JsonArray();
                for (int width : new int[]{139, 150, 278}) images.add(Json.obj("url", app.get("icon_" + width).getAsString(), "width", width));
                buttons.add(Json.obj("id", app.get("id").getAsInt(), "title", app.get("title").getAsString(), "images", images));
            }
            group.add("app_buttons", Json.list(buttons));
            Methods.addRelation(s, c, group, -g.id);
            return group;
        });
        s.on("market.get", c -> extended(s, c, "good", s.ownedBy("good", c.num("owner_id")), 20));
        s.on("market.getById", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : c.str("item_ids").split(",")) {
                String[] ownerAndId = id.trim().split("_");
                list.add(s.find("good", Integer.parseInt(ownerAndId[0]), Integer.parseInt(ownerAndId[1])));
            }
            return extended(s, c, "good", list, list.size());
        });
        s.on("market.delete", c -> {
            JsonObject good = s.find("good", c.num("owner_id"), c.num("item_id"));
            Methods.admin(s, new Call(s, c.method, Map.of("group_id", String.valueOf(-c.num("owner_id"))), c.me));
            s.items("good").remove(good);
            return 1;
        });
        s.on("market.deleteComment", c -> {
            JsonObject comment = s.find("comment", c.num("owner_id"), c.num("comment_id"));
            if (comment.get("from_id").getAsInt() != c.me) Methods.admin(s, new Call(s, c.method, Map.of("group_id", String.valueOf(-c.num("owner_id"))), c.me));
            s.items("comment").remove(comment);
            return 1;
        });
        s.on("masks.getCatalog", c -> {
            JsonObject answer = Json.obj("items", Json.arr(Json.obj("id", 1, "title", "All", "items", Json.list(s.items("mask")))));
            s.addOwners(answer, c.me, owners(s.items("mask")));
            return answer;
        });
        s.on("masks.getById", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : c.str("mask_ids").split(",")) {
                String[] p = id.trim().split("_");
                list.add(s.find("mask", Integer.parseInt(p[0]), Integer.parseInt(p[1])));
            }
            JsonObject answer = Json.items(list);
            s.addOwners(answer, c.me, owners(list));
            return answer;
        });
        s.on("masks.hasNew", c -> {
            int n = 0;
            for (JsonObject m : s.items("mask")) if (m.get("is_new").getAsInt() == 1) n++;
            return Json.obj("new_masks", n);
        });
        s.on("polls.getById", c -> pollJson(s, c.me, s.find("poll", c.num("owner_id"), c.num("poll_id"))));
        s.on("polls.addVote", c -> {
            JsonObject poll = s.find("poll", c.num("owner_id"), c.num("poll_id"));
            Map<String, Integer> votes = s.votes.computeIfAbsent(Store.key(poll), k -> new HashMap<>());
            if (poll.get("closed").getAsBoolean() || votes.containsKey(String.valueOf(c.me))) throw new ApiError(250, "Access to poll denied");
            List<Integer> answers = c.ints("answer_ids");
            boolean known = !answers.isEmpty();
            for (int id : answers) {
                boolean found = false;
                for (JsonElement a : poll.getAsJsonArray("answers")) found |= a.getAsJsonObject().get("id").getAsInt() == id;
                known &= found;
            }
            if (!known) throw new ApiError(100, "One of the parameters specified was missing or invalid: answer_ids");
            votes.put(String.valueOf(c.me), answers.get(0));
            return 1;
        });
        s.on("polls.getVoters", c -> {
            JsonObject poll = s.find("poll", c.num("owner_id"), c.num("poll_id"));
            JsonArray answer = new JsonArray();
            for (int answerId : c.ints("answer_ids")) {
                List<Integer> ids = Methods.pollVoters(s, c, poll, answerId);
                if (c.flag("friends_only")) ids.retainAll(s.friendsOf(c.me));
                answer.add(Json.obj("answer_id", answerId, "users", Methods.userPage(s, c, ids)));
            }
            return answer;
        });
        s.on("places.add", c -> Json.obj("id", s.add("place", c.me, Json.obj("title", c.str("title"), "address", c.str("address", ""),
                "latitude", Double.parseDouble(c.str("latitude")), "longitude", Double.parseDouble(c.str("longitude")), "type", c.num("type", 1), "checkins", 0)).get("id")));
        s.on("places.search", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : s.items("place")) if (Methods.matches(p.get("title").getAsString(), c.str("q", ""))) found.add(p);
            return Json.obj("count", found.size(), "items", Json.list(c.page(found, 50)));
        });
        s.on("database.getCities", c -> {
            List<Object> found = new ArrayList<>();
            // VK's database.getCities searches the whole city database of the country given by
            // country_id. This stub ignores country_id and matches q against these four names
            // only, numbering them 1 to 4 in this order.
            String[] cities = {"Moscow", "Saint Petersburg", "Kazan", "Novosibirsk"};
            for (int i = 0; i < cities.length; i++) if (Methods.matches(cities[i], c.str("q", ""))) found.add(Json.obj("id", i + 1, "title", cities[i]));
            return Json.obj("count", found.size(), "items", Json.list(c.page(found, 100)));
        });
        s.on("notes.getById", c -> s.find("note", c.num("owner_id"), c.num("note_id")));
        s.on("articles.getByLink", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (String link : c.str("links").split(",")) for (JsonObject a : s.items("article")) if (a.get("url").getAsString().equals(link.trim())) found.add(a);
            JsonObject answer = Json.items(found);
            s.addOwners(answer, c.me, owners(found));
            return answer;
        });
        s.on("gifts.delete", c -> {
            for (JsonObject g : s.ownedBy("gift", c.me)) {
                if (g.get("id").getAsInt() == c.num("id") && g.get("gift_hash").getAsString().equals(c.str("gift_hash", g.get("gift_hash").getAsString()))) {
                    s.items("gift").remove(g);
                    return 1;
                }
            }
            return 0;
        });
        s.on("stats.trackCustomEvents", c -> 1);
        s.on("gifts.get", c -> {
            List<JsonObject> gifts = reversed(s.ownedBy("gift", c.num("user_id", c.me)));
            List<Integer> owners = new ArrayList<>();
            for (JsonObject g : gifts) owners.add(g.get("from_id").getAsInt());
            JsonObject answer = Json.obj("count", gifts.size(), "items", Json.list(c.page(gifts, 50)));
            s.addOwners(answer, c.me, owners);
            return answer;
        });
        s.on("board.getTopics", c -> {
            List<JsonObject> topics = reversed(s.ownedBy("topic", -c.num("group_id")));
            List<Integer> authors = new ArrayList<>();
            for (JsonObject t : topics) {
                List<JsonObject> list = comments(s, "topic", t);
                JsonObject last = list.isEmpty() ? null : list.get(list.size() - 1);
                t.addProperty("comments", list.size());
                t.addProperty("created", t.get("date").getAsInt());
                t.addProperty("updated", last == null ? t.get("date").getAsInt() : last.get("date").getAsInt());
                if (last != null) t.addProperty("updated_by", last.get("from_id").getAsInt());
                if (c.num("preview", 0) == 2 && last != null) t.addProperty("last_comment", last.get("text").getAsString());
                authors.add(t.get("created_by").getAsInt());
                authors.add(t.get("updated_by").getAsInt());
            }
            topics.sort((a, b) -> (b.get("is_fixed").getAsInt() - a.get("is_fixed").getAsInt()) * 2 + Integer.signum(b.get("updated").getAsInt() - a.get("updated").getAsInt()));
            JsonObject answer = Json.obj("count", topics.size(), "items", Json.list(c.page(topics, 40)), "can_add_topics", s.group(c.num("group_id")).members.contains(c.me) ? 1 : 0,
                    "default_order", 1);
            s.addOwners(answer, c.me, authors);
            return answer;
        });
        s.on("board.closeTopic", c -> topicFlag(s, c, "is_closed", 1));
        s.on("board.openTopic", c -> topicFlag(s, c, "is_closed", 0));
        s.on("board.fixTopic", c -> topicFlag(s, c, "is_fixed", 1));
        s.on("board.unfixTopic", c -> topicFlag(s, c, "is_fixed", 0));
        s.on("board.deleteTopic", c -> {
            JsonObject topic = ownTopic(s, c);
            s.items("comment").removeAll(comments(s, "topic", topic));
            s.items("topic").remove(topic);
            return 1;
        });
        s.on("board.deleteComment", c -> {
            Store.Group g = s.group(c.num("group_id"));
            JsonObject comment = s.find("comment", -g.id, c.num("comment_id"));
            if (comment.get("from_id").getAsInt() != c.me && !g.admins.contains(c.me)) throw new ApiError(15, "Access denied");
            s.items("comment").remove(comment);
            return 1;
        });
        s.on("board.getComments", c -> {
            JsonObject topic = s.find("topic", -c.num("group_id"), c.num("topic_id"));
            return extended(s, c, "comment", comments(s, "topic", topic), 20);
        });
        s.on("account.getBanned", c -> {
            List<Integer> ids = new ArrayList<>(s.blacklist.getOrDefault(c.me, new LinkedHashSet<>()));
            JsonObject answer = Json.obj("count", ids.size(), "items", Json.list(c.page(ids, 20)));
            s.addOwners(answer, c.me, ids);
            return answer;
        });
        s.on("account.ban", c -> {
            int owner = c.num("owner_id");
            if (owner > 0) s.user(owner); else s.group(owner);
            s.blacklist.computeIfAbsent(c.me, k -> new LinkedHashSet<>()).add(owner);
            return 1;
        });
        s.on("account.validateAction", c -> {
            s.validatedActions.put(c.str("hash"), c.flag("confirm"));
            return 1;
        });
        s.on("account.unban", c -> s.blacklist.getOrDefault(c.me, new HashSet<>()).remove(c.num("owner_id")) ? 1 : 0);
        s.on("wall.subscribe", c -> s.postSubscriptions.add(c.me + ":" + c.num("owner_id")) ? 1 : 0);
        s.on("wall.unsubscribe", c -> s.postSubscriptions.remove(c.me + ":" + c.num("owner_id")) ? 1 : 0);
        s.on("newsfeed.addBan", c -> {
            Set<Integer> banned = s.feedBans.computeIfAbsent(c.me, k -> new LinkedHashSet<>());
            banned.addAll(c.ints("user_ids"));
            for (int g : c.ints("group_ids")) banned.add(-g);
            return 1;
        });
        s.on("newsfeed.deleteBan", c -> {
            Set<Integer> banned = s.feedBans.getOrDefault(c.me, new HashSet<>());
            banned.removeAll(c.ints("user_ids"));
            for (int g : c.ints("group_ids")) banned.remove(-g);
            return 1;
        });
        s.on("store.getFriendsList", c -> {
            List<Integer> ids = s.friendsOf(c.me);
            return Methods.userPage(s, c, ids);
        });
        s.on("orders.buyItem", c -> {
            throw new ApiError(1, "Payment is not possible here: purchases stay unpaid");
        });
        s.on("utils.checkScreenName", c -> {
            String name = c.str("screen_name");
            boolean taken = name.matches("(id|club|public)\\d+");
            return taken ? Json.obj("status", 0, "reason", "taken", "suggestions", Json.obj("items", Json.arr(name + "1", name + "_" + c.me))) : Json.obj("status", 1);
        });
        s.on("utils.getProxiesPreferences", c -> Json.obj("type", 0));
        s.on("execute.reportContent", c -> {
            s.reports.add(Json.obj("from_id", c.me, "type", c.str("type", ""), "owner_id", c.num("owner_id", 0), "item_id", c.num("item_id", 0),
                    "reason", c.num("reason", 0), "date", Store.now()));
            return 1;
        });
        s.on("execute.findCity", c -> {
            List<Object> found = new ArrayList<>();
            String[] cities = {"Moscow", "Saint Petersburg", "Kazan", "Novosibirsk"};
            for (int i = 0; i < cities.length; i++) if (Methods.matches(cities[i], c.str("q", ""))) found.add(Json.obj("id", i + 1, "title", cities[i]));
            return Json.obj("count", found.size(), "items", Json.list(found));
        });
        s.on("account.getMenu", c -> Json.obj("menu_items", Json.arr("news", "messages", "friends", "groups", "photos", "audios", "videos", "fave", "settings"),
                "menu_items_apps", Json.list(s.items("app"))));
        s.on("account.getAwayToken", c -> Json.obj("status", false, "away_token", ""));
        s.on("apps.getFromMenu", c -> {
            List<JsonObject> apps = new ArrayList<>(s.items("app"));
            apps.removeIf(a -> s.appsOutOfMenu.contains(c.me + ":" + a.get("id").getAsInt()));
            return Json.items(apps);
        });
        s.on("apps.getGame", c -> {
            for (JsonObject app : s.items("app")) if (app.get("id").getAsInt() == c.num("app_id")) return Json.obj("app", app, "user", s.userJson(c.me, c.num("user_id")));
            throw new ApiError(100, "One of the parameters specified was missing or invalid: app_id");
        });
        s.on("apps.sendGameRequest", c -> {
            s.add("game_request", c.num("user_id"), Json.obj("app_id", c.num("app_id"), "from_id", c.me, "text", c.str("text", ""), "key", c.str("key", "")));
            return 1;
        });
        s.on("apps.addToMenu", c -> s.appsOutOfMenu.remove(c.me + ":" + c.num("app_id")) ? 1 : 0);
        s.on("apps.removeFromMenu", c -> s.appsOutOfMenu.add(c.me + ":" + c.num("app_id")) ? 1 : 0);
        // The games catalogue: the user's installed games (filter "installed") or one genre's, a page at a time, with the genres.
        s.on("apps.getCatalog", c -> {
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject a : s.items("app")) if ("installed".equals(c.str("filter", "")) ? !s.appsOutOfMenu.contains(c.me + ":" + a.get("id").getAsInt())
                    : a.has("genre_id") && a.get("genre_id").getAsInt() == c.num("genre_id", 0)) apps.add(a);
            int offset = c.num("offset", 0);
            List<JsonObject> page = apps.subList(Math.min(offset, apps.size()), Math.min(apps.size(), offset + c.num("count", 20)));
            return Json.obj("count", apps.size(), "items", Json.list(page), "genres", Json.arr(Json.obj("id", 1, "name", "Casual"), Json.obj("id", 2, "name", "Puzzles")));
        });
        s.on("apps.getVkApps", c -> Json.arr(Json.obj("id", c.str("section_id", "main"), "title", "Apps", "count", s.items("app").size(), "items", Json.list(s.items("app")))));
        s.on("apps.setDevicePermissions", c -> {
            String key = c.me + ":" + c.num("app_id") + ":" + c.str("device_id", "") + ":" + c.str("name");
            if ("true".equals(c.str("value"))) s.devicePermissions.add(key);
            else s.devicePermissions.remove(key);
            return 1;
        });
        s.on("apps.getDevicePermissions", c -> {
            List<Object> names = new ArrayList<>();
            String prefix = c.me + ":" + c.num("app_id") + ":" + c.str("device_id", "") + ":";
            for (String key : s.devicePermissions) if (key.startsWith(prefix)) names.add(key.substring(prefix.length()));
            return Json.list(names);
        });
        s.on("apps.getFriendsList", c -> Methods.userPage(s, c, new ArrayList<>(s.friendsOf(c.me))));
        // A game's leaderboard among the player and their friends, best first, by the kind of score asked ("level" or "points").
        s.on("apps.getLeaderboard", c -> {
            List<Integer> players = new ArrayList<>(s.friendsOf(c.me));
            players.add(0, c.me);
            List<JsonObject> rows = new ArrayList<>();
            for (int id : players) {
                int score = 0;
                for (JsonObject sc : s.ownedBy("app_score", id)) if (sc.get("app_id").getAsInt() == c.num("app_id")) score = sc.get(c.str("type", "level")).getAsInt();
                rows.add(Json.obj("user_id", id, "score", score));
            }
            rows.sort((x, y) -> y.get("score").getAsInt() - x.get("score").getAsInt());
            return Json.obj("count", rows.size(), "items", Json.list(rows), "profiles", Json.list(Methods.users(s, c.me, players)));
        });
        s.on("apps.get", c -> {
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject app : s.items("app")) if (app.get("id").getAsInt() == c.num("app_id")) {
                JsonObject a = app.deepCopy();
                a.addProperty("is_installed", !s.appsOutOfMenu.contains(c.me + ":" + c.num("app_id")));
                apps.add(a);
            }
            return Json.list(apps);
        });
        s.on("apps.remove", c -> s.appsOutOfMenu.add(c.me + ":" + c.num("app_id")) ? 1 : 0);
        s.on("apps.allowNotifications", c -> {
            s.accountInfo.put(c.me + ":app_notifications_" + c.num("app_id"), "1");
            return 1;
        });
        s.on("apps.denyNotifications", c -> {
            s.accountInfo.remove(c.me + ":app_notifications_" + c.num("app_id"));
            return 1;
        });
        // The games' requests to the user (apps.sendGameRequest keeps them), newest first: an invitation, or a
        // request the game names by its key; with their senders and games.
        s.on("apps.getRequests", c -> gameRequests(s, c, 0));
        s.on("apps.deleteAppRequests", c -> s.items("game_request").removeIf(r -> r.get("owner_id").getAsInt() == c.me
                && ("," + c.str("request_ids", "") + ",").contains("," + r.get("id").getAsInt() + ",")) ? 1 : 0);
        // A game's card: the game, its requests to the user, the friends who play it (a score kept), their
        // leaderboard and feed (each friend's level), and whether the user is in the game's community.
        s.on("apps.getGameCard", c -> {
            JsonObject app = null;
            for (JsonObject a : s.items("app")) if (a.get("id").getAsInt() == c.num("app_id")) app = a.deepCopy();
            if (app == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: app_id");
            app.addProperty("is_installed", !s.appsOutOfMenu.contains(c.me + ":" + c.num("app_id")));
            JsonObject card = gameRequests(s, c, c.num("app_id"));
            List<Integer> players = new ArrayList<>();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> feed = new ArrayList<>();
            for (int id : s.friendsOf(c.me)) for (JsonObject sc : s.ownedBy("app_score", id)) if (sc.get("app_id").getAsInt() == c.num("app_id")) {
                players.add(id);
                rows.add(Json.obj("user_id", id, "score", sc.get(app.get("leaderboard_type").getAsInt() == 2 ? "points" : "level").getAsInt()));
                feed.add(Json.obj("type", "level", "user_id", id, "level", sc.get("level").getAsInt(), "date", sc.get("date").getAsInt()));
            }
            rows.sort((x, y) -> y.get("score").getAsInt() - x.get("score").getAsInt());
            card.getAsJsonArray("profiles").addAll(Json.list(Methods.users(s, c.me, players)));
            card.add("app", app);
            card.add("requests", card.remove("items"));
            card.add("friends", Json.list(new ArrayList<>(players)));
            card.add("leaderboard", Json.list(rows));
            card.add("feed", Json.list(feed));
            int group = app.has("author_group") ? app.get("author_group").getAsInt() : 0;
            card.addProperty("is_member", group != 0 && s.groupJson(c.me, group).get("is_member").getAsInt() == 1);
            return card;
        });
        s.on("apps.getEmbeddedUrl", c -> {
            for (JsonObject app : s.items("app")) if (app.get("id").getAsInt() == c.num("app_id")) return Json.obj("view_url", "http://" + s.host + "/app" + c.num("app_id"));
            throw new ApiError(100, "One of the parameters specified was missing or invalid: app_id");
        });
    }

    /** The viewer's game requests (of one game, or of all for 0), newest first, with their senders and games. */
    static JsonObject gameRequests(Store s, Call c, int appId) {
        List<JsonObject> items = new ArrayList<>();
        List<Integer> senders = new ArrayList<>();
        for (JsonObject r : s.gameRequests(c.me)) if (appId == 0 || r.get("app_id").getAsInt() == appId) {
            JsonObject item = r.deepCopy();
            item.addProperty("type", item.get("key").getAsString().isEmpty() ? "invite" : "request");
            items.add(0, item);
            senders.add(r.get("from_id").getAsInt());
        }
        List<JsonObject> apps = new ArrayList<>(s.items("app"));
        return Json.obj("count", items.size(), "items", Json.list(items), "profiles", Json.list(Methods.users(s, c.me, senders)), "apps", Json.list(apps));
    }

    /** A poll as the viewer sees it: the votes so far, and the viewer's own answer. */
    static JsonObject pollJson(Store s, int viewer, JsonObject poll) {
        JsonObject p = poll.deepCopy();
        Map<String, Integer> votes = s.votes.getOrDefault(Store.key(poll), new HashMap<>());
        JsonArray answers = p.getAsJsonArray("answers");
        for (JsonElement a : answers) {
            int count = Collections.frequency(votes.values(), a.getAsJsonObject().get("id").getAsInt());
            a.getAsJsonObject().addProperty("votes", count);
            a.getAsJsonObject().addProperty("rate", votes.isEmpty() ? 0 : 100.0 * count / votes.size());
        }
        p.addProperty("votes", votes.size());
        p.add("answer_ids", votes.containsKey(String.valueOf(viewer)) ? Json.arr(votes.get(String.valueOf(viewer))) : new JsonArray());
        p.addProperty("answer_id", votes.getOrDefault(String.valueOf(viewer), 0));
        p.addProperty("author_id", poll.get("owner_id").getAsInt());
        return p;
    }
}
