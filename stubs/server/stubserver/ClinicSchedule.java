// Stands in for the hospital's clinic schedule servers: from the schedule data file (data/schedule.json:
// per doctor the weekday, session, room and maximum numbers of each clinic) and today's date it computes
// the weekly clinic list (clinic-schedule.example/api/showWeeklyClinicListV2), the bookable slots
// (clinic-api.example/csh/showBookingList), today's clinics (schedule.hospital.example/clinic/
// showTodayClinic) and the live call numbers (www.hospital.example/appapi/getRoomCallNumbers.php).
// Sessions are numbered 1 上午, 2 下午, 3 晚上 (the clinic timetable and the call-number board both
// subtract 1 from that number).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiPredicate;

public class ClinicSchedule {

    public static class Session {
        public final int no;
        public final String name;
        public final int start;
        public final int end;

        Session(JSONObject json) throws JSONException {
            no = json.getInt("no");
            name = json.getString("name");
            start = json.getInt("start");
            end = json.getInt("end");
        }
    }

    public static class Doctor {
        public final String id;
        public final String name;
        public final String deptID;
        public final String deptName;

        Doctor(JSONObject json) throws JSONException {
            id = json.getString("id");
            name = json.getString("name");
            deptID = json.getString("deptID");
            deptName = json.getString("deptName");
        }
    }

    public static class Clinic {
        public final Doctor doctor;
        public final int weekday;
        public final Session session;
        public final String room;
        public final int maxNumber;
        public final String weeks;
        public final String memo;

        Clinic(Doctor doctor, Session session, JSONObject json) throws JSONException {
            this.doctor = doctor;
            this.session = session;
            weekday = json.getInt("weekday");
            room = json.getString("room");
            maxNumber = json.getInt("maxNumber");
            weeks = json.optString("weeks", "all");
            memo = json.optString("memo", "");
        }

        /**
         * Whether this clinic is held on the date: its weekday, and for odd/even-week clinics the
         * parity of the ISO week (Monday first, first week of at least four days).
         */
        public boolean isHeldOn(LocalDate date) {
            if (date.getDayOfWeek().getValue() != weekday) {
                return false;
            }
            int week = date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            if (weeks.equals("odd")) {
                return week % 2 == 1;
            }
            if (weeks.equals("even")) {
                return week % 2 == 0;
            }
            return true;
        }
    }

    private static final DateTimeFormatter SLASH_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter PLAIN_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final List<Doctor> doctors = new ArrayList<>();
    private final List<Clinic> clinics = new ArrayList<>();
    private BiPredicate<Clinic, LocalDate> isFull = (clinic, date) -> false;

    public ClinicSchedule(JSONObject json) throws JSONException {
        Map<Integer, Session> sessions = new LinkedHashMap<>();
        JSONArray sessionArray = json.getJSONArray("sessions");
        for (int i = 0; i < sessionArray.length(); i++) {
            Session session = new Session(sessionArray.getJSONObject(i));
            sessions.put(session.no, session);
        }
        JSONArray doctorArray = json.getJSONArray("doctors");
        for (int i = 0; i < doctorArray.length(); i++) {
            JSONObject doctorJson = doctorArray.getJSONObject(i);
            Doctor doctor = new Doctor(doctorJson);
            doctors.add(doctor);
            JSONArray clinicArray = doctorJson.getJSONArray("clinics");
            for (int j = 0; j < clinicArray.length(); j++) {
                JSONObject clinicJson = clinicArray.getJSONObject(j);
                Session session = sessions.get(clinicJson.getInt("session"));
                if (session == null) {
                    throw new IllegalStateException("schedule.json：沒有診別 " + clinicJson.getInt("session"));
                }
                clinics.add(new Clinic(doctor, session, clinicJson));
            }
        }
    }

    /**
     * Whether a clinic on a date is fully booked (told by the booking site); showBookingList leaves it out.
     */
    public void setFullCheck(BiPredicate<Clinic, LocalDate> isFull) {
        this.isFull = isFull;
    }

