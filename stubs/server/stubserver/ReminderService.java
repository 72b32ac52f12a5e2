// Stands in for the reminder service (remind-service.example/app/getUserRemindList): keeps, in memory
// and per push token, the reminders the app registers. A POST carries the form fields key (the clinic
// date yyyyMMdd), method (addRemind or deleteRemind) and token, the reminder as
// "type,pushToken,deptName,startTime,endTime,docName,registerNo,remindNo" (the app writes every ':' of the
// push token as '#'; it is kept as sent).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReminderService implements StubServer.Handler {

    public static class Reminder {
        public final String date;
        public final String type;
        public final String deptName;
        public final String startTime;
        public final String endTime;
        public final String docName;
        public final String registerNo;
        public final String remindNo;

        Reminder(String date, String[] fields) {
            this.date = date;
            type = fields[0];
            deptName = fields[2];
            startTime = fields[3];
            endTime = fields[4];
            docName = fields[5];
            registerNo = fields[6];
            remindNo = fields[7];
        }

        @Override
        public String toString() {
            return String.join(",", date, type, deptName, startTime, endTime, docName, registerNo, remindNo);
        }
    }

    private final Map<String, List<Reminder>> byToken = new LinkedHashMap<>();

    @Override
    public StubServer.Reply handle(StubServer.Request request) {
        if (!request.method.equals("POST")) {
            return StubServer.Reply.text(405, "只接受 POST");
        }
        String date = request.param("key");
        String method = request.param("method");
        String token = request.param("token");
        if (date == null || !date.matches("\\d{8}") || token == null) {
            return StubServer.Reply.text(400, "缺少 key 或 token");
        }
        String[] fields = token.split(",", -1);
        if (fields.length != 8 || fields[1].isEmpty()) {
            return StubServer.Reply.text(400, "token 應有 8 個欄位");
        }
        if (!"addRemind".equals(method) && !"deleteRemind".equals(method)) {
            return StubServer.Reply.text(400, "不明的 method：" + method);
        }
        Reminder reminder = new Reminder(date, fields);
        synchronized (byToken) {
            List<Reminder> reminders = byToken.computeIfAbsent(fields[1], k -> new ArrayList<>());
            // The same reminder registered again replaces its earlier entry.
            reminders.removeIf(old -> old.toString().equals(reminder.toString()));
            if (method.equals("addRemind")) {
                reminders.add(reminder);
                return StubServer.Reply.json("{\"result_code\":\"0000\",\"result_msg\":\"新增提醒\"}");
            }
        }
        return StubServer.Reply.json("{\"result_code\":\"0000\",\"result_msg\":\"刪除提醒\"}");
    }

    /**
     * The reminders kept for this push token (as the app sent it), in order of registration.
     */
    public List<Reminder> reminders(String pushToken) {
        synchronized (byToken) {
            return new ArrayList<>(byToken.getOrDefault(pushToken, new ArrayList<>()));
        }
    }
}
