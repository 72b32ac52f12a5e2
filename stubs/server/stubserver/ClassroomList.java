// Stands in for the prenatal classroom list of the hospital's clinic API (clinic-api.example/common/
// aboutClassroom?clinicID=..&method=show): the next classes from today, from data/classroom.json.
// Reply: entries each followed by "##\n": the first "heading\nweek;subject;speaker", then
// "week;subject;speaker" per class, then "備註;memo" and "更新日期;yyyy/MM/dd".
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers only method=show. It finds the clinic's classroom in classroom.json and lists "weeks"
 * consecutive weekly classes from the next class day, each with a lesson picked by ISO week. It
 * then adds the heading, memo and today's date, and joins every entry with the "##\n" separator.
 */
public class ClassroomList implements StubServer.Handler {

    private static final String[] WEEKDAY_NAMES = {"", "一", "二", "三", "四", "五", "六", "日"};

    private final Path dataDir;

    public ClassroomList(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws JSONException {
        if (!"show".equals(request.param("method"))) {
            return StubServer.Reply.text(400, "method 只支援 show");
        }
        String clinicID = request.param("clinicID");
        // A missing clinicID is looked up as the empty key, so an unknown or absent ID gets the
        // 404 reply.
        JSONObject classroom = DataFiles.json(dataDir, "classroom.json").getJSONObject("classrooms")
                .optJSONObject(clinicID == null ? "" : clinicID);
        if (classroom == null) {
            return StubServer.Reply.text(404, "沒有這個課程：" + clinicID);
        }

        // Uses the same process clock as the clinic schedule, so the update date and class dates
        // follow its default time zone.
        LocalDate today = ClinicSchedule.now().toLocalDate();
        int weekday = classroom.getInt("weekday");
        // Days until the class weekday (1 = Monday … 7 = Sunday, also the index into
        // WEEKDAY_NAMES), counting today. For example, on a Wednesday (3) with weekday 1: (1 − 3 +
        // 7) % 7 = 5, so the next Monday.
        LocalDate date = today.plusDays((weekday - today.getDayOfWeek().getValue() + 7) % 7);
        JSONArray lessons = classroom.getJSONArray("lessons");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < classroom.getInt("weeks"); i++) {
            // Lessons rotate by ISO week number; week 10 with 4 lessons gives lesson 2. An empty
            // lessons array makes the modulo throw ArithmeticException.
            JSONObject lesson = lessons.getJSONObject(date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % lessons.length());
            String week = String.format("%d/%d(%s) %s %s", date.getMonthValue(), date.getDayOfMonth(),
                    WEEKDAY_NAMES[weekday], classroom.getString("start"), classroom.getString("place"));
            entries.add(week + ";" + lesson.getString("subject") + ";" + lesson.getString("speaker"));
            date = date.plusWeeks(1);
        }
        // With weeks 0 the list is empty and get(0) throws.
        entries.set(0, classroom.getString("heading") + "\n" + entries.get(0));
        entries.add("備註;" + classroom.getString("memo"));
        entries.add("更新日期;" + today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));

        StringBuilder body = new StringBuilder();
        for (String entry : entries) {
            body.append(entry).append("##\n");
        }
        return StubServer.Reply.text(200, body.toString());
    }
}
