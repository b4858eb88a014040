// Stand-in for the app's backend: draws the images and builds the small download files it serves.
package standin;

import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private Media() {}

    static void generate(Store s) throws Exception {
        Color[] palette = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xF4511E), new Color(0x8E24AA)};
        // Banner images named in the app config's url3.
        String[] banners = s.seed.getJSONObject("config").optString("url3", "").split(",");
        for (int i = 0; i < banners.length; i++) {
            if (banners[i].isBlank()) continue;
            String path = URI.create(banners[i].trim()).getPath();
            s.files.put(path, image(640, 280, palette[i % palette.length], i + 1, path.endsWith(".png") ? "png" : "jpg"));
        }
        // Photos of the wanted persons.
        int n = 0;
        for (Object o : s.arr("wanted")) {
            String photo = ((JSONObject) o).optString("Photo", "");
            if (!photo.isEmpty()) s.files.put(photo, image(240, 320, palette[n++ % palette.length], n, "jpg"));
        }
        // Stored ID-card sides of the persons whose seed says so.
        for (Object o : s.arr("users")) {
            JSONObject u = (JSONObject) o;
            if (!u.optBoolean("cardImages")) continue;
            for (String side : new String[]{"front", "back"})
                s.files.put("/upload/idcard/" + u.getInt("id") + "_" + side + ".jpg",
                        image(428, 270, side.equals("front") ? new Color(0xE3F2FD) : new Color(0xFFF8E1), side.equals("front") ? 1 : 2, "jpg"));
        }
        // Update packages (small zip files standing in for APKs).
        JSONObject v = s.seed.getJSONObject("appVersion");
        byte[] apk = zip("standin.txt", "qbhs update " + v.getString("version"));
        s.files.put(URI.create(v.getString("url")).getPath(), apk);
        s.files.put("/qbhs.apk", apk);
    }

    /** A plain picture: a coloured background, a frame and a row of n marks (no text, so no fonts are needed). */
    static byte[] image(int w, int h, Color bg, int n, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        g.drawRect(12, 12, w - 24, h - 24);
        g.setColor(bg.darker());
        for (int i = 0; i < n; i++) g.fillOval(30 + i * 50, h / 2 - 20, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
