// Stand-in only paths (no part of the real portal): health check, the SMS codes it sent, placeholder photos and the photos uploaded.
package stub.portal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * GET /stub/health answers once the server is up. GET /stub/sms?mobile=N gives the last code sent
 * to N, so tests can type it. /stub-img/NAME.png is a small solid-colour PNG whose colour follows
 * NAME, so listings show distinct placeholder photos; a photo kept under NAME is served as uploaded.
 */
final class StubHandler {
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private StubHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/stub/health", req -> new JSONObject().put("status", "1"));
        server.route("/stub/sms", req -> {
            String mobile = req.get("mobile");
            String code = store.lastSms(mobile);
            return new JSONObject().put("mobile", mobile).put("code", code == null ? "" : code);
        });
        server.route("/stub-img/*", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "");
            byte[] image = IMAGES.computeIfAbsent(name, StubHandler::png);
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
            return new PortalServer.Reply(200, type == null ? "image/png" : type, image);
        });
    }

    /** Keeps an uploaded photo's bytes, served from then on at /stub-img/NAME.png. */
    static void keep(String name, byte[] bytes) {
        IMAGES.put(name, bytes);
    }

    private static byte[] png(String name) {
        // Hue from the name; saturation and brightness fixed so every photo is a clear mid tone.
        float hue = (Math.abs(name.hashCode()) % 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
