// Stands in for the hospital's "FHC" JSON services (member-api.example:8080/fromAPP/CSH and /invoke/CSH,
// api.clinic.example:8080/fromAPP/CSH, ehealth.hospital.example:8080/fromAPP/app, clinic-register.example
// :8080/invoke/CSH): the compressed envelope and the dispatch on its type.
// Request: POST whose body is gxzip text (base64 of gzip, see Gxzip) of {"type", "key", "data"}; the
// text may also come as the value of a form field. Reply: one line, gxzip of {"code", "data":{"isValid",
// "desc", ...}}; code 0 when an operation ran, and then data is what the operation returned.
// Errors: unknown type: HTTP 200, code 1, isValid 1; body not readable: HTTP 400, code 2, isValid 1;
// operation failed: HTTP 200, code 3, isValid 1; desc says why.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FhcEndpoint implements StubServer.Handler {

    public interface Operation {
        /**
         * Answers the request's data with the reply's data (which must carry isValid and desc).
         */
        JSONObject run(JSONObject data) throws Exception;
    }

    public static final int CODE_UNKNOWN_TYPE = 1;
    public static final int CODE_BAD_REQUEST = 2;
    public static final int CODE_FAILED = 3;

    private final Map<String, Operation> operations = new ConcurrentHashMap<>();

    public void register(String type, Operation operation) {
        operations.put(type, operation);
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws JSONException {
        if (!request.method.equals("POST")) {
            return StubServer.Reply.text(405, "只接受 POST");
        }
        JSONObject envelope = readEnvelope(request);
        if (envelope == null) {
            return reply(400, error(CODE_BAD_REQUEST, "無法解讀的請求內容"));
        }
        String type = envelope.optString("type", "");
        Operation operation = operations.get(type);
        if (operation == null) {
            return reply(200, error(CODE_UNKNOWN_TYPE, "不支援的操作類型：" + type));
        }
        JSONObject data = envelope.optJSONObject("data");
        try {
            JSONObject answer = operation.run(data == null ? new JSONObject() : data);
            JSONObject reply = new JSONObject();
            reply.put("code", 0);
            reply.put("data", answer);
            return reply(200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            return reply(200, error(CODE_FAILED, "伺服器處理失敗：" + e.getMessage()));
        }
    }

    /**
     * The reply envelope of an error: {"code":code,"data":{"isValid":1,"desc":desc}}.
     */
    public static JSONObject error(int code, String desc) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("isValid", 1);
        data.put("desc", desc);
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("data", data);
        return reply;
    }

    private static StubServer.Reply reply(int status, JSONObject envelope) {
        return StubServer.Reply.text(status, Gxzip.zip(envelope.toString()));
    }

    /**
     * The request JSON from the raw body, or from the first form field that holds gxzip text; null
     * when neither gives a JSON object.
     */
    private static JSONObject readEnvelope(StubServer.Request request) {
        JSONObject envelope = parse(request.bodyText());
        if (envelope == null) {
            for (String value : request.params().values()) {
                envelope = parse(value);
                if (envelope != null) {
                    break;
                }
            }
        }
        return envelope;
    }

    private static JSONObject parse(String gxzipText) {
        try {
            return new JSONObject(Gxzip.unzip(gxzipText));
        } catch (Exception e) {
            return null;
        }
    }
}
