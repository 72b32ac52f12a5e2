// Stands in for the hospital's maternal and child health services behind the member server
// (member-api.example:8080/fromAPP/CSH and /invoke/CSH), for the members kept by MemberService:
//   patient_addpregnant     {due, patient_no}: keeps the member's due date (pregnants [{no, due}])
//   patient_cancelPregnant  {patient_no}: clears it
//   patient_addbaby         {name, birthday, patient_no}: adds a baby; getList = the member's babies
//   patient_cancelbaby      {no, patient_no}: removes the baby; list = the babies left, or isValid 3
//                           when none is left
//   schedule_Obstetrics     {mother:{name, due}, ver}: getList [{name, due, week, healthList:[{insurance,
//                           pays:[{checkType, payitem, memo}]}]}], the prenatal check of that week
//   schedule_HealthEducation {mother:{name, due}, ver}: getList [{name, due, week, healthList:[{growth, now,
//                           educationURL, week, reminder, beforeDay, index}]}], the health education of
//                           that week first, then the later ones
//   schedule_Vaccination    {babies:[{name, no, birthday}], ver}: getList [{name, no, birthday, month,
//                           vaccination:[{now, items:[{type, education}]}]}], the whole schedule with the
//                           section due at the baby's age marked now
//   member_getultrasoundv2  (/invoke) {userid}: getList, the member's ultrasound items [{id, date, time,
//                           site, des, filetag, preView, url}]
//   member_getultrasoundfile (/invoke) {tag}: desc = the download address of that item's video
//   member_getreportlist    (/invoke) {userid}: getList, the member's reports [{index, titleName}]
//   member_getreport        (/invoke) {index}: report = base64 of the report's PDF
// The weeks of pregnancy, the prenatal checks, the health-education texts and the vaccination schedule
// are read from data/health.json: "obstetrics" and "healthEducation" are lists of {from, to} ranges of
// completed weeks of pregnancy, "vaccination" a list of sections {from, to} of the baby's age in whole
// months (to excluded). The week of pregnancy is 40 weeks less the days left to the due date, in
// completed weeks; once the due date has passed, healthList is empty. Dates are the ROC "yyyMMdd" the
// app sends (8-digit "yyyyMMdd" is taken too) and are answered as they came; today is this process's clock.
// The schedule version (ver) the app sends is not checked: the data file holds one version.
// Pages and media: www.hospital.example/HealthEducation/pregnancy/<index>.html (the week's education
// page), storage.example/ultrasound/preview/<filetag>.jpg (a placeholder picture) and
// storage.example/ultrasound/video/<filetag>.mp4 (placeholder bytes, not a playable video).
// Ultrasound items and reports are added by the hospital's staff: addUltraSound(...), addReport(...).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HealthService {

    static final String EDUCATION_PAGE = "https://www.hospital.example/HealthEducation/pregnancy/";
    static final String ULTRASOUND_MEDIA = "https://storage.example/ultrasound/";

    private final Path dataDir;
    private final MemberService members;
    private final Map<String, List<JSONObject>> ultrasounds = new HashMap<>();
    private final Map<String, List<JSONObject>> reports = new HashMap<>();
    private final Placeholders placeholders = new Placeholders();
    private final AtomicInteger nextNo = new AtomicInteger(1);
    private final Set<String> brokenDownloads = ConcurrentHashMap.newKeySet();

    public HealthService(Path dataDir, MemberService members) {
        this.dataDir = dataDir;
        this.members = members;
    }

    public void register(StubServer server) {
        FhcEndpoint member = server.fhc("member-api.example", "/fromAPP/CSH");
        member.register("patient_addpregnant", this::addPregnant);
        member.register("patient_cancelPregnant", this::cancelPregnant);
        member.register("patient_addbaby", this::addBaby);
        member.register("patient_cancelbaby", this::cancelBaby);
        member.register("schedule_Obstetrics", this::obstetrics);
        member.register("schedule_HealthEducation", this::healthEducation);
        member.register("schedule_Vaccination", this::vaccination);
        FhcEndpoint invoke = server.fhc("member-api.example", "/invoke/CSH");
        invoke.register("member_getultrasoundv2", this::ultrasoundList);
        invoke.register("member_getultrasoundfile", this::ultrasoundFile);
        invoke.register("member_getreportlist", this::reportList);
        invoke.register("member_getreport", this::report);
        server.routePrefix("www.hospital.example", "/HealthEducation/pregnancy/", this::educationPage);
        server.routePrefix("storage.example", "/ultrasound/preview/", placeholders.photos(name -> has(Placeholders.baseName(name))));
        server.routePrefix("storage.example", "/ultrasound/video/", this::video);
    }

    /**
     * Adds an ultrasound item for the member (date yyyyMMdd, time HHmmss); returns its filetag.
     */
    public synchronized String addUltraSound(String userid, String date, String time, String site, String des) throws JSONException {
        int no = nextNo.getAndIncrement();
        String tag = "_SYS_" + no;
        JSONObject item = new JSONObject();
        item.put("id", String.format("US%04d", no));
        item.put("date", date);
        item.put("time", time);
        item.put("site", site);
        item.put("des", des);
        item.put("filetag", tag);
        item.put("preView", ULTRASOUND_MEDIA + "preview/" + tag + ".jpg");
        item.put("url", ULTRASOUND_MEDIA + "video/" + tag + ".mp4");
        ultrasounds.computeIfAbsent(key(userid), k -> new ArrayList<>()).add(item);
        return tag;
    }

    /**
     * The next download of the video of the item with this filetag breaks off halfway.
     */
    public void breakNextDownload(String tag) {
        brokenDownloads.add(tag);
    }

    /**
     * Adds a report for the member (date yyyyMMdd); returns its index.
     */
    public synchronized String addReport(String userid, String title, String date) throws JSONException {
        String index = "R" + nextNo.getAndIncrement();
        JSONObject report = new JSONObject();
        report.put("index", index);
        report.put("titleName", title);
        report.put("date", date);
        report.put("userid", key(userid));
        reports.computeIfAbsent(key(userid), k -> new ArrayList<>()).add(report);
        return index;
    }

    /**
     * The PDF of the report with this index, or null.
     */
    public synchronized byte[] reportPdf(String index) {
        JSONObject report = find(reports, "index", index);
        return report == null ? null : pdf(report);
    }

    /**
     * The bytes of the video of the ultrasound item with this filetag.
     */
    public static byte[] videoBytes(String tag) {
        // An ISO media "ftyp" box and a "free" box naming the item: the start of an mp4 file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = tag.getBytes(StandardCharsets.US_ASCII);
        writeBox(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        writeBox(out, "free", name);
        return out.toByteArray();
    }

    // ---- pregnancy

    private JSONObject addPregnant(JSONObject data) throws JSONException {
        LocalDate due = date(data.optString("due"));
        if (due == null) {
            return answer(1, "預產期格式錯誤");
        }
        synchronized (members) {
            MemberService.Member member = member(data);
            if (member == null) {
                return answer(1, "查無此會員資料");
            }
            clear(member.pregnants);
            JSONObject pregnant = new JSONObject();
            pregnant.put("no", 1);
            pregnant.put("due", data.getString("due"));
            member.pregnants.put(pregnant);
        }
        return answer(0, "預產期更新成功");
    }

    private JSONObject cancelPregnant(JSONObject data) throws JSONException {
        synchronized (members) {
            MemberService.Member member = member(data);
            if (member == null) {
                return answer(1, "查無此會員資料");
            }
            clear(member.pregnants);
        }
        return answer(0, "預產期資訊已清除");
    }

    private JSONObject obstetrics(JSONObject data) throws JSONException {
        return weekAnswer(data, "obstetrics", (range, week, today, due) -> {
            JSONObject item = new JSONObject();
            item.put("insurance", range.getString("insurance"));
            item.put("pays", range.getJSONArray("pays"));
            return item;
        }, true);
    }

    private JSONObject healthEducation(JSONObject data) throws JSONException {
        return weekAnswer(data, "healthEducation", (range, week, today, due) -> {
            int index = range.getInt("index");
            LocalDate start = due.minusDays(280 - 7L * range.getInt("from"));
            JSONObject item = new JSONObject();
            item.put("growth", range.getString("growth"));
            item.put("reminder", range.getString("reminder"));
            item.put("now", week >= range.getInt("from"));
            item.put("educationURL", EDUCATION_PAGE + index + ".html");
            item.put("week", range.getInt("to"));
            item.put("beforeDay", Math.max(0, ChronoUnit.DAYS.between(today, start)));
            item.put("index", index);
            return item;
        }, false);
    }

    private interface WeekItem {
        JSONObject make(JSONObject range, int week, LocalDate today, LocalDate due) throws JSONException;
    }

    /**
     * The answer of the two pregnancy schedules: the range of the data file holding the week of
     * pregnancy, and (unless onlyThisWeek) every later range after it.
     */
    private JSONObject weekAnswer(JSONObject data, String schedule, WeekItem make, boolean onlyThisWeek) throws JSONException {
        JSONObject mother = data.optJSONObject("mother");
        LocalDate due = mother == null ? null : date(mother.optString("due"));
        if (due == null) {
            return answer(1, "尚未填寫預產期，請先填寫預產期");
        }
        LocalDate today = LocalDate.now();
        long daysLeft = ChronoUnit.DAYS.between(today, due);
        int week = (int) Math.max(0, (280 - daysLeft) / 7);
        JSONArray healthList = new JSONArray();
        if (daysLeft >= 0) {
            JSONArray ranges = DataFiles.json(dataDir, "health.json").getJSONArray(schedule);
            for (int i = 0; i < ranges.length(); i++) {
                JSONObject range = ranges.getJSONObject(i);
                range.put("index", i + 1);
                if (range.getInt("to") >= week && (healthList.length() == 0 || !onlyThisWeek)) {
                    healthList.put(make.make(range, week, today, due));
                }
            }
        }
        JSONObject weekData = new JSONObject();
        weekData.put("name", mother.optString("name"));
        weekData.put("due", mother.getString("due"));
        weekData.put("week", week);
        weekData.put("healthList", healthList);
        JSONObject answer = answer(0, "");
        answer.put("getList", new JSONArray().put(weekData));
        return answer;
    }

    private StubServer.Reply educationPage(StubServer.Request request) throws JSONException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONArray ranges = DataFiles.json(dataDir, "health.json").getJSONArray("healthEducation");
        int index;
        try {
            index = Integer.parseInt(Placeholders.baseName(name));
        } catch (NumberFormatException e) {
            index = 0;
        }
        if (!name.endsWith(".html") || index < 1 || index > ranges.length()) {
            return StubServer.Reply.text(404, "找不到 " + request.path);
        }
        JSONObject range = ranges.getJSONObject(index - 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>衛教資訊</title></head><body>"
                + "<h1>懷孕第" + range.getInt("from") + "至" + range.getInt("to") + "週</h1>"
                + "<h2>本週提醒</h2><p>" + range.getString("reminder") + "</p>"
                + "<h2>胎兒發育</h2><p>" + range.getString("growth") + "</p></body></html>";
        return new StubServer.Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- babies

    private JSONObject addBaby(JSONObject data) throws JSONException {
        if (data.optString("name").isEmpty()) {
            return answer(1, "姓名需要填寫");
        }
        if (date(data.optString("birthday")) == null) {
            return answer(1, "生日格式錯誤");
        }
        JSONObject answer;
        synchronized (members) {
            MemberService.Member member = member(data);
            if (member == null) {
                return answer(1, "查無此會員資料");
            }
            JSONObject baby = new JSONObject();
            baby.put("name", data.getString("name"));
            baby.put("no", nextNo.getAndIncrement());
            baby.put("birthday", data.getString("birthday"));
            member.babies.put(baby);
            answer = answer(0, "新增寶寶成功");
            answer.put("getList", new JSONArray(member.babies.toString()));
        }
        return answer;
    }

    private JSONObject cancelBaby(JSONObject data) throws JSONException {
        synchronized (members) {
            MemberService.Member member = member(data);
            if (member == null) {
                return answer(1, "查無此會員資料");
            }
            int at = -1;
            for (int i = 0; i < member.babies.length(); i++) {
                if (member.babies.getJSONObject(i).getInt("no") == data.optInt("no", -1)) {
                    at = i;
                }
            }
            if (at < 0) {
                return answer(1, "查無此寶寶資料");
            }
            member.babies.remove(at);
            if (member.babies.length() == 0) {
                return answer(3, "寶寶資訊已全部清除");
            }
            JSONObject answer = answer(0, "寶寶資訊已清除");
            answer.put("list", new JSONArray(member.babies.toString()));
            return answer;
        }
    }

    private JSONObject vaccination(JSONObject data) throws JSONException {
        JSONArray babies = data.optJSONArray("babies");
        if (babies == null) {
            return answer(1, "沒有寶寶資料");
        }
        JSONArray sections = DataFiles.json(dataDir, "health.json").getJSONArray("vaccination");
        LocalDate today = LocalDate.now();
        JSONArray records = new JSONArray();
        for (int i = 0; i < babies.length(); i++) {
            JSONObject baby = babies.getJSONObject(i);
            LocalDate birthday = date(baby.optString("birthday"));
            if (birthday == null) {
                return answer(1, baby.optString("name") + "的生日格式錯誤");
            }
            int month = (int) Math.max(0, Period.between(birthday, today).toTotalMonths());
            JSONArray vaccination = new JSONArray();
            for (int j = 0; j < sections.length(); j++) {
                JSONObject section = sections.getJSONObject(j);
                JSONObject entry = new JSONObject();
                entry.put("now", section.getInt("from") <= month && month < section.getInt("to"));
                entry.put("items", section.getJSONArray("items"));
                vaccination.put(entry);
            }
            JSONObject record = new JSONObject();
            record.put("name", baby.optString("name"));
            record.put("no", baby.optInt("no"));
            record.put("birthday", baby.getString("birthday"));
            record.put("month", month);
            record.put("vaccination", vaccination);
            records.put(record);
        }
        JSONObject answer = answer(0, "");
        answer.put("getList", records);
        return answer;
    }

    // ---- ultrasound and reports

    private JSONObject ultrasoundList(JSONObject data) throws JSONException {
        if (members.find(data.optString("userid")) == null) {
            return answer(1, "查無此會員資料");
        }
        JSONObject answer = answer(0, "");
        synchronized (this) {
            answer.put("getList", new JSONArray(ultrasounds.getOrDefault(key(data.optString("userid")), new ArrayList<>())));
        }
        return answer;
    }

    private synchronized JSONObject ultrasoundFile(JSONObject data) throws JSONException {
        for (List<JSONObject> items : ultrasounds.values()) {
            for (JSONObject item : items) {
                if (item.getString("filetag").equals(data.optString("tag"))) {
                    return answer(0, item.getString("url"));
                }
            }
        }
        return answer(1, "查無此超音波影像");
    }

    private JSONObject reportList(JSONObject data) throws JSONException {
        if (members.find(data.optString("userid")) == null) {
            return answer(1, "查無此會員資料");
        }
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (JSONObject report : reports.getOrDefault(key(data.optString("userid")), new ArrayList<>())) {
                list.put(new JSONObject().put("index", report.getString("index")).put("titleName", report.getString("titleName")));
            }
        }
        JSONObject answer = answer(0, "");
        answer.put("getList", list);
        return answer;
    }

    private synchronized JSONObject report(JSONObject data) throws JSONException {
        JSONObject report = find(reports, "index", data.optString("index"));
        if (report == null) {
            return answer(1, "查無此報告");
        }
        JSONObject answer = answer(0, "");
        answer.put("report", Base64.getEncoder().encodeToString(pdf(report)));
        return answer;
    }

    private StubServer.Reply video(StubServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String tag = Placeholders.baseName(name);
        if (!name.endsWith(".mp4") || !has(tag)) {
            return StubServer.Reply.text(404, "沒有這個影片：" + name);
        }
        StubServer.Reply reply = new StubServer.Reply(200, "video/mp4", videoBytes(tag));
        return brokenDownloads.remove(tag) ? reply.dropAfter(videoBytes(tag).length / 2) : reply;
    }

    private synchronized boolean has(String tag) {
        for (List<JSONObject> items : ultrasounds.values()) {
            for (JSONObject item : items) {
                if (item.optString("filetag").equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A one-page PDF: the report's index, date and patient ID in Helvetica; the title (Chinese) in the
     * document information.
     */
    private static byte[] pdf(JSONObject report) {
        String content = "BT /F1 18 Tf 72 760 Td (Laboratory report " + report.optString("index") + ") Tj ET\n"
                + "BT /F1 12 Tf 72 730 Td (Date: " + report.optString("date") + ") Tj ET\n"
                + "BT /F1 12 Tf 72 712 Td (Patient: " + report.optString("userid") + ") Tj ET\n";
        StringBuilder title = new StringBuilder("FEFF");
        for (char c : report.optString("titleName").toCharArray()) {
            title.append(String.format("%04X", (int) c));
        }
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Title <" + title + "> >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- helpers

    /**
     * The member named by the request's patient_no (number or text), or null. Call while holding members.
     */
    private MemberService.Member member(JSONObject data) {
        try {
            return members.findByNo(Integer.parseInt(data.optString("patient_no").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * ROC "yyyMMdd" (7 digits) or "yyyyMMdd" (8 digits); null when neither.
     */
    static LocalDate date(String text) {
        if (text == null || !text.matches("\\d{7,8}")) {
            return null;
        }
        int year = Integer.parseInt(text.substring(0, text.length() - 4));
        try {
            return LocalDate.of(text.length() == 7 ? year + 1911 : year,
                    Integer.parseInt(text.substring(text.length() - 4, text.length() - 2)),
                    Integer.parseInt(text.substring(text.length() - 2)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static JSONObject find(Map<String, List<JSONObject>> lists, String field, String value) {
        for (List<JSONObject> list : lists.values()) {
            for (JSONObject item : list) {
                if (item.optString(field).equals(value)) {
                    return item;
                }
            }
        }
        return null;
    }

    private static void clear(JSONArray array) {
        while (array.length() > 0) {
            array.remove(array.length() - 1);
        }
    }

    private static void writeBox(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
    }

    private static String key(String userid) {
        return userid.trim().toUpperCase(java.util.Locale.ROOT);
    }

    private static JSONObject answer(int isValid, String desc) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("isValid", isValid);
        answer.put("desc", desc);
        return answer;
    }
}
