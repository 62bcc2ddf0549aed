/* Part of the stand-in backend (see StubServer): the endpoints of this area (the daily updates tab and the
 * "my" tab: popular chapters by day, the signed-in user's liked books, the user's comments and the replies
 * to them, a page at a time). Likes, comments and replies are what the app posted to DetailApi, which keeps
 * them per server (and also serves unlike and delete); this class reads that state. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MyApi {
    /** Update days shown on the updates tab (its week strip has seven slots). */
    static final int DAYS = 7;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MyApi() {
    }

    static void register(StubServer server) {
        // The catalogue's chapters grouped by update day, newest day first, at most DAYS days; within a
        // day the most read (hotCount) first. Each entry carries its day's start as "timestamp", and
        // the likes and comments that ReaderApi and DetailApi keep.
        server.route("api/book/popularV2/day", request -> {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement c : server.catalogue.getAsJsonArray("comics")) {
                JsonObject comic = c.getAsJsonObject();
                for (JsonElement ch : comic.getAsJsonArray("chapters")) {
                    entries.add(updateEntry(server, comic, ch.getAsJsonObject(), DetailApi.userKey(request)));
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

        // The signed-in user's liked books, as the app's Subscribe reads them, with their latest chapter.
        server.route("api/user/likeBook/list", request -> {
            String token = signedIn(request);
            Map<String, Long> liked = DetailApi.state(server).subscriptions.getOrDefault(token, Collections.emptyMap());
            Map<String, Integer> readSpeeds = DetailApi.state(server).readSpeeds.getOrDefault(token, Collections.emptyMap());
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> like : liked.entrySet()) {
                JsonObject comic = DetailApi.comic(server, like.getKey());
                JsonArray chapters = comic.getAsJsonArray("chapters");
                JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
                JsonObject book = new JsonObject();
                book.addProperty("mangaId", like.getKey());
                book.addProperty("name", comic.get("name").getAsString());
                book.add("pic", InitApi.withUrls(server, comic.get("pic")));
                book.add("cover", InitApi.withUrls(server, comic.get("cover")));
                book.addProperty("lastChapterName", last.get("name").getAsString());
                book.addProperty("lastChapterCount", last.get("index").getAsInt());
                book.addProperty("readSpeed", readSpeeds.getOrDefault(like.getKey(), 0));
                book.addProperty("timestamp", like.getValue());
                list.add(book);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        // type 1: the user's own chapter comments and replies; type 2: the replies of others in threads the
        // user started or to the user. Newest first, a page at a time ("timestamp" "0": the first page,
        // else what is older than it).
        server.route("api/user/comment/v2/list", request -> {
            String token = signedIn(request);
            DetailApi.State state = DetailApi.state(server);
            boolean repliesToMe = request.intParam("type", 1) == 2;
            String myName = null;
            List<DetailApi.Comment> mine = new ArrayList<>();
            for (DetailApi.Comment comment : state.byId.values()) {
                if (comment.userKey.equals(token)) myName = comment.userNickName;
            }
            for (DetailApi.Comment comment : state.byId.values()) {
                if (comment.type != 2) continue;
                boolean toMe = comment.parent != null && !comment.userKey.equals(token)
                        && (comment.toUserNickName == null ? comment.parent.userKey.equals(token)
                        : comment.toUserNickName.equals(myName));
                if (repliesToMe ? toMe : comment.userKey.equals(token)) mine.add(comment);
            }
            long before = Long.parseLong(request.param("timestamp", "0"));
            mine.removeIf(comment -> before != 0 && comment.timestamp >= before);
            mine.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
            JsonArray list = new JsonArray();
            long cursor = before;
            for (int i = 0; i < mine.size() && i < DetailApi.PAGE_SIZE; i++) {
                list.add(userComment(server, mine.get(i)));
                cursor = mine.get(i).timestamp;
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("nextPage", mine.size() > DetailApi.PAGE_SIZE);
            page.addProperty("timestamp", cursor);
            return page;
        });
    }

    private static String signedIn(StubServer.Request request) throws StubServer.ApiError {
        String token = request.token();
        if (token == null || token.isEmpty()) {
            throw new StubServer.ApiError(1003, "not signed in");
        }
        return token;
    }

    /** A chapter comment or reply as the app's ModelUserComment reads it. */
    private static JsonObject userComment(StubServer server, DetailApi.Comment comment) throws StubServer.ApiError {
        JsonObject chapter = DetailApi.chapter(server, comment.chapterId);
        JsonObject comic = DetailApi.comic(server, comment.mangaId);
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("content", comment.content);
        json.addProperty("userNickName", comment.userNickName);
        json.addProperty("userCover", "");
        json.addProperty("userType", 1);
        json.addProperty("timestamp", comment.timestamp);
        json.addProperty("hotCount", comment.likedBy.size());
        json.addProperty("mangaId", comment.mangaId);
        json.addProperty("mangaName", comic.get("name").getAsString());
        json.add("mangaCover", InitApi.withUrls(server, comic.get("cover")));
        json.add("mangaPic", InitApi.withUrls(server, comic.get("pic")));
        json.addProperty("chapterId", comment.chapterId);
        json.addProperty("chapterName", chapter.get("name").getAsString());
        json.add("chapterCover", InitApi.withUrls(server, chapter.get("cover")));
        json.addProperty("chapterIndex", chapter.get("index").getAsString());
        DetailApi.Comment source = comment.parent == null ? comment : comment.parent;
        json.addProperty("sourceCommentId", source.id);
        json.addProperty("replyType", comment.parent == null ? 0 : 1);
        if (comment.parent != null) {
            // what the reply answers: the thread's comment, or the reply to the user it names
            DetailApi.Comment question = source;
            for (DetailApi.Comment reply : source.replies) {
                if (reply.timestamp < comment.timestamp && reply.userNickName.equals(comment.toUserNickName)) {
                    question = reply;
                }
            }
            json.addProperty("questionContent", question.content);
            JsonArray users = new JsonArray();
            JsonObject to = new JsonObject();
            to.addProperty("userNickName", question.userNickName);
            users.add(to);
            json.add("questionUsers", users);
        }
        return json;
    }

    /** One chapter as the app's ModelUpdateDay reads it; categories get the colour type of their id. */
    private static JsonObject updateEntry(StubServer server, JsonObject comic, JsonObject chapter, String user) {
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
        entry.addProperty("commentCount", DetailApi.newestFirst(DetailApi.state(server), 2, chapterId).size());
        Set<String> likes = ReaderApi.chapterLikes(server, chapterId);
        entry.addProperty("hotCount", chapter.get("hotCount").getAsInt() + likes.size());
        entry.addProperty("isLike", likes.contains(user));
        long time = chapter.get("updateTime").getAsLong();
        entry.addProperty("timestamp", time - time % DAY);
        return entry;
    }
}
