/* Part of the stand-in backend (see StubServer): the endpoints of this area (explore tab: the featured
 * home sections, the theme list with paging, the category list, the category search with sort and
 * paging). Everything is computed from the catalogue's comics and categories. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ExploreApi {
    /** Banners and most-popular entries on the home page. */
    static final int BANNERS = 3;
    static final int MOST_POPULAR = 4;
    /** Themes per page of api/home/theme/list, comics per page of api/category/search. */
    static final int THEMES_PER_PAGE = 3;
    static final int CATEGORY_PAGE = 1;

    private ExploreApi() {
    }

    static void register(StubServer server) {
        server.route("api/home/part1", request -> {
            List<JsonObject> hottest = comics(server);
            hottest.sort(Comparator.comparingInt((JsonObject c) -> c.get("hotCount").getAsInt()).reversed());
            JsonArray banners = new JsonArray();
            JsonArray popular = new JsonArray();
            for (int i = 0; i < hottest.size(); i++) {
                JsonObject comic = hottest.get(i);
                if (i < BANNERS) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("type", 1);
                    banner.addProperty("linkContent", comic.get("mangaId").getAsString());
                    banner.add("cover", comic.get("pic"));
                    banners.add(banner);
                }
                if (i < MOST_POPULAR) {
                    JsonObject item = new JsonObject();
                    item.add("mangaId", comic.get("mangaId"));
                    item.add("name", comic.get("name"));
                    item.add("title", comic.get("description"));
                    item.add("cover", comic.get("pic"));
                    popular.add(item);
                }
            }
            JsonObject home = new JsonObject();
            home.add("banners", banners);
            home.add("recommendList", popular);
            return home;
        });

        // One theme per catalogue category that has comics; the timestamp is the index of the next theme.
        server.route("api/home/theme/list", request -> {
            List<JsonObject> themes = new ArrayList<>();
            for (JsonElement category : server.catalogue.getAsJsonArray("categories")) {
                String name = category.getAsJsonObject().get("name").getAsString();
                JsonArray items = new JsonArray();
                int type = themes.size() % 2 == 0 ? 1 : 2;
                for (JsonObject comic : comics(server)) {
                    if (inCategory(comic, name)) {
                        JsonObject item = new JsonObject();
                        item.add("mangaId", comic.get("mangaId"));
                        item.add("name", comic.get("name"));
                        item.add("title", comic.getAsJsonObject("author").get("name"));
                        item.add("cover", comic.get(type == 1 ? "pic" : "cover"));
                        item.addProperty("hotCount", String.valueOf(comic.get("hotCount").getAsInt()));
                        items.add(item);
                    }
                }
                if (items.size() > 0) {
                    JsonObject theme = new JsonObject();
                    theme.addProperty("name", name);
                    theme.addProperty("type", type);
                    theme.addProperty("iconType", themes.size() % 4 + 1);
                    theme.add("list", items);
                    themes.add(theme);
                }
            }
            return page(themes, cursor(request), THEMES_PER_PAGE);
        });

        server.route("api/category/list", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement category : server.catalogue.getAsJsonArray("categories")) {
                JsonObject entry = new JsonObject();
                entry.add("id", category.getAsJsonObject().get("id"));
                entry.add("name", category.getAsJsonObject().get("name"));
                list.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });

        // filterType: 1 hottest, 2 most chapters, 3 last updated. The app URL-encodes the name itself.
        server.route("api/category/search", request -> {
            String name = URLDecoder.decode(request.param("name", ""), StandardCharsets.UTF_8);
            int filterType = request.intParam("filterType", 3);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject comic : comics(server)) {
                if (inCategory(comic, name)) {
                    found.add(comic);
                }
            }
            Comparator<JsonObject> order;
            if (filterType == 1) {
                order = Comparator.comparingInt(c -> c.get("hotCount").getAsInt());
            } else if (filterType == 2) {
                order = Comparator.comparingInt(c -> c.getAsJsonArray("chapters").size());
            } else {
                order = Comparator.comparingLong(ExploreApi::lastUpdate);
            }
            found.sort(order.reversed());
            List<JsonObject> results = new ArrayList<>();
            for (JsonObject comic : found) {
                JsonArray chapters = comic.getAsJsonArray("chapters");
                JsonObject result = new JsonObject();
                result.add("mangaId", comic.get("mangaId"));
                result.add("name", comic.get("name"));
                result.add("cover", comic.get("cover"));
                result.add("lastChapterName", chapters.size() == 0 ? null
                        : chapters.get(chapters.size() - 1).getAsJsonObject().get("name"));
                result.add("category", comic.get("category"));
                result.add("hotCount", comic.get("hotCount"));
                result.add("commentCount", comic.get("commentCount"));
                result.add("likeCount", comic.get("likeCount"));
                results.add(result);
            }
            return page(results, cursor(request), CATEGORY_PAGE);
        });
    }

    /** The catalogue's comics with their image paths made into this server's URLs. */
    private static List<JsonObject> comics(StubServer server) {
        List<JsonObject> comics = new ArrayList<>();
        for (JsonElement comic : server.catalogue.getAsJsonArray("comics")) {
            comics.add(InitApi.withUrls(server, comic).getAsJsonObject());
        }
        return comics;
    }

    private static boolean inCategory(JsonObject comic, String name) {
        for (JsonElement category : comic.getAsJsonArray("category")) {
            if (category.getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static long lastUpdate(JsonObject comic) {
        long last = 0;
        for (JsonElement chapter : comic.getAsJsonArray("chapters")) {
            JsonElement time = chapter.getAsJsonObject().get("updateTime");
            if (time != null) {
                last = Math.max(last, time.getAsLong());
            }
        }
        return last;
    }

    private static int cursor(StubServer.Request request) throws StubServer.ApiError {
        try {
            return Integer.parseInt(request.param("timestamp", "0"));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(1001, "bad timestamp");
        }
    }

    /** {"list":[...], "nextPage":bool, "timestamp":"<index of the next item>"} from index start. */
    private static JsonObject page(List<JsonObject> all, int start, int size) {
        JsonArray list = new JsonArray();
        int end = Math.min(all.size(), Math.max(0, start) + size);
        for (int i = Math.max(0, start); i < end; i++) {
            list.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("nextPage", end < all.size());
        reply.addProperty("timestamp", String.valueOf(end));
        return reply;
    }
}
