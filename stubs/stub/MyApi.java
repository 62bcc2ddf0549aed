/* Part of the stand-in backend (see StubServer): the endpoints of this area (the daily updates tab and the
 * "my" tab: popular chapters by day, the signed-in user's liked books, unlike, the user's comments with
 * paging, delete a comment). What the app posts is kept in memory per server; DetailApi (book likes,
 * comments and replies) writes into the same state through the public static methods below. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MyApi {
    /** Update days shown on the updates tab (the week strip has seven slots). */
    static final int DAYS = 7;
    /** Comments per page of api/user/comment/v2/list. */
    static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** What one server instance holds. */
    static final class State {
        /** token -> mangaId -> {readSpeed, timestamp}, in the order liked. */
        final Map<String, Map<String, JsonObject>> likedBooks = new HashMap<>();
        /** Every comment and reply, as the app's ModelUserComment reads it plus "token" (author) and
         *  "toToken" (the author of the comment a reply answers). */
        final List<JsonObject> comments = new ArrayList<>();
        /** Time of the newest comment: each new one gets a later time, so paging by time is exact. */
        long lastTime;
    }

    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private MyApi() {
    }

    /** Stores that the user with this token likes (subscribes to) the book, read up to readSpeed. */
    public static void likeBook(StubServer server, String token, String mangaId, int readSpeed) {
        JsonObject like = new JsonObject();
        like.addProperty("readSpeed", readSpeed);
        like.addProperty("timestamp", System.currentTimeMillis());
        state(server).likedBooks.computeIfAbsent(token, t -> new LinkedHashMap<>()).put(mangaId, like);
    }

    /** Removes a like; false when the user did not like the book. */
    public static boolean unlikeBook(StubServer server, String token, String mangaId) {
        Map<String, JsonObject> books = state(server).likedBooks.get(token);
        return books != null && books.remove(mangaId) != null;
    }

    /**
     * Stores a comment (replyToId null) or a reply to the comment replyToId, posted on a chapter by the
     * user with this token; returns it. The manga and chapter fields come from the catalogue.
     */
    public static JsonObject addComment(StubServer server, String token, String nickName, String userCover,
                                        String commentId, String replyToId, String chapterId, String content) {
        State state = state(server);
        JsonObject chapter = null;
        JsonObject comic = null;
        for (JsonElement c : server.catalogue.getAsJsonArray("comics")) {
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters")) {
                if (ch.getAsJsonObject().get("_id").getAsString().equals(chapterId)) {
                    comic = c.getAsJsonObject();
                    chapter = ch.getAsJsonObject();
                }
            }
        }
        if (chapter == null) {
            throw new IllegalArgumentException("no chapter " + chapterId);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", commentId);
        comment.addProperty("token", token);
        comment.addProperty("content", content);
        comment.addProperty("userNickName", nickName);
        comment.addProperty("userCover", userCover);
        comment.addProperty("userType", 1);
        comment.addProperty("hotCount", 0);
        state.lastTime = Math.max(System.currentTimeMillis(), state.lastTime + 1);
        comment.addProperty("timestamp", state.lastTime);
        comment.addProperty("mangaId", comic.get("mangaId").getAsString());
        comment.addProperty("mangaName", comic.get("name").getAsString());
        comment.add("mangaCover", InitApi.withUrls(server, comic.get("cover")));
        comment.add("mangaPic", InitApi.withUrls(server, comic.get("pic")));
        comment.addProperty("chapterId", chapterId);
        comment.addProperty("chapterName", chapter.get("name").getAsString());
        comment.add("chapterCover", InitApi.withUrls(server, chapter.get("cover")));
        comment.addProperty("chapterIndex", chapter.get("index").getAsString());
        JsonObject source = replyToId == null ? null : find(state, replyToId);
        if (source == null) {
            comment.addProperty("replyType", 0);
            comment.addProperty("sourceCommentId", commentId);
        } else {
            comment.addProperty("replyType", 1);
            comment.addProperty("sourceCommentId", source.get("sourceCommentId").getAsString());
            comment.addProperty("questionContent", source.get("content").getAsString());
            JsonObject to = new JsonObject();
            to.addProperty("userNickName", source.get("userNickName").getAsString());
            JsonArray users = new JsonArray();
            users.add(to);
            comment.add("questionUsers", users);
            comment.addProperty("toToken", source.get("token").getAsString());
        }
        state.comments.add(comment);
        return comment;
    }

    static void register(StubServer server) {
        State state = new State();
        STATES.put(server, state);

        // The catalogue's chapters grouped by update day, newest day first, at most DAYS days; within a
        // day the most read (hotCount) first. Each entry carries its day's start as "timestamp".
        server.route("api/book/popularV2/day", request -> {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement c : server.catalogue.getAsJsonArray("comics")) {
                JsonObject comic = c.getAsJsonObject();
                for (JsonElement ch : comic.getAsJsonArray("chapters")) {
                    entries.add(updateEntry(server, state, comic, ch.getAsJsonObject()));
                }
            }
            entries.sort((a, b) -> a.get("timestamp").getAsLong() != b.get("timestamp").getAsLong()
                    ? Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong())
                    : Integer.compare(b.get("hotCount").getAsInt(), a.get("hotCount").getAsInt()));
            JsonArray list = new JsonArray();
            List<Long> days = new ArrayList<>();
            for (JsonObject entry : entries) {
                long day = entry.get("timestamp").getAsLong();
                if (!days.contains(day)) {
                    if (days.size() == DAYS) break;
                    days.add(day);
                }
                list.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        // The signed-in user's liked books with their latest chapter, as the app's Subscribe reads them.
        server.route("api/user/likeBook/list", request -> {
            String token = signedIn(request);
            JsonArray list = new JsonArray();
            Map<String, JsonObject> books = state.likedBooks.getOrDefault(token, Collections.emptyMap());
            for (Map.Entry<String, JsonObject> like : books.entrySet()) {
                JsonObject comic = comic(server, like.getKey());
                if (comic == null) continue;
                JsonArray chapters = comic.getAsJsonArray("chapters");
                JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
                JsonObject book = new JsonObject();
                book.addProperty("mangaId", like.getKey());
                book.addProperty("name", comic.get("name").getAsString());
                book.add("pic", InitApi.withUrls(server, comic.get("pic")));
                book.add("cover", InitApi.withUrls(server, comic.get("cover")));
                book.addProperty("lastChapterName", last.get("name").getAsString());
                book.addProperty("lastChapterCount", chapters.size());
                book.add("readSpeed", like.getValue().get("readSpeed"));
                book.add("timestamp", like.getValue().get("timestamp"));
                list.add(book);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        server.route("api/user/likeBook/unlike", request -> {
            if (!unlikeBook(server, signedIn(request), request.param("mangaId", ""))) {
                throw new StubServer.ApiError(1002, "book not liked");
            }
            return null;
        });

        // type 1: the user's own comments and replies; type 2: replies to the user. Newest first, a page
        // at a time: "timestamp" "0" asks for the first page, else for what is older than it.
        server.route("api/user/comment/v2/list", request -> {
            String token = signedIn(request);
            String key = request.intParam("type", 1) == 2 ? "toToken" : "token";
            long before = Long.parseLong(request.param("timestamp", "0"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject comment : state.comments) {
                long time = comment.get("timestamp").getAsLong();
                if (comment.has(key) && comment.get(key).getAsString().equals(token) && (before == 0 || time < before)) {
                    mine.add(comment);
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject comment : mine.subList(0, Math.min(PAGE_SIZE, mine.size()))) {
                list.add(comment);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            reply.addProperty("nextPage", mine.size() > PAGE_SIZE);
            reply.addProperty("timestamp", list.size() == 0 ? String.valueOf(before)
                    : list.get(list.size() - 1).getAsJsonObject().get("timestamp").getAsString());
            return reply;
        });

        // type 2 deletes a comment (and the replies to it), type 3 a reply; only the author may delete.
        server.route("api/user/comment/delete", request -> {
            String token = signedIn(request);
            JsonObject comment = find(state, request.param("commentId", ""));
            if (comment == null || !comment.get("token").getAsString().equals(token)) {
                throw new StubServer.ApiError(1002, "no such comment of this user");
            }
            String id = comment.get("id").getAsString();
            boolean withReplies = request.intParam("type", 2) == 2;
            for (Iterator<JsonObject> it = state.comments.iterator(); it.hasNext(); ) {
                JsonObject c = it.next();
                if (c == comment || withReplies && c.get("sourceCommentId").getAsString().equals(id)) {
                    it.remove();
                }
            }
            return null;
        });
    }

    private static State state(StubServer server) {
        return STATES.get(server);
    }

    private static String signedIn(StubServer.Request request) throws StubServer.ApiError {
        String token = request.token();
        if (token == null || token.isEmpty()) {
            throw new StubServer.ApiError(1003, "not signed in");
        }
        return token;
    }

    private static JsonObject find(State state, String commentId) {
        for (JsonObject comment : state.comments) {
            if (comment.get("id").getAsString().equals(commentId)) return comment;
        }
        return null;
    }

    private static JsonObject comic(StubServer server, String mangaId) {
        for (JsonElement c : server.catalogue.getAsJsonArray("comics")) {
            if (c.getAsJsonObject().get("mangaId").getAsString().equals(mangaId)) return c.getAsJsonObject();
        }
        return null;
    }

    /** One chapter as the app's ModelUpdateDay reads it; categories get the colour type of their id. */
    private static JsonObject updateEntry(StubServer server, State state, JsonObject comic, JsonObject chapter) {
        Map<String, Integer> categoryIds = new HashMap<>();
        for (JsonElement category : server.catalogue.getAsJsonArray("categories")) {
            categoryIds.put(category.getAsJsonObject().get("name").getAsString(), category.getAsJsonObject().get("id").getAsInt());
        }
        JsonArray categories = new JsonArray();
        for (JsonElement name : comic.getAsJsonArray("category")) {
            JsonObject category = new JsonObject();
            category.add("name", name);
            category.addProperty("colorType", categoryIds.getOrDefault(name.getAsString(), 0));
            categories.add(category);
        }
        String chapterId = chapter.get("_id").getAsString();
        int comments = 0;
        for (JsonObject comment : state.comments) {
            if (comment.get("chapterId").getAsString().equals(chapterId)) comments++;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("chapterId", chapterId);
        entry.addProperty("mangaId", comic.get("mangaId").getAsString());
        entry.addProperty("name", comic.get("name").getAsString());
        entry.add("mangaCover", InitApi.withUrls(server, comic.get("cover")));
        entry.add("mangaPic", InitApi.withUrls(server, comic.get("pic")));
        entry.add("cover", InitApi.withUrls(server, chapter.get("cover")));
        entry.addProperty("lastChapterName", chapter.get("name").getAsString());
        entry.add("category", categories);
        entry.addProperty("linkContent", chapter.get("index").getAsString());
        entry.addProperty("commentCount", comments);
        entry.addProperty("hotCount", chapter.get("hotCount").getAsInt());
        entry.addProperty("isLike", false);
        long time = chapter.get("updateTime").getAsLong();
        entry.addProperty("timestamp", time - time % DAY);
        return entry;
    }
}
