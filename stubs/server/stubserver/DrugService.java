// Stands in for the drug catalogue of the clinic portal (www.clinic-portal.example/appapi/...): the
// category list (getMediCateList.php), the search (queryMediSearch.php) and one drug's details
// (queryMediDetail.php), all over the made-up drugs of data/drugs.json, and each drug's photo
// (appapi/mediphoto/<item_code>.jpg, a placeholder picture, for the drugs marked "photo").
// Replies: {"result_code":"0000", ...} on success, {"result_code":"000N","result_msg":"..."} otherwise.
// The search takes any of title (商品名/中文名/全名), code (院內代碼), nhi (健保代碼), ind (適應症),
// ext (外觀), cate1 and cate2 (主類別/子類別); text matches are substrings, case ignored, and every
// criterion given must match.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrugService {

    public static final String HOST = "www.clinic-portal.example";
    public static final String PHOTO_PATH = "/appapi/mediphoto/";

    private static final String[] TITLE_KEYS = {"main_id", "item_code", "nhi_code", "cht_name", "full_name",
            "indication", "RoomCode"};
    private static final String[] DETAIL_KEYS = {"item_code", "nhi_code", "name", "cht_name", "full_name",
            "indication", "usage_info", "dosage", "notice", "specification", "license", "manufacturer",
            "change_date", "nhi_no", "information"};

    private final JSONArray categories;
    private final List<JSONObject> drugs = new ArrayList<>();

    public DrugService(Path dataDir) {
        JSONObject data = DataFiles.json(dataDir, "drugs.json");
        try {
            categories = data.getJSONArray("categories");
            JSONArray list = data.getJSONArray("drugs");
            for (int i = 0; i < list.length(); i++) {
                drugs.add(list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("drugs.json：" + e.getMessage(), e);
        }
    }

    public void register(StubServer server, Placeholders placeholders) {
        server.route(HOST, "/appapi/getMediCateList.php", this::categoryList);
        server.route(HOST, "/appapi/queryMediSearch.php", this::search);
        server.route(HOST, "/appapi/queryMediDetail.php", this::detail);
        server.routePrefix(HOST, PHOTO_PATH, placeholders.photos(name ->
                name.endsWith(".jpg") && hasPhoto(Placeholders.baseName(name))));
    }

    /**
     * getMediCateList.php: {"result_code":"0000","cate_list":[{"main_title":..,"sub_list":[{"sub_title":..}]}]}.
     */
    public StubServer.Reply categoryList(StubServer.Request request) throws JSONException {
        StubServer.Reply refused = checkVersion(request);
        if (refused != null) {
            return refused;
        }
        JSONArray cateList = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray subList = new JSONArray();
            JSONArray subs = category.getJSONArray("sub_list");
            for (int j = 0; j < subs.length(); j++) {
                subList.put(new JSONObject().put("sub_title", subs.getString(j)));
            }
            cateList.put(new JSONObject().put("main_title", category.getString("main_title")).put("sub_list", subList));
        }
        return StubServer.Reply.json(new JSONObject().put("result_code", "0000").put("cate_list", cateList).toString());
    }

    /**
     * queryMediSearch.php: the drugs matching every criterion given, by item code.
     */
    public StubServer.Reply search(StubServer.Request request) throws JSONException {
        StubServer.Reply refused = checkVersion(request);
        if (refused != null) {
            return refused;
        }
        String title = criterion(request, "title");
        String code = criterion(request, "code");
        String nhi = criterion(request, "nhi");
        String ind = criterion(request, "ind");
        String ext = criterion(request, "ext");
        String cate1 = criterion(request, "cate1");
        String cate2 = criterion(request, "cate2");
        if (title == null && code == null && nhi == null && ind == null && ext == null && cate1 == null && cate2 == null) {
            return failure("0002", "請至少輸入一項查詢條件");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject drug : drugs) {
            JSONArray category = drug.getJSONArray("category");
            if ((title == null || contains(drug, "name", title) || contains(drug, "cht_name", title)
                    || contains(drug, "full_name", title))
                    && (code == null || contains(drug, "item_code", code))
                    && (nhi == null || contains(drug, "nhi_code", nhi))
                    && (ind == null || contains(drug, "indication", ind))
                    && (ext == null || contains(drug, "appearance", ext))
                    && (cate1 == null || category.getString(0).equals(cate1))
                    && (cate2 == null || category.getString(1).equals(cate2))) {
                found.add(drug);
            }
        }
        if (found.isEmpty()) {
            return failure("0001", "查無符合條件的藥品");
        }
        found.sort((a, b) -> a.optString("item_code").compareTo(b.optString("item_code")));
        JSONArray resultList = new JSONArray();
        for (JSONObject drug : found) {
            JSONObject title1 = new JSONObject();
            for (String key : TITLE_KEYS) {
                title1.put(key, drug.optString(key));
            }
            resultList.put(title1);
        }
        return StubServer.Reply.json(new JSONObject().put("result_code", "0000").put("result_list", resultList).toString());
    }

    /**
     * queryMediDetail.php?item_code=X: {"result_code":"0000","medi_detail":{...,"category":"主－子",
     * "photo_url":<url or null>}}.
     */
    public StubServer.Reply detail(StubServer.Request request) throws JSONException {
        StubServer.Reply refused = checkVersion(request);
        if (refused != null) {
            return refused;
        }
        JSONObject drug = find(request.param("item_code"));
        if (drug == null) {
            return failure("0001", "查無此藥品：" + request.param("item_code"));
        }
        JSONObject detail = new JSONObject();
        for (String key : DETAIL_KEYS) {
            detail.put(key, drug.optString(key));
        }
        JSONArray category = drug.getJSONArray("category");
        detail.put("category", category.getString(0) + "－" + category.getString(1));
        detail.put("photo_url", drug.optBoolean("photo")
                ? "https://" + HOST + PHOTO_PATH + drug.getString("item_code") + ".jpg" : JSONObject.NULL);
        return StubServer.Reply.json(new JSONObject().put("result_code", "0000").put("medi_detail", detail).toString());
    }

    public boolean hasPhoto(String itemCode) {
        JSONObject drug = find(itemCode);
        return drug != null && drug.optBoolean("photo");
    }

    private JSONObject find(String itemCode) {
        for (JSONObject drug : drugs) {
            if (drug.optString("item_code").equals(itemCode)) {
                return drug;
            }
        }
        return null;
    }

    private static StubServer.Reply checkVersion(StubServer.Request request) throws JSONException {
        if ("1.0".equals(request.param("version"))) {
            return null;
        }
        return failure("0009", "不支援的版本：" + request.param("version"));
    }

    private static StubServer.Reply failure(String code, String message) throws JSONException {
        return StubServer.Reply.json(new JSONObject().put("result_code", code).put("result_msg", message).toString());
    }

    /**
     * The criterion trimmed, or null when it is absent or blank.
     */
    private static String criterion(StubServer.Request request, String name) {
        String value = request.param(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static boolean contains(JSONObject drug, String key, String text) {
        return drug.optString(key).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }
}
