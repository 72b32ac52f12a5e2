// Stands in for the news list of the hospital's news site (hospital-news.example/appapi/
// getNewsList.php?version=1.0): the news of data/news.json published up to today, pinned (top) first,
// then newest first, numbered by news_index. Reply: {"result_code":"0000","news_list":[{news_index,
// news_id, category_id, category_title, top, title, introduction, description (HTML), publish}]}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class NewsList implements StubServer.Handler {

    private static final DateTimeFormatter PUBLISH_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final Path dataDir;

    public NewsList(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws JSONException {
        if (!"1.0".equals(request.param("version"))) {
            JSONObject reply = new JSONObject();
            reply.put("result_code", "0002");
            reply.put("result_msg", "不支援的版本：" + request.param("version"));
            return StubServer.Reply.json(reply.toString());
        }
        LocalDate today = ClinicSchedule.now().toLocalDate();
        JSONArray news = DataFiles.json(dataDir, "news.json").getJSONArray("news");
        List<JSONObject> published = new ArrayList<>();
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (!LocalDate.parse(item.getString("publish"), PUBLISH_DATE).isAfter(today)) {
                published.add(item);
            }
        }
        published.sort((a, b) -> {
            if (a.optInt("top") != b.optInt("top")) {
                return b.optInt("top") - a.optInt("top");
            }
            int byDate = b.optString("publish").compareTo(a.optString("publish"));
            return byDate != 0 ? byDate : b.optInt("news_id") - a.optInt("news_id");
        });
        JSONArray newsList = new JSONArray();
        for (int i = 0; i < published.size(); i++) {
            JSONObject item = new JSONObject(published.get(i).toString());
            item.put("news_index", i + 1);
            newsList.put(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("result_code", "0000");
        reply.put("news_list", newsList);
        return StubServer.Reply.json(reply.toString());
    }
}
