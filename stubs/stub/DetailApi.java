/* Part of the stand-in backend (see StubServer): the endpoints of this area (a comic's detail with its
 * chapters, subscribing, book and chapter comments, likes, replies, deleting one's own comment). Comments,
 * replies, likes and subscriptions are kept in memory per server; a user is told apart by the "token"
 * header (no token: the device's anonymous user). */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DetailApi {
    private DetailApi() {
    }

    /** Comments and replies per page of a list. */
    static final int PAGE_SIZE = 10;
    /** Replies shown under a comment in the lists. */
    static final int REPLY_PREVIEW = 2;

    /** A comment on a book (type 1) or a chapter (type 2), or a reply to one (parent set). */
    static final class Comment {
        String id;
        int type;
        String mangaId;
        String chapterId;
        Comment parent;
        String userKey;
        String userNickName;
        String toUserNickName;
        String content;
        /** As submitChapterComment posts them (chapter comments only). */
        String mangaName;
        String mangaPic;
        String chapterName;
        String chapterIndex;
        long timestamp;
        final Set<String> likedBy = new HashSet<>();
        final List<Comment> replies = new ArrayList<>();
    }

    /** What one server instance holds. */
    static final class State {
        final Map<String, Comment> byId = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
        /** mangaId -> user keys that subscribed. */
        final Map<String, Set<String>> subscribers = new HashMap<>();
        /** user key -> mangaId -> subscribe time, in subscribing order. */
        final Map<String, Map<String, Long>> subscriptions = new HashMap<>();
        /** user key -> mangaId -> the readSpeed posted with the subscription. */
        final Map<String, Map<String, Integer>> readSpeeds = new HashMap<>();
        long clock;
        int ids;

        long now() {
            clock = Math.max(System.currentTimeMillis(), clock + 1);
            return clock;
        }
    }

    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** This server's comments, replies and subscriptions (for the other areas of the stub). */
    static State state(StubServer server) {
        return STATES.get(server);
    }

    /** The user a request comes from: its token, or "" for a device that has not signed in. */
    static String userKey(StubServer.Request request) {
        String token = request.token();
        return token == null ? "" : token;
    }

    /** The mangaIds a user has subscribed to, oldest first (for the "my" area's list). */
    public static List<String> subscriptions(StubServer server, String token) {
        Map<String, Long> mine = STATES.get(server).subscriptions.get(token == null ? "" : token);
        return mine == null ? new ArrayList<>() : new ArrayList<>(mine.keySet());
    }

    /** Newest first, at most limit, the comments of a chapter as the app's ModelComment reads them. */
    public static JsonArray chapterComments(StubServer server, String chapterId, String token, int limit) {
        State state = STATES.get(server);
        List<Comment> list = newestFirst(state, 2, chapterId);
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < limit; i++) {
            out.add(toJson(list.get(i), token == null ? "" : token));
        }
        return out;
    }

    /** Newest first, the comments on a book as the anonymous user's app would read them. */
    public static JsonArray bookComments(StubServer server, String mangaId) {
        JsonArray out = new JsonArray();
        for (Comment comment : newestFirst(STATES.get(server), 1, mangaId)) {
            out.add(toJson(comment, ""));
        }
        return out;
    }

    static void register(StubServer server) {
        State state = new State();
        STATES.put(server, state);

        server.route("api/book/detail", request -> {
            JsonObject comic = comic(server, request.param("mangaId"));
            return detail(server, state, comic, userKey(request));
        });

        server.route("api/comment/book/list", request -> {
            comic(server, request.param("mangaId"));
            return page(newestFirst(state, 1, request.param("mangaId")), request.param("timestamp", "0"), userKey(request));
        });

        server.route("api/comment/book", request -> {
            JsonObject comic = comic(server, request.param("mangaId"));
            Comment comment = add(state, 1, comic.get("mangaId").getAsString(), null, null, request);
            return toJson(comment, comment.userKey);
        });

        server.route("api/comment/bookChapter/v2/list", request -> {
            String chapterId = request.param("mangaChapterId");
            chapter(server, chapterId);
            List<Comment> list = newestFirst(state, 2, chapterId);
            // type 2 is the hottest list: most likes first; its cursor is the count already sent.
            if (request.intParam("type", 1) == 2) {
                list.sort(Comparator.comparingInt((Comment c) -> c.likedBy.size()).reversed());
                return pageByOffset(list, request.intParam("timestamp", 0), userKey(request));
            }
            return page(list, request.param("timestamp", "0"), userKey(request));
        });

        server.route("api/comment/bookChapter", request -> {
            String chapterId = request.param("mangaChapterId");
            JsonObject chapter = chapter(server, chapterId);
            Comment comment = add(state, 2, request.param("mangaId"), chapter.get("_id").getAsString(), null, request);
            comment.mangaName = request.param("mangaName");
            comment.mangaPic = request.param("mangaPic");
            comment.chapterName = request.param("mangaChapterName");
            comment.chapterIndex = request.param("mangaChapterIndex");
            return toJson(comment, comment.userKey);
        });

        // type 1 answers the comment itself, 2 answers one of its replies (commentId is then the reply's).
        server.route("api/comment/bookChapter/reply", request -> {
            Comment target = find(state, request.param("commentId"));
            Comment reply = add(state, target.type, target.mangaId, target.chapterId, target, request);
            return toJson(reply, reply.userKey);
        });

        server.route("api/comment/bookChapter/replyList", request -> {
            Comment comment = find(state, request.param("commentId"));
            String user = userKey(request);
            // Replies read oldest first; the cursor is the timestamp of the last reply sent.
            long after = Long.parseLong(request.param("timestamp", "0"));
            List<Comment> rest = new ArrayList<>();
            for (Comment reply : comment.replies) {
                if (reply.timestamp > after) rest.add(reply);
            }
            JsonObject page = pageOf(rest, user, after);
            page.add("question", toJson(comment, user));
            return page;
        });

        server.route("api/comment/like", request -> {
            find(state, request.param("commentId")).likedBy.add(userKey(request));
            return null;
        });

        server.route("api/comment/unlike", request -> {
            find(state, request.param("commentId")).likedBy.remove(userKey(request));
            return null;
        });

        server.route("api/user/comment/delete", request -> {
            Comment comment = find(state, request.param("commentId"));
            if (!comment.userKey.equals(userKey(request))) {
                throw new StubServer.ApiError(1003, "not your comment");
            }
            remove(state, comment);
            return null;
        });

        server.route("api/user/likeBook/like", request -> {
            JsonObject comic = comic(server, request.param("mangaId"));
            String mangaId = comic.get("mangaId").getAsString();
            String user = userKey(request);
            long time = state.now();
            state.subscribers.computeIfAbsent(mangaId, k -> new HashSet<>()).add(user);
            state.subscriptions.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(mangaId, time);
            state.readSpeeds.computeIfAbsent(user, k -> new HashMap<>()).put(mangaId, request.intParam("readSpeed", 0));
            JsonArray chapters = comic.getAsJsonArray("chapters");
            JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
            JsonObject subscribe = new JsonObject();
            subscribe.addProperty("timestamp", time);
            subscribe.addProperty("lastChapterName", last.get("name").getAsString());
            subscribe.addProperty("lastChapterCount", last.get("index").getAsInt());
            return subscribe;
        });

        server.route("api/user/likeBook/unlike", request -> {
            String mangaId = comic(server, request.param("mangaId")).get("mangaId").getAsString();
            String user = userKey(request);
            Set<String> users = state.subscribers.get(mangaId);
            if (users != null) users.remove(user);
            Map<String, Long> mine = state.subscriptions.get(user);
            if (mine != null) mine.remove(mangaId);
            return null;
        });
    }

    static JsonObject comic(StubServer server, String mangaId) throws StubServer.ApiError {
        for (JsonElement item : server.catalogue.getAsJsonArray("comics")) {
            if (item.getAsJsonObject().get("mangaId").getAsString().equals(mangaId)) {
                return item.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(1002, "no comic " + mangaId);
    }

    static JsonObject chapter(StubServer server, String chapterId) throws StubServer.ApiError {
        for (JsonElement item : server.catalogue.getAsJsonArray("comics")) {
            for (JsonElement chapter : item.getAsJsonObject().getAsJsonArray("chapters")) {
                if (chapter.getAsJsonObject().get("_id").getAsString().equals(chapterId)) {
                    return chapter.getAsJsonObject();
                }
            }
        }
        throw new StubServer.ApiError(1002, "no chapter " + chapterId);
    }

    /** The JSON that the app's ModelDetail reads, with the first page of the book's comments. */
    static JsonObject detail(StubServer server, State state, JsonObject comic, String user) {
        JsonObject c = InitApi.withUrls(server, comic).getAsJsonObject();
        String mangaId = c.get("mangaId").getAsString();
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"name", "cover", "pic", "description", "category", "author", "hotCount"}) {
            detail.add(key, c.get(key));
        }
        JsonArray covers = new JsonArray();
        covers.add(c.get("cover"));
        covers.add(c.get("pic"));
        detail.add("covers", covers);
        detail.add("tags", c.get("category"));
        JsonArray chapters = new JsonArray();
        for (JsonElement item : c.getAsJsonArray("chapters")) {
            JsonObject from = item.getAsJsonObject();
            JsonObject chapter = new JsonObject();
            for (String key : new String[]{"index", "name", "updateTime", "hotCount"}) {
                chapter.add(key, from.get(key));
            }
            chapters.add(chapter);
        }
        detail.add("chapters", chapters);
        detail.addProperty("state", c.get("stateDetail").getAsString());
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        detail.addProperty("stateDetail", "Updated to " + last.get("name").getAsString());
        List<Comment> comments = newestFirst(state, 1, mangaId);
        detail.addProperty("commentCount", c.get("commentCount").getAsInt() + comments.size());
        Set<String> subscribers = state.subscribers.get(mangaId);
        detail.addProperty("likeCount", c.get("likeCount").getAsInt() + (subscribers == null ? 0 : subscribers.size()));
        JsonObject first = page(comments, "0", user);
        detail.add("comments", first.get("list"));
        detail.add("nextPage", first.get("nextPage"));
        detail.add("timestamp", first.get("timestamp"));
        return detail;
    }

    static Comment add(State state, int type, String mangaId, String chapterId, Comment parent,
                       StubServer.Request request) throws StubServer.ApiError {
        String content = request.param("content", "").trim();
        if (content.isEmpty()) {
            throw new StubServer.ApiError(1002, "empty comment");
        }
        Comment comment = new Comment();
        comment.id = (parent == null ? "c" : "r") + (++state.ids);
        comment.type = type;
        comment.mangaId = mangaId;
        comment.chapterId = chapterId;
        comment.userKey = userKey(request);
        comment.userNickName = comment.userKey.isEmpty() ? "Guest" : "Reader " + comment.userKey.substring(0, Math.min(4, comment.userKey.length()));
        comment.content = content;
        comment.timestamp = state.now();
        if (parent != null) {
            // A reply to a reply belongs to the same comment and names the one it answers.
            Comment root = parent.parent == null ? parent : parent.parent;
            if (parent != root) comment.toUserNickName = parent.userNickName;
            comment.parent = root;
            root.replies.add(comment);
        } else {
            state.comments.add(comment);
        }
        state.byId.put(comment.id, comment);
        return comment;
    }

    static void remove(State state, Comment comment) {
        state.byId.remove(comment.id);
        if (comment.parent != null) {
            comment.parent.replies.remove(comment);
        } else {
            state.comments.remove(comment);
            for (Comment reply : comment.replies) state.byId.remove(reply.id);
        }
    }

    static Comment find(State state, String id) throws StubServer.ApiError {
        Comment comment = id == null ? null : state.byId.get(id);
        if (comment == null) throw new StubServer.ApiError(1002, "no comment " + id);
        return comment;
    }

    /** Top-level comments of one book (type 1, by mangaId) or chapter (type 2, by chapterId). */
    static List<Comment> newestFirst(State state, int type, String target) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : state.comments) {
            if (comment.type == type && target != null && target.equals(type == 1 ? comment.mangaId : comment.chapterId)) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.timestamp).reversed());
        return list;
    }

    /** The page after the cursor of a newest-first list: comments older than it ("0": from the newest). */
    static JsonObject page(List<Comment> newestFirst, String cursor, String user) {
        long before = Long.parseLong(cursor);
        List<Comment> rest = new ArrayList<>();
        for (Comment comment : newestFirst) {
            if (before == 0 || comment.timestamp < before) rest.add(comment);
        }
        return pageOf(rest, user, before);
    }

    /** {"list", "nextPage", "timestamp"}: the first PAGE_SIZE of rest; the cursor is the last one's time. */
    static JsonObject pageOf(List<Comment> rest, String user, long cursor) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < rest.size() && i < PAGE_SIZE; i++) {
            list.add(toJson(rest.get(i), user));
            cursor = rest.get(i).timestamp;
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("nextPage", rest.size() > PAGE_SIZE);
        page.addProperty("timestamp", cursor);
        return page;
    }

    static JsonObject pageByOffset(List<Comment> list, int offset, String user) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + PAGE_SIZE; i++) {
            page.add(toJson(list.get(i), user));
        }
        JsonObject out = new JsonObject();
        out.add("list", page);
        out.addProperty("nextPage", list.size() > offset + PAGE_SIZE);
        out.addProperty("timestamp", offset + page.size());
        return out;
    }

    /** A comment as ModelComment reads it, or a reply as ModelCommentReply(Detail) reads it. */
    static JsonObject toJson(Comment comment, String user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("userNickName", comment.userNickName);
        json.addProperty("userCover", "");
        json.addProperty("userType", 1);
        json.addProperty("content", comment.content);
        json.addProperty("timestamp", comment.timestamp);
        json.addProperty("hotCount", comment.likedBy.size());
        json.addProperty("isLike", comment.likedBy.contains(user));
        if (comment.parent != null) {
            json.addProperty("toUserNickName", comment.toUserNickName == null ? "" : comment.toUserNickName);
            return json;
        }
        json.addProperty("replyCount", comment.replies.size());
        JsonArray preview = new JsonArray();
        for (int i = 0; i < comment.replies.size() && i < REPLY_PREVIEW; i++) {
            JsonObject reply = new JsonObject();
            reply.addProperty("userNickName", comment.replies.get(i).userNickName);
            reply.addProperty("content", comment.replies.get(i).content);
            preview.add(reply);
        }
        json.add("replyList", preview);
        return json;
    }
}
