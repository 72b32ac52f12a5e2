// Stands in for every web server the app names (the *.example hosts and 203.0.113.10): one local HTTP
// process that serves them all, routed by the first path segment.
//
// A request for <baseUrl>/<host>/<path>?<query> is handled as <host>/<path>?<query>; a port written
// after the host ("push.notify-service.example:11905") is ignored. The app is pointed here by the JVM
// property server.url=<baseUrl>.
//
// Data files: read from the folder named by the JVM property stubserver.data, or else from
// stubs/server/data relative to the working directory (the project root /work/main, as under Maven).
// Dates and times: the clock of this process in its default time zone (the same clock the app's
// AboutTimeClass reads).
//
// Start in a test:  StubServer server = StubServer.start(0);  ...  server.baseUrl();  server.stop();
//                   server.pushTokens(), server.imageFetchCount("/team/csh/1011.jpg") read what the app did.
// Start by hand:    java -cp <test class path> stubserver.StubServer [port]   (prints the base URL)
// The routes are listed in registerRoutes(); later work adds more with route(), routePrefix() and
// fhc(host, path).register(type, operation).
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request goes through dispatch, which takes the host and decoded path from the URL, looks
 * for an exact host+path route first and otherwise the longest matching prefix route, builds a
 * Request whose params hold the query fields overlaid by any urlencoded form fields, and sends
 * back the handler's Reply. An unknown path gives 404, and an exception from a handler gives 500
 * with its text. The constructor loads schedule.json, binds the loopback socket and registers
 * every route and service before start() begins serving. Handlers run on a cached pool of daemon
 * threads, so the shared services the getters expose can be called at the same time.
 */
public class StubServer {

