/*
 * Part of the API server's stand-in (see ApiServer): the state it keeps (accounts, friends,
 * communities, messages, long poll events, sticker products ...) and the table of the API methods
 * it answers, each reading and changing that state. Every call runs under this object's lock.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class Store {
    /** Peer ids of chats start here, as the app's messaging code counts them. */
    static final int CHAT_PEER = 2000000000;

    final String host;
    private final Map<String, Function<Call, Object>> methods = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Who asked whom to be friends: a pair both ways round is a friendship. */
    final Set<Long> friendRequests = new LinkedHashSet<>();
    private final Map<String, Integer> tokens = new HashMap<>();

    final List<Message> messages = new ArrayList<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    /** "user:peer" to the last message id that user has read in that conversation. */
    final Map<String, Integer> readUpTo = new HashMap<>();
    /** "user:peer" to the time until which that conversation's notifications are off (-1 forever). */
    final Map<String, Integer> mutedUntil = new HashMap<>();
    /** The accounts' own settings (account.setInfo), by "user:name". */
    final Map<String, String> accountInfo = new HashMap<>();
    /** "user:group id" of the communities a user lets write to it. */
    final Set<String> allowedGroups = new HashSet<>();
    /** "user:peer" of the conversations whose bar the user hid (messages.hideConversationBar). */
    final Set<String> hiddenBars = new HashSet<>();
    /** "user:app:device:name" of the permissions the user gave an app on a device (apps.setDevicePermissions). */
    final Set<String> devicePermissions = new HashSet<>();

    private final List<Event> events = new ArrayList<>();
    private final Map<String, Integer> pollKeys = new HashMap<>();
    private long ts = 1;
    private boolean closed;

    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Set<Integer>> favoriteStickers = new HashMap<>();
    /** The stickers each user sent, the last first. */
    final Map<Integer, List<Integer>> recentStickers = new HashMap<>();
    /** The sign-ups under way (auth.signup), by their sid: the new account's name, sex, phone and the code texted to it. */
    final Map<String, JsonObject> signups = new LinkedHashMap<>();
    /** The push token each user's device registered. */
    final Map<Integer, String> pushTokens = new HashMap<>();

    Store(String host) {
        this.host = host;
        account(1, "Anna", "Petrova", 1, "anna@example.com", "secret1");
        account(2, "Boris", "Ivanov", 2, "boris@example.com", "secret2");
        account(3, "Clara", "Smirnova", 1, null, null);
        account(4, "Denis", "Orlov", 2, null, null);
        account(5, "Eva", "Kuznetsova", 1, null, null);
        account(6, "Fedor", "Volkov", 2, null, null);
        befriend(1, 2);
        befriend(1, 3);
        befriend(1, 4);
        friendRequests.add(pair(5, 1));
        group(1, "Cooking Club", "group", 1, 1, 2);
        group(2, "Travel Notes", "page", 2, 1, 3, 4);
        product(1, "Cats", "Anna P.", 0, 101, 102, 103, 104);
        product(2, "Dogs", "Boris I.", 99, 201, 202, 203);
        addMessage(2, 1, "Hi Anna! How are you?");
        addMessage(1, 2, "Fine, thanks!");
        addMessage(3, 1, "See you tomorrow");
        Methods.register(this);
        Content.register(this);
        Content.seed(this);
    }

    // ---- what a test's own code may call ----

    /** Marks a sticker product paid for the account; nothing else does (purchases answer unpaid). */
    /** Bans the account: its sign-in is refused with the ban's message. */
    public synchronized void ban(int userId, String message) {
        user(userId).banMessage = message;
    }

    public synchronized void setPurchased(int productId, boolean purchased) {
        product(productId).purchased = purchased;
        product(productId).active = purchased;
    }

    /** Gives the account votes to pay gifts with; nothing else does (votes are bought, and purchases answer unpaid). */
    public synchronized void setBalance(int userId, int votes) {
        balances.put(user(userId).id, votes);
    }

    /** Whether the action with that hash was confirmed (true), declined (false), or not answered (null). */
    /** A user asks to join a community (a closed one's request, waiting for its managers); only a test's own call sets it. */
    public synchronized void askToJoin(int groupId, int userId) {
        groups.get(groupId).requests.add(userId);
    }

    public synchronized Boolean validatedAction(String hash) {
        return validatedActions.get(hash);
    }

    /** The stretches of a video that a viewer reported watched ("start-end,..."), or null. */
    public synchronized String viewedSegments(int viewer, int ownerId, int videoId) {
        JsonObject v = find("video", ownerId, videoId);
        return v.has("viewed_segments") && v.getAsJsonObject("viewed_segments").has(String.valueOf(viewer))
                ? v.getAsJsonObject("viewed_segments").get(String.valueOf(viewer)).getAsString() : null;
    }

    /** A token for an account, as the sign-in answer gives it. */
    public synchronized String tokenFor(int userId) {
        String token = newToken();
        tokens.put(token, user(userId).id);
        return token;
    }

    /** Sends a message as another account, as if that person wrote it; returns its id. */
    /** The push token the user's device registered, or null. */
    /** The games' requests sent to a user (apps.sendGameRequest): app_id, from_id, text and key each. */
    public synchronized List<JsonObject> gameRequests(int userId) {
        return ownedBy("game_request", userId);
    }

    /** The code a sign-up texted to the phone (what its owner reads there), or null. */
    public synchronized String sentCode(String phone) {
        for (JsonObject p : signups.values()) if (p.get("phone").getAsString().equals(phone)) return p.get("code").getAsString();
        return null;
    }

    public synchronized String pushToken(int userId) {
        return pushTokens.get(userId);
    }

    public synchronized int sendAs(int fromId, int peerId, String text) {
        return send(fromId, peerId, text, 0, new JsonArray(), null);
    }

    /** The peer and text of the last message the user sent ("peer: text"), or null. */
    public synchronized String lastSent(int fromId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.fromId == fromId) return m.toPeer + ": " + m.text;
        }
        return null;
    }

    /** The text of the newest post on the owner's wall, or null. */
    public synchronized String lastPost(int ownerId) {
        List<JsonObject> posts = ownedBy("post", ownerId);
        return posts.isEmpty() ? null : posts.get(posts.size() - 1).get("text").getAsString();
    }

    synchronized void keepTokens(Store old) {
        synchronized (old) {
            tokens.putAll(old.tokens);
        }
    }

    // ---- sign-in ----

    synchronized JsonObject signIn(String login, String password) {
        for (User u : users.values()) {
            if (u.login != null && u.login.equalsIgnoreCase(login) && u.password.equals(password)) {
                if (u.banMessage != null) {
                    return Json.obj("error", "user_banned", "error_description", u.banMessage,
                            "ban_info", Json.obj("member_name", u.first, "message", u.banMessage, "restore_url", ""));
                }
                String token = newToken();
                tokens.put(token, u.id);
                return Json.obj("access_token", token, "expires_in", 0, "user_id", u.id, "secret", newToken().substring(0, 16));
            }
        }
        return null;
    }

    // ---- dispatch ----

    void on(String name, Function<Call, Object> method) {
        methods.put(name, method);
    }

    synchronized JsonElement call(String name, Map<String, String> params) {
        Integer me = tokens.get(params.get("access_token"));
        if (me == null && !name.startsWith("auth.")) throw new ApiError(5, "User authorization failed: no access_token passed or it is invalid");
        return callAs(me == null ? 0 : me, name, params);
    }

    /** Runs a method for the account (an execute script's calls run this way too). */
    synchronized JsonElement callAs(int me, String name, Map<String, String> params) {
        calls.merge(name, 1, Integer::sum);
        Function<Call, Object> method = methods.get(name);
        if (method == null) throw new ApiError(3, "Unknown method passed: " + name);
        try {
            return Json.of(method.apply(new Call(this, name, params, me)));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + e.getMessage());
        } catch (ApiError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ApiError(10, "Internal server error: " + e);
        }
    }

    String newToken() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 32; i++) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    // ---- people and communities ----

    static final class User {
        int id, sex;
        String first, last, login, password, status = "";
        /** The main photo's address once one was uploaded (photos.saveOwnerPhoto). */
        String photo;
        /** The phone number the account was signed up with; empty for the first accounts. */
        String phone = "";
        boolean online;
        /** Why the account is banned; null while it is not. */
        String banMessage;
    }

    static final class Group {
        int id;
        String name, type, description = "", status = "";
        String photo;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> admins = new LinkedHashSet<>();
        final Set<Integer> requests = new LinkedHashSet<>();
        final Set<Integer> invited = new LinkedHashSet<>();
        /** Who invited each invited user. */
        final Map<Integer, Integer> invitedBy = new LinkedHashMap<>();
        final Map<Integer, JsonObject> banned = new LinkedHashMap<>();
        final Map<Integer, String> managers = new LinkedHashMap<>();
        final Map<Integer, JsonObject> links = new LinkedHashMap<>();
        final JsonObject settings = new JsonObject();
    }

    /** Page views: the owner (a community's negative), the viewer and the day (days since 1970). */
    final List<int[]> views = new ArrayList<>();

    /** Someone else opened the owner's page today. */
    void viewed(int owner, int viewer) {
        if (owner != viewer) views.add(new int[]{owner, viewer, (int) java.time.LocalDate.now().toEpochDay()});
    }

    /** Per account: the suggestions it hid, the requests it has seen, its recent searches and bookmarks. */
    final Set<Long> hiddenSuggestions = new HashSet<>();
    /** Where each account last said it is (users.getNearby): latitude, longitude and until when (seconds). */
    final Map<Integer, double[]> places = new HashMap<>();
    final Set<Long> viewedRequests = new HashSet<>();
    final Map<Integer, List<Integer>> recents = new HashMap<>();
    final Map<Integer, List<JsonObject>> faveLinks = new HashMap<>();
    final Map<Integer, Set<Integer>> faveUsers = new HashMap<>();
    /** The communities each user bookmarked, by positive id. */
    final Map<Integer, Set<Integer>> faveGroups = new HashMap<>();
    final Map<Integer, Set<String>> favePosts = new HashMap<>();
    final Map<Integer, Set<String>> favePhotos = new HashMap<>();
    final Map<Integer, Set<String>> faveArticles = new HashMap<>();
    final Map<Integer, Set<String>> favePodcasts = new HashMap<>();

    /** "kind:owner_id_id" of an item to the accounts that like it. */
    final Map<String, Set<Integer>> likes = new HashMap<>();
    /** "viewer:owner_id_id" of each story seen. */
    final Set<String> seenStories = new HashSet<>();
    final Map<Integer, Set<Integer>> storyBans = new HashMap<>();
    /** The story ("owner_id_id") that each account's next saved story answers (reply_to_story of its upload server). */
    final Map<Integer, String> storyReplyTo = new HashMap<>();
    /** "user:key" of a privacy setting to the category of people it is open to ("all" where none is set). */
    final Map<String, String> privacy = new HashMap<>();
    final Map<Integer, Set<Integer>> liveBans = new HashMap<>();
    final Set<String> liveSubscriptions = new HashSet<>();
    /** Gifts sent to broadcasts, as their live events (type 5), each with its ts. */
    final List<JsonObject> liveGifts = new ArrayList<>();
    final Set<String> podcastSubscriptions = new HashSet<>();
    final Set<String> unsubscribed = new HashSet<>();
    final Set<String> postSubscriptions = new HashSet<>();
    /** "user:app" for the apps a user took out of the side menu (every app is in it at first). */
    final Set<String> appsOutOfMenu = new HashSet<>();
    final Map<Integer, Set<Integer>> blacklist = new HashMap<>();
    /** Deleted items that may still be restored, by "kind:owner_id_id". */
    final Map<String, JsonObject> deleted = new HashMap<>();
    /** Per account, the owners whose posts its news feed leaves out. */
    final Map<Integer, Set<Integer>> feedBans = new HashMap<>();
    /** Per account, newest first, and when it last looked at them. */
    final Map<Integer, List<JsonObject>> notifications = new HashMap<>();
    final Map<Integer, Integer> notificationsViewed = new HashMap<>();
    /** How often each method was called (a test counts the app's requests by it). */
    public final Map<String, Integer> calls = new HashMap<>();
    final Map<Integer, Set<Integer>> ignoredSources = new HashMap<>();
    final Map<Integer, JsonObject> pushSettings = new HashMap<>();
    /** "user:category" to the option chosen for that notification category. */
    final Map<String, String> notificationOptions = new HashMap<>();
    final Set<String> hiddenGraffiti = new HashSet<>();
    /** "owner_id_id" of a poll to each voter's ("user id") answer id. */
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    /** Per account, the votes it holds to pay gifts with (0 unless a test gives some). */
    final Map<Integer, Integer> balances = new HashMap<>();

    /** The hash of each action the account was asked to confirm, to whether it was confirmed. */
    final Map<String, Boolean> validatedActions = new HashMap<>();

    /** Content reported by users (execute.reportContent): who, the item's type, owner and id, and the reason. */
    final List<JsonObject> reports = new ArrayList<>();

    /** Files posted to an upload_url: the token the upload answered with, to the file's name and size. */
    final Map<String, JsonObject> uploads = new HashMap<>();

    /** The files uploaded for items ("audio1_4", "video1_2"), and the uploads' bytes until an item takes them, by token. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, byte[]> uploadedBytes = new HashMap<>();

    /**
     * Keeps an uploaded file by its token; one for a video (its upload_url names it) is that video's file. Answers as
     * the upload server does, with the token that a save method takes.
     */
    synchronized JsonObject upload(String kind, String name, byte[] body, String video) {
        String token = newToken();
        uploads.put(token, Json.obj("name", name, "size", body.length, "kind", kind));
        uploadedBytes.put(token, body);
        if (kind.equals("video") && video != null) files.put("video" + video, body);
        if (kind.equals("doc") || kind.equals("audio_message")) return Json.obj("file", token);
        return Json.obj("server", 1, kind, token, "hash", token.substring(0, 8));
    }

    /** The file of a track or video by its key ("1_4"): its uploaded bytes, else a placeholder; null for no such item. */
    synchronized byte[] file(String kind, String key) {
        JsonObject item = null;
        for (JsonObject o : items(kind)) if (key.equals(Store.key(o))) item = o;
        if (item == null) return null;
        if (files.containsKey(kind + key)) return files.get(kind + key);
        if (kind.equals("video")) return new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        // Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz: 417 bytes, about 38 a second) for the track's duration.
        int frames = Math.max(1, item.get("duration").getAsInt()) * 38;
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = 0x64;
        }
        return mp3;
    }

    /** Content items by kind ("photo", "doc", "story", "post", "video", "audio" ...), each a JSON object with owner_id and id. */
    final Map<String, List<JsonObject>> items = new HashMap<>();

    List<JsonObject> items(String kind) {
        return items.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Adds an item of the kind with the next id among its owner's; returns it. */
    JsonObject add(String kind, int ownerId, JsonObject item) {
        int id = 0;
        for (JsonObject o : items(kind)) if (o.get("owner_id").getAsInt() == ownerId) id = Math.max(id, o.get("id").getAsInt());
        item.addProperty("id", id + 1);
        item.addProperty("owner_id", ownerId);
        if (!item.has("date")) item.addProperty("date", now());
        items(kind).add(item);
        return item;
    }

    JsonObject find(String kind, int ownerId, int id) {
        for (JsonObject o : items(kind)) if (o.get("owner_id").getAsInt() == ownerId && o.get("id").getAsInt() == id) return o;
        throw new ApiError(104, "Not found: " + kind + ownerId + "_" + id);
    }

    List<JsonObject> ownedBy(String kind, int ownerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items(kind)) if (o.get("owner_id").getAsInt() == ownerId) list.add(o);
        return list;
    }

    static String key(JsonObject item) {
        return item.get("owner_id").getAsInt() + "_" + item.get("id").getAsInt();
    }

    /** A photo's sizes, as the photo objects carry them. */
    JsonArray sizes(String name) {
        JsonArray sizes = new JsonArray();
        String[] types = {"s", "m", "x", "y"};
        int[] widths = {75, 130, 604, 807};
        for (int i = 0; i < types.length; i++) {
            sizes.add(Json.obj("type", types[i], "url", picture(name + "_" + types[i]), "src", picture(name + "_" + types[i]), "width", widths[i], "height", widths[i] * 3 / 4));
        }
        return sizes;
    }

    private void account(int id, String first, String last, int sex, String login, String password) {
        User u = new User();
        u.id = id;
        u.first = first;
        u.last = last;
        u.sex = sex;
        u.login = login;
        u.password = password;
        users.put(id, u);
    }

    private void group(int id, String name, String type, int admin, int... members) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.type = type;
        g.admins.add(admin);
        g.managers.put(admin, "creator");
        g.members.add(admin);
        for (int m : members) g.members.add(m);
        groups.put(id, g);
    }

    static long pair(int from, int to) {
        return ((long) from << 32) | (to & 0xffffffffL);
    }

    void befriend(int a, int b) {
        friendRequests.add(pair(a, b));
        friendRequests.add(pair(b, a));
    }

    boolean friends(int a, int b) {
        return friendRequests.contains(pair(a, b)) && friendRequests.contains(pair(b, a));
    }

    List<Integer> friendsOf(int id) {
        List<Integer> list = new ArrayList<>();
        for (int other : users.keySet()) if (other != id && friends(id, other)) list.add(other);
        return list;
    }

    /** 0 none, 1 a request sent, 2 a request received, 3 friends, as seen by viewer. */
    int friendStatus(int viewer, int other) {
        boolean out = friendRequests.contains(pair(viewer, other)), in = friendRequests.contains(pair(other, viewer));
        return out && in ? 3 : out ? 1 : in ? 2 : 0;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(113, "Invalid user id");
        return u;
    }

    Group group(int id) {
        Group g = groups.get(Math.abs(id));
        if (g == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id");
        return g;
    }

    String picture(String name) {
        return "http://" + host + "/img/" + name + ".png";
    }

    private String photo(String uploaded, String name) {
        return uploaded != null ? uploaded : picture(name);
    }

    JsonObject userJson(int viewer, int id) {
        User u = user(id);
        return Json.obj("id", u.id, "first_name", u.first, "last_name", u.last,
                "first_name_nom", u.first, "last_name_nom", u.last,
                "first_name_gen", u.first, "last_name_gen", u.last, "first_name_dat", u.first, "last_name_dat", u.last,
                "first_name_acc", u.first, "last_name_acc", u.last,
                "name", u.first + " " + u.last, "screen_name", "id" + u.id, "domain", "id" + u.id,
                "sex", u.sex, "online", u.online ? 1 : 0, "verified", 0, "status", u.status,
                "photo_50", photo(u.photo, "u" + u.id), "photo_100", photo(u.photo, "u" + u.id), "photo_200", photo(u.photo, "u" + u.id),
                "can_write_private_message", 1, "friend_status", friendStatus(viewer, u.id),
                "is_friend", friends(viewer, u.id) ? 1 : 0, "is_closed", false, "can_access_closed", true,
                "can_upload_story", u.id == viewer ? 1 : 0, "trending", 0);
    }

    JsonObject groupJson(int viewer, int id) {
        Group g = group(id);
        return Json.obj("id", g.id, "name", g.name, "screen_name", "club" + g.id, "type", g.type,
                "is_closed", 0, "description", g.description, "members_count", g.members.size(),
                "is_member", g.members.contains(viewer) ? 1 : 0, "is_admin", g.admins.contains(viewer) ? 1 : 0,
                "admin_level", g.admins.contains(viewer) ? 3 : 0, "verified", 0, "trending", 0, "activity", g.status,
                "can_upload_story", g.admins.contains(viewer) ? 1 : 0, "can_message", 1, "can_post", 1,
                "photo_50", photo(g.photo, "g" + g.id), "photo_100", photo(g.photo, "g" + g.id), "photo_200", photo(g.photo, "g" + g.id));
    }

    /** The profiles and groups arrays that extended answers carry, for the owner ids given. */
    void addOwners(JsonObject answer, int viewer, Collection<Integer> ownerIds) {
        JsonArray profiles = new JsonArray(), groupList = new JsonArray();
        for (int id : new LinkedHashSet<>(ownerIds)) {
            if (id > 0 && id < CHAT_PEER && users.containsKey(id)) profiles.add(userJson(viewer, id));
            else if (id < 0 && groups.containsKey(-id)) groupList.add(groupJson(viewer, -id));
        }
        answer.add("profiles", profiles);
        answer.add("groups", groupList);
    }

    // ---- messages ----

    static final class Chat {
        int id, ownerId;
        String title, link;
        /** The pinned message's id, 0 for none. */
        int pinned;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static final class Message {
        int id, fromId, date, conversationId;
        /** The peer as the sender sees it: the other user, a chat's peer id, or -group id. */
        int toPeer;
        String text;
        int randomId;
        JsonArray attachments;
        List<Integer> forwarded = new ArrayList<>();
        int replyTo;
        boolean deletedForAll, edited;
        final Set<Integer> deletedFor = new HashSet<>();
    }

    /** The conversation's peer id as viewer sees it. */
    int peerOf(Message m, int viewer) {
        if (m.toPeer >= CHAT_PEER || m.toPeer < 0) return m.toPeer;
        return m.fromId == viewer ? m.toPeer : m.fromId;
    }

    boolean sees(Message m, int viewer) {
        if (m.deletedForAll || m.deletedFor.contains(viewer)) return false;
        if (m.toPeer >= CHAT_PEER) return chats.get(m.toPeer - CHAT_PEER).members.contains(viewer);
        return m.fromId == viewer || m.toPeer == viewer;
    }

    /** The users that take part in the conversation, the viewer included. */
    Set<Integer> membersOf(int viewer, int peer) {
        Set<Integer> members = new LinkedHashSet<>();
        if (peer >= CHAT_PEER) members.addAll(chat(peer).members);
        else {
            members.add(viewer);
            if (peer > 0) members.add(peer);
        }
        return members;
    }

    Chat chat(int peer) {
        Chat c = chats.get(peer - CHAT_PEER);
        if (c == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id");
        return c;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private int addMessage(int from, int peer, String text) {
        Message m = new Message();
        m.id = messages.size() + 1;
        m.fromId = from;
        m.toPeer = peer;
        m.text = text;
        m.date = now();
        m.attachments = new JsonArray();
        int cid = 0;
        for (Message other : messages) if (peerOf(other, from) == peer && sees(other, from)) cid = Math.max(cid, other.conversationId);
        m.conversationId = cid + 1;
        messages.add(m);
        readUpTo.put(from + ":" + peer, m.id);
        return m.id;
    }

    /** Stores a message and tells each member's long poll of it. */
    int send(int from, int peer, String text, int randomId, JsonArray attachments, List<Integer> forwarded) {
        if (peer < CHAT_PEER && peer > 0) user(peer);
        else if (peer < 0) group(peer);
        else if (!chat(peer).members.contains(from)) throw new ApiError(917, "You don't have access to this chat");
        if (randomId != 0) {
            for (Message m : messages) if (m.fromId == from && m.randomId == randomId) return m.id;
        }
        int id = addMessage(from, peer, text);
        Message m = messages.get(id - 1);
        m.randomId = randomId;
        m.attachments = attachments;
        if (forwarded != null) m.forwarded.addAll(forwarded);
        for (int member : membersOf(from, peer)) {
            if (!users.containsKey(member)) continue;
            int p = peerOf(m, member);
            int flags = member == from ? 2 : 1;   // outbox, unread
            JsonObject extra = peer >= CHAT_PEER ? Json.obj("from", String.valueOf(from)) : new JsonObject();
            event(member, Json.arr(4, id, flags, p, m.date, text, extra, attachmentsEvent(m), randomId));
            if (member != from) event(member, Json.arr(80, unreadConversations(member), 0));
        }
        return id;
    }

    private JsonObject attachmentsEvent(Message m) {
        JsonObject a = new JsonObject();
        for (int i = 0; i < m.attachments.size(); i++) {
            JsonObject att = m.attachments.get(i).getAsJsonObject();
            String type = att.get("type").getAsString();
            JsonObject body = att.getAsJsonObject(type);
            a.addProperty("attach" + (i + 1) + "_type", type);
            a.addProperty("attach" + (i + 1), body.has("owner_id") ? body.get("owner_id").getAsInt() + "_" + body.get("id").getAsInt()
                    : String.valueOf(body.has("sticker_id") ? body.get("sticker_id").getAsInt() : 0));
        }
        if (!m.forwarded.isEmpty()) a.addProperty("fwd", m.forwarded.toString().replaceAll("[\\[\\] ]", ""));
        return a;
    }

    int unreadCount(int viewer, int peer) {
        int read = readUpTo.getOrDefault(viewer + ":" + peer, 0), count = 0;
        for (Message m : messages) if (m.id > read && m.fromId != viewer && sees(m, viewer) && peerOf(m, viewer) == peer) count++;
        return count;
    }

    int unreadConversations(int viewer) {
        int count = 0;
        for (int peer : conversations(viewer).keySet()) if (unreadCount(viewer, peer) > 0) count++;
        return count;
    }

    /** The peers of viewer's conversations, latest first, with their last message. */
    Map<Integer, Message> conversations(int viewer) {
        Map<Integer, Message> last = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (sees(m, viewer)) last.putIfAbsent(peerOf(m, viewer), m);
        }
        for (Chat c : chats.values()) if (c.members.contains(viewer)) last.putIfAbsent(CHAT_PEER + c.id, null);
        return last;
    }

    int outRead(int viewer, int peer) {
        int read = 0;
        for (int member : membersOf(viewer, peer)) {
            if (member == viewer) continue;
            read = Math.max(read, readUpTo.getOrDefault(member + ":" + (peer >= CHAT_PEER ? peer : viewer), 0));
        }
        return read;
    }

    JsonObject messageJson(int viewer, Message m) {
        JsonArray fwd = new JsonArray();
        for (int id : m.forwarded) fwd.add(messageJson(viewer, messages.get(id - 1)));
        int peer = peerOf(m, viewer);
        boolean out = m.fromId == viewer;
        boolean read = out ? outRead(viewer, peer) >= m.id : readUpTo.getOrDefault(viewer + ":" + peer, 0) >= m.id;
        return Json.obj("id", m.id, "date", m.date, "peer_id", peer, "from_id", m.fromId, "out", out ? 1 : 0,
                "text", m.text, "body", m.text, "random_id", m.randomId,
                "conversation_message_id", m.conversationId, "read_state", read ? 1 : 0,
                "attachments", m.attachments, "fwd_messages", fwd, "important", false, "is_hidden", false,
                "update_time", m.edited ? m.date : null,
                "reply_message", m.replyTo > 0 && sees(messages.get(m.replyTo - 1), viewer) ? messageJson(viewer, messages.get(m.replyTo - 1)) : null);
    }

    JsonObject conversationJson(int viewer, int peer) {
        String type = peer >= CHAT_PEER ? "chat" : peer < 0 ? "group" : "user";
        Message last = conversations(viewer).get(peer);
        Integer muted = mutedUntil.get(viewer + ":" + peer);
        JsonObject c = Json.obj("peer", Json.obj("id", peer, "type", type, "local_id", peer >= CHAT_PEER ? peer - CHAT_PEER : Math.abs(peer)),
                "in_read", readUpTo.getOrDefault(viewer + ":" + peer, 0), "out_read", outRead(viewer, peer),
                "last_message_id", last == null ? 0 : last.id, "unread_count", unreadCount(viewer, peer),
                "can_write", Json.obj("allowed", true),
                "is_messages_allowed", peer < 0 ? allowedGroups.contains(viewer + ":" + -peer) : null,
                "push_settings", muted == null ? null : Json.obj("disabled_until", muted, "disabled_forever", muted < 0, "no_sound", true));
        if (peer >= CHAT_PEER) {
            Chat chat = chat(peer);
            c.add("chat_settings", Json.obj("title", chat.title, "owner_id", chat.ownerId, "members_count", chat.members.size(),
                    "state", chat.members.contains(viewer) ? "in" : "left", "active_ids", Json.list(chat.members),
                    "acl", Json.obj("can_change_info", chat.members.contains(viewer)),
                    "pinned_message", chat.pinned == 0 ? null : messageJson(viewer, messages.get(chat.pinned - 1))));
        }
        JsonObject bar = barJson(viewer, peer);
        if (bar != null) c.add("bar", bar);
        return c;
    }

    /**
     * The bar over a conversation with a user whom the viewer has not asked to be friends, until the
     * viewer hides it: its one button ("add_friend") asks (messages.invokeConversationBarCallback).
     */
    JsonObject barJson(int viewer, int peer) {
        User u = peer > 0 && peer < CHAT_PEER && peer != viewer ? users.get(peer) : null;
        if (u == null || hiddenBars.contains(viewer + ":" + peer) || friendStatus(viewer, peer) % 2 == 1) return null;
        return Json.obj("text", u.first + " " + u.last + " is not among your friends",
                "buttons", Json.arr(Json.obj("id", "add_friend", "text", "Add to friends", "layout", "primary")));
    }

    /** Owner ids that the messages name: senders, peers and the forwarded messages' senders. */
    List<Integer> ownersOf(int viewer, Collection<Message> list) {
        List<Integer> ids = new ArrayList<>();
        for (Message m : list) {
            ids.add(m.fromId);
            ids.add(peerOf(m, viewer));
            for (int f : m.forwarded) ids.add(messages.get(f - 1).fromId);
        }
        return ids;
    }

    Message message(int viewer, int id) {
        if (id < 1 || id > messages.size() || !sees(messages.get(id - 1), viewer)) throw new ApiError(100, "One of the parameters specified was missing or invalid: message_id");
        return messages.get(id - 1);
    }

    // ---- long poll ----

    static final class Event {
        long ts;
        int userId;
        JsonArray update;
    }

    void event(int userId, JsonArray update) {
        Event e = new Event();
        e.ts = ts++;
        e.userId = userId;
        e.update = update;
        events.add(e);
        notifyAll();
    }

    synchronized JsonObject longPollServer(int viewer) {
        String key = newToken();
        pollKeys.put(key, viewer);
        return Json.obj("key", key, "server", host + "/im", "ts", ts, "pts", ts);
    }

    /** The viewer's updates newer than since, as the long poll answers them. */
    JsonArray updatesSince(int viewer, long since) {
        JsonArray updates = new JsonArray();
        for (Event e : events) if (e.ts >= since && e.userId == viewer) updates.add(e.update);
        return updates;
    }

    synchronized JsonObject poll(String key, long since, long waitMs) throws InterruptedException {
        Integer viewer = pollKeys.get(key);
        if (viewer == null) return Json.obj("failed", 2);
        if (since > ts) return Json.obj("failed", 1, "ts", ts);
        long until = System.currentTimeMillis() + waitMs;
        while (!closed && updatesSince(viewer, since).size() == 0 && System.currentTimeMillis() < until) {
            wait(Math.max(1, until - System.currentTimeMillis()));
        }
        if (closed) return Json.obj("failed", 2);
        return Json.obj("ts", ts, "pts", ts, "updates", updatesSince(viewer, since));
    }

    /**
     * A live broadcast's long poll: the events newer than since, the comments on the video (type 2, with the author's
     * name) and the gifts sent to it (type 5). A comment's ts is its id times 1000, a gift's the one after the
     * broadcast's last event when sent.
     */
    synchronized JsonObject livePoll(int owner, int video, long since, long waitMs) throws InterruptedException {
        long until = System.currentTimeMillis() + waitMs;
        JsonArray events = liveEventsSince(owner, video, since);
        while (!closed && events.size() == 0 && System.currentTimeMillis() < until) {
            wait(Math.min(100, Math.max(1, until - System.currentTimeMillis())));
            events = liveEventsSince(owner, video, since);
        }
        if (closed) return Json.obj("failed", 2);
        return Json.obj("ts", Math.max(since, lastLiveEvent(owner, video)), "events", events);
    }

    synchronized long lastLiveEvent(int owner, int video) {
        long last = 0;
        for (JsonElement e : liveEventsSince(owner, video, 0)) last = Math.max(last, e.getAsJsonObject().get("ts").getAsLong());
        return last;
    }

    private JsonArray liveEventsSince(int owner, int video, long since) {
        JsonArray events = new JsonArray();
        for (JsonObject c : items("comment")) {
            if (c.get("parent_type").getAsString().equals("video") && c.get("owner_id").getAsInt() == owner
                    && c.get("parent_id").getAsInt() == video && c.get("id").getAsLong() * 1000 > since) {
                User author = user(c.get("from_id").getAsInt());
                events.add(Json.obj("type", 2, "user_id", author.id, "user_name", author.first + " " + author.last, "comment_id", c.get("id"), "owner_id", owner,
                        "video_id", video, "text", c.get("text"), "date", c.get("date"), "ts", c.get("id").getAsLong() * 1000));
            }
        }
        for (JsonObject g : liveGifts) {
            if (g.get("owner_id").getAsInt() == owner && g.get("video_id").getAsInt() == video && g.get("ts").getAsLong() > since) events.add(g);
        }
        return events;
    }

    /** Ends the waits of long polls on this state (the server has started over). */
    synchronized void close() {
        closed = true;
        notifyAll();
    }

    // ---- stickers ----

    static final class Product {
        int id, price;
        String title, author;
        boolean purchased, active = false;
        final List<Integer> stickers = new ArrayList<>();
    }

    private void product(int id, String title, String author, int price, int... stickers) {
        Product p = new Product();
        p.id = id;
        p.title = title;
        p.author = author;
        p.price = price;
        for (int s : stickers) p.stickers.add(s);
        products.put(id, p);
    }

    Product product(int id) {
        Product p = products.get(id);
        if (p == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: product_id");
        return p;
    }

    /** Changes whenever a product's purchase, active state or order changes. */
    String productsHash() {
        StringBuilder b = new StringBuilder();
        for (Product p : products.values()) b.append(p.id).append(p.purchased).append(p.active).append(',');
        return Integer.toHexString(b.toString().hashCode());
    }

    Product productOfSticker(int stickerId) {
        for (Product p : products.values()) if (p.stickers.contains(stickerId)) return p;
        throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_ids");
    }

    JsonObject stickerJson(Product p, int stickerId) {
        JsonArray images = new JsonArray();
        for (int size : new int[]{64, 128, 256}) images.add(Json.obj("url", picture("s" + stickerId + "_" + size), "width", size, "height", size));
        return Json.obj("id", stickerId, "sticker_id", stickerId, "product_id", p.id, "images", images,
                "images_with_background", images, "is_allowed", p.purchased);
    }

    JsonObject productJson(Product p) {
        JsonArray stickers = new JsonArray();
        for (int s : p.stickers) stickers.add(stickerJson(p, s));
        return Json.obj("id", p.id, "type", "stickers", "title", p.title, "author", p.author, "description", p.title + " stickers",
                "purchased", p.purchased ? 1 : 0, "active", p.active ? 1 : 0, "promoted", 0, "new", 0,
                "price", p.price, "price_str", p.price == 0 ? "Free" : p.price + " votes",
                "merchant_product_id", "stickers_" + p.id, "can_purchase", 1, "payment_type", p.price == 0 ? "free" : "balance",
                "base_url", "http://" + host + "/img/", "photo_35", picture("p" + p.id), "photo_70", picture("p" + p.id),
                "photo_140", picture("p" + p.id), "background", picture("p" + p.id),
                "stickers", Json.obj("count", stickers.size(), "items", stickers, "base_url", "http://" + host + "/img/"));
    }
}
