/* Part of the stand-in backend (see StubServer): the endpoints of this area (start-up init, upgrade)
 * and the catalogue's page images. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

final class InitApi {
    private InitApi() {
    }

    static void register(StubServer server) {
        addImages(server, server.catalogue);
        server.route("api/base/init", request -> {
            JsonObject init = new JsonObject();
            init.addProperty("csc", false);
            init.add("upgrade", server.catalogue.get("upgrade"));
            init.add("hotWord", server.catalogue.get("hotWords"));
            init.addProperty("serverTime", System.currentTimeMillis());
            init.add("SAQ", server.catalogue.get("saq"));
            init.add("issues", server.catalogue.get("issues"));
            init.add("beginPage", withUrls(server, server.catalogue.get("beginPage")));
            init.addProperty("ip", server.address());
            return init;
        });
        server.route("api/base/upgrade", request -> server.catalogue.get("upgrade"));
    }

    /** A copy of catalogue data with its image paths ("img/...") made into this server's URLs. */
    static JsonElement withUrls(StubServer server, JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withUrls(server, entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withUrls(server, item));
            }
            return copy;
        }
        if (isImage(element)) {
            return new JsonPrimitive("http://" + server.address() + "/" + element.getAsString());
        }
        return element;
    }

    private static boolean isImage(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("img/");
    }

    /** Serves every image the catalogue names as a small PNG of one colour, taken from its name. */
    private static void addImages(StubServer server, JsonElement element) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(entry -> addImages(server, entry.getValue()));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(item -> addImages(server, item));
        } else if (isImage(element)) {
            String path = element.getAsString();
            server.file(path, "image/png", png(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        }
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
