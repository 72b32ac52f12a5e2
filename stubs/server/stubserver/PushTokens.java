// Stands in for the push-notification registration servers (push.notify-service.example
// /APNSupporter/GetToken and clinic-register.example/register): keeps, in memory, each token the app
// posts with its form fields token, name and type.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class PushTokens implements StubServer.Handler {

    public static class Registration {
        public final String host;
        public final String token;
        public final String name;
        public final String type;

        Registration(String host, String token, String name, String type) {
            this.host = host;
            this.token = token;
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return host + "," + token + "," + name + "," + type;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public StubServer.Reply handle(StubServer.Request request) {
        if (!request.method.equals("POST")) {
            return StubServer.Reply.text(405, "只接受 POST");
        }
        String token = request.param("token");
        String name = request.param("name");
        String type = request.param("type");
        if (token == null || token.isEmpty() || name == null || name.isEmpty()) {
            return StubServer.Reply.text(400, "缺少 token 或 name");
        }
        synchronized (registrations) {
            // The same token registered again at the same server replaces its earlier entry.
            for (int i = 0; i < registrations.size(); i++) {
                Registration old = registrations.get(i);
                if (old.host.equals(request.host) && old.token.equals(token)) {
                    registrations.set(i, new Registration(request.host, token, name, type));
                    return StubServer.Reply.json("{\"result_code\":\"0000\",\"result_msg\":\"已更新\"}");
                }
            }
            registrations.add(new Registration(request.host, token, name, type));
        }
        return StubServer.Reply.json("{\"result_code\":\"0000\",\"result_msg\":\"註冊成功\"}");
    }

    public List<Registration> registrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }
}
