// Stands in for the hospital's lab report service (ehealth.hospital.example:8080/fromAPP/app, envelope type
// patient_getInspectionReportDateList) and for the patient table behind it, from data/lab.json.
// Request data: {userid, birthdate: ROC "yyyMMdd", password, detailIndex}. The patient must have opened the
// lab query (a password) and give its ROC birth date and password, or isValid 1.
// detailIndex "-1": {isValid 0, patientName, reportList:[{reqDateTime, arrivalDateTime, docCode, discipline}]},
// newest first. detailIndex n: {isValid 0, reportDetail:[{itemIndex, name, value, range, color}]} of report n;
// color "1" when the value lies in its range, else "0". No such report: isValid 2; report not finished: isValid 3.
// The patients are kept in memory: PatientService opens the query and changes profiles, DoctorService reads them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LabService {

    public static class Patient {
        public final String regno;
        public final String idNo;
        public final String name;
        public final String birthday; // yyyy/MM/dd
        public String password; // null: the lab query is not opened
        public String email;
        public String phone;
        public String token;
        public final JSONArray reports;
        public final JSONArray records;

        Patient(JSONObject data) throws JSONException {
            regno = data.getString("regno");
            idNo = data.getString("idNo").toUpperCase(Locale.ROOT);
            name = data.getString("name");
            birthday = data.getString("birthday");
            password = data.isNull("password") ? null : data.getString("password");
            email = data.optString("email");
            phone = data.optString("phone");
            reports = data.getJSONArray("reports");
            records = data.getJSONArray("records");
        }

        /** The birthday as ROC "yyyMMdd", e.g. 1986/03/12 -> "0750312". */
        public String birthdayROC() {
            String[] parts = birthday.split("/");
            return String.format(Locale.ROOT, "%03d%s%s", Integer.parseInt(parts[0]) - 1911, parts[1], parts[2]);
        }
    }

    private final List<Patient> patients = new ArrayList<>();
    private final String doctorCode;

    public LabService(Path dataDir) {
        JSONObject data = DataFiles.json(dataDir, "lab.json");
        try {
            doctorCode = data.getString("doctorCode");
            JSONArray list = data.getJSONArray("patients");
            for (int i = 0; i < list.length(); i++) {
                patients.add(new Patient(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("lab.json：" + e.getMessage(), e);
        }
    }

    public void register(FhcEndpoint endpoint) {
        endpoint.register("patient_getInspectionReportDateList", this::reports);
    }

    public synchronized Patient find(String idNo) {
        for (Patient patient : patients) {
            if (patient.idNo.equalsIgnoreCase(idNo)) {
                return patient;
            }
        }
        return null;
    }

    public synchronized List<Patient> patients() {
        return new ArrayList<>(patients);
    }

    public String doctorCode() {
        return doctorCode;
    }

    private synchronized JSONObject reports(JSONObject data) throws JSONException {
        Patient patient = find(data.optString("userid"));
        if (patient == null || patient.password == null || !patient.birthdayROC().equals(data.optString("birthdate"))
                || !patient.password.equals(data.optString("password"))) {
            return answer(1, "身分驗證失敗，請確認身分證字號、生日與檢驗查詢密碼");
        }
        int index = Integer.parseInt(data.getString("detailIndex"));
        if (index < 0) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < patient.reports.length(); i++) {
                JSONObject report = patient.reports.getJSONObject(i);
                JSONObject row = new JSONObject();
                for (String key : new String[]{"reqDateTime", "arrivalDateTime", "docCode", "discipline"}) {
                    row.put(key, report.getString(key));
                }
                list.put(row);
            }
            return answer(0, "").put("patientName", patient.name).put("reportList", list);
        }
        if (index >= patient.reports.length()) {
            return answer(2, "查無此筆檢驗報告");
        }
        JSONArray items = patient.reports.getJSONObject(index).optJSONArray("items");
        if (items == null) {
            return answer(3, "檢驗報告尚未完成");
        }
        return answer(0, "").put("reportDetail", detail(items));
    }

    /** The items of a finished report as {itemIndex (from "1"), name, value, range, color}. */
    public static JSONArray detail(JSONArray items) throws JSONException {
        JSONArray detail = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String value = item.getString("value");
            String range = item.getString("range");
            detail.put(new JSONObject().put("itemIndex", String.valueOf(i + 1)).put("name", item.getString("name"))
                    .put("value", value).put("range", range).put("color", inRange(value, range) ? "1" : "0"));
        }
        return detail;
    }

    /** Whether value lies in range: "a-b", "<b", "<=b", ">a", ">=a" with numbers, or else the same text. */
    static boolean inRange(String value, String range) {
        String r = range.trim();
        try {
            double v = Double.parseDouble(value.trim());
            if (r.startsWith("<=")) {
                return v <= Double.parseDouble(r.substring(2).trim());
            } else if (r.startsWith("<")) {
                return v < Double.parseDouble(r.substring(1).trim());
            } else if (r.startsWith(">=")) {
                return v >= Double.parseDouble(r.substring(2).trim());
            } else if (r.startsWith(">")) {
                return v > Double.parseDouble(r.substring(1).trim());
            }
            int dash = r.indexOf('-', 1);
            if (dash > 0) {
                return v >= Double.parseDouble(r.substring(0, dash).trim()) && v <= Double.parseDouble(r.substring(dash + 1).trim());
            }
        } catch (NumberFormatException e) {
            // a value or range that is not a number: compared as text below
        }
        return value.trim().equalsIgnoreCase(r);
    }

    static JSONObject answer(int isValid, String desc) throws JSONException {
        return new JSONObject().put("isValid", isValid).put("desc", desc);
    }
}
