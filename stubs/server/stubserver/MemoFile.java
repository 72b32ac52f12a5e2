// Stands in for the memo file of the hospital's storage (memov2.txt at memo-storage.example and
// register-storage.example): base64 of gzip of the memo JSON kept as data/memo.json, one line.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public class MemoFile implements StubServer.Handler {

    private final Path dataDir;

    public MemoFile(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) {
        if (!request.method.equals("GET")) {
            return StubServer.Reply.text(405, "只接受 GET");
        }
        // The file is read on every request, so the reply follows the data file as it is now.
        String memo = DataFiles.text(dataDir, "memo.json");
        return StubServer.Reply.text(200, Gxzip.zip(memo));
    }

    /**
     * The pictureID of every teamlist entry of the memo (the doctor photos that exist).
     */
    public Set<String> pictureIDs() {
        Set<String> ids = new HashSet<>();
        JSONArray teamlist = DataFiles.json(dataDir, "memo.json").optJSONArray("teamlist");
        if (teamlist != null) {
            for (int i = 0; i < teamlist.length(); i++) {
                JSONObject item = teamlist.optJSONObject(i);
                if (item != null && item.optString("pictureID").length() > 0) {
                    ids.add(item.optString("pictureID"));
                }
            }
        }
        return ids;
    }

    /**
     * The picture names listed in the datalist of every healthEducation item of the memo, at any depth.
     */
    public Set<String> educationImages() {
        Set<String> names = new HashSet<>();
        addImages(DataFiles.json(dataDir, "memo.json").optJSONArray("healthEducation"), names);
        return names;
    }

    private static void addImages(JSONArray items, Set<String> names) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                JSONArray datalist = item.optJSONArray("datalist");
                for (int j = 0; datalist != null && j < datalist.length(); j++) {
                    names.add(datalist.optString(j));
                }
                addImages(item.optJSONArray("extentlist"), names);
            }
        }
    }
}
