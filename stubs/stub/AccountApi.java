/* Part of the stand-in backend (see StubServer): the endpoints of this area (account: sign-in, profile,
 * avatar upload, messages, the disclaimer page; feedback is LogApi's, the version check InitApi's). What the app posts is kept
 * in memory per server. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

final class AccountApi {
    private AccountApi() {
    }

    /** A signed-in user as the server keeps it. */
    static final class User {
        String uid;
        String token;
        String nickName;
        String avatar;
        String email;
        int sex;
        long birthday;

        JsonObject toJson() {
            JsonObject user = new JsonObject();
            user.addProperty("nickName", nickName);
            user.addProperty("avatar", avatar);
            user.addProperty("sex", sex);
            user.addProperty("birthday", birthday);
            return user;
        }
    }

    /** What one server instance holds. */
    static final class State {
        final Map<String, User> byAccount = new HashMap<>();
        final Map<String, User> byToken = new HashMap<>();
        int avatars;
    }

    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The nickname of the user signed in with this token on this server, or null. */
    static String nickName(StubServer server, String token) {
        User user = user(server, token);
        return user == null ? null : user.nickName;
    }

    /** The avatar URL of the user signed in with this token on this server, or null. */
    static String avatar(StubServer server, String token) {
        User user = user(server, token);
        return user == null ? null : user.avatar;
    }

    private static User user(StubServer server, String token) {
        State state = STATES.get(server);
        if (state == null || token == null) {
            return null;
        }
        synchronized (server) {
            return state.byToken.get(token);
        }
    }

    static void register(StubServer server) {
        State state = new State();
        STATES.put(server, state);

        // Sign-in with a Google (type 1) or Facebook (type 4) account; "qtoken" carries the provider's token.
        server.route("api/user/login", request -> {
            String qtoken = request.headers.get("qtoken");
            String nickName = request.param("nickName", "").trim();
            if (qtoken == null || qtoken.isEmpty() || nickName.isEmpty()) {
                throw new StubServer.ApiError(1002, "missing account token or name");
            }
            String account = request.param("type", "0") + ":" + qtoken;
            User user = state.byAccount.get(account);
            if (user == null) {
                user = new User();
                user.uid = "u" + (state.byAccount.size() + 1);
                user.token = UUID.randomUUID().toString();
                user.nickName = nickName;
                user.avatar = request.param("avatar", "");
                String gender = request.param("gender", "");
                user.sex = "male".equals(gender) ? 1 : "female".equals(gender) ? 2 : 0;
                state.byAccount.put(account, user);
                state.byToken.put(user.token, user);
            }
            user.email = request.param("email", user.email);
            JsonObject reply = new JsonObject();
            reply.addProperty("token", user.token);
            reply.addProperty("UID", user.uid);
            reply.addProperty("nickNameUnique", isFree(state, user.nickName, user));
            reply.addProperty("serverTime", System.currentTimeMillis());
            reply.add("user", user.toJson());
            return reply;
        });

        server.route("api/user/nickName/unique", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("nickNameUnique", isFree(state, request.param("nickName", "").trim(), state.byToken.get(request.token())));
            return reply;
        });

        // Saves the profile when the nickname is free; the reply says whether it was.
        server.route("api/user/userInfo/edit", request -> {
            User user = signedIn(state, request);
            String nickName = request.param("nickName", "").trim();
            boolean free = isFree(state, nickName, user);
            if (free) {
                user.nickName = nickName;
                user.avatar = request.param("avatar", user.avatar);
                user.sex = request.intParam("sex", user.sex);
                try {
                    user.birthday = Long.parseLong(request.param("birthday", "" + user.birthday));
                } catch (NumberFormatException e) {
                    throw new StubServer.ApiError(1002, "bad birthday");
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("nickNameUnique", free);
            reply.addProperty("token", user.token);
            return reply;
        });

        // Multipart upload of the "avatar" file part; the image is kept and served back at the returned URL.
        server.route("api/img/userCover/upload", request -> {
            byte[] image = Multipart.part(request, "avatar");
            if (image == null || image.length == 0) {
                throw new StubServer.ApiError(1002, "no avatar file");
            }
            String path = "img/avatar/" + (++state.avatars) + ".jpg";
            server.file(path, "image/jpeg", image);
            JsonObject reply = new JsonObject();
            reply.addProperty("avatar", "http://" + server.address() + "/" + path);
            return reply;
        });

        // Messages newest first, PAGE at a time; "timestamp" is "0" for the first page, else the cursor from
        // the page before (only older messages follow).
        server.route("api/user/message/list", request -> {
            long cursor;
            try {
                cursor = Long.parseLong(request.param("timestamp", "0"));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(1002, "bad timestamp");
            }
            List<JsonObject> all = messages(server);
            JsonArray page = new JsonArray();
            int i = 0;
            while (i < all.size() && cursor > 0 && all.get(i).get("timestamp").getAsLong() >= cursor) {
                i++;
            }
            for (; i < all.size() && page.size() < PAGE; i++) {
                page.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("list", page);
            reply.addProperty("nextPage", i < all.size());
            reply.addProperty("timestamp", page.size() == 0 ? String.valueOf(cursor)
                    : page.get(page.size() - 1).getAsJsonObject().get("timestamp").getAsString());
            return reply;
        });

        server.file("api/disclaimer/index", "text/html; charset=utf-8", (
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms of Service</title></head><body>"
                        + "<h1>Terms of Service</h1>"
                        + "<p>The comics shown in this app belong to their authors and publishers. They are shown for "
                        + "reading only; do not copy or redistribute them.</p>"
                        + "<p>Your nickname, avatar, gender and birthday are kept to show your profile and comments. "
                        + "Feedback you send is read by the team to improve the app.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static final int PAGE = 10;

    /**
     * One text message per chapter of the catalogue ("Chapter n of X is out", opens the reader there) and one
     * picture message per comic (its picture, opens its detail page), newest first.
     */
    private static List<JsonObject> messages(StubServer server) {
        List<JsonObject> list = new ArrayList<>();
        String base = "http://" + server.address() + "/";
        for (JsonElement element : server.catalogue.getAsJsonArray("comics")) {
            JsonObject comic = element.getAsJsonObject();
            String id = comic.get("mangaId").getAsString();
            String name = comic.get("name").getAsString();
            String icon = base + comic.get("cover").getAsString();
            long first = Long.MAX_VALUE;
            for (JsonElement c : comic.getAsJsonArray("chapters")) {
                JsonObject chapter = c.getAsJsonObject();
                long time = chapter.get("updateTime").getAsLong();
                first = Math.min(first, time);
                list.add(message(icon, name, 0, chapter.get("name").getAsString() + " of " + name + " is out",
                        1, id + "," + chapter.get("index").getAsInt(), time));
            }
            if (comic.has("pic") && first != Long.MAX_VALUE) {
                list.add(message(icon, name, 1, base + comic.get("pic").getAsString(), 3, id, first - 3600000L));
            }
        }
        list.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        return list;
    }

    private static JsonObject message(String icon, String title, int contentType, String content, int actionType,
                                      String actionValue, long timestamp) {
        JsonObject message = new JsonObject();
        JsonObject head = new JsonObject();
        head.addProperty("icon", icon);
        head.addProperty("content", title);
        message.add("title", head);
        JsonObject body = new JsonObject();
        body.addProperty("type", contentType);
        body.addProperty("val", content);
        message.add("content", body);
        JsonObject action = new JsonObject();
        action.addProperty("type", actionType);
        action.addProperty("val", actionValue);
        message.add("action", action);
        message.addProperty("timestamp", timestamp);
        return message;
    }

    private static User signedIn(State state, StubServer.Request request) throws StubServer.ApiError {
        User user = state.byToken.get(request.token());
        if (user == null) {
            throw new StubServer.ApiError(1003, "not signed in");
        }
        return user;
    }

    /** A nickname is free when it is not empty and no other user has it. */
    private static boolean isFree(State state, String nickName, User self) {
        if (nickName == null || nickName.isEmpty()) {
            return false;
        }
        for (User other : state.byToken.values()) {
            if (other != self && nickName.equalsIgnoreCase(other.nickName)) {
                return false;
            }
        }
        return true;
    }

    /** Reads one part of a multipart/form-data body. */
    static final class Multipart {
        static byte[] part(StubServer.Request request, String name) {
            String type = request.headers.getOrDefault("content-type", "");
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = request.body;
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headerStart = start + boundary.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, boundary, headerStart);
                if (headerEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"" + name + "\"")) {
                    int from = headerEnd + 4;
                    int to = next - 2; // the CRLF before the boundary
                    byte[] data = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, data, 0, data.length);
                    return data;
                }
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
