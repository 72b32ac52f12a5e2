// Stands in for the hospital's patient manager (http://203.0.113.10:8080/CSH/patientManager): opens the lab
// query for a patient and changes its phone, e-mail and password, on the patients of LabService.
// Request: POST whose body is the 3DES text of {"type", "key", "data"} (a line break after it); reply: the 3DES
// text of {"data": {isValid, desc, ...}}. Both are made with the app's own Des3Util (the key of the build's
// native library), so the server must run beside the app, with the same Des3Util class: as in the tests, which
// start it inside the app's Robolectric sandbox.
// patient_add {userID, birthday yyyy/MM/dd, password, email, phone, token, type}: 0 opened; 2 no such patient
// (ID and birthday); 3 already opened. patient_changeProfile {userID, birthday, password, newPassword, newEmail,
// newPhone}: 0 changed; 1 ID, birthday or password wrong. patient_getPatientDetail {userID, birthday, password}:
// 0 with email and phone; 1 wrong. Other types: isValid 9.
package stubserver;

import com.dradetor.mobile.register.common.libary.subfunction.Des3Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientService implements StubServer.Handler {

    private final LabService lab;

    public PatientService(LabService lab) {
        this.lab = lab;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws JSONException {
        String text = Des3Util.decrypt(request.bodyText().trim());
        if (text.isEmpty()) {
            return StubServer.Reply.text(400, Des3Util.encrypt(reply(LabService.answer(9, "無法解讀的請求內容"))));
        }
        JSONObject envelope = new JSONObject(text);
        JSONObject data = envelope.getJSONObject("data");
        JSONObject answer;
        synchronized (lab) {
            answer = answer(envelope.optString("type"), data);
        }
        return StubServer.Reply.text(200, Des3Util.encrypt(reply(answer)));
    }

    private JSONObject answer(String type, JSONObject data) throws JSONException {
        LabService.Patient patient = lab.find(data.optString("userID"));
        if (patient != null && !patient.birthday.equals(data.optString("birthday"))) {
            patient = null;
        }
        switch (type) {
            case "patient_add":
                if (patient == null) {
                    return LabService.answer(2, "查無病歷資料");
                }
                if (patient.password != null) {
                    return LabService.answer(3, "已開通檢驗查詢功能");
                }
                patient.password = data.getString("password");
                patient.email = data.getString("email");
                patient.phone = data.getString("phone");
                patient.token = data.optString("token");
                return LabService.answer(0, "已開通檢驗查詢功能");
            case "patient_changeProfile":
                if (!signedIn(patient, data)) {
                    return LabService.answer(1, "身分驗證失敗");
                }
                patient.password = data.getString("newPassword");
                patient.email = data.getString("newEmail");
                patient.phone = data.getString("newPhone");
                return LabService.answer(0, "資料已更新");
            case "patient_getPatientDetail":
                if (!signedIn(patient, data)) {
                    return LabService.answer(1, "身分驗證失敗");
                }
                return LabService.answer(0, "").put("email", patient.email).put("phone", patient.phone);
            default:
                return LabService.answer(9, "不支援的操作類型：" + type);
        }
    }

    private static boolean signedIn(LabService.Patient patient, JSONObject data) {
        return patient != null && patient.password != null && patient.password.equals(data.optString("password"));
    }

    private static String reply(JSONObject answer) throws JSONException {
        return new JSONObject().put("data", answer).toString();
    }
}
