// Stand-in for the portal's database: the seed data from stubs/server/seed.json, held and changed in memory.
package stub.portal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every collection of the seed file is a JSON array of objects; handlers read and change them
 * under the store's lock. Also holds the issued access tokens and SMS codes.
 */
public class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokenUser = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    /** Last SMS code sent to each mobile number. */
    private final Map<String, String> smsByMobile = new HashMap<>();
    /** checkcode (handed to the app when a code is sent) to the mobile it was sent to. */
    private final Map<String, String> checkcodeMobile = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** The highest id removed from each collection, which insert never hands out again. */
    private final Map<String, Long> removedIds = new HashMap<>();
    /** One-time tickets handed out after an SMS check, e.g. for a password reset, to the user id. */
    private final Map<String, String> tickets = new HashMap<>();

    Store(Path seed) throws IOException {
        data = new JSONObject(Files.readString(seed, StandardCharsets.UTF_8));
    }

    /** The seed's settings object (not a list), e.g. "app", "icons". */
    synchronized JSONObject settings(String name) {
        JSONObject o = data.optJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            data.put(name, o);
        }
        return o;
    }

    /** A live copy-safe snapshot of a collection. */
    synchronized List<JSONObject> all(String collection) {
        JSONArray arr = array(collection);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    synchronized JSONObject find(String collection, String field, String value) {
        for (JSONObject o : all(collection)) {
            if (value != null && value.equals(Json.s(o, field))) return o;
        }
        return null;
    }

    /** Adds an object with the next numeric id, above every id the collection holds or held, and returns it. */
    synchronized JSONObject insert(String collection, JSONObject o) {
        long max = removedIds.getOrDefault(collection, 0L);
        for (JSONObject e : all(collection)) {
            max = Math.max(max, (long) Json.num(Json.s(e, "id")));
        }
        o.put("id", String.valueOf(max + 1));
        array(collection).put(o);
        return o;
    }

    synchronized boolean remove(String collection, JSONObject o) {
        JSONArray arr = array(collection);
        for (int i = 0; i < arr.length(); i++) {
            if (arr.get(i) == o) {
                removedIds.merge(collection, (long) Json.num(Json.s(o, "id")), Math::max);
                arr.remove(i);
                return true;
            }
        }
        return false;
    }

    private JSONArray array(String collection) {
        JSONArray arr = data.optJSONArray(collection);
        if (arr == null) {
            arr = new JSONArray();
            data.put(collection, arr);
        }
        return arr;
    }

    synchronized int count(String key) {
        int n = counters.getOrDefault(key, 0) + 1;
        counters.put(key, n);
        return n;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ----- sessions -----

    synchronized String issueToken(JSONObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        tokenUser.put(token, Json.s(user, "id"));
        tokenExpiry.put(token, System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return token;
    }

    synchronized long tokenExpiry(String token) {
        return tokenExpiry.getOrDefault(token, 0L);
    }

    /** Ends a session: the token no longer names its user. */
    synchronized void dropToken(String token) {
        tokenUser.remove(token);
        tokenExpiry.remove(token);
    }

    /** The user an unexpired token belongs to, or null. */
    synchronized JSONObject userByToken(String token) {
        String id = tokenUser.get(token);
        if (id == null || tokenExpiry(token) < System.currentTimeMillis() / 1000) return null;
        return find("users", "id", id);
    }

    // ----- SMS codes -----

    /** Sends (records) a new 6-digit code to mobile and returns the checkcode that pairs with it. */
    synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsByMobile.put(mobile, code);
        String checkcode = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        checkcodeMobile.put(checkcode, mobile);
        return checkcode;
    }

    synchronized String lastSms(String mobile) {
        return smsByMobile.get(mobile);
    }

    /** True when code is the last one sent to mobile (and checkcode, if given, was issued for it); a used code is spent. */
    synchronized boolean checkSms(String mobile, String checkcode, String code) {
        if (checkcode != null && !checkcode.isEmpty() && !mobile.equals(checkcodeMobile.get(checkcode))) return false;
        String sent = smsByMobile.get(mobile);
        if (sent == null || !sent.equals(code)) return false;
        smsByMobile.remove(mobile);
        if (checkcode != null) checkcodeMobile.remove(checkcode);
        return true;
    }

    synchronized String issueTicket(String userId) {
        String ticket = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tickets.put(ticket, userId);
        return ticket;
    }

    /** The user id a ticket was issued for, or null; the ticket is spent. */
    synchronized String takeTicket(String ticket) {
        return tickets.remove(ticket);
    }
}
