/*
 * Stand-in for the app's data server and sign-in server, for tests and local tries only. It is
 * not the real service: accounts live in memory and are lost on exit, and the data endpoints
 * serve the JSON files found in a local folder.
 *
 * Data:    GET  /json/players?sport=mlb, /json/rankings?sport=mlb,
 *          GET  /json/stats?sport=mlb&year=2014|121314|2015, /json/userLeagues?sport=mlb&email=...
 * Sign-in: POST /api/login/    (form: username, token, password)
 *          POST /api/register/ (form: username, token, affiliate, email, password1, password2)
 *
 * Run with: java stubs/server/stubserver/DraftStandInServer.java [port] [assetsDir]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DraftStandInServer {

    private static final Set<String> SPORTS = Set.of("mlb");
    private static final String MLB_POSITIONS = "C,1B,2B,3B,SS,OF,OF,OF,Util,SP,SP,RP,RP,P,P,BN,BN";
    private static final int MLB_ROUNDS = 17;
    private static final String[] TEAM_NAMES = {"Bleacher Creatures", "Dugout Dogs", "Foul Poles",
            "Bullpen Brawlers", "Demo Dingers", "Squeeze Plays", "Rally Caps", "Knuckle Curves",
            "Pine Tar Pirates", "Seventh Stretch", "Hot Corner Crew", "Batting Cage Bandits"};
    private static final Pattern FPID = Pattern.compile("\"fpid\"\\s*:\\s*(\\d+)");
    private static final Pattern CREATED = Pattern.compile("\"created\"\\s*:\\s*-?\\d+");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One in-memory sign-in account. */
    private static final class Account {
        final int id;
        final String username, email, password, apikey, userKey;
        final boolean sampleLeagues;

        Account(int id, String username, String email, String password, boolean sampleLeagues) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.password = password;
            this.apikey = randomToken(20);
            this.userKey = randomToken(16);
            this.sampleLeagues = sampleLeagues;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File assetsDir;
    private final List<Account> accounts = new ArrayList<>();
    private int nextId = 1;

    private DraftStandInServer(int port, File assetsDir) throws IOException {
        this.assetsDir = assetsDir;
        addAccount("demo", "demo@example.com", "demo123", true);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server bound to 127.0.0.1; port 0 picks a free port. */
    public static DraftStandInServer start(int port, File assetsDir) throws IOException {
        return new DraftStandInServer(port, assetsDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "src/main/assets");
        DraftStandInServer s = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort()
                + "/ serving " + dir.getAbsolutePath() + " (account demo / demo123)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/json/")) {
                if (!"GET".equals(method)) {
                    send(ex, 405, message("Use GET"));
                } else {
                    handleData(ex, path.substring(6), parseForm(ex.getRequestURI().getRawQuery()));
                }
            } else if (path.equals("/api/login/") || path.equals("/api/register/")
                    || path.equals("/api/login") || path.equals("/api/register")) {
                if (!"POST".equals(method)) {
                    send(ex, 405, message("Use POST"));
                    return;
                }
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                if (path.startsWith("/api/login")) {
                    login(ex, form);
                } else {
                    register(ex, form);
                }
            } else {
                send(ex, 404, message("Not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, message("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    // ---- data server ----

    private void handleData(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        String sport = query.getOrDefault("sport", "");
        if (!SPORTS.contains(sport)) {
            send(ex, 404, message("Unknown sport"));
            return;
        }
        String file;
        if (name.equals("players") || name.equals("rankings")) {
            file = sport + "_" + name + ".json";
        } else if (name.equals("stats") && query.getOrDefault("year", "").matches("\\d{1,8}")) {
            file = sport + "_stats_" + query.get("year") + ".json";
        } else if (name.equals("userLeagues")) {
            send(ex, 200, toJson(userLeagues(query.getOrDefault("email", ""))));
            return;
        } else {
            send(ex, 404, message("Unknown data request"));
            return;
        }
        String text = readAsset(file);
        if (text == null) {
            send(ex, 404, message("No data for " + file));
        } else {
            send(ex, 200, name.equals("players") ? freshCreated(text, System.currentTimeMillis()) : text);
        }
    }

    private String readAsset(String name) throws IOException {
        File f = new File(assetsDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Sets the top-level "created" time (the file's first "created" key) to now. */
    static String freshCreated(String json, long now) {
        return CREATED.matcher(json).replaceFirst("\"created\":" + now);
    }

    private Map<String, Object> userLeagues(String email) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        Account a = findAccount(email);
        List<Object> leagues = new ArrayList<>();
        if (a != null && a.sampleLeagues) {
            leagues.add(snakeLeague(a));
            leagues.add(keeperLeague(a));
        }
        result.put("leagues", leagues);
        result.put("userKey", a != null ? a.userKey : "");
        return result;
    }

    private static Map<String, Object> league(Account a, int n, String name, int teamCount, int userTeamId) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("key", "mlb-" + a.id + "-" + n);
        result.put("leagueType", 0);
        result.put("draftType", 1);
        result.put("universe", 0);
        result.put("leagueName", name);
        result.put("positions", MLB_POSITIONS);
        result.put("scoringType", "Roto 5x5");
        result.put("totalRounds", MLB_ROUNDS);
        result.put("teamCount", teamCount);
        result.put("userTeamId", userTeamId);
        List<Object> teams = new ArrayList<>();
        for (int id = 1; id <= teamCount; id++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", id); // ids 1..n in draft-slot order, as the app numbers its drafters
            t.put("name", TEAM_NAMES[id - 1]);
            teams.add(t);
        }
        result.put("teams", teams);
        return result;
    }

    /** A plain 12-team snake league; the user drafts fifth (team id 5). */
    private static Map<String, Object> snakeLeague(Account a) {
        Map<String, Object> league = league(a, 1, "Sandlot 12-Team Snake", 12, 5);
        league.put("keeperLeague", false);
        return league;
    }

    /**
     * A 10-team keeper league with traded picks: team 7 owns team 2's round-1 pick and team 2
     * owns team 7's round-2 pick. Keepers use the first fpids of the served players file.
     */
    private Map<String, Object> keeperLeague(Account a) throws IOException {
        Map<String, Object> league = league(a, 2, "Hot Stove 10-Team Keeper", 10, 4);
        List<List<Integer>> rounds = new ArrayList<>();
        for (int r = 0; r < MLB_ROUNDS; r++) {
            List<Integer> round = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                round.add(r % 2 == 0 ? i : 11 - i);
            }
            rounds.add(round);
        }
        rounds.get(0).set(1, 7); // 1,7,3,4,5,6,7,8,9,10
        rounds.get(1).set(3, 2); // 10,9,8,2,6,5,4,3,2,1
        StringBuilder order = new StringBuilder();
        for (List<Integer> round : rounds) {
            order.append(order.length() > 0 ? ";" : "");
            for (int i = 0; i < round.size(); i++) {
                order.append(i > 0 ? "," : "").append(round.get(i));
            }
        }
        // teamId,playerId[,round[,rank in round[,cost]]]; the last one is a pre-draft keeper
        String[] shapes = {"7,%d,1,2,30", "4,%d,2,1,15", "10,%d,3,1,8", "2,%d"};
        List<Long> ids = firstFpids(shapes.length);
        StringBuilder keepers = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            keepers.append(i > 0 ? ";" : "").append(String.format(shapes[i], ids.get(i)));
        }
        league.put("customDraftOrder", order.toString());
        league.put("keepers", keepers.toString());
        league.put("keeperLeague", true);
        return league;
    }

    private List<Long> firstFpids(int max) throws IOException {
        List<Long> ids = new ArrayList<>();
        String players = readAsset("mlb_players.json");
        if (players != null) {
            Matcher m = FPID.matcher(players);
            while (ids.size() < max && m.find()) {
                long id = Long.parseLong(m.group(1));
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    // ---- sign-in server ----

    private synchronized Account addAccount(String username, String email, String password, boolean sample) {
        Account a = new Account(nextId++, username, email, password, sample);
        accounts.add(a);
        return a;
    }

    private synchronized Account findAccount(String nameOrEmail) {
        for (Account a : accounts) {
            if (a.username.equalsIgnoreCase(nameOrEmail) || a.email.equalsIgnoreCase(nameOrEmail)) {
                return a;
            }
        }
        return null;
    }

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String username = form.getOrDefault("username", "").trim();
        String email = form.getOrDefault("email", "").trim();
        String p1 = form.getOrDefault("password1", "");
        String p2 = form.getOrDefault("password2", "");
        String error = null;
        Account a = null;
        synchronized (this) {
            if (username.isEmpty() || email.isEmpty() || p1.isEmpty()) {
                error = "Please enter a username, an email and a password.";
            } else if (!email.contains("@") || username.contains("@")) {
                error = "Please enter a valid username and email.";
            } else if (!p1.equals(p2)) {
                error = "The two passwords do not match.";
            } else if (findAccount(username) != null) {
                error = "That username is already taken.";
            } else if (findAccount(email) != null) {
                error = "An account with that email already exists.";
            } else {
                a = addAccount(username, email, p1, false);
            }
        }
        send(ex, a != null ? 200 : 400, a != null ? toJson(accountJson(a)) : message(error));
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        Account a = findAccount(form.getOrDefault("username", "").trim());
        if (a == null) {
            send(ex, 401, message("Unknown username."));
        } else if (!a.password.equals(form.getOrDefault("password", ""))) {
            send(ex, 401, message("Wrong password."));
        } else {
            send(ex, 200, toJson(accountJson(a)));
        }
    }

    private static Map<String, Object> accountJson(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("email", a.email);
        m.put("apikey", a.apikey);
        m.put("id", a.id);
        m.put("username", a.username);
        m.put("products", new ArrayList<>());
        return m;
    }

    // ---- helpers ----

    private static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Parses "a=1&b=2" (query string or form body); a key without "=" gets "". */
    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String message(String text) {
        return toJson(Map.of("message", text));
    }

    /** Minimal JSON writer for maps, lists, strings, numbers, booleans and null. */
    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(first ? "" : ",");
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                first = false;
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) o;
            for (int i = 0; i < list.size(); i++) {
                sb.append(i > 0 ? "," : "");
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
