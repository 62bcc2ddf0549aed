/* Part of the stand-in backend (see StubServer): the endpoints of this area (hot books, search,
 * rank types and rank lists), answered from the catalogue's comics. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class SearchApi {
    static final int HOT_BATCH = 3;
    static final int SEARCH_PAGE = 3;
    static final int RANK_PAGE = 4;

    private SearchApi() {
    }

    static void register(StubServer server) {
        // Hot books, most read first, in batches of three; "timestamp" is where the next batch
        // starts, going round to the start after the last book.
        server.route("api/book/hot", request -> {
            List<JsonObject> comics = comics(server);
            comics.sort(Comparator.comparingLong((JsonObject c) -> c.get("hotCount").getAsLong()).reversed());
            int from = Math.floorMod(request.intParam("timestamp", 0), Math.max(comics.size(), 1));
            JsonArray list = new JsonArray();
            for (int i = 0; i < Math.min(HOT_BATCH, comics.size()); i++) {
                JsonObject comic = comics.get((from + i) % comics.size());
                JsonObject hot = new JsonObject();
                hot.add("mangaId", comic.get("mangaId"));
                hot.add("name", comic.get("name"));
                hot.add("cover", InitApi.withUrls(server, comic.get("cover")));
                hot.add("category", comic.get("category"));
                list.add(hot);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            reply.addProperty("timestamp", String.valueOf(comics.isEmpty() ? 0 : (from + HOT_BATCH) % comics.size()));
            return reply;
        });

        // Comics whose name, author or category contains the keyword, newest update first. A page
        // holds the comics updated before "timestamp" ("0": no bound); the reply's timestamp is the
        // update time of the page's last comic.
        server.route("api/book/search", request -> {
            // ApiService URL-encodes the name before the form encodes it again.
            String keyword = URLDecoder.decode(request.param("name", ""), StandardCharsets.UTF_8)
                    .trim().toLowerCase(Locale.ROOT);
            long before = Long.parseLong(request.param("timestamp", "0"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject comic : comics(server)) {
                String text = (comic.get("name").getAsString() + "\n"
                        + comic.getAsJsonObject("author").get("name").getAsString() + "\n"
                        + comic.get("category").toString()).toLowerCase(Locale.ROOT);
                if (!keyword.isEmpty() && text.contains(keyword)
                        && (before == 0 || updateTime(comic) < before)) {
                    found.add(comic);
                }
            }
            found.sort(Comparator.comparingLong(SearchApi::updateTime).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject comic : found.subList(0, Math.min(SEARCH_PAGE, found.size()))) {
                JsonObject item = book(server, comic);
                item.add("author", comic.getAsJsonObject("author").get("name"));
                list.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            reply.addProperty("timestamp", String.valueOf(
                    list.size() == 0 ? before : updateTime(found.get(list.size() - 1))));
            reply.addProperty("nextPage", found.size() > SEARCH_PAGE);
            return reply;
        });

        server.route("api/home/rankType", request -> {
            JsonObject reply = new JsonObject();
            reply.add("list", server.catalogue.get("rankTypes"));
            return reply;
        });

        // One rank type's comics in its order, four a page; "timestamp" is the number of comics
        // already sent.
        server.route("api/home/rankList", request -> {
            String typeId = request.param("typeId", "");
            Comparator<JsonObject> order;
            if ("1".equals(typeId)) {
                order = Comparator.comparingLong(c -> c.get("hotCount").getAsLong());
            } else if ("2".equals(typeId)) {
                order = Comparator.comparingLong(c -> c.get("likeCount").getAsLong());
            } else if ("3".equals(typeId)) {
                order = Comparator.comparingLong(SearchApi::updateTime);
            } else {
                throw new StubServer.ApiError(1002, "unknown rank type " + typeId);
            }
            List<JsonObject> comics = comics(server);
            comics.sort(order.reversed());
            int from = Math.max(request.intParam("timestamp", 0), 0);
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(from + RANK_PAGE, comics.size()); i++) {
                JsonObject item = book(server, comics.get(i));
                item.add("hotCount", comics.get(i).get("hotCount"));
                item.add("commentCount", comics.get(i).get("commentCount"));
                item.add("likeCount", comics.get(i).get("likeCount"));
                list.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            reply.addProperty("timestamp", String.valueOf(from + list.size()));
            reply.addProperty("nextPage", from + list.size() < comics.size());
            return reply;
        });
    }

    private static List<JsonObject> comics(StubServer server) {
        List<JsonObject> comics = new ArrayList<>();
        for (JsonElement comic : server.catalogue.getAsJsonArray("comics")) {
            comics.add(comic.getAsJsonObject());
        }
        return comics;
    }

    /** The fields a search result and a rank row share. */
    private static JsonObject book(StubServer server, JsonObject comic) {
        JsonObject item = new JsonObject();
        item.add("mangaId", comic.get("mangaId"));
        item.add("name", comic.get("name"));
        item.add("cover", InitApi.withUrls(server, comic.get("cover")));
        item.add("category", comic.get("category"));
        item.add("lastChapterName", lastChapter(comic).get("name"));
        return item;
    }

    private static JsonObject lastChapter(JsonObject comic) {
        JsonObject last = null;
        for (JsonElement chapter : comic.getAsJsonArray("chapters")) {
            if (last == null || chapter.getAsJsonObject().get("index").getAsInt() > last.get("index").getAsInt()) {
                last = chapter.getAsJsonObject();
            }
        }
        return last;
    }

    private static long updateTime(JsonObject comic) {
        return lastChapter(comic).get("updateTime").getAsLong();
    }
}
