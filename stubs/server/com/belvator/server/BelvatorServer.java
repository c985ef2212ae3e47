// Stand-in for the app's own backend server, which cannot be had (see the class comment below).
package com.belvator.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend server, which cannot be had: every host the app names
 * (BelvatorService.BASE_URL, RetrofitClient's base URL, the feedback form, the picture URLs) is
 * pointed at this server. It keeps everything in memory and answers each call from the requests it
 * has had; it starts with the members of stubs/server/members.json. This file holds the HTTP and
 * session core; Members, Messages, Photos and Account serve the areas. It speaks plain HTTP/1.1 on
 * a server socket, not through the JDK's com.sun.net.httpserver: OkHttp sends query strings with
 * {, [ and | unencoded (updateProfile's and updatePicture's json=), which that server refuses.
 *
 * Alone, from the project root: mvn -q test-compile exec:java -Dexec.mainClass=com.belvator.server.BelvatorServer
 * (optional -Dexec.args=PORT, default 8080, the app's default). In a test: BelvatorServer.start()
 * before the app's classes are used; it sets the system property belvator.server that the app reads.
 */
public class BelvatorServer {
    /** The system property the app reads its base URL from. */
    public static final String URL_PROPERTY = "belvator.server";
    /** JVM-wide, as tests may load this class in several class loaders: the running server's URL. */
    private static final String RUNNING_PROPERTY = "belvator.server.running";
    /** JVM-wide list of the emails endTrial ended the free trial of. */
    static final String TRIAL_OVER_PROPERTY = "belvator.server.trialOver";
    /** JVM-wide log of the feedback forms received. */
    static final String FEEDBACK_PROPERTY = "belvator.server.feedback";
    /** JVM-wide log of the reports received. */
    static final String REPORTS_PROPERTY = "belvator.server.reports";
    private static final String SEED_FILE = "stubs/server/members.json";

    static final Gson GSON = new Gson();
    static final Map<String, Object> SUCCESS = obj("success", true);
    /** Path values of the communities and their JSON codes, in the same order. */
    static final String[] COMMUNITIES = {"dating", "relationship", "intimate", "friends", "hookups", "longTerm"};
    static final String[] CODES = {"d", "r", "i", "F", "H", "l"};

    interface Route {
        Object reply(Request r);
    }

    /** Thrown when a member call has no valid session: answered {"session":"-1"}. */
    static class NoSession extends RuntimeException {
    }

    /** Thrown for an unknown path or picture: answered with status 404. */
    static class NotFound extends RuntimeException {
    }

    final Map<String, Route> routes = new HashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Search> searches = new HashMap<>();
    final Members people;
    final Messages messages;
    final Photos photos;
    final Account account;

    BelvatorServer() throws IOException {
        List<Member> seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8),
                new TypeToken<List<Member>>() {
                }.getType());
        for (Member m : seed) {
            add(m).status = Member.ACTIVE;
        }
        people = new Members(this);
        messages = new Messages(this);
        photos = new Photos(this);
        account = new Account(this);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Belvator stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join(); // serves until stopped
    }

    /** Starts the server on a free port, once per JVM; returns its base URL. */
    public static String start() {
        return start(0);
    }

    /**
     * Starts the server once per JVM (later calls, from any class loader, return the running one's
     * URL) and sets the system property belvator.server to its base URL, http://localhost:PORT.
     */
    public static String start(int port) {
        synchronized (System.getProperties()) {
            String url = System.getProperty(RUNNING_PROPERTY);
            if (url == null) {
                try {
                    BelvatorServer server = new BelvatorServer();
                    ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
                    daemon(() -> {
                        try {
                            while (true) {
                                Socket client = socket.accept();
                                daemon(() -> server.serve(client));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                    url = "http://localhost:" + socket.getLocalPort();
                } catch (IOException e) {
                    throw new IllegalStateException("Stand-in server: no start on port " + port + " or no " + SEED_FILE + " in the working directory", e);
                }
                System.setProperty(RUNNING_PROPERTY, url);
                System.setProperty(URL_PROPERTY, url);
            }
            return url;
        }
    }

    /**
     * For tests only (no HTTP call reaches it): ends the free trial of the account of this email, so
     * that, unpaid, it has to subscribe to send messages.
     */
    public static void endTrial(String email) {
        synchronized (System.getProperties()) {
            System.setProperty(TRIAL_OVER_PROPERTY, System.getProperty(TRIAL_OVER_PROPERTY, "") + "," + email.toLowerCase(Locale.US) + ",");
        }
    }

    /**
     * For tests only (no HTTP call reaches it): the feedback forms received, one line each:
     * "username=..|email1=..|reason=..|messageText=..|".
     */
    public static String feedback() {
        return System.getProperty(FEEDBACK_PROPERTY, "");
    }

    /** For tests only (no HTTP call reaches it): the reports received, one line each: "reporter:abusive:reason". */
    public static String reports() {
        return System.getProperty(REPORTS_PROPERTY, "");
    }

    /** The server's threads don't keep the JVM alive. */
    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    Member add(Member m) {
        m.userId = members.size() + 1;
        m.joined = now();
        m.init();
        members.put(m.userId, m);
        return m;
    }

    String newSession(Member m) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, m.userId);
        m.lastActive = now();
        return session;
    }

    Member byEmail(String email) {
        for (Member m : members.values()) {
            if (email != null && email.equalsIgnoreCase(m.email) && !Member.DELETED.equals(m.status))
                return m;
        }
        return null;
    }

    /** Whether other may show in me's lists: active, not me, no block either way. */
    boolean visible(Member me, Member other) {
        return other != null && other != me && Member.ACTIVE.equals(other.status)
                && !people.blocks.has(me.userId, other.userId) && !people.blocks.has(other.userId, me.userId);
    }

    boolean online(Member m) {
        return sessions.containsValue(m.userId) && now() - m.lastActive < 600;
    }

    /** A frozen list of ids, paged by searchId; each page is rendered from the current state. */
    private static class Search {
        int owner;
        List<Integer> ids;
        Function<Integer, Object> render;
        Map<Integer, Integer> starts = new HashMap<>(Map.of(1, 0));
    }

    /** Keeps the list and answers its first page. render gives null for an id no longer shown. */
    Map<String, Object> firstPage(Member me, Request r, List<Integer> ids, Function<Integer, Object> render) {
        Search search = new Search();
        search.owner = me.userId;
        search.ids = ids;
        search.render = render;
        searches.put(searches.size() + 1, search);
        return page(me, searches.size(), 1, r.num("resultPerPage", 16));
    }

    /** Pages are 1-based; next is 0 at the end, and a page past it is empty. */
    Map<String, Object> page(Member me, int searchId, int page, int perPage) {
        Search search = searches.get(searchId);
        Integer start = search == null || search.owner != me.userId ? null : search.starts.get(page);
        List<Object> list = new ArrayList<>();
        int next = 0;
        if (start != null) {
            int end = Math.min(start + (perPage > 0 ? perPage : 16), search.ids.size());
            search.starts.putIfAbsent(page + 1, end);
            for (int id : search.ids.subList(start, end)) {
                Object item = search.render.apply(id);
                if (item != null)
                    list.add(item);
            }
            next = end < search.ids.size() ? page + 1 : 0;
        }
        return obj("list", list, "nav", obj("searchId", searchId, "next", next));
    }

    /** One request per connection; the reply closes it. */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
                headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.US), line.substring(line.indexOf(':') + 1).trim());
            OutputStream out = client.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect")))
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            out.write(reply(requestLine[1], String.valueOf(headers.get("content-type")), body));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace(); // ends this connection only
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0)
                throw new EOFException();
            if (b != '\r')
                line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** The whole HTTP response to a request. */
    private byte[] reply(String target, String contentType, byte[] requestBody) {
        int status = 200;
        Object reply;
        try {
            Request r = new Request(target, contentType, requestBody);
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (NoSession e) {
            reply = obj("session", "-1");
        } catch (NotFound e) {
            status = 404;
            reply = obj("success", false, "error", "not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = obj("success", false, "error", String.valueOf(e));
        }
        boolean picture = reply instanceof byte[];
        byte[] body = picture ? (byte[]) reply : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                + (picture ? "image/jpeg" : "application/json; charset=utf-8") + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
        response.writeBytes(body);
        return response.toByteArray();
    }

    private Object dispatch(Request r) {
        Integer id = r.session == null ? null : sessions.get(r.session);
        r.me = id == null ? null : members.get(id);
        if (r.me != null)
            r.me.lastActive = now();
        if (r.path.startsWith("/pictures/"))
            return photos.serve(r.path.substring("/pictures/".length()));
        Route route = routes.get(r.path);
        int slash = r.path.lastIndexOf('/');
        if (route == null && slash >= 0) {
            r.name = r.path.substring(slash + 1);
            route = routes.get(r.path.substring(0, slash) + "/*");
        }
        if (route == null)
            throw new NotFound();
        return route.reply(r);
    }

    /**
     * One request: its path without the ;jsessionid= matrix part and with the community segment
     * as {c}, and its parameters from the query string and the form, multipart or JSON body.
     */
    static class Request {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String path = "";
        String session;
        String community = "d"; // JSON code of the {c} segment
        String name; // last segment, for routes ending in /*
        Member me; // the session's member, or null

        Request() {
        }

        Request(String target, String type, byte[] body) {
            int question = target.indexOf('?');
            for (String segment : (question < 0 ? target : target.substring(0, question)).split("/")) {
                int semicolon = segment.indexOf(';');
                if (semicolon >= 0) {
                    for (String matrix : segment.substring(semicolon + 1).split(";")) {
                        if (matrix.startsWith("jsessionid="))
                            session = matrix.substring("jsessionid=".length());
                    }
                    segment = segment.substring(0, semicolon);
                }
                if (segment.isEmpty())
                    continue;
                int community = path.equals("/member") ? List.of(COMMUNITIES).indexOf(segment) : -1;
                if (community >= 0)
                    this.community = CODES[community];
                path += "/" + (community >= 0 ? "{c}" : decode(segment));
            }
            addQuery(question < 0 ? null : target.substring(question + 1));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive())
                        add(e.getKey(), e.getValue().getAsString());
                }
            } else if (type.startsWith("multipart/form-data")) {
                addMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        /** Form decoding as UTF-8: percent escapes, and '+' for a space. */
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private void addQuery(String query) {
            if (query == null)
                return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty())
                    add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void addMultipart(byte[] body, String boundary) {
            Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
                if (!m.find())
                    continue;
                String content = part.substring(split + 4);
                byte[] bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length())
                        .getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename="))
                    files.put(m.group(1), bytes);
                else
                    add(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        String get(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, List.of());
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The session's member; without one the call is answered {"session":"-1"}. */
        Member me() {
            if (me == null)
                throw new NoSession();
            return me;
        }
    }

    /** A member, as the seed file spells it; what the seed leaves out takes the defaults below. */
    static class Member {
        static final String ACTIVE = "ACTIVE", PENDING = "PENDING", DELETED = "DELETED";
        /** The enum-coded profile attributes; "z" is each one's server default. */
        static final String[] TRAITS = {"bodyType", "ethnicity", "smoke", "drink", "religion", "hasChildren", "childPlan", "education", "income"};

        int userId;
        String email;
        String password;
        String status = PENDING; // PENDING until signup saved the profile
        String gender = "M";
        int birthYear = 1990, birthMonth = 1, birthDay = 1; // month 1 to 12
        String zipcode;
        String location;
        int countryId;
        int heightCm = 170;
        Map<String, String> traits = new HashMap<>();
        int languages; // bitmask of the app's Language values
        String ideal = "";
        /** By community code: nickname, openingline and imow. */
        Map<String, Map<String, String>> commitments = new HashMap<>();
        JsonObject profileExtra = new JsonObject();
        /** Each holds its name and the search parameters it runs with. */
        List<Map<String, String>> savedSearches = new ArrayList<>();
        String unitPref = "I";
        String mobilePush = "Y";
        Map<String, String> newsletter = new HashMap<>();
        int joined, lastActive, lastChanged, likesSeen, viewsSeen; // Unix seconds

        void init() {
            for (String trait : TRAITS)
                traits.putIfAbsent(trait, "z");
            for (String code : CODES)
                commitment(code);
            if (!profileExtra.has("targetGender"))
                profileExtra.addProperty("targetGender", "M".equals(gender) ? "F" : "M");
            if (!profileExtra.has("personality"))
                profileExtra.addProperty("personality", "-1");
            if (!profileExtra.has("status"))
                profileExtra.addProperty("status", "-1");
        }

        Map<String, String> commitment(String code) {
            Map<String, String> c = commitments.computeIfAbsent(code, k -> new HashMap<>());
            for (String key : new String[] {"nickname", "openingline", "imow"})
                c.putIfAbsent(key, "");
            return c;
        }

        String nickname() {
            return commitment("d").get("nickname");
        }

        int age() {
            return age(birthYear, birthMonth, birthDay);
        }

        static int age(int year, int month, int day) {
            try {
                return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** Zodiac code, a Aries to l Pisces. */
        String zodiac() {
            int[] change = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22}; // day the month's own sign starts
            int i = Math.max(0, Math.min(11, birthMonth - 1));
            return String.valueOf("klabcdefghij".charAt(birthDay >= change[i] ? i : (i + 11) % 12));
        }

        /** Height as text in a unit, I (5' 9") or M (175 cm). */
        String height(String unit) {
            int inches = (int) Math.round(heightCm / 2.54);
            return "M".equals(unit) ? heightCm + " cm" : inches / 12 + "' " + inches % 12 + "\"";
        }

        int extraInt(String key) {
            JsonElement value = profileExtra.get(key);
            return value == null || !value.isJsonPrimitive() ? 0 : value.getAsInt();
        }
    }

    /** Unix seconds (from Instant, the real clock, also under a test's stopped system clock). */
    static int now() {
        return (int) Instant.now().getEpochSecond();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The error reply of the app's UpdateResponse and of the action calls. */
    static Map<String, Object> errors(String field, String message) {
        return obj("success", false, "errors", List.of(obj("field", field, "errors", List.of(message), "allErrors", message)));
    }
}
