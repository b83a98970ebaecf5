/*
 * Part of the API server's stand-in (see ApiServer): the API methods that the app's request classes
 * call, each answering from the Store's state and changing it, in the form their parsers read.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Methods {
    private Methods() {
    }

    static void register(Store s) {
        people(s);
        account(s);
        messages(s);
        stickers(s);
        stories(s);
    }

    private static void people(Store s) {
        s.on("users.get", c -> {
            List<Integer> ids = c.has("user_ids") ? ids(c, "user_ids") : List.of(c.me);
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
            for (int id : ids) list.add(s.groupJson(c.me, id));
            return list;
        });
    }

    /** Ids, or screen names of the form idN / clubN, in a comma-separated param. */
    static List<Integer> ids(Call c, String key) {
        List<Integer> ids = new ArrayList<>();
        for (String v : c.str(key).split(",")) {
            v = v.trim().replaceFirst("^(id|club|public)", "");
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
        s.on("account.registerDevice", c -> {
            c.str("token");
            return 1;
        });
        s.on("account.unregisterDevice", c -> 1);
        s.on("account.setPushSettings", c -> 1);
        s.on("account.hideHelpHint", c -> 1);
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
            JsonArray history = s.updatesSince(c.me, Long.parseLong(c.str("ts")));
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
            }
            List<Integer> forwarded = c.ints("forward_messages");
            for (int id : forwarded) s.message(c.me, id);
            if (!c.has("message") && attachments.size() == 0 && forwarded.isEmpty() && !c.has("attachment")) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            }
            return s.send(c.me, peer, c.str("message", ""), c.num("random_id", 0), attachments, forwarded);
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
        s.on("messages.markAsRead", c -> {
            int peer = c.num("peer_id");
            int upTo = c.num("start_message_id", 0);
            for (Store.Message m : s.messages) if (s.sees(m, c.me) && s.peerOf(m, c.me) == peer && (upTo == 0 || m.id <= upTo)) upTo = Math.max(upTo, m.id);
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
        s.on("messages.allowMessagesFromGroup", c -> {
            s.group(c.num("group_id"));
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

    private static void stickers(Store s) {
        s.on("execute.getStickerProducts", c -> {
            List<Object> items = new ArrayList<>();
            for (Store.Product p : s.products.values()) items.add(s.productJson(p));
            return Json.obj("stickers", Json.items(items), "updates", 0);
        });
        s.on("store.getStockItems", c -> {
            List<Object> items = new ArrayList<>();
            for (Store.Product p : s.products.values()) items.add(s.productJson(p));
            return Json.items(items);
        });
        s.on("store.addStickersToFavorite", c -> {
            for (int id : c.ints("sticker_ids")) {
                if (!s.productOfSticker(id).purchased) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_ids");
                s.favoriteStickers.computeIfAbsent(c.me, k -> new java.util.LinkedHashSet<>()).add(id);
            }
            return 1;
        });
        s.on("store.removeStickersFromFavorite", c -> {
            for (int id : c.ints("sticker_ids")) s.favoriteStickers.getOrDefault(c.me, new java.util.HashSet<>()).remove(id);
            return 1;
        });
    }

    private static void stories(Store s) {
        s.on("execute.getStoriesAndOwners", c -> {
            List<Integer> owners = new ArrayList<>(c.ints("user_ids"));
            for (int g : c.ints("group_ids")) owners.add(-g);
            JsonObject answer = Json.obj("stories", Json.obj("count", 0, "items", new JsonArray()));
            s.addOwners(answer, c.me, owners);
            answer.add("users", answer.remove("profiles"));
            return answer;
        });
    }
}
