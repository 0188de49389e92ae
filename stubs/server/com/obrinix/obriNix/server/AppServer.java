/*
 * Stands in for the app's server (the "connect" host named by AppConfig): a small in-memory
 * server on 127.0.0.1 at the port of the URL in the System property "obrinix.server". It answers
 * each path the app posts to with the JSON fields the app reads, computed from what earlier calls
 * stored. Where the real server's rule is unknown (photo moderation, vote penalties, suspension,
 * active codes) it keeps a state that only a test's own call sets.
 */
package com.obrinix.obriNix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppServer {

    public static final String PROPERTY = "obrinix.server";
    public static final String DEFAULT_URL = "http://127.0.0.1:18089/connect/";
    // The running server is kept in the System properties, so a test class loaded by another
    // class loader (another Robolectric sandbox) takes over the same port instead of binding again.
    private static final String HOLDER = "obrinix.server.instance";

    private static final String[][] CITIES = {
            {"1", "Paris", "France"}, {"2", "Lyon", "France"}, {"3", "London", "United Kingdom"},
            {"4", "Berlin", "Germany"}, {"5", "Madrid", "Spain"}, {"6", "Rome", "Italy"},
            {"7", "Lisbon", "Portugal"}, {"8", "Manila", "Philippines"}};

    private static String base;
    // user id -> stored fields (the sign-up fields, active, password, temp_password, token,
    // soundSwitch1, soundSwitch2, profile)
    private static Map<String, Map<String, String>> users = new LinkedHashMap<>();
    // user id -> picture name -> JPEG bytes, in upload order
    private static Map<String, LinkedHashMap<String, byte[]>> pictures = new HashMap<>();
    // "<user id>/<picture name>" -> moderation state: "1" pending, "2" approved, "9" not approved
    private static Map<String, String> photoStates = new HashMap<>();
    // poll id -> single1, single2, state (open, closed, match, complete), answer1, answer2
    private static Map<String, Map<String, String>> polls = new LinkedHashMap<>();
    // poll id -> voter id -> vote ("1" cute, "0" pass)
    private static Map<String, Map<String, String>> votes = new HashMap<>();
    private static Set<String> matchers = new HashSet<>();
    private static Map<String, Long> suspensions = new HashMap<>();
    private static List<Map<String, String>> pushes = new ArrayList<>();
    // paths answered with a server error, as when the server is down
    private static Set<String> down = new HashSet<>();
    private static String newPhotoState = "2";
    private static int votesPerPoll = 1;
    private static int lastId;

    /** Starts the server once per JVM; later calls only route it to this class's state. */
    public static synchronized void start() throws IOException {
        if (System.getProperty(PROPERTY) == null) {
            System.setProperty(PROPERTY, DEFAULT_URL);
        }
        base = System.getProperty(PROPERTY);
        HttpServer server = (HttpServer) System.getProperties().get(HOLDER);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
            server.start();
            System.getProperties().put(HOLDER, server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", AppServer::handle);
    }

    /** Clears all stored state and puts the test settings back to their defaults. */
    public static synchronized void reset() {
        users.clear();
        pictures.clear();
        photoStates.clear();
        polls.clear();
        votes.clear();
        matchers.clear();
        suspensions.clear();
        pushes.clear();
        down.clear();
        newPhotoState = "2";
        votesPerPoll = 1;
        lastId = 0;
    }

    // ----- state only a test sets -----

    public static synchronized void setActive(String id, String active) {
        users.get(id).put("active", active);
    }

    /** Moderation state given to each new upload ("1" pending, "2" approved, "9" not approved). */
    public static synchronized void setNewPhotoState(String state) {
        newPhotoState = state;
    }

    /** Suspends the user's voting for the given time; votes meanwhile answer penalty true. */
    public static synchronized void setSuspension(String id, long millis) {
        suspensions.put(id, System.currentTimeMillis() + millis);
    }

    /** Number of votes that closes a poll; it becomes a match when more than half are cute. */
    public static synchronized void setVotesPerPoll(int count) {
        votesPerPoll = count;
    }

    /** Answers just these paths (as posted: "v1/login", "loadMe.php", ...) with status 503; none brings all back. */
    public static synchronized void setDown(String... paths) {
        down = new HashSet<>(List.of(paths));
    }

    private static synchronized boolean isDown(String path) {
        return down.contains(path);
    }

    // ----- readers -----

    public static synchronized Map<String, String> user(String id) {
        return users.containsKey(id) ? new HashMap<>(users.get(id)) : null;
    }

    public static synchronized String userId(String email) {
        Map<String, String> user = byEmail(email);
        return user == null ? null : user.get("id");
    }

    public static synchronized byte[] picture(String id, String name) {
        return pictures.containsKey(id) ? pictures.get(id).get(name) : null;
    }

    public static synchronized List<Map<String, String>> pushes() {
        return new ArrayList<>(pushes);
    }

    // ----- HTTP -----

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String basePath = URI.create(base).getPath();
        String rest = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        String type = "application/json";
        byte[] body;
        int code = 200;
        try {
            if (isDown(rest)) {
                code = 503;
                body = ("down: " + rest).getBytes(StandardCharsets.UTF_8);
            } else if (rest.startsWith("pictures/")) {
                String[] parts = rest.split("/");
                body = picture(parts[1], parts[2].replace(".JPG", ""));
                type = "image/jpeg";
            } else {
                Map<String, String> fields = new HashMap<>();
                readForm(exchange.getRequestURI().getRawQuery(), fields);
                readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
                String answer = answer(rest, fields);
                body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                code = 404;
                body = ("no " + rest).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void readForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            fields.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers one call; path is the part after the base URL ("v1/login", "loadMe.php", ...).
     * Test helpers may call it directly to store users and photos. Null for an unknown path.
     */
    public static synchronized String answer(String path, Map<String, String> p) throws Exception {
        String name = path.replace("v1/", "").replace(".php", "");
        String id = p.get("id");
        if (name.startsWith("storegcmtoken/")) {
            id = name.substring("storegcmtoken/".length());
            name = "storegcmtoken";
        }
        Map<String, String> user = users.get(id);
        JSONObject o = new JSONObject();
        switch (name) {
            case "login": {
                Map<String, String> u = byEmail(p.get("email"));
                if (u == null || !u.get("password").equals(p.get("password"))) {
                    return error("wrong email or password");
                }
                o.put("error", false).put("id", u.get("id")).put("name", u.get("name"))
                        .put("gender", u.get("gender")).put("active", u.get("active"))
                        .put("image", u.get("profile").isEmpty() ? "" : pictureUrl(u.get("id"), u.get("profile")));
                break;
            }
            case "signup": {
                if (byEmail(p.get("email")) != null) return error("this email is already registered");
                Map<String, String> u = new HashMap<>(p);
                u.put("id", String.valueOf(++lastId));
                u.put("active", u.remove("active_code"));
                u.put("soundSwitch1", "on");
                u.put("soundSwitch2", "on");
                u.put("profile", "");
                users.put(u.get("id"), u);
                o.put("error", false).put("id", u.get("id"));
                break;
            }
            case "forgot_password": {
                Map<String, String> u = byEmail(p.get("email"));
                if (u == null) return error("no account with this email");
                if (!u.get("active").equals("6")) {
                    String temp = Integer.toString(100000 + new Random().nextInt(900000), 36);
                    u.put("temp_password", temp);
                    System.out.println("AppServer mail to " + u.get("email") + ": your temporary password is " + temp);
                }
                o.put("error", false).put("active", u.get("active"));
                break;
            }
            case "reset_password": {
                Map<String, String> u = byEmail(p.get("email"));
                if (u == null || !p.get("temp_password").equals(u.get("temp_password"))) {
                    return error("wrong temporary password");
                }
                u.put("password", p.get("new_password"));
                u.remove("temp_password");
                o.put("error", false).put("id", u.get("id")).put("name", u.get("name"));
                break;
            }
            case "search_city": {
                JSONArray cities = new JSONArray();
                for (String[] c : CITIES) {
                    if (c[1].toLowerCase().startsWith(p.get("search").toLowerCase())) {
                        cities.put(new JSONObject().put("city_id", c[0]).put("city_name", c[1]).put("country_name", c[2]));
                    }
                }
                o.put("error", false).put("cities", cities);
                break;
            }
            case "storegcmtoken":
                user.put("token", p.get("token"));
                o.put("error", false);
                break;
            case "create_matches":
                // A poll for the new user with each user of the gender each of them looks for
                for (Map<String, String> other : users.values()) {
                    if (other != user && user.get("gender").equals(other.get("match_gender"))
                            && other.get("gender").equals(user.get("match_gender")) && poll(id, other.get("id")) == null) {
                        Map<String, String> poll = new HashMap<>();
                        poll.put("single1", id);
                        poll.put("single2", other.get("id"));
                        poll.put("state", "open");
                        polls.put(String.valueOf(polls.size() + 1), poll);
                    }
                }
                o.put("error", false);
                break;
            case "create_matchers":
                matchers.add(id);
                o.put("error", false);
                break;
            case "load_matches": {
                String found = "";
                for (String pollId : polls.keySet()) {
                    Map<String, String> poll = polls.get(pollId);
                    if (found.isEmpty() && matchers.contains(id) && poll.get("state").equals("open")
                            && !id.equals(poll.get("single1")) && !id.equals(poll.get("single2"))
                            && !votes(pollId).containsKey(id) && !profile(poll.get("single1")).isEmpty()
                            && !profile(poll.get("single2")).isEmpty()) {
                        found = pollId;
                    }
                }
                Map<String, String> poll = polls.getOrDefault(found, new HashMap<>());
                o.put("single1", poll.getOrDefault("single1", "")).put("single2", poll.getOrDefault("single2", ""))
                        .put("match_id", found).put("profile_image_1", profile(poll.get("single1")))
                        .put("profile_image_2", profile(poll.get("single2")));
                break;
            }
            case "vote_matches": {
                Map<String, String> poll = polls.get(p.get("match_id"));
                boolean result = poll != null && poll.get("state").equals("open") && !votes(p.get("match_id")).containsKey(id);
                String one = "", two = "";
                if (result) {
                    Map<String, String> pollVotes = votes(p.get("match_id"));
                    pollVotes.put(id, p.get("vote"));
                    if (pollVotes.size() >= votesPerPoll) {
                        poll.put("state", percent(p.get("match_id")) > 50 ? "match" : "closed");
                        if (poll.get("state").equals("match")) {
                            one = poll.get("single1");
                            two = poll.get("single2");
                        }
                    }
                }
                o.put("vote_result", result).put("penalty", suspensions.getOrDefault(id, 0L) > System.currentTimeMillis())
                        .put("user_id_1", one).put("user_id_2", two);
                break;
            }
            case "notify_voted_match": {
                // Tells the user of the newest match they are in
                String target = p.get("user_match_id");
                Map<String, String> match = null;
                for (Map<String, String> poll : polls.values()) {
                    if (poll.get("state").equals("match") && (target.equals(poll.get("single1")) || target.equals(poll.get("single2")))) {
                        match = poll;
                    }
                }
                if (match != null) {
                    Map<String, String> push = push(target);
                    push.put("user_match_id", match.get("single1"));
                    push.put("user_mymatch_id", match.get("single2"));
                    push.put("name", users.get(partner(match, target)).get("name"));
                }
                o.put("error", match == null);
                break;
            }
            case "load_user_match": {
                String pollId = waitingMatch(id);
                o.put("newmatch", pollId != null).put("open_polls", String.valueOf(openPolls(id).size()));
                if (pollId != null) {
                    Map<String, String> poll = polls.get(pollId);
                    Map<String, String> other = users.get(partner(poll, id));
                    o.put("match_id", pollId).put("user_match_id", other.get("id"))
                            .put("user_position", id.equals(poll.get("single1")) ? "1" : "2")
                            .put("user_match_firstname", other.get("name").split(" ")[0])
                            .put("user_match_age", age(other)).put("user_match_city", city(other)[1])
                            .put("user_match_country", city(other)[2]).put("profile_image", profile(other.get("id")))
                            .put("percent", String.valueOf(percent(pollId)))
                            .put("voters", votes(pollId).size() + " voters");
                }
                break;
            }
            case "insert_vote_mymatch": {
                Map<String, String> poll = polls.get(p.get("match_id"));
                String result = "updated_couple";
                // Only a match the user is still waiting on takes an answer
                if (poll.get("state").equals("match") && waiting(p.get("match_id"), id)) {
                    poll.put("answer" + p.get("user_position"), p.get("vote"));
                    if (p.get("vote").equals("0")) {
                        poll.put("state", "closed");
                    } else if ("1".equals(poll.get("answer1")) && "1".equals(poll.get("answer2"))) {
                        poll.put("state", "complete");
                        result = "complete_couple";
                        Map<String, String> other = users.get(partner(poll, id));
                        o.put("userMatchID", other.get("id")).put("matchName", other.get("name"));
                    }
                }
                int limbo = 0;
                for (String pollId : polls.keySet()) {
                    if (polls.get(pollId).get("state").equals("match") && waiting(pollId, id)) limbo++;
                }
                o.put("vote_result", result).put("number_limbo", String.valueOf(limbo));
                break;
            }
            case "notify_complete_match": {
                Map<String, String> push = push(p.get("user_match_id"));
                push.put("complete_match", "1");
                push.put("name", user.get("name"));
                push.put("user_match_id", id);
                push.put("match_id", p.get("match_id"));
                o.put("error", false);
                break;
            }
            case "load_upcoming_matches": {
                JSONArray list = new JSONArray();
                List<String> open = openPolls(id);
                int offset = Integer.parseInt(p.get("offset"));
                for (int i = offset; i < open.size() && i < offset + Integer.parseInt(p.get("limit")); i++) {
                    String other = partner(polls.get(open.get(i)), id);
                    list.put(new JSONObject().put("image", pictureUrl(other, profile(other))));
                }
                return list.toString();
            }
            case "loadMe":
                o.put("user_firstname", user.get("name").split(" ")[0]).put("user_age", age(user))
                        .put("user_city", city(user)[1]).put("user_country", city(user)[2])
                        .put("profile_image", profile(id)).put("approval", photoStates.getOrDefault(id + "/" + profile(id), ""))
                        .put("user_soundSwitch1", user.get("soundSwitch1")).put("user_soundSwitch2", user.get("soundSwitch2"));
                break;
            case "loadAlbum": {
                // Newest first; the profile picture is labelled "0", the others by moderation state
                List<String> names = new ArrayList<>(pictures.getOrDefault(id, new LinkedHashMap<>()).keySet());
                JSONArray list = new JSONArray();
                int offset = Integer.parseInt(p.get("offset"));
                for (int i = offset; i < names.size() && i < offset + Integer.parseInt(p.get("limit")); i++) {
                    String picture = names.get(names.size() - 1 - i);
                    list.put(new JSONObject().put("image", pictureUrl(id, picture)).put("name", picture)
                            .put("pending", picture.equals(profile(id)) ? "0" : photoStates.get(id + "/" + picture)));
                }
                return list.toString();
            }
            case "albumPicturesCount":
                o.put("areTherePhotos", String.valueOf(!pictures.getOrDefault(id, new LinkedHashMap<>()).isEmpty()));
                break;
            case "pics_create": {
                // "name" carries the user id, "timestamp" the picture name
                Map<String, String> u = users.get(p.get("name"));
                if (u == null) {
                    o.put("file_upload", "failed");
                    break;
                }
                String picture = p.get("timestamp");
                pictures.computeIfAbsent(u.get("id"), k -> new LinkedHashMap<>())
                        .put(picture, Base64.getMimeDecoder().decode(p.get("image")));
                photoStates.put(u.get("id") + "/" + picture, newPhotoState);
                if (p.get("profile").equals("1") || u.get("profile").isEmpty()) {
                    u.put("profile", picture);
                }
                // A first photo moves a user without one to complete, pending or not approved
                if (u.get("active").equals("3")) {
                    u.put("active", newPhotoState.equals("2") ? "1" : newPhotoState.equals("1") ? "4" : "5");
                }
                o.put("file_upload", "success");
                break;
            }
            case "setProfilePicture":
                if (picture(id, p.get("imageName")) == null) {
                    o.put("result", "not_found");
                } else {
                    user.put("profile", p.get("imageName"));
                    o.put("result", "success");
                }
                break;
            case "deletePicture":
                if (picture(id, p.get("imageName")) == null) {
                    o.put("result", "require_new");
                } else {
                    pictures.get(id).remove(p.get("imageName"));
                    photoStates.remove(id + "/" + p.get("imageName"));
                    if (user.get("profile").equals(p.get("imageName"))) user.put("profile", "");
                    o.put("result", "success");
                }
                break;
            case "user_status": {
                // new_approve is "false" when the newest photo was not approved
                List<String> names = new ArrayList<>(pictures.getOrDefault(id, new LinkedHashMap<>()).keySet());
                String newest = names.isEmpty() ? "" : photoStates.get(id + "/" + names.get(names.size() - 1));
                o.put("active", user.get("active")).put("new_approve", String.valueOf(!"9".equals(newest)));
                break;
            }
            case "user_update":
                user.put("active", p.get("active"));
                o.put("error", false);
                break;
            case "update_alert":
                user.put("soundSwitch1", p.get("soundSwitch1"));
                user.put("soundSwitch2", p.get("soundSwitch2"));
                o.put("error", false);
                break;
            case "verify_suspension": {
                long left = suspensions.getOrDefault(id, 0L) - System.currentTimeMillis();
                o.put("delta_hrs", left > 0 ? String.valueOf(left / 3600000) : "")
                        .put("delta_milsecs", left > 0 ? String.valueOf(left) : "");
                break;
            }
            default:
                return null;
        }
        return o.toString();
    }

    // ----- helpers -----

    private static String error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message).toString();
    }

    private static Map<String, String> byEmail(String email) {
        for (Map<String, String> u : users.values()) {
            if (u.get("email").equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private static String profile(String id) {
        return id == null || !users.containsKey(id) ? "" : users.get(id).get("profile");
    }

    private static String pictureUrl(String id, String picture) {
        return base + "pictures/" + id + "/" + picture + ".JPG";
    }

    private static String age(Map<String, String> u) {
        LocalDate birthday = LocalDate.of(Integer.parseInt(u.get("yr")), Integer.parseInt(u.get("month")) + 1,
                Integer.parseInt(u.get("day")));
        return String.valueOf(Period.between(birthday, LocalDate.now()).getYears());
    }

    private static String[] city(Map<String, String> u) {
        for (String[] c : CITIES) {
            if (c[0].equals(u.get("city_id"))) return c;
        }
        return new String[]{"", "", ""};
    }

    private static Map<String, String> votes(String pollId) {
        return votes.computeIfAbsent(pollId, k -> new HashMap<>());
    }

    private static long percent(String pollId) {
        int cute = 0;
        for (String vote : votes(pollId).values()) {
            if (vote.equals("1")) cute++;
        }
        return votes(pollId).isEmpty() ? 0 : Math.round(100.0 * cute / votes(pollId).size());
    }

    private static String poll(String one, String two) {
        for (String pollId : polls.keySet()) {
            Map<String, String> poll = polls.get(pollId);
            if ((poll.get("single1").equals(one) && poll.get("single2").equals(two))
                    || (poll.get("single1").equals(two) && poll.get("single2").equals(one))) return pollId;
        }
        return null;
    }

    private static String partner(Map<String, String> poll, String id) {
        return id.equals(poll.get("single1")) ? poll.get("single2") : poll.get("single1");
    }

    private static List<String> openPolls(String id) {
        List<String> open = new ArrayList<>();
        for (String pollId : polls.keySet()) {
            Map<String, String> poll = polls.get(pollId);
            if (poll.get("state").equals("open") && (id.equals(poll.get("single1")) || id.equals(poll.get("single2")))) {
                open.add(pollId);
            }
        }
        return open;
    }

    // A match the user belongs to and has not answered yet
    private static boolean waiting(String pollId, String id) {
        Map<String, String> poll = polls.get(pollId);
        return (id.equals(poll.get("single1")) && !poll.containsKey("answer1"))
                || (id.equals(poll.get("single2")) && !poll.containsKey("answer2"));
    }

    private static String waitingMatch(String id) {
        for (String pollId : polls.keySet()) {
            if (polls.get(pollId).get("state").equals("match") && waiting(pollId, id)) return pollId;
        }
        return null;
    }

    private static Map<String, String> push(String to) {
        Map<String, String> push = new HashMap<>();
        push.put("to", to);
        push.put("token", users.containsKey(to) ? users.get(to).get("token") : null);
        pushes.add(push);
        return push;
    }
}
