/* Part of the stand-in backend (see StubServer): the log and feedback uploads, kept in memory. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogApi {
    /** What each upload path received, record by record, across the servers of this process. */
    private static final Map<String, List<JsonElement>> RECEIVED = new ConcurrentHashMap<>();

    private LogApi() {
    }

    static void register(StubServer server) {
        accept(server, "api/log/content", "actions");
        accept(server, "api/log/event/click", "actions");
        accept(server, "api/log/errContent", "contents");
        accept(server, "api/feedback/indexs", "contents");
    }

    /** The app posts {"<key>":[records]} as JSON; the records are stored and the upload succeeds. */
    private static void accept(StubServer server, String path, String key) {
        server.route(path, request -> {
            JsonElement records;
            try {
                records = JsonParser.parseString(request.bodyText()).getAsJsonObject().get(key);
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(1002, "no " + key + " in the body");
            }
            if (records == null || !records.isJsonArray()) {
                throw new StubServer.ApiError(1002, "no " + key + " in the body");
            }
            List<JsonElement> list = RECEIVED.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
            for (JsonElement record : (JsonArray) records) {
                list.add(record);
            }
            return null;
        });
    }

    public static List<JsonElement> received(String path) {
        return RECEIVED.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }
}
