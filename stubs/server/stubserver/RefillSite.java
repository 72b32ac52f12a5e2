// Stands in for the hospital's chronic-prescription refill booking page (hospital.example/Register/
// MediBooking.aspx, a web form with postbacks): it keeps the refill prescriptions of each record number
// (data/refills.json, dates counted from today) and the pick-up bookings made through it.
//
// A GET opens a session (cookie ASP.NET_SessionId) and shows the empty form; every POST is a postback of
// the page last shown in that session: it must carry the session cookie and that page's __VIEWSTATE and
// __EVENTVALIDATION, or the answer is the error page with status 500 (also after 20 minutes without a
// request, or once the sessions were dropped). The postbacks, by the button or event they carry:
//   Button2 (看診查詢, Txt_RegNo)               -> the record's prescriptions with refills left, one
//                                                  GridViewOpdDateDoc row each (TxtOpdDate, TxtMajorDoc,
//                                                  TxtMajorDocName); an unknown record number is refused
//   __EVENTTARGET Drp_MajorDoc (Drp_OpdDate)   -> the doctors of the prescriptions of that date
//   Button1 (查詢預約領藥, Drp_OpdDate, Drp_MajorDoc) -> the pick-up dates of the prescription's next
//                                                  refill, one GridViewBookingDate row (TxtTreatDetNo)
//                                                  each, and the record's phone in Txt_TelNo
//   GridViewBookingDate$ctlNN$btnSelect        -> the date of row NN, to be confirmed
//   btn_OK (確定預約)                           -> the booking is kept and its confirmation shown
// Refusals and results are shown as alert('...') on the page. Dates are yyyy/MM/dd.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RefillSite implements StubServer.Handler {

    public static final String HOST = "hospital.example";
    public static final String PATH = "/Register/MediBooking.aspx";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String[] WEEKDAY_NAMES = {"", "一", "二", "三", "四", "五", "六", "日"};
    private static final String COOKIE = "ASP.NET_SessionId";
    private static final String GENERATOR = "5B1A7C3E";
    private static final int SESSION_MINUTES = 20;
    private static final Pattern SELECT_BUTTON = Pattern.compile("GridViewBookingDate\\$ctl(\\d+)\\$btnSelect");

    /**
     * One refill prescription of a record number.
     */
    public static class Prescription {
        public final String regNo;
        public final LocalDate opdDate;
        public final String doctor;
        public final String doctorName;
        public final int days;
        public final int refills;

        Prescription(String regNo, JSONObject json, LocalDate today) throws JSONException {
            this.regNo = regNo;
            opdDate = today.minusDays(json.getInt("daysBeforeToday"));
            doctor = json.getString("doctor");
            doctorName = json.getString("doctorName");
            days = json.getInt("days");
            refills = json.getInt("refills");
        }
    }

    /**
     * One pick-up booking: the refill (2nd, 3rd, ...) of the prescription of opdDate by doctor.
     */
    public static class Booking {
        public final String regNo;
        public final String opdDate;
        public final String doctor;
        public final String doctorName;
        public final int refill;
        public final String pickupDate;
        public final String tel;

        Booking(Prescription prescription, int refill, LocalDate pickupDate, String tel) {
            regNo = prescription.regNo;
            opdDate = DATE.format(prescription.opdDate);
            doctor = prescription.doctor;
            doctorName = prescription.doctorName;
            this.refill = refill;
            this.pickupDate = DATE.format(pickupDate);
            this.tel = tel;
        }
    }

    private static class Session {
        final String id;
        ZonedDateTime lastUse;
        String viewState;
        String eventValidation;
        String regNo;
        String tel = "";
        List<Prescription> prescriptions = new ArrayList<>();
        String opdDate;
        Prescription prescription;
        int refill;
        List<LocalDate> offered = new ArrayList<>();
        LocalDate selected;

        Session(String id) {
            this.id = id;
        }
    }

    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Booking> bookings = new ArrayList<>();

    public RefillSite(Path dataDir) {
        this.dataDir = dataDir;
    }

    public void register(StubServer server) {
        server.route(HOST, PATH, this);
    }

    /**
     * The pick-up bookings kept so far, in the order they were made.
     */
    public synchronized List<Booking> bookings() {
        return new ArrayList<>(bookings);
    }

    /**
     * Drops every session, as a restart of the site would: the next postback of an open page fails.
     */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request request) throws JSONException {
        ZonedDateTime now = ClinicSchedule.now();
        sessions.values().removeIf(s -> s.lastUse.plusMinutes(SESSION_MINUTES).isBefore(now));
        if (request.method.equals("GET")) {
            // The session id is 24 lowercase hex characters from SecureRandom. ASP.NET's own
            // session ids are also 24 characters long, but are drawn from a-z and 0-5.
            Session session = new Session(token(12).toLowerCase());
            sessions.put(session.id, session);
            session.lastUse = now;
            return page(session, "", "")
                    .header("Set-Cookie", COOKIE + "=" + session.id + "; path=/; HttpOnly");
        }
        if (!request.method.equals("POST")) {
            return StubServer.Reply.text(405, "只接受 GET 與 POST");
        }
        Session session = sessions.get(cookie(request, COOKIE));
        if (session == null || !session.viewState.equals(request.param("__VIEWSTATE"))
                || !session.eventValidation.equals(request.param("__EVENTVALIDATION"))) {
            return errorPage();
        }
        session.lastUse = now;
        LocalDate today = now.toLocalDate();
        if (request.param("btn_OK") != null) {
            return confirm(session, request, today);
        }
        for (String name : request.params().keySet()) {
            Matcher select = SELECT_BUTTON.matcher(name);
            if (select.matches()) {
                return selectDate(session, Integer.parseInt(select.group(1)) - 2);
            }
        }
        if (request.param("Button1") != null) {
            return pickupDates(session, request, today);
        }
        if (request.param("Button2") != null) {
            return prescriptions(session, request, today);
        }
        if ("Drp_MajorDoc".equals(request.param("__EVENTTARGET")) || "Drp_OpdDate".equals(request.param("__EVENTTARGET"))) {
            return chooseOpdDate(session, request);
        }
        return page(session, "", "");
    }

    // 看診查詢: the prescriptions of the record number that still have a refill to book.
    private StubServer.Reply prescriptions(Session session, StubServer.Request request, LocalDate today) throws JSONException {
        String regNo = normalise(request.param("Txt_RegNo"));
        session.regNo = null;
        session.prescriptions.clear();
        session.opdDate = null;
        session.prescription = null;
        session.offered.clear();
        session.selected = null;
        JSONObject patient = regNo == null ? null : patient(regNo);
        if (patient == null) {
            return page(session, "", alert("查無此病歷號，請確認後重新輸入"));
        }
        session.regNo = regNo;
        session.tel = patient.optString("tel");
        JSONArray list = patient.getJSONArray("prescriptions");
        for (int i = 0; i < list.length(); i++) {
            Prescription prescription = new Prescription(regNo, list.getJSONObject(i), today);
            if (nextRefill(prescription) <= prescription.refills) {
                session.prescriptions.add(prescription);
            }
        }
        return page(session, session.prescriptions.isEmpty() ? "查無尚可領藥的慢性處方箋" : "請選擇看診日期與醫師", "");
    }

    // The postback of the opd-date list: that date's doctors go into Drp_MajorDoc.
    private StubServer.Reply chooseOpdDate(Session session, StubServer.Request request) {
        if (session.regNo == null || !session.regNo.equals(normalise(request.param("Txt_RegNo")))) {
            return page(session, "", alert("請先輸入病歷號並按看診查詢"));
        }
        session.prescription = null;
        session.offered.clear();
        session.selected = null;
        for (Prescription prescription : session.prescriptions) {
            if (DATE.format(prescription.opdDate).equals(request.param("Drp_OpdDate"))) {
                session.opdDate = request.param("Drp_OpdDate");
                return page(session, "請選擇醫師後按查詢預約領藥", "");
            }
        }
        session.opdDate = null;
        return page(session, "", alert("查無此看診日期的慢性處方箋"));
    }

    // 查詢預約領藥: the dates on which the next refill of the prescription can be picked up.
    private StubServer.Reply pickupDates(Session session, StubServer.Request request, LocalDate today) {
        Prescription chosen = null;
        if (session.regNo != null && session.regNo.equals(normalise(request.param("Txt_RegNo")))) {
            for (Prescription prescription : session.prescriptions) {
                if (DATE.format(prescription.opdDate).equals(request.param("Drp_OpdDate"))
                        && prescription.doctor.equals(request.param("Drp_MajorDoc"))) {
                    chosen = prescription;
                }
            }
        }
        session.offered.clear();
        session.selected = null;
        if (chosen == null) {
            session.prescription = null;
            return page(session, "", alert("查無此看診日期與醫師的慢性處方箋"));
        }
        session.prescription = chosen;
        session.refill = nextRefill(chosen);
        LocalDate supplyStart = chosen.opdDate.plusDays((long) (session.refill - 1) * chosen.days);
        LocalDate first = supplyStart.minusDays(windowDays());
        if (first.isBefore(today.plusDays(1))) {
            first = today.plusDays(1);
        }
        for (LocalDate day = first; day.isBefore(supplyStart); day = day.plusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                session.offered.add(day);
            }
        }
        if (session.offered.isEmpty()) {
            return page(session, "", alert("第" + session.refill + "次領藥期限已過(" + DATE.format(supplyStart.minusDays(1))
                    + ")，無可預約日期，請回診由醫師重新開立處方"));
        }
        return page(session, "第" + session.refill + "次領藥，請選擇領藥日期", "");
    }

    // A row's 選擇 button: that date is to be confirmed with 確定預約.
    private StubServer.Reply selectDate(Session session, int row) {
        if (row < 0 || row >= session.offered.size()) {
            return page(session, "", alert("請先查詢預約領藥日期"));
        }
        session.selected = session.offered.get(row);
        return page(session, "您選擇的領藥日期為" + dateWithWeekday(session.selected)
                + "，請點選下方『確定預約』以完成預約動作", "");
    }

    // 確定預約: the booking is kept.
    private StubServer.Reply confirm(Session session, StubServer.Request request, LocalDate today) {
        if (session.selected == null || session.prescription == null) {
            return page(session, "", alert("請先選擇領藥日期"));
        }
        if (!session.regNo.equals(normalise(request.param("Txt_RegNo")))
                || !DATE.format(session.selected).equals(request.param("GridViewBookingDate$ctl02$TxtTreatDetNo"))) {
            return page(session, "", alert("預約資料不符，請重新查詢"));
        }
        if (session.selected.isBefore(today.plusDays(1)) || nextRefill(session.prescription) != session.refill) {
            return page(session, "", alert("此日期已無法預約，請重新查詢"));
        }
        String tel = request.param("Txt_TelNo") == null ? session.tel : request.param("Txt_TelNo");
        Booking booking = new Booking(session.prescription, session.refill, session.selected, tel);
        bookings.add(booking);
        String message = "預約成功：病歷號" + booking.regNo + "，第" + booking.refill + "次領藥日期為"
                + dateWithWeekday(session.selected) + "，請攜帶健保卡及慢性處方箋至藥局領藥";
        session.prescription = null;
        session.offered.clear();
        session.selected = null;
        return page(session, "", alert(message));
    }

    private int nextRefill(Prescription prescription) {
        int refill = 2;
        for (Booking booking : bookings) {
            if (booking.regNo.equals(prescription.regNo) && booking.doctor.equals(prescription.doctor)
                    && booking.opdDate.equals(DATE.format(prescription.opdDate))) {
                refill = Math.max(refill, booking.refill + 1);
            }
        }
        return refill;
    }

    private JSONObject patient(String regNo) throws JSONException {
        JSONArray patients = DataFiles.json(dataDir, "refills.json").getJSONArray("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString("regNo").equals(regNo)) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }

    private int windowDays() {
        return DataFiles.json(dataDir, "refills.json").optInt("pickupWindowDays", 10);
    }

    /**
     * The record number as kept (7 digits, leading zeros), or null when it is not a number.
     */
    private static String normalise(String regNo) {
        if (regNo == null || !regNo.trim().matches("\\d{1,7}")) {
            return null;
        }
        return String.format("%7s", regNo.trim()).replace(' ', '0');
    }

    private static String dateWithWeekday(LocalDate date) {
        return DATE.format(date) + "(" + WEEKDAY_NAMES[date.getDayOfWeek().getValue()] + ")";
    }

    private static String alert(String message) {
        return "<script type=\"text/javascript\">alert('" + message.replace("'", "’") + "');</script>\n";
    }

    private static String cookie(StubServer.Request request, String name) {
        List<String> headers = request.headers.get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static StubServer.Reply errorPage() {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" /><title>執行階段錯誤</title></head><body>\n"
                + "<h2>'/Register' 應用程式中發生伺服器錯誤。</h2>\n"
                + "<p>狀態資訊對此頁面是無效的，而且可能已損毀。請重新開啟預約領藥頁面。</p>\n</body></html>\n";
        return new StubServer.Reply(500, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The form as it stands in the session, with fresh __VIEWSTATE and __EVENTVALIDATION (the ones the
     * next postback must carry), a message label and, at its end, the script (an alert) if any.
     */
    private StubServer.Reply page(Session session, String message, String script) {
        // Only equality with the values of the last page shown is checked, and fresh random hex
        // tokens fill both fields. Real ASP.NET instead puts base64 data in them: the serialized
        // control state in __VIEWSTATE, and in __EVENTVALIDATION the values that postbacks may
        // carry, which it checks against the request.
        session.viewState = token(24);
        session.eventValidation = token(16);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\" /><title>慢性處方箋預約領藥</title></head><body>\n");
        html.append("<form method=\"post\" action=\"./MediBooking.aspx\" id=\"form1\">\n<div class=\"aspNetHidden\">\n");
        html.append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", "")).append(hidden("__LASTFOCUS", ""));
        html.append(hidden("__VIEWSTATE", session.viewState)).append("</div>\n<div class=\"aspNetHidden\">\n");
        html.append(hidden("__VIEWSTATEGENERATOR", GENERATOR)).append(hidden("__EVENTVALIDATION", session.eventValidation));
        html.append("</div>\n<h3>慢性處方箋預約領藥</h3>\n");
        html.append(hidden("Txt__EVENTTARGET", "")).append(hidden("Txt__EVENTARGUMENT", ""));
        html.append(hidden("Txt_Step", session.selected != null ? "Show" : session.prescription != null ? "MajorDoc"
                : session.opdDate != null ? "OpdDate" : "Type1"));
        html.append("<input id=\"Rad_Type1\" type=\"radio\" name=\"RegType\" value=\"Rad_Type1\" checked=\"checked\" />"
                + "<label for=\"Rad_Type1\">病歷號</label>\n");
        html.append("<input name=\"Txt_RegNo\" type=\"text\" value=\"").append(escape(session.regNo == null ? "" : session.regNo))
                .append("\" maxlength=\"7\" id=\"Txt_RegNo\" />\n");
        html.append("<input type=\"submit\" name=\"Button2\" value=\"看診查詢\" id=\"Button2\" />\n");

        if (!session.prescriptions.isEmpty()) {
            html.append("<table id=\"GridViewOpdDateDoc\">\n<tr><th>看診日期</th><th>醫師代碼</th><th>醫師</th></tr>\n");
            for (int i = 0; i < session.prescriptions.size(); i++) {
                Prescription prescription = session.prescriptions.get(i);
                String row = String.format("ctl%02d", i + 2);
                html.append("<tr><td>").append(gridInput("GridViewOpdDateDoc", row, "TxtOpdDate", DATE.format(prescription.opdDate)))
                        .append("</td><td>").append(gridInput("GridViewOpdDateDoc", row, "TxtMajorDoc", prescription.doctor))
                        .append("</td><td>").append(gridInput("GridViewOpdDateDoc", row, "TxtMajorDocName", prescription.doctorName))
                        .append("</td></tr>\n");
            }
            html.append("</table>\n<select name=\"Drp_OpdDate\" id=\"Drp_OpdDate\">\n");
            List<String> dates = new ArrayList<>();
            for (Prescription prescription : session.prescriptions) {
                String date = DATE.format(prescription.opdDate);
                if (!dates.contains(date)) {
                    dates.add(date);
                    html.append(option(date, date, date.equals(session.opdDate)));
                }
            }
            html.append("</select>\n<select name=\"Drp_MajorDoc\" id=\"Drp_MajorDoc\">\n");
            for (Prescription prescription : session.prescriptions) {
                if (DATE.format(prescription.opdDate).equals(session.opdDate)) {
                    html.append(option(prescription.doctor, prescription.doctorName,
                            prescription == session.prescription));
                }
            }
            html.append("</select>\n");
            if (session.opdDate != null) {
                html.append("<input type=\"submit\" name=\"Button1\" value=\"查詢預約領藥\" id=\"Button1\" />\n");
            }
        }
        html.append("<label for=\"Txt_TelNo\">聯絡電話</label>");
        html.append("<input name=\"Txt_TelNo\" type=\"text\" value=\"").append(escape(session.prescription != null ? session.tel : ""))
                .append("\" maxlength=\"10\" id=\"Txt_TelNo\" />\n");
        if (session.selected != null) {
            html.append("<table id=\"GridViewBookingDate\">\n<tr><td>")
                    .append(gridInput("GridViewBookingDate", "ctl02", "TxtTreatDetNo", DATE.format(session.selected)))
                    .append("</td></tr>\n</table>\n");
            html.append("<input type=\"submit\" name=\"btn_OK\" value=\"確定預約\" id=\"btn_OK\" />\n");
        } else if (!session.offered.isEmpty()) {
            html.append("<table id=\"GridViewBookingDate\">\n<tr><th>領藥日期</th><th></th></tr>\n");
            for (int i = 0; i < session.offered.size(); i++) {
                String row = String.format("ctl%02d", i + 2);
                html.append("<tr><td>").append(gridInput("GridViewBookingDate", row, "TxtTreatDetNo", DATE.format(session.offered.get(i))))
                        .append("</td><td><input type=\"submit\" name=\"GridViewBookingDate$").append(row)
                        .append("$btnSelect\" value=\"選擇\" id=\"GridViewBookingDate_").append(row).append("_btnSelect\" /></td></tr>\n");
            }
            html.append("</table>\n");
        }
        html.append("<span id=\"Lbl_Message\">").append(escape(message)).append("</span>\n</form>\n");
        html.append(script).append("</body></html>\n");
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + escape(value) + "\" />\n";
    }

    private static String gridInput(String grid, String row, String field, String value) {
        return "<input name=\"" + grid + "$" + row + "$" + field + "\" type=\"text\" value=\"" + escape(value)
                + "\" readonly=\"readonly\" id=\"" + grid + "_" + row + "_" + field + "\" />";
    }

    private static String option(String value, String text, boolean selected) {
        return "<option " + (selected ? "selected=\"selected\" " : "") + "value=\"" + escape(value) + "\">"
                + escape(text) + "</option>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
