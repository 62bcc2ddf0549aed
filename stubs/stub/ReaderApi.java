/* Part of the stand-in backend (see StubServer): the endpoints of this area (the chapter reader: a chapter
 * with its pages, liking a chapter, similar titles). Chapter likes are kept in memory per server; a user is
 * told apart by the "token" header as in DetailApi, which also serves the chapter comment endpoints and whose
 * comments the chapter carries. The page images are served by InitApi from the catalogue. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ReaderApi {
    private ReaderApi() {
    }

    /** chapter id -> user keys that liked it, per server. */
    private static final Map<StubServer, Map<String, Set<String>>> LIKES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The user keys (token, "" without one) that like a chapter; empty when none. */
    public static Set<String> chapterLikes(StubServer server, String chapterId) {
        return new HashSet<>(LIKES.get(server).getOrDefault(chapterId, new HashSet<>()));
    }

    /** Comments sent with a chapter; the chapter's comment list pages through the rest. */
    static final int COMMENT_PREVIEW = 3;

    static void register(StubServer server) {
        Map<String, Set<String>> likes = new HashMap<>();
        LIKES.put(server, likes);

        // The chapter at "index" (1-based) of a comic, as ModelReader reads it; an index past either end
        // gives no pages, which the app reads as "no chapter in that direction".
        server.route("api/book/chapter/detail", request -> {
            JsonObject comic = InitApi.withUrls(server, DetailApi.comic(server, request.param("mangaId"))).getAsJsonObject();
            int index = request.intParam("index", 1);
            String user = DetailApi.userKey(request);
            JsonObject reader = new JsonObject();
            reader.add("mangaId", comic.get("mangaId"));
            reader.add("mangaName", comic.get("name"));
            reader.add("author", comic.get("author"));
            reader.add("mangaCover", comic.get("cover"));
            reader.add("mangaPic", comic.get("pic"));
            reader.add("category", comic.get("category"));
            reader.add("pages", new JsonArray());
            for (JsonElement item : comic.getAsJsonArray("chapters")) {
                JsonObject chapter = item.getAsJsonObject();
                if (chapter.get("index").getAsInt() != index) continue;
                String id = chapter.get("_id").getAsString();
                Set<String> liked = likes.getOrDefault(id, new HashSet<>());
                reader.addProperty("_id", id);
                reader.add("chapterName", chapter.get("name"));
                reader.add("chapterCover", chapter.get("cover"));
                reader.add("pages", chapter.get("pages"));
                reader.addProperty("hotCount", chapter.get("hotCount").getAsInt() + liked.size());
                reader.addProperty("isLike", liked.contains(user));
                JsonArray comments = DetailApi.chapterComments(server, id, user, Integer.MAX_VALUE);
                reader.addProperty("commentCount", comments.size());
                JsonArray first = new JsonArray();
                for (int i = 0; i < comments.size() && i < COMMENT_PREVIEW; i++) first.add(comments.get(i));
                reader.add("comments", first);
            }
            return reader;
        });

        server.route("api/book/chapter/like", request -> {
            String id = chapterId(server, request);
            likes.computeIfAbsent(id, k -> new HashSet<>()).add(DetailApi.userKey(request));
            return null;
        });

        server.route("api/book/chapter/unlike", request -> {
            String id = chapterId(server, request);
            Set<String> liked = likes.get(id);
            if (liked != null) liked.remove(DetailApi.userKey(request));
            return null;
        });

        // Similar titles: the other comics sharing a category with the posted ones, most shared first.
        server.route("api/book/like", request -> {
            String mangaId = DetailApi.comic(server, request.param("mangaId")).get("mangaId").getAsString();
            Set<String> wanted = new HashSet<>();
            for (JsonElement category : JsonParser.parseString(request.param("category", "[]")).getAsJsonArray()) {
                wanted.add(category.getAsString());
            }
            List<JsonObject> similar = new ArrayList<>();
            Map<JsonObject, Integer> shared = new HashMap<>();
            for (JsonElement item : server.catalogue.getAsJsonArray("comics")) {
                JsonObject comic = item.getAsJsonObject();
                int count = 0;
                for (JsonElement category : comic.getAsJsonArray("category")) {
                    if (wanted.contains(category.getAsString())) count++;
                }
                if (count > 0 && !comic.get("mangaId").getAsString().equals(mangaId)) {
                    similar.add(comic);
                    shared.put(comic, count);
                }
            }
            similar.sort((a, b) -> shared.get(b) - shared.get(a));
            JsonArray list = new JsonArray();
            for (JsonObject comic : similar) {
                JsonObject entry = new JsonObject();
                entry.add("mangaId", comic.get("mangaId"));
                entry.add("name", comic.get("name"));
                entry.add("cover", InitApi.withUrls(server, comic.get("cover")));
                list.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            return reply;
        });
    }

    /** The id of the posted chapter, checked against the comic's chapters. */
    private static String chapterId(StubServer server, StubServer.Request request) throws StubServer.ApiError {
        String id = request.param("mangaChapterId");
        for (JsonElement chapter : DetailApi.comic(server, request.param("mangaId")).getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("_id").getAsString().equals(id)) return id;
        }
        throw new StubServer.ApiError(1002, "no chapter " + id);
    }
}
