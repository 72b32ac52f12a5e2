// Stands in for the storage behind the hospital's web servers: reads the replacement servers' data
// files (stubs/server/data, see StubServer).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DataFiles {

    public static String text(Path dataDir, String name) {
        try {
            return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("資料檔讀取失敗：" + dataDir.resolve(name).toAbsolutePath(), e);
        }
    }

    public static JSONObject json(Path dataDir, String name) {
        try {
            return new JSONObject(text(dataDir, name));
        } catch (JSONException e) {
            throw new IllegalStateException("資料檔格式錯誤：" + name + "：" + e.getMessage(), e);
        }
    }
}
