// Stand-in for the app's backend: the in-memory data, loaded from seed.json, and the rules that tie users together.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final Object LOCK = new Object();
    final JSONObject seed;
    final long startMillis = System.currentTimeMillis();
    final Map<String, byte[]> files = new HashMap<>();      // served binary files by path, e.g. /upload/idcard/1001_front.jpg
    final Map<Integer, byte[]> faces = new HashMap<>();     // reference face of each user id
    final JSONArray pushes = new JSONArray(), scans = new JSONArray(), suggestions = new JSONArray(),
            clues = new JSONArray(), idcardErrors = new JSONArray();

    Store(Path seedFile) throws Exception {
        seed = new JSONObject(Files.readString(seedFile));
        for (String k : new String[]{"users", "leaves", "checkins", "fences", "track", "purchases", "violations",
                "questions", "rules", "videos", "histories", "wanted"})
            if (!seed.has(k)) seed.put(k, new JSONArray());
        // Track points are stored as minutes before server start; turn them into epoch seconds.
        JSONArray pts = new JSONArray();
        for (Object o : seed.getJSONArray("track")) {
            JSONObject t = (JSONObject) o;
            for (Object p : t.getJSONArray("points")) {
                JSONArray a = (JSONArray) p;
                pts.put(new JSONObject().put("entityName", t.getString("entityName"))
                        .put("locTime", startMillis / 1000 - a.getLong(0) * 60)
                        .put("latitude", a.getDouble(1)).put("longitude", a.getDouble(2)));
            }
        }
        seed.put("trackPoints", pts);
    }

    JSONArray arr(String k) { return seed.getJSONArray(k); }

    static String now() { return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()); }
    static String fmt(String pattern, long millis) { return new SimpleDateFormat(pattern).format(new Date(millis)); }
    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    int nextId(String list) {
        int max = 0;
        for (Object o : arr(list)) max = Math.max(max, ((JSONObject) o).optInt("id"));
        return max + 1;
    }

    JSONObject user(int id) {
        for (Object o : arr("users")) if (((JSONObject) o).getInt("id") == id) return (JSONObject) o;
        return null;
    }
    JSONObject user(String id) { return user(toInt(id, -1)); }

    JSONObject userByNameCard(String name, String idcard) {
        for (Object o : arr("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("name").equals(name == null ? "" : name.trim())
                    && u.getString("idcard").equalsIgnoreCase(idcard == null ? "" : idcard.trim())) return u;
        }
        return null;
    }

    /** The supervised persons (type 1) a user looks after: a person himself, a guarantor's, a police officer's,
     *  a community worker's; type 4 police see every person. */
    List<JSONObject> personsOf(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        if (u == null) return out;
        int id = u.getInt("id"), type = u.getInt("type");
        for (Object o : arr("users")) {
            JSONObject p = (JSONObject) o;
            if (p.getInt("type") != 1) continue;
            boolean mine = switch (type) {
                case 1 -> p.getInt("id") == id;
                case 2 -> p.optInt("guarantor") == id;
                case 3 -> p.optInt("police") == id;
                case 4 -> true;
                case 5 -> p.optInt("community") == id;
                default -> false;
            };
            if (mine) out.add(p);
        }
        return out;
    }

    boolean isPersonOf(JSONObject u, int personId) {
        for (JSONObject p : personsOf(u)) if (p.getInt("id") == personId) return true;
        return false;
    }

    /** Whether user u must act on leave request l now (mirrors the approval screen's rules). */
    boolean mustAct(JSONObject u, JSONObject l) {
        if (!isPersonOf(u, l.getInt("person")) || !l.getString("State").equals("0")) return false;
        int type = u.getInt("type");
        String police = l.getString("Police");
        boolean isPolice = type == 3 || type == 4;
        if (l.getString("NeedBZR").equals("1")) {
            if (l.getString("QuBaoFangShi").equals("1")) {
                String bzr = l.getString("BZRState");
                return (type == 2 && bzr.equals("0")) || (isPolice && bzr.equals("1"));
            }
            return isPolice;
        }
        if (type == 4) return police.isEmpty() || police.equals("-1") || police.equals("0");
        return type == 3 && police.equals(String.valueOf(u.getInt("id")));
    }

    int pendingLeaves(JSONObject u) {
        int n = 0;
        for (Object o : arr("leaves")) if (mustAct(u, (JSONObject) o)) n++;
        return n;
    }

    JSONObject leave(int id) {
        for (Object o : arr("leaves")) if (((JSONObject) o).getInt("id") == id) return (JSONObject) o;
        return null;
    }

    /** Records a check-in of a person; source is "face", "scan", ... */
    JSONObject addCheckin(JSONObject person, String lat, String lng, String addr, String source) {
        JSONObject c = new JSONObject().put("id", nextId("checkins")).put("person", person.getInt("id"))
                .put("time", now()).put("latitude", lat == null ? "" : lat).put("longitude", lng == null ? "" : lng)
                .put("addr", addr == null ? "" : addr).put("source", source);
        arr("checkins").put(c);
        return c;
    }

    /** Newest track point of an entity (user id as text), or null. */
    JSONObject lastPoint(String entity) {
        JSONObject best = null;
        for (Object o : arr("trackPoints")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("entityName").equals(entity) && (best == null || p.getLong("locTime") > best.getLong("locTime")))
                best = p;
        }
        return best;
    }

    /** Ids and names of a user's persons, comma-separated, for idlist/namelist. */
    String[] idNameLists(JSONObject u) {
        if (u.getInt("type") == 1) return new String[]{"", ""};
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (JSONObject p : personsOf(u)) {
            if (ids.length() > 0) { ids.append(','); names.append(','); }
            ids.append(p.getInt("id"));
            names.append(p.getString("name"));
        }
        return new String[]{ids.toString(), names.toString()};
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i], 0) : 0, q = i < y.length ? toInt(y[i], 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