    /**
     * One request, with the host and path it was meant for.
     */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Headers headers;
        public final byte[] body;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String host, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            parseForm(query, StandardCharsets.UTF_8);
            String contentType = headers.getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), charset());
            }
        }

        /**
         * The charset named in the Content-Type header, UTF-8 when none.
         */
        public Charset charset() {
            String contentType = headers.getFirst("Content-Type");
            if (contentType != null) {
                for (String part : contentType.split(";")) {
                    part = part.trim();
                    if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                        try {
                            return Charset.forName(part.substring(8).trim());
                        } catch (IllegalArgumentException e) {
                            return StandardCharsets.UTF_8;
                        }
                    }
                }
            }
            return StandardCharsets.UTF_8;
        }

        public String bodyText() {
            return new String(body, charset());
        }

        /**
         * A query or form field (a form field wins), or null.
         */
        public String param(String name) {
            return params.get(name);
        }

        public Map<String, String> params() {
            return params;
        }

        private void parseForm(String text, Charset charset) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equal = pair.indexOf('=');
                String key = equal < 0 ? pair : pair.substring(0, equal);
                String value = equal < 0 ? "" : pair.substring(equal + 1);
                params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
    }

    /**
     * The answer to one request.
     */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        int dropAfter = -1;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        /** Sends only this many bytes of the body, then the connection drops (a download broken off). */
        public Reply dropAfter(int bytes) {
            dropAfter = bytes;
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private final Map<String, FhcEndpoint> fhcEndpoints = new ConcurrentHashMap<>();
    private final PushTokens pushTokens = new PushTokens();
    private final Placeholders placeholders = new Placeholders();
    private final ReminderService reminders = new ReminderService();
    private final ClinicSchedule schedule;
    private RefillSite refills;
    private BookingSite bookingSite;
    private final MemberService members = new MemberService();
    private HealthService health;

    private StubServer(int port) throws IOException {
        String dataProperty = System.getProperty("stubserver.data");
        dataDir = Paths.get(dataProperty != null ? dataProperty : "stubs/server/data");
        try {
            schedule = new ClinicSchedule(DataFiles.json(dataDir, "schedule.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("schedule.json：" + e.getMessage(), e);
        }

        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::dispatch);
        registerRoutes();
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.httpServer.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    private void registerRoutes() {
        MemoFile memo = new MemoFile(dataDir);
        route("memo-storage.example", "/team/app/memov2.txt", memo);
        route("register-storage.example", "/team/memov2.txt", memo);

        route("push.notify-service.example", "/APNSupporter/GetToken", pushTokens);
        route("clinic-register.example", "/register", pushTokens);
        route("remind-service.example", "/app/getUserRemindList", reminders);

        // Doctor photos <pictureID>.jpg of the memo's team list; pictures named in its healthEducation.
        Handler doctorPhoto = placeholders.photos(name -> memo.pictureIDs().contains(Placeholders.baseName(name)));
        routePrefix("storage.example", "/team/csh/", doctorPhoto);
        routePrefix("storage.example", "/team/doctors/", doctorPhoto);
        routePrefix("storage.example", "/team/clinic/HealthEducation/",
                placeholders.photos(name -> memo.educationImages().contains(name)));

        route("clinic-schedule.example", "/api/showWeeklyClinicListV2", schedule::weeklyClinicList);
        route("clinic-api.example", "/csh/showBookingList", schedule::bookingList);
        route("schedule.hospital.example", "/clinic/showTodayClinic", schedule::todayClinic);
        route("www.hospital.example", "/appapi/getRoomCallNumbers.php", schedule::roomCallNumbers);

        bookingSite = new BookingSite(schedule, dataDir);
        route("www.hospital.example", "/Register/Register.aspx", bookingSite::register);
        route("www.hospital.example", "/Register/ValidateCode.aspx", bookingSite::validateCode);
        route("hospital.example", "/Register/QueryRegister.aspx", bookingSite::queryRegister);

        route("clinic-api.example", "/common/aboutClassroom", new ClassroomList(dataDir));
        route("www.hospital.example", "/prenatal/classroom.html", request -> new Reply(200, "text/html; charset=UTF-8",
                DataFiles.text(dataDir, "classroom.html").getBytes(StandardCharsets.UTF_8)));
        route("hospital-news.example", "/appapi/getNewsList.php", new NewsList(dataDir));

        fhc("member-api.example", "/fromAPP/CSH");
        fhc("member-api.example", "/invoke/CSH");
        fhc("api.clinic.example", "/fromAPP/CSH");
        fhc("ehealth.hospital.example", "/fromAPP/app");
        fhc("clinic-register.example", "/invoke/CSH");
        new DrugService(dataDir).register(this, placeholders);
        refills = new RefillSite(dataDir);
        refills.register(this);
        members.register(fhc("member-api.example", "/fromAPP/CSH"));
        health = new HealthService(dataDir, members);
        health.register(this);
        LabService lab = new LabService(dataDir);
        lab.register(fhc("ehealth.hospital.example", "/fromAPP/app"));
        route("203.0.113.10", "/CSH/patientManager", new PatientService(lab));
        new DoctorService(lab, members).register(fhc("api.clinic.example", "/fromAPP/CSH"));
    }

    /**
     * Serves <host><path> (any query) with the handler.
     */
    public void route(String host, String path, Handler handler) {
        routes.put(host.toLowerCase(Locale.ROOT) + path, handler);
    }

    /**
     * Serves every path of the host that starts with pathPrefix with the handler.
     */
    public void routePrefix(String host, String pathPrefix, Handler handler) {
        prefixRoutes.put(host.toLowerCase(Locale.ROOT) + pathPrefix, handler);
    }

    /**
     * The gzip+base64 JSON envelope endpoint at <host><path>, made on first use; operations are added
     * to it with register(type, operation).
     */
    public FhcEndpoint fhc(String host, String path) {
        String key = host.toLowerCase(Locale.ROOT) + path;
        return fhcEndpoints.computeIfAbsent(key, k -> {
            FhcEndpoint endpoint = new FhcEndpoint();
            routes.put(k, endpoint);
            return endpoint;
        });
    }

    /**
     * Every push token registered so far, in order of first registration.
     */
    public List<PushTokens.Registration> pushTokens() {
        return pushTokens.registrations();
    }

    /**
     * How many times <path> (as the app wrote it, e.g. "/team/csh/1011.jpg") was fetched.
     */
    public int imageFetchCount(String path) {
        return placeholders.fetchCount(path);
    }

    public Map<String, Integer> imageFetchCounts() {
        return placeholders.fetchCounts();
    }

    public ReminderService reminders() {
        return reminders;
    }

    public ClinicSchedule schedule() {
        return schedule;
    }

    public RefillSite refills() {
        return refills;
    }

    public BookingSite bookingSite() {
        return bookingSite;
    }

    public MemberService members() {
        return members;
    }

    public HealthService health() {
        return health;
    }

    public Path dataDir() {
        return dataDir;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rest = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "/" : rest.substring(slash);
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
            host = host.toLowerCase(Locale.ROOT);
            path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();

            Handler handler = find(host + path);
            Reply reply;
            if (handler == null) {
                reply = Reply.text(404, "找不到 " + host + path);
            } else {
                try {
                    Request request = new Request(exchange.getRequestMethod(), host, path, query == null ? "" : query,
                            exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
                    reply = handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.text(500, "伺服器錯誤：" + e);
                }
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Handler find(String key) {
        Handler handler = routes.get(key);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : prefixRoutes.keySet()) {
            if (key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (reply.contentType != null) {
            headers.set("Content-Type", reply.contentType);
        }
        for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
            for (String value : header.getValue()) {
                headers.add(header.getKey(), value);
            }
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        if (reply.dropAfter >= 0) {
            // A chunked body that never ends: the exchange's close fails, so the server closes the connection.
            exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
                @Override
                public void close() throws IOException {
                    throw new IOException("connection dropped");
                }
            });
            exchange.sendResponseHeaders(reply.status, 0);
            exchange.getResponseBody().write(body, 0, reply.dropAfter);
            exchange.getResponseBody().flush();
            return;
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