    public List<Doctor> doctors() {
        return doctors;
    }

    public List<Clinic> clinics() {
        return clinics;
    }

    /**
     * Now, by the clock of this process in its default time zone.
     */
    public static ZonedDateTime now() {
        return ZonedDateTime.now();
    }

    /**
     * The clinics held on the date, by department, doctor (file order) and session.
     */
    public List<Clinic> clinicsOn(LocalDate date) {
        List<Clinic> result = new ArrayList<>();
        for (Clinic clinic : clinics) {
            if (clinic.isHeldOn(date)) {
                result.add(clinic);
            }
        }
        return result;
    }

    /**
     * showWeeklyClinicListV2: this week's clinics, "deptID:doctor#doctor&deptID:..." where a doctor is
     * "clinic*clinic" and a clinic "docName,deptID,doctorID,deptName,weekday,session,start,end,room[,memo]".
     * Departments in numeric order; every department has at least one clinic, or it is left out.
     */
    public StubServer.Reply weeklyClinicList(StubServer.Request request) {
        LocalDate today = now().toLocalDate();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        Map<Integer, Map<String, List<String>>> byDept = new TreeMap<>();
        for (int day = 0; day < 7; day++) {
            for (Clinic clinic : clinicsOn(monday.plusDays(day))) {
                byDept.computeIfAbsent(Integer.parseInt(clinic.doctor.deptID), k -> new LinkedHashMap<>())
                        .computeIfAbsent(clinic.doctor.id, k -> new ArrayList<>())
                        .add(clinicFields(clinic) + (clinic.memo.isEmpty() ? "" : "," + clinic.memo));
            }
        }
        // Doctors in the order of the data file.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Integer, Map<String, List<String>>> dept : byDept.entrySet()) {
            List<String> doctorTexts = new ArrayList<>();
            for (Doctor doctor : doctors) {
                List<String> records = dept.getValue().get(doctor.id);
                if (records != null) {
                    doctorTexts.add(String.join("*", records));
                }
            }
            if (body.length() > 0) {
                body.append("&");
            }
            body.append(dept.getKey()).append(":").append(String.join("#", doctorTexts));
        }
        return StubServer.Reply.text(200, body.toString());
    }

    /**
     * showBookingList: one line per doctor "docName,deptID,doctorID,deptName@@slot#slot..." with a slot
     * "docName,yyyy/MM/dd,start,end,session" for every clinic held from tomorrow to 60 days ahead and
     * not fully booked. Doctors without a slot are left out.
     */
    public StubServer.Reply bookingList(StubServer.Request request) {
        LocalDate today = now().toLocalDate();
        StringBuilder body = new StringBuilder();
        for (Doctor doctor : doctors) {
            List<String> slots = new ArrayList<>();
            for (int day = 1; day <= 60; day++) {
                LocalDate date = today.plusDays(day);
                for (Clinic clinic : clinics) {
                    if (clinic.doctor == doctor && clinic.isHeldOn(date) && clinic.maxNumber > 0 && !isFull.test(clinic, date)) {
                        slots.add(String.join(",", doctor.name, date.format(SLASH_DATE),
                                String.valueOf(clinic.session.start), String.valueOf(clinic.session.end),
                                String.valueOf(clinic.session.no)));
                    }
                }
            }
            if (!slots.isEmpty()) {
                body.append(String.join(",", doctor.name, doctor.deptID, doctor.id, doctor.deptName))
                        .append("@@").append(String.join("#", slots)).append("\n");
            }
        }
        return StubServer.Reply.text(200, body.toString());
    }

    /**
     * showTodayClinic: one line per clinic held today, exactly nine fields
     * "docName,deptID,doctorID,deptName,weekday,session,start,end,room".
     */
    public StubServer.Reply todayClinic(StubServer.Request request) {
        StringBuilder body = new StringBuilder();
        for (Clinic clinic : clinicsOn(now().toLocalDate())) {
            body.append(clinicFields(clinic)).append("\n");
        }
        return StubServer.Reply.text(200, body.toString());
    }

    /**
     * getRoomCallNumbers.php: {"result_code":"0000","number_list":[{RoomCode, SeqNo, ...}]} with one
     * entry per room that has a clinic today. The room's clinic is the one that started most recently,
     * else the next to start (the same choice the app makes); its number is 0 before the start, then
     * rises evenly from 1 to the clinic's maximum over the session, and stays at the maximum after the
     * end.
     */
    public StubServer.Reply roomCallNumbers(StubServer.Request request) throws JSONException {
        ZonedDateTime now = now();
        LocalDate today = now.toLocalDate();
        int nowMinutes = now.getHour() * 60 + now.getMinute();
        Map<String, Clinic> byRoom = new TreeMap<>(Comparator.comparing(ClinicSchedule::roomCode));
        for (Clinic clinic : clinicsOn(today)) {
            Clinic chosen = byRoom.get(clinic.room);
            if (chosen == null || isBetterChoice(clinic, chosen, nowMinutes)) {
                byRoom.put(clinic.room, clinic);
            }
        }
        JSONArray numberList = new JSONArray();
        for (Clinic clinic : byRoom.values()) {
            int number = callNumber(clinic, nowMinutes);
            JSONObject item = new JSONObject();
            item.put("RoomCode", roomCode(clinic.room));
            item.put("SeqNo", String.valueOf(number));
            item.put("GSeqNo", String.valueOf(number));
            item.put("SSeqNo", "0");
            item.put("ClincCode", roomCode(clinic.room));
            item.put("DeptCode", clinic.doctor.deptID);
            item.put("DocCode", clinic.doctor.id);
            item.put("OpdDate", today.format(PLAIN_DATE));
            item.put("ShiftNo", String.valueOf(clinic.session.no));
            numberList.put(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("result_code", "0000");
        reply.put("number_list", numberList);
        return StubServer.Reply.json(reply.toString());
    }

    /**
     * The number called now in the clinic (held today): 0 before the start, then 1 rising evenly to
     * maxNumber over the session, maxNumber after the end.
     */
    public static int callNumber(Clinic clinic, int nowMinutes) {
        int start = toMinutes(clinic.session.start);
        int end = toMinutes(clinic.session.end);
        if (nowMinutes < start) {
            return 0;
        }
        if (nowMinutes >= end) {
            return clinic.maxNumber;
        }
        return Math.min(clinic.maxNumber, 1 + (nowMinutes - start) * clinic.maxNumber / (end - start));
    }

    public static int toMinutes(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    private static boolean isBetterChoice(Clinic candidate, Clinic chosen, int nowMinutes) {
        int candidateStart = toMinutes(candidate.session.start);
        int chosenStart = toMinutes(chosen.session.start);
        boolean candidateStarted = candidateStart <= nowMinutes;
        boolean chosenStarted = chosenStart <= nowMinutes;
        if (candidateStarted != chosenStarted) {
            return candidateStarted;
        }
        // Both started: the later start; neither started: the earlier start.
        return candidateStarted ? candidateStart > chosenStart : candidateStart < chosenStart;
    }

    /**
     * The room as the call-number system writes it: four digits with leading zeros when numeric.
     */
    private static String roomCode(String room) {
        try {
            return String.format("%04d", Integer.parseInt(room));
        } catch (NumberFormatException e) {
            return room;
        }
    }

    private static String clinicFields(Clinic clinic) {
        return String.join(",", clinic.doctor.name, clinic.doctor.deptID, clinic.doctor.id, clinic.doctor.deptName,
                String.valueOf(clinic.weekday), String.valueOf(clinic.session.no),
                String.valueOf(clinic.session.start), String.valueOf(clinic.session.end), clinic.room);
    }
}
