// Stands in for the hospital's member server (member-api.example:8080/fromAPP/CSH): keeps the members in
// memory and answers the member operations of the FHC envelope (see FhcEndpoint):
//   patient_verification      {userid, birthdate, password, token?, type}: checks the ID, birthday and
//                             password; on success gives name, mobile, email, no, admin, pushnews_no,
//                             babies, pregnants and the member's messages (message)
//   patient_add               {name, userid, birthdate, mobile, email, password, token?, type}: a new
//                             member, refused when the ID is already a member
//   patient_edit              {name, userid, birthdate, mobile, email, password}: the profile, with the
//                             member's password
//   patient_changePassword    {userid, birthdate, password, newpassword}
//   patient_forgetPassword    {userid, birthdate}: sends the password to the member's mobile (the text
//                             messages sent are kept, see textMessages())
//   patient_resetPushNewsCount {userid, birthdate, pushnews_no}: the number of the last message read
// Every reply carries isValid (0 = done, 1 = refused) and desc (the text the app shows). userid is
// compared upper-cased; birthdate is the 7-digit ROC date "YYYMMDD" (民國74年3月15日 is "0740315").
// babies and pregnants are kept as the app reads them: babies [{name, no, birthday yyyMMdd, ...}],
// pregnants [{no, due yyyMMdd}] (ROC dates as the app sends them; HealthService keeps them).
// Tests: server.members().add(...), find(userid), findByNo(no), addMessage(userid, text), textMessages().
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MemberService {

    /**
     * One member as the server keeps it; tests may read and change it between requests.
     */
    public static class Member {
        public final int no;
        public final String userid;
        public final String birthdate;
        public String name;
        public String mobile;
        public String email;
        public String password;
        public String admin = "00"; // "01": may use the doctor pages
        public String token;
        public int pushnewsNo; // the number of the last message the app has read
        public final JSONArray babies = new JSONArray();
        public final JSONArray pregnants = new JSONArray();
        public final JSONArray messages = new JSONArray(); // {no, message, date yyyy/MM/dd, time HH:mm:ss}

        Member(int no, String userid, String birthdate) {
            this.no = no;
            this.userid = userid;
            this.birthdate = birthdate;
        }
    }

    /**
     * A text message sent to a mobile number.
     */
    public static class TextMessage {
        public final String mobile;
        public final String text;

        TextMessage(String mobile, String text) {
            this.mobile = mobile;
            this.text = text;
        }

        @Override
        public String toString() {
            return mobile + "：" + text;
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<TextMessage> textMessages = new ArrayList<>();
    private int nextNo = 1;

    public void register(FhcEndpoint endpoint) {
        endpoint.register("patient_verification", this::verification);
        endpoint.register("patient_add", this::add);
        endpoint.register("patient_edit", this::edit);
        endpoint.register("patient_changePassword", this::changePassword);
        endpoint.register("patient_forgetPassword", this::forgetPassword);
        endpoint.register("patient_resetPushNewsCount", this::resetPushNewsCount);
    }

    /**
     * Adds a member; throws when the ID is already a member.
     */
    public synchronized Member add(String userid, String birthdate, String password, String name, String mobile, String email) {
        String key = key(userid);
        if (members.containsKey(key)) {
            throw new IllegalArgumentException("already a member: " + userid);
        }
        Member member = new Member(nextNo++, key, birthdate);
        member.password = password;
        member.name = name;
        member.mobile = mobile;
        member.email = email;
        members.put(key, member);
        return member;
    }

    /**
     * The member with this ID, or null.
     */
    public synchronized Member find(String userid) {
        return userid == null ? null : members.get(key(userid));
    }

    /**
     * The member with this patient number (the "no" the app sends as patient_no), or null.
     */
    public synchronized Member findByNo(int no) {
        for (Member member : members.values()) {
            if (member.no == no) {
                return member;
            }
        }
        return null;
    }

    /**
     * Adds a message for the member, dated now; returns its number.
     */
    public synchronized int addMessage(String userid, String text) throws JSONException {
        Member member = find(userid);
        int no = member.messages.length() + 1;
        LocalDateTime now = LocalDateTime.now();
        JSONObject message = new JSONObject();
        message.put("no", no);
        message.put("message", text);
        message.put("date", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        message.put("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        member.messages.put(message);
        return no;
    }

    /**
     * Every text message sent so far, oldest first.
     */
    public synchronized List<TextMessage> textMessages() {
        return new ArrayList<>(textMessages);
    }

    private synchronized JSONObject verification(JSONObject data) throws JSONException {
        if (data.optString("userid").isEmpty() || data.optString("birthdate").isEmpty() || data.optString("password").isEmpty()) {
            return answer(1, "請輸入身分證字號、出生日期與密碼");
        }
        Member member = member(data);
        if (member == null) {
            return answer(1, "查無此會員資料，請確認身分證字號與出生日期，或先加入會員");
        }
        if (!member.password.equals(data.getString("password"))) {
            return answer(1, "密碼錯誤，請重新輸入");
        }
        if (!data.optString("token").isEmpty()) {
            member.token = data.getString("token");
        }
        JSONObject answer = answer(0, "登入成功");
        answer.put("name", member.name);
        answer.put("mobile", member.mobile);
        answer.put("email", member.email);
        answer.put("no", member.no);
        answer.put("admin", member.admin);
        answer.put("pushnews_no", member.pushnewsNo);
        answer.put("babies", new JSONArray(member.babies.toString()));
        answer.put("pregnants", new JSONArray(member.pregnants.toString()));
        answer.put("message", new JSONArray(member.messages.toString()));
        return answer;
    }

    private synchronized JSONObject add(JSONObject data) throws JSONException {
        for (String field : new String[]{"name", "userid", "birthdate", "mobile", "password"}) {
            if (data.optString(field).isEmpty()) {
                return answer(1, "請填寫姓名、身分證字號、出生日期、行動電話與密碼");
            }
        }
        if (find(data.getString("userid")) != null) {
            return answer(1, "此身分證字號已是會員，請直接登入；忘記密碼請使用「忘記密碼」");
        }
        Member member = add(data.getString("userid"), data.getString("birthdate"), data.getString("password"),
                data.getString("name"), data.getString("mobile"), data.optString("email"));
        if (!data.optString("token").isEmpty()) {
            member.token = data.getString("token");
        }
        return answer(0, "會員註冊成功");
    }

    private synchronized JSONObject edit(JSONObject data) throws JSONException {
        Member member = member(data);
        if (member == null) {
            return answer(1, "查無此會員資料");
        }
        if (!member.password.equals(data.optString("password"))) {
            return answer(1, "密碼錯誤，無法修改會員資料，請重新登入");
        }
        if (data.optString("name").isEmpty() || data.optString("mobile").isEmpty()) {
            return answer(1, "姓名與行動電話不可空白");
        }
        member.name = data.getString("name");
        member.mobile = data.getString("mobile");
        member.email = data.optString("email");
        return answer(0, "會員資料修改成功");
    }

    private synchronized JSONObject changePassword(JSONObject data) throws JSONException {
        Member member = member(data);
        if (member == null) {
            return answer(1, "查無此會員資料");
        }
        if (!member.password.equals(data.optString("password"))) {
            return answer(1, "原密碼錯誤，密碼未變更");
        }
        if (data.optString("newpassword").isEmpty()) {
            return answer(1, "新密碼不可空白");
        }
        member.password = data.getString("newpassword");
        return answer(0, "密碼變更成功，下次請以新密碼登入");
    }

    private synchronized JSONObject forgetPassword(JSONObject data) throws JSONException {
        Member member = member(data);
        if (member == null) {
            return answer(1, "查無此會員資料，請確認身分證字號與出生日期");
        }
        textMessages.add(new TextMessage(member.mobile, "您的會員密碼為 " + member.password));
        return answer(0, "密碼已以簡訊傳送至您的行動電話 " + masked(member.mobile));
    }

    private synchronized JSONObject resetPushNewsCount(JSONObject data) throws JSONException {
        Member member = member(data);
        if (member == null) {
            return answer(1, "查無此會員資料");
        }
        member.pushnewsNo = data.getInt("pushnews_no");
        return answer(0, "已更新");
    }

    /**
     * The member named by the request's userid and birthdate, or null.
     */
    private Member member(JSONObject data) {
        Member member = find(data.optString("userid"));
        return member != null && member.birthdate.equals(data.optString("birthdate")) ? member : null;
    }

    private static String key(String userid) {
        return userid.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * "0912345678" is shown as "0912***678".
     */
    private static String masked(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 4) + "***" + mobile.substring(mobile.length() - 3);
    }

    private static JSONObject answer(int isValid, String desc) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("isValid", isValid);
        answer.put("desc", desc);
        return answer;
    }
}
