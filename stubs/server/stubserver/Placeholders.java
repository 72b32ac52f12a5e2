// Stands in for the photos and pictures of the hospital's storage (storage.example: doctor photos,
// health-education pictures): draws a plain placeholder per file name, a solid ellipse in a colour
// taken from the name, and counts how many times each path was fetched.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Placeholders {

    private final Map<String, AtomicInteger> fetchCounts = new ConcurrentHashMap<>();

    /**
     * A handler for the image files under one route prefix; a file name the predicate refuses gets
     * 404. The image type follows the extension (.jpg/.jpeg JPEG, .png PNG; others 404).
     */
    public StubServer.Handler photos(Predicate<String> exists) {
        return request -> {
            fetchCounts.computeIfAbsent(request.path, k -> new AtomicInteger()).incrementAndGet();
            if (!request.method.equals("GET")) {
                return StubServer.Reply.text(405, "只接受 GET");
            }
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            String lower = name.toLowerCase(Locale.ROOT);
            String format;
            String contentType;
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                format = "jpg";
                contentType = "image/jpeg";
            } else if (lower.endsWith(".png")) {
                format = "png";
                contentType = "image/png";
            } else {
                return StubServer.Reply.text(404, "沒有這個圖檔：" + name);
            }
            if (!exists.test(name)) {
                return StubServer.Reply.text(404, "沒有這個圖檔：" + name);
            }
            return new StubServer.Reply(200, contentType, draw(baseName(name), format));
        };
    }

    public static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public int fetchCount(String path) {
        AtomicInteger count = fetchCounts.get(path);
        return count == null ? 0 : count.get();
    }

    public Map<String, Integer> fetchCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Map.Entry<String, AtomicInteger> entry : fetchCounts.entrySet()) {
            counts.put(entry.getKey(), entry.getValue().get());
        }
        return counts;
    }

    /**
     * The colour of the placeholder of an id: same id, same colour.
     */
    public static Color colourOf(String id) {
        float hue = (id.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.55f, 0.85f);
    }

    private static byte[] draw(String id, String format) throws java.io.IOException {
        BufferedImage image = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(colourOf(id));
        graphics.fillOval(10, 15, 100, 120);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
