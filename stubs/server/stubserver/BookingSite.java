// Stands in for the hospital's online booking site, an ASP.NET site: the booking page of one clinic
// session (www.hospital.example/Register/Register.aspx?DoctorNo=..&OpdDate=..&StartTime=..&EndTime=..
// &TimeShift=..), its captcha image (www.hospital.example/Register/ValidateCode.aspx) and the page that
// lists a patient's bookings and cancels one (hospital.example/Register/QueryRegister.aspx).
// Pages carry the hidden fields __VIEWSTATE, __EVENTVALIDATION and __PREVIOUSPAGE (booking) or
// __VIEWSTATEGENERATOR (query); a post whose view state was not made here (or before a restart) gets the
// ASP.NET error page. The session cookie ASP.NET_SessionId holds the captcha last drawn for it, which is
// good for one booking post. Answers of a post are the page with a script alert('...').
// Patients: data/patients.json, checked by national ID or record number plus birth date (ROC "750309"
// or as typed); a valid national ID not on file is a first visit and is filed when its booking succeeds.
// Bookings (in memory): numbered per doctor, date and session with the lowest free number up to the
// session's maximum (data/schedule.json); a full session is refused and is left out of showBookingList.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingSite {

    public static class Patient {
        public final String id;
        public final String recordNo;
        public final LocalDate birthDate;
        public final String name;

        Patient(String id, String recordNo, LocalDate birthDate, String name) {
            this.id = id;
            this.recordNo = recordNo;
            this.birthDate = birthDate;
            this.name = name;
        }
    }

    public static class Booking {
        /** The booking's serial number (掛號序號). */
        public final String opNo;
        public final Patient patient;
        public final ClinicSchedule.Clinic clinic;
        public final LocalDate date;
        public final int number;
        public final LocalDate bookedOn;

        Booking(String opNo, Patient patient, ClinicSchedule.Clinic clinic, LocalDate date, int number, LocalDate bookedOn) {
            this.opNo = opNo;
            this.patient = patient;
            this.clinic = clinic;
            this.date = date;
            this.number = number;
            this.bookedOn = bookedOn;
        }
    }

    /** A patient found from the form fields, or why none was. */
    private static class Identity {
        Patient patient;
        boolean isNew;
        String error;
    }

    private static final String SESSION_COOKIE = "ASP.NET_SessionId";
    private static final String VIEWSTATE_GENERATOR = "3B4D1C2A";
    private static final String[] WEEKDAY_NAMES = {"", "一", "二", "三", "四", "五", "六", "日"};
    private static final int[] DIGIT_SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final Pattern SELECT_BUTTON = Pattern.compile("gvRegister\\$ctl(\\d+)\\$btnSelect");
    private static final DateTimeFormatter SLASH_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter OPD_DATE = DateTimeFormatter.ofPattern("yyyy/M/d");
    private static final String LETTER_CODES = "ABCDEFGHJKLMNPQRSTUVXYWZIO"; // A=10 ... O=35

    private final ClinicSchedule schedule;
    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private final List<Patient> patients = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    /** Session ID -> the captcha drawn last for it ("" when none or used). */
    private final Map<String, String> sessions = new HashMap<>();
    private byte[] machineKey = new byte[32];
    private int lastOpNo;
    private String lastCaptcha;

    public BookingSite(ClinicSchedule schedule, Path dataDir) {
        this.schedule = schedule;
        this.dataDir = dataDir;
        clear();
        schedule.setFullCheck(this::isFull);
    }

    // ---------------------------------------------------------------- Register.aspx, ValidateCode.aspx

    /**
     * GET: the booking form of the session named by the query, or an alert when it is not open for
     * booking. POST: checks the view state, the captcha of the session cookie, the session and the
     * patient, and books; the answer is the form with an alert.
     */
    public synchronized StubServer.Reply register(StubServer.Request request) {
        String session = session(request);
        LocalDate date = parseOpdDate(request.param("OpdDate"));
        ClinicSchedule.Clinic clinic = date == null ? null : clinicOf(request.param("DoctorNo"), date,
                request.param("TimeShift"), request.param("StartTime"), request.param("EndTime"));
        String slotState = "Register|" + request.param("DoctorNo") + "|" + request.param("OpdDate") + "|"
                + request.param("StartTime") + "|" + request.param("EndTime") + "|" + request.param("TimeShift");
        if (request.method.equals("GET")) {
            if (clinic == null) {
                return page(session, "<p>網路掛號</p>" + alert("此時段未開放網路掛號，請重新選擇"));
            }
            return page(session, registerForm(clinic, date, slotState, null));
        }
        if (!slotState.equals(viewState(request))) {
            return errorPage(session);
        }
        String captcha = sessions.put(session, "");
        String message;
        if (captcha == null || captcha.isEmpty() || !captcha.equalsIgnoreCase(trim(request.param("CheckCode")))) {
            message = "驗證碼錯誤，請重新掛號";
        } else if (clinic == null) {
            message = "此時段未開放網路掛號，請重新選擇";
        } else {
            message = book(request.param("TxtRegNo"), request.param("txtBirthDate"), clinic, date);
        }
        return page(session, registerForm(clinic, date, slotState, message));
    }

    /** A captcha of four digits drawn as a PNG, kept in the session of the request (or a new one). */
    public synchronized StubServer.Reply validateCode(StubServer.Request request) throws IOException {
        String session = session(request);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        sessions.put(session, code.toString());
        lastCaptcha = code.toString();
        return new StubServer.Reply(200, "image/png", drawCaptcha(code.toString())).header("Set-Cookie", cookie(session));
    }

    /**
     * Books the session for the patient (national ID or record number and birth date) and answers the
     * alert text: "預約成功，您預掛的診號是 N 號", or why not.
     */
    public synchronized String book(String regNo, String birthDate, ClinicSchedule.Clinic clinic, LocalDate date) {
        Identity who = identify(regNo, birthDate, true);
        if (who.error != null) {
            return who.error;
        }
        for (Booking booking : bookings) {
            if (booking.patient == who.patient && booking.clinic == clinic && booking.date.equals(date)) {
                return "您已經預掛診號為 " + booking.number + " 號，請勿重複掛號";
            }
        }
        int number = 0;
        for (int n = 1; n <= clinic.maxNumber && number == 0; n++) {
            if (bookingOf(clinic, date, n) == null) {
                number = n;
            }
        }
        if (number == 0) {
            return "本診次網路掛號已額滿，請改掛其他診次";
        }
        if (who.isNew) {
            patients.add(who.patient);
        }
        lastOpNo++;
        bookings.add(new Booking(String.format("%08d", lastOpNo), who.patient, clinic, date, number,
                ClinicSchedule.now().toLocalDate()));
        return "預約成功，您預掛的診號是 " + number + " 號";
    }

    // ---------------------------------------------------------------- QueryRegister.aspx

    /**
     * GET: the query form. POST: IBTRegister lists the patient's bookings from today on; a row's
     * btnSelect shows that booking's cancel form; btnSure cancels it and lists the rest.
     */
    public synchronized StubServer.Reply queryRegister(StubServer.Request request) {
        String session = session(request);
        String regNo = trim(request.param("TxtRegNo"));
        String birthDate = trim(request.param("txtBirthDate"));
        if (request.method.equals("GET")) {
            return page(session, queryForm("QueryRegister|", regNo, birthDate, "", null));
        }
        String state = viewState(request);
        if (state == null || !state.startsWith("QueryRegister|")) {
            return errorPage(session);
        }
        Identity who = identify(regNo, birthDate, false);
        if (who.error != null) {
            return page(session, queryForm("QueryRegister|", regNo, birthDate, "", who.error));
        }
        if (request.param("btnSure") != null) {
            Booking booking = state.startsWith("QueryRegister|confirm|") ? bookingOf(state.substring("QueryRegister|confirm|".length())) : null;
            if (booking == null || booking.patient != who.patient
                    || !booking.opNo.equals(request.param("Txt_OpNo"))) {
                return page(session, queryForm("QueryRegister|", regNo, birthDate, "", "查無此筆掛號資料，請重新查詢"));
            }
            if (ClinicSchedule.now().toLocalDate().isAfter(booking.date.minusDays(1))) {
                return page(session, queryForm("QueryRegister|", regNo, birthDate, "", "已超過網路取消期限，請電洽掛號櫃檯"));
            }
            bookings.remove(booking);
            return listPage(session, who.patient, regNo, birthDate);
        }
        for (String key : request.params().keySet()) {
            Matcher select = SELECT_BUTTON.matcher(key);
            if (select.matches()) {
                String[] opNos = state.startsWith("QueryRegister|list|") ? state.substring("QueryRegister|list|".length()).split(",") : new String[0];
                int row = Integer.parseInt(select.group(1)) - 2;
                Booking booking = row >= 0 && row < opNos.length ? bookingOf(opNos[row]) : null;
                if (booking == null || booking.patient != who.patient) {
                    return page(session, queryForm("QueryRegister|", regNo, birthDate, "", "查無此筆掛號資料，請重新查詢"));
                }
                return page(session, queryForm("QueryRegister|confirm|" + booking.opNo, regNo, birthDate, cancelForm(booking), null));
            }
        }
        return listPage(session, who.patient, regNo, birthDate);
    }

    // ---------------------------------------------------------------- what the server holds

    public synchronized List<Booking> bookings() {
        return new ArrayList<>(bookings);
    }

    /** The captcha text drawn last. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Whether every number of the session on that date is booked. */
    public synchronized boolean isFull(ClinicSchedule.Clinic clinic, LocalDate date) {
        int count = 0;
        for (Booking booking : bookings) {
            if (booking.clinic == clinic && booking.date.equals(date)) {
                count++;
            }
        }
        return count >= clinic.maxNumber;
    }

    /** Back to the data file: no bookings, only the patients on file; sessions and view states restart. */
    public synchronized void clear() {
        bookings.clear();
        patients.clear();
        try {
            JSONArray array = DataFiles.json(dataDir, "patients.json").getJSONArray("patients");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                patients.add(new Patient(json.getString("id"), json.getString("recordNo"),
                        LocalDate.parse(json.getString("birthDate")), json.getString("name")));
            }
        } catch (JSONException | DateTimeException e) {
            throw new IllegalStateException("patients.json：" + e.getMessage(), e);
        }
        restart();
    }

    /** As an application restart does: sessions are forgotten and earlier view states no longer verify. */
    public synchronized void restart() {
        sessions.clear();
        random.nextBytes(machineKey);
    }

    // ---------------------------------------------------------------- rules

    private Identity identify(String regNo, String birthText, boolean firstVisit) {
        Identity who = new Identity();
        String no = trim(regNo).toUpperCase();
        LocalDate birth = parseBirthDate(birthText);
        if (birth == null) {
            who.error = "出生日期格式錯誤，請輸入民國年月日，例如 750309";
            return who;
        }
        for (Patient patient : patients) {
            if (patient.id.equals(no) || patient.recordNo.equals(no)) {
                if (!patient.birthDate.equals(birth)) {
                    who.error = "身分證號或病歷號與出生日期不符，請重新確認";
                } else {
                    who.patient = patient;
                }
                return who;
            }
        }
        if (no.length() != 10) {
            who.error = "查無此病歷號，初診請以身分證號掛號";
        } else if (!isValidId(no)) {
            who.error = "身分證號格式錯誤，請重新確認";
        } else if (firstVisit) {
            int recordNo = 0;
            for (Patient patient : patients) {
                recordNo = Math.max(recordNo, Integer.parseInt(patient.recordNo));
            }
            who.patient = new Patient(no, String.format("%07d", recordNo + 1), birth, "");
            who.isNew = true;
        }
        return who;
    }

    /** National ID: a letter, 1/2 (or 8/9), eight digits, and the check digit. */
    static boolean isValidId(String id) {
        if (!id.matches("[A-Z][1289][0-9]{8}")) {
            return false;
        }
        int code = LETTER_CODES.indexOf(id.charAt(0)) + 10;
        int sum = code / 10 + code % 10 * 9;
        for (int i = 1; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }

    /** ROC year then MMdd ("750309", "0750309"), or Gregorian yyyyMMdd; separators are ignored. */
    static LocalDate parseBirthDate(String text) {
        String digits = trim(text).replaceAll("[^0-9]", "");
        try {
            LocalDate date;
            if (digits.length() == 8 && digits.compareTo("19000101") >= 0) {
                date = LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)),
                        Integer.parseInt(digits.substring(6)));
            } else if (digits.length() >= 5 && digits.length() <= 7) {
                int split = digits.length() - 4;
                date = LocalDate.of(Integer.parseInt(digits.substring(0, split)) + 1911,
                        Integer.parseInt(digits.substring(split, split + 2)), Integer.parseInt(digits.substring(split + 2)));
            } else {
                return null;
            }
            return date.isAfter(ClinicSchedule.now().toLocalDate()) ? null : date;
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** The clinic held on the date that the query names, bookable from tomorrow to 60 days ahead. */
    private ClinicSchedule.Clinic clinicOf(String doctorNo, LocalDate date, String timeShift, String start, String end) {
        LocalDate today = ClinicSchedule.now().toLocalDate();
        if (!date.isAfter(today) || date.isAfter(today.plusDays(60))) {
            return null;
        }
        for (ClinicSchedule.Clinic clinic : schedule.clinics()) {
            if (clinic.doctor.id.equals(doctorNo) && String.valueOf(clinic.session.no).equals(trim(timeShift))
                    && String.valueOf(clinic.session.start).equals(trim(start))
                    && String.valueOf(clinic.session.end).equals(trim(end))
                    && clinic.isHeldOn(date) && clinic.maxNumber > 0) {
                return clinic;
            }
        }
        return null;
    }

    private static LocalDate parseOpdDate(String text) {
        try {
            return LocalDate.parse(trim(text), OPD_DATE);
        } catch (DateTimeException e) {
            return null;
        }
    }

    private Booking bookingOf(ClinicSchedule.Clinic clinic, LocalDate date, int number) {
        for (Booking booking : bookings) {
            if (booking.clinic == clinic && booking.date.equals(date) && booking.number == number) {
                return booking;
            }
        }
        return null;
    }

    private Booking bookingOf(String opNo) {
        for (Booking booking : bookings) {
            if (booking.opNo.equals(opNo)) {
                return booking;
            }
        }
        return null;
    }

    /** The patient's bookings from today on, by date, session and doctor. */
    private List<Booking> bookingsOf(Patient patient) {
        List<Booking> result = new ArrayList<>();
        LocalDate today = ClinicSchedule.now().toLocalDate();
        for (Booking booking : bookings) {
            if (booking.patient == patient && !booking.date.isBefore(today)) {
                result.add(booking);
            }
        }
        result.sort(Comparator.<Booking, LocalDate>comparing(b -> b.date).thenComparingInt(b -> b.clinic.session.no)
                .thenComparing(b -> b.clinic.doctor.id));
        return result;
    }

    // ---------------------------------------------------------------- sessions and view state

    /** The session of the request's Cookie header when known, else a new one. */
    private String session(StubServer.Request request) {
        String cookie = request.headers.getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith(SESSION_COOKIE + "=") && sessions.containsKey(part.substring(SESSION_COOKIE.length() + 1))) {
                    return part.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        String letters = "abcdefghijklmnopqrstuvwxyz012345";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(letters.charAt(random.nextInt(letters.length())));
        }
        sessions.put(id.toString(), "");
        return id.toString();
    }

    private static String cookie(String session) {
        return SESSION_COOKIE + "=" + session + "; path=/; HttpOnly";
    }

    /** The view state posted, when this site made it (its __EVENTVALIDATION verifies), else null. */
    private String viewState(StubServer.Request request) {
        String viewState = request.param("__VIEWSTATE");
        if (viewState == null || !mac(viewState).equals(request.param("__EVENTVALIDATION"))) {
            return null;
        }
        return new String(Base64.getDecoder().decode(viewState), StandardCharsets.UTF_8);
    }

    private String mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(machineKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(Arrays.copyOf(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), 20));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages

    private StubServer.Reply page(String session, String body) {
        String html = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\" /><title>網路掛號</title></head>\n<body>\n"
                + body + "</body>\n</html>\n";
        StubServer.Reply reply = new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return reply.header("Set-Cookie", cookie(session));
    }

    /** The ASP.NET error page of a view state that fails validation. */
    private StubServer.Reply errorPage(String session) {
        return page(session, "<h1>'/' 應用程式中發生伺服器錯誤。</h1>\n<h2><i>檢視狀態 MAC 的驗證失敗。</i></h2>\n"
                + "<p>此錯誤頁面可能包含敏感性資料，因為 ASP.NET 已設定為顯示詳細錯誤訊息。</p>\n");
    }

    private static String alert(String message) {
        return "<script type=\"text/javascript\">alert('" + message.replace("'", "’") + "');</script>\n";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + esc(value) + "\" />\n";
    }

    /**
     * Here __VIEWSTATE is only the Base64 of a readable key such as
     * "Register|doctor|date|start|end|shift", and __EVENTVALIDATION holds its HmacSHA256 tag cut
     * to 20 bytes. ASP.NET instead serializes control state into __VIEWSTATE with the MAC inside
     * that field, and uses __EVENTVALIDATION for the postback values it accepts.
     */
    private String stateFields(String state) {
        String viewState = Base64.getEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8));
        return hidden("__VIEWSTATE", viewState) + hidden("__EVENTVALIDATION", mac(viewState));
    }

    private String registerForm(ClinicSchedule.Clinic clinic, LocalDate date, String slotState, String message) {
        StringBuilder html = new StringBuilder("<form method=\"post\" id=\"form1\">\n");
        html.append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", "")).append(hidden("__LASTFOCUS", ""));
        html.append(stateFields(slotState));
        html.append(hidden("__PREVIOUSPAGE", Base64.getEncoder().encodeToString("/Register/Booking.aspx".getBytes(StandardCharsets.UTF_8))));
        if (clinic != null) {
            html.append("<p>").append(esc(date.format(SLASH_DATE))).append("(").append(WEEKDAY_NAMES[date.getDayOfWeek().getValue()])
                    .append(") ").append(esc(clinic.session.name)).append(" ").append(esc(clinic.doctor.deptName)).append(" ")
                    .append(esc(clinic.doctor.name)).append(" 醫師 診間 ").append(esc(clinic.room)).append("</p>\n");
        }
        html.append("<input type=\"radio\" name=\"RegType\" value=\"Rad_RegType2\" checked=\"checked\" />身分證號\n")
                .append("<input type=\"radio\" name=\"RegType\" value=\"Rad_RegType1\" />病歷號\n")
                .append("<input name=\"TxtRegNo\" type=\"text\" id=\"TxtRegNo\" />\n")
                .append("<input name=\"txtBirthDate\" type=\"text\" id=\"txtBirthDate\" />\n")
                .append("<img id=\"Img_Code\" src=\"ValidateCode.aspx?GUID=GUID\" alt=\"驗證碼\" />\n")
                .append("<input name=\"CheckCode\" type=\"text\" id=\"CheckCode\" />\n")
                .append("<input type=\"submit\" name=\"IBTRegister\" value=\"掛號\" id=\"IBTRegister\" />\n</form>\n");
        if (message != null) {
            html.append(alert(message));
        }
        return html.toString();
    }

    private String queryForm(String state, String regNo, String birthDate, String more, String message) {
        StringBuilder html = new StringBuilder("<form method=\"post\" action=\"./QueryRegister.aspx\" id=\"form1\">\n");
        html.append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", ""));
        html.append(stateFields(state)).append(hidden("__VIEWSTATEGENERATOR", VIEWSTATE_GENERATOR));
        html.append("<p>身分證號或病歷號 <input name=\"TxtRegNo\" type=\"text\" value=\"").append(esc(regNo)).append("\" id=\"TxtRegNo\" /></p>\n")
                .append("<p>出生日期 <input name=\"txtBirthDate\" type=\"text\" value=\"").append(esc(birthDate)).append("\" id=\"txtBirthDate\" /></p>\n")
                .append("<input type=\"submit\" name=\"IBTRegister\" value=\"送出\" id=\"IBTRegister\" />\n")
                .append(more).append("</form>\n");
        if (message != null) {
            html.append(alert(message));
        }
        return html.toString();
    }

    /** The query form with the patient's bookings, one row each with its select (取消) button. */
    private StubServer.Reply listPage(String session, Patient patient, String regNo, String birthDate) {
        List<Booking> list = patient == null ? new ArrayList<>() : bookingsOf(patient);
        StringBuilder grid = new StringBuilder("<table id=\"gvRegister\" cellspacing=\"0\" border=\"1\">\n<tr><th>取消</th>"
                + "<th>看診日期</th><th>星期</th><th>時段</th><th>看診時間</th><th>科別</th><th>看診號</th><th>醫師</th>"
                + "<th>診間</th><th>掛號日期</th><th>掛號方式</th></tr>\n");
        List<String> opNos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Booking booking = list.get(i);
            opNos.add(booking.opNo);
            grid.append("<tr>\n<td align=\"center\" style=\"background-color:#99BBFF;width:40px;\">")
                    .append(String.format("<input type=\"submit\" name=\"gvRegister$ctl%02d$btnSelect\" value=\"取消\" /></td>", i + 2));
            String[] cells = {booking.date.format(SLASH_DATE), WEEKDAY_NAMES[booking.date.getDayOfWeek().getValue()],
                    booking.clinic.session.name, booking.clinic.session.start + "-" + booking.clinic.session.end,
                    booking.clinic.doctor.deptName, String.valueOf(booking.number), booking.clinic.doctor.name,
                    booking.clinic.room, booking.bookedOn.format(SLASH_DATE), "網路掛號"};
            for (String cell : cells) {
                grid.append("<td align=\"center\">").append(esc(cell)).append("</td>");
            }
            grid.append("\n</tr>\n");
        }
        grid.append("</table>\n");
        return page(session, queryForm("QueryRegister|list|" + String.join(",", opNos), regNo, birthDate, grid.toString(), null));
    }

    /** The cancel form of one booking: its fields, then the btnSure button. */
    private static String cancelForm(Booking booking) {
        String[][] fields = {
                {"看診日期", "Txt_OpdDate", booking.date.format(SLASH_DATE)},
                {"星期", "Txt_WeekDay", WEEKDAY_NAMES[booking.date.getDayOfWeek().getValue()]},
                {"診次", "Txt_TimeShift", String.valueOf(booking.clinic.session.no)},
                {"科別代號", "Txt_DepNo", booking.clinic.doctor.deptID},
                {"看診號", "Txt_SeqNo", String.valueOf(booking.number)},
                {"醫師代號", "Txt_MajorDoc", booking.clinic.doctor.id},
                {"診間", "Txt_RoomNo", booking.clinic.room},
                {"取消期限", "Txt_EndDate", booking.date.minusDays(1).format(SLASH_DATE)},
                {"掛號序號", "Txt_OpNo", booking.opNo}};
        StringBuilder html = new StringBuilder("<table id=\"tbCancel\">\n");
        for (String[] field : fields) {
            html.append("<tr><td>").append(field[0]).append("</td><td><input name=\"").append(field[1])
                    .append("\" type=\"text\" value=\"").append(esc(field[2])).append("\" readonly=\"readonly\" id=\"")
                    .append(field[1]).append("\" /></td></tr>\n");
        }
        return html.append("</table>\n<p>請確認是否取消以上掛號</p>\n")
                .append("<input type=\"submit\" name=\"btnSure\" value=\"確定取消\" id=\"btnSure\" />\n").toString();
    }

    /** Four digits drawn as seven-segment strokes over noise lines (no fonts needed). */
    private byte[] drawCaptcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xF4F1E8));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < 8; i++) {
            graphics.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
            graphics.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        graphics.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(100)));
            int x = 12 + i * 27 + random.nextInt(4);
            int y = 7 + random.nextInt(5);
            int middle = y + 14;
            int bottom = y + 28;
            int[][] segments = {{x, y, x + 16, y}, {x + 16, y, x + 16, middle}, {x + 16, middle, x + 16, bottom},
                    {x, bottom, x + 16, bottom}, {x, middle, x, bottom}, {x, y, x, middle}, {x, middle, x + 16, middle}};
            for (int s = 0; s < 7; s++) {
                if ((DIGIT_SEGMENTS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    graphics.drawLine(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
