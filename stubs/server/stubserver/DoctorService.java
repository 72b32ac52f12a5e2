// Stands in for the doctors' service (api.clinic.example:8080/fromAPP/CSH, envelope types check_admin, search_data,
// all_data): a member whose admin is "01" (MemberService) gives the doctor code of data/lab.json once, and may then
// search the patients of LabService and read their records.
// Every request carries the member's {userid, birthdate: ROC "yyyMMdd", password}; not such a member: isValid 1.
// check_admin {…, code}: a code other than the doctor code: isValid 2; an empty code before the member gave the
// right one: isValid 3; else isValid 0 and allName, every patient as {title, datalist:[{regno, name, idNo}]}.
// search_data {…, search}: allName of the patients whose name, ID or record number holds the text (given the code
// before, or isValid 3). all_data {…, regno, name, idNo}: allReport, the patient's records by type: "01" visits
// and "03" images as {title, type, detial:[{name, time, result}]}, and one "02" per finished lab report,
// detial [{reqDateTime, arrivalDateTime, docCode, discipline}, then its items as LabService gives them];
// no such patient: isValid 2.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DoctorService {

    private final LabService lab;
    private final MemberService members;
    private final Set<String> verified = new HashSet<>(); // members who gave the doctor code

    public DoctorService(LabService lab, MemberService members) {
        this.lab = lab;
        this.members = members;
    }

    public void register(FhcEndpoint endpoint) {
        endpoint.register("check_admin", this::checkAdmin);
        endpoint.register("search_data", this::searchData);
        endpoint.register("all_data", this::allData);
    }

    private synchronized JSONObject checkAdmin(JSONObject data) throws JSONException {
        String doctor = doctor(data);
        if (doctor == null) {
            return LabService.answer(1, "此帳號沒有醫師權限");
        }
        String code = data.optString("code").trim();
        if (!code.isEmpty()) {
            if (!code.equals(lab.doctorCode())) {
                return LabService.answer(2, "驗證碼錯誤");
            }
            verified.add(doctor);
        }
        if (!verified.contains(doctor)) {
            return LabService.answer(3, "請輸入醫師驗證碼");
        }
        return LabService.answer(0, "").put("allName", names(""));
    }

    private synchronized JSONObject searchData(JSONObject data) throws JSONException {
        JSONObject refused = refused(data);
        return refused != null ? refused : LabService.answer(0, "").put("allName", names(data.optString("search").trim()));
    }

    private synchronized JSONObject allData(JSONObject data) throws JSONException {
        JSONObject refused = refused(data);
        if (refused != null) {
            return refused;
        }
        LabService.Patient patient = lab.find(data.optString("idNo"));
        if (patient == null || !patient.regno.equals(data.optString("regno"))) {
            return LabService.answer(2, "查無此病患");
        }
        JSONArray allReport = new JSONArray();
        for (String type : new String[]{"01", "02", "03"}) {
            for (int i = 0; i < patient.records.length(); i++) {
                JSONObject record = patient.records.getJSONObject(i);
                if (record.getString("type").equals(type)) {
                    allReport.put(new JSONObject().put("title", record.getString("title")).put("type", type)
                            .put("detial", record.getJSONArray("entries")));
                }
            }
            for (int i = 0; type.equals("02") && i < patient.reports.length(); i++) {
                JSONObject report = patient.reports.getJSONObject(i);
                if (report.isNull("items")) {
                    continue; // not finished
                }
                JSONArray detial = new JSONArray().put(new JSONObject().put("reqDateTime", report.getString("reqDateTime"))
                        .put("arrivalDateTime", report.getString("arrivalDateTime")).put("docCode", report.getString("docCode"))
                        .put("discipline", report.getString("discipline")));
                JSONArray items = LabService.detail(report.getJSONArray("items"));
                for (int j = 0; j < items.length(); j++) {
                    detial.put(items.get(j));
                }
                allReport.put(new JSONObject().put("title", "檢驗報告 " + report.getString("reqDateTime")).put("type", "02")
                        .put("detial", detial));
            }
        }
        return LabService.answer(0, "").put("allReport", allReport);
    }

    /** The member's ID when the request names a member whose admin is "01", else null. */
    private String doctor(JSONObject data) {
        synchronized (members) {
            MemberService.Member member = members.find(data.optString("userid"));
            return member != null && "01".equals(member.admin) && member.birthdate.equals(data.optString("birthdate"))
                    && member.password != null && member.password.equals(data.optString("password")) ? member.userid : null;
        }
    }

    private JSONObject refused(JSONObject data) throws JSONException {
        String doctor = doctor(data);
        if (doctor == null) {
            return LabService.answer(1, "此帳號沒有醫師權限");
        }
        return verified.contains(doctor) ? null : LabService.answer(3, "請輸入醫師驗證碼");
    }

    private JSONArray names(String search) throws JSONException {
        String text = search.toUpperCase(Locale.ROOT);
        JSONArray allName = new JSONArray();
        for (LabService.Patient patient : lab.patients()) {
            if (patient.name.contains(search) || patient.idNo.contains(text) || patient.regno.contains(search)) {
                allName.put(new JSONObject().put("title", patient.name + "　" + patient.regno)
                        .put("datalist", new JSONArray().put(new JSONObject().put("regno", patient.regno)
                                .put("name", patient.name).put("idNo", patient.idNo))));
            }
        }
        return allName;
    }
}
