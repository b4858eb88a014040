// Stand-in for the app's backend: routes every HTTP(S) request (SOAP, JSON APIs, uploads, pages, images).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import standin.BackendServer.Req;
import standin.BackendServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sends each request to a handler chosen by its method and lpath, and the handlers read and change
 * the shared Store. SOAP posts go to Soap, and a GET for a path held in the store's files is
 * served before any other route. All other GET and POST paths return JSON, HTML pages or plain
 * text. Handlers look up the user by the id in the query or the JSON body, then add exam
 * histories, logs, clues, track points, faces and ID-card photos to the store's collections. A
 * JSONException or IllegalArgumentException from a handler becomes a 200 reply with status 1, and
 * an unknown route gets a 404.
 */
final class Api {
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private final Store s;
    private final Soap soap;

    Api(Store s) { this.s = s; this.soap = new Soap(s); }

    Resp route(Req q) {
        String p = q.lpath;
        boolean get = q.method.equals("GET"), post = q.method.equals("POST");
        if (p.equals("/qbhsservice.asmx") && post) return soap(q);
        if (get && s.files.containsKey(q.path)) return Resp.of(200, mime(q.path), s.files.get(q.path));
        try {
            if (get) {
                if (p.startsWith("/admin/app/checkversion/")) return checkVersion(q);
                if (p.startsWith("/admin/chakong/detail/")) return wantedPage(q);
                switch (p) {
                    case "/api/common/getconfig": return config(q);
                    case "/api/learning/getmarks": return marks(q);
                    case "/api/learning/getlearnlist": return userRows(q, "learnlog");
                    case "/api/learning/getmarkslist": return userRows(q, "marklog");
                    case "/api/learning/getrules": return model("0", "", s.arr("rules"));
                    case "/api/learning/get": return questions(q);
                    case "/api/histories/get": return historyTimes(q);
                    case "/api/learning/gethistorylist": return historyList(q);
                    case "/api/learning/getvideos": return model("0", "", s.arr("videos"));
                    case "/api/yunzhixing/list": return wantedList();
                    case "/api/yunzhixing/get": return wantedDetail(q);
                    case "/api/qingjia/getzrpolice": return zrPolice(q);
                    case "/api/fence/get": return fences(q);
                    case "/api/track/gethistory": return trackHistory(q);
                }
                JSONObject page = s.seed.getJSONObject("pages").optJSONObject(p);
                if (page != null) return html(page.getString("title"), page.getString("body"));
            } else if (post) {
                switch (p) {
                    case "/api/learning/submit": return submitExam(q);
                    case "/api/learning/addduration": return addDuration(q);
                    case "/api/common/suggestion": return suggestion(q);
                    case "/api/yunzhixing/xiansuo": return clue(q);
                    case "/api/learning/liveness": return liveness(q);
                    case "/handler/avataruploadnew.ashx": case "/handler/avatarupload.ashx": return avatarUpload(q);
                    case "/api/face/uploadidcard": return uploadIdCard(q);
                    case "/api/face/putidcarderrormessage": {
                        s.idcardErrors.put(new JSONObject(q.text()).put("time", Store.now()));
                        return json(new JSONObject().put("state", "0").put("message", "ok"));
                    }
                    case "/api/track/addpoint": return addPoint(q);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            return Resp.of(200, JSON, new JSONObject().put("status", 1).put("message", "请求格式不正确: " + e.getMessage()).toString());
        }
        return Resp.of(404, "text/plain; charset=utf-8", "not found: " + q.method + " " + q.path);
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private static Resp json(Object o) { return Resp.of(200, JSON, o.toString()); }
    private static Resp model(String code, String info, Object data) {
        return json(new JSONObject().put("StatusCode", code).put("Info", info).put("Data", data == null ? JSONObject.NULL : data));
    }
    private static Resp status(int st, String msg) { return json(new JSONObject().put("message", msg).put("status", st)); }
    private static Resp html(String title, String body) {
        return Resp.of(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Soap.esc(title)
                + "</title></head><body><h2>" + Soap.esc(title) + "</h2>" + body + "</body></html>");
    }
    private static String mime(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
    private static JSONObject body(Req q) {
        String t = q.text().trim();
        if (!t.startsWith("{")) throw new IllegalArgumentException("JSON object expected");
        return new JSONObject(t);
    }
    private static byte[] b64(String v) {
        if (v == null || v.isBlank()) throw new IllegalArgumentException("empty image");
        return Base64.getMimeDecoder().decode(v.replaceFirst("^data:[^,]*,", ""));
    }

    // ---- SOAP -------------------------------------------------------------------------------------------

    private Resp soap(Req q) {
        String xml = "text/xml; charset=utf-8";
        String method = "?";
        try {
            Object[] parsed = Soap.parse(q.body);
            method = (String) parsed[0];
            @SuppressWarnings("unchecked") Map<String, String> params = (Map<String, String>) parsed[1];
            String text = soap.call(method, params);
            Resp r = Resp.of(200, xml, Soap.envelope(method, text));
            r.note = " [" + method + " " + params + " => " + (text.length() > 160 ? text.substring(0, 160) + "..." : text) + "]";
            return r;
        } catch (Soap.Fault f) {
            Resp r = Resp.of(500, xml, Soap.fault("Client", f.getMessage()));
            r.note = " [" + method + " fault: " + f.getMessage() + "]";
            return r;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Resp.of(500, xml, Soap.fault("Server", String.valueOf(e)));
        }
    }

    // ---- app, config, pages ---------------------------------------------------------------------------

    private Resp checkVersion(Req q) {
        JSONObject v = s.seed.getJSONObject("appVersion");
        String have = q.query.getOrDefault("v", "0");
        if (Store.compareVersions(v.getString("version"), have.isBlank() ? "0" : have) <= 0) return json(new JSONObject());
        return json(new JSONObject().put("update", new JSONObject().put("version", v.getString("version"))
                .put("message", v.getString("message")).put("url", v.getString("url")).put("force", v.getString("force"))));
    }

    private Resp config(Req q) {
        JSONObject c = new JSONObject();
        JSONObject seed = s.seed.getJSONObject("config");
        for (String k : new String[]{"content1", "title1", "time1", "id1", "url1", "url2", "id2", "detail1", "id3", "url3", "id4",
                "url4", "detail3", "tip1", "tip3", "servicecenterphone", "title3", "time3", "content3"})
            c.put(k, seed.optString(k, ""));
        // The notice is forced ("1") for the user types the seed lists.
        if (("," + seed.optString("tip3Types") + ",").contains("," + q.query.get("type") + ",")) c.put("tip3", "1");
        return json(c);
    }

    // ---- learning and exams ---------------------------------------------------------------------------

    private Resp marks(Req q) {
        JSONObject u = s.user(q.query.get("id"));
        if (u == null) return json(new JSONObject().put("Marks", "0").put("Duration", "0"));
        return json(new JSONObject().put("Marks", u.optString("marks", "0"))
                .put("Duration", String.valueOf(u.optInt("studySeconds") / 60)));
    }

    private Resp userRows(Req q, String key) {
        JSONObject u = s.user(q.query.get("id"));
        if (u == null) return model("1", "用户不存在", new JSONArray());
        JSONArray rows = u.optJSONArray(key) == null ? new JSONArray() : u.getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) out.put(rows.get(i));   // newest first
        return model("0", "", out);
    }

    private JSONObject question(JSONObject src) {
        JSONObject o = new JSONObject().put("id", src.getInt("id")).put("title", src.getString("title")).put("type", src.getInt("type"));
        JSONArray opts = src.optJSONArray("options");
        StringBuilder answer = new StringBuilder();
        List<String> right = Arrays.asList(src.getString("answerId").split(","));
        for (int i = 0; i < 6; i++) {
            String opt = src.has("option" + i) ? src.getString("option" + i) : (opts != null && i < opts.length() ? opts.getString(i) : "");
            o.put("option" + i, opt);
            if (right.contains(String.valueOf(i))) answer.append(answer.length() > 0 ? "；" : "").append(opt);
        }
        return o.put("answerId", src.getString("answerId")).put("answer", src.has("answer") ? src.getString("answer") : answer.toString())
                .put("isFinish", src.optBoolean("isFinish", false)).put("selectedId", src.optString("selectedId", ""))
                .put("chapter", src.optString("chapter", ""));
    }

    private Resp questions(Req q) {
        JSONObject u = s.user(q.query.get("id"));
        if (u == null) return Resp.of(404, JSON, new JSONObject().put("StatusCode", "1").put("Info", "用户不存在").toString());
        JSONArray a = new JSONArray();
        // The seed's questions are the bail (取保候审) exam; a person under another measure gets an empty exam.
        if ("取保候审".equals(u.optString("casetype"))) for (Object o : s.arr("questions")) a.put(question((JSONObject) o));
        return model("0", "", a);
    }

    private List<JSONObject> histories(String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.arr("histories")) if (String.valueOf(((JSONObject) o).get("user")).equals(userId)) out.add((JSONObject) o);
        out.sort(Comparator.comparing((JSONObject h) -> h.getString("finishTime")).reversed());
        return out;
    }

    private Resp historyTimes(Req q) {
        JSONArray a = new JSONArray();
        for (JSONObject h : histories(String.valueOf(q.query.get("id")).trim())) a.put(h.getString("finishTime"));
        return model("0", "", a);
    }

    private Resp historyList(Req q) {
        String id = String.valueOf(q.query.get("id")).trim(), time = String.valueOf(q.query.get("time")).trim();
        for (JSONObject h : histories(id)) {
            if (!h.getString("finishTime").equals(time)) continue;
            JSONArray a = new JSONArray();
            for (Object o : h.getJSONArray("questions"))
                a.put(question((JSONObject) o).put("usrId", id).put("finishTime", time));
            return model("0", "", a);
        }
        return model("1", "未找到该次考试记录", new JSONArray());
    }

    private Resp submitExam(Req q) {
        JSONObject b = body(q);
        JSONObject u = s.user(b.optString("id"));
        if (u == null) return status(1, "用户不存在");
        JSONArray qs = b.optJSONArray("questions");
        if (qs == null || qs.isEmpty()) return status(1, "没有答题内容");
        int right = 0;
        JSONArray kept = new JSONArray();
        for (Object o : qs) {
            JSONObject x = (JSONObject) o;
            if (!x.has("id") || !x.has("title") || !x.has("answerId")) return status(1, "题目格式不正确");
            JSONObject k = question(x).put("isFinish", true);
            if (norm(k.getString("selectedId")).equals(norm(k.getString("answerId")))) right++;
            kept.put(k);
        }
        int marks = b.has("marks") ? b.getInt("marks") : right * 100 / qs.length();
        String time = Store.now(), chapter = b.optString("chapter", kept.getJSONObject(0).optString("chapter", ""));
        s.arr("histories").put(new JSONObject().put("user", u.getInt("id")).put("finishTime", time).put("chapter", chapter)
                .put("marks", marks).put("questions", kept));
        u.put("marks", String.valueOf(marks));
        if (!u.has("marklog")) u.put("marklog", new JSONArray());
        u.getJSONArray("marklog").put(time + " " + chapter + " " + marks + "分");
        return status(0, "提交成功");
    }

    private static String norm(String ids) {
        String[] a = ids.replace(" ", "").split(",");
        Arrays.sort(a);
        return String.join(",", a);
    }

    private Resp addDuration(Req q) {
        JSONObject b = body(q);
        JSONObject u = s.user(b.optString("id"));
        int sec = b.optInt("duration", -1);
        if (u == null) return status(1, "用户不存在");
        if (sec <= 0 || sec > 24 * 3600) return status(1, "学习时长不正确");
        u.put("studySeconds", u.optInt("studySeconds") + sec);
        if (!u.has("learnlog")) u.put("learnlog", new JSONArray());
        u.getJSONArray("learnlog").put(Store.fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()) + " 在线学习 "
                + (sec >= 60 ? sec / 60 + "分钟" : sec + "秒"));
        return status(0, "提交成功");
    }

    private Resp suggestion(Req q) {
        JSONObject b = body(q);
        if (b.optString("message").isBlank()) return status(1, "请输入反馈内容");
        if (s.user(String.valueOf(b.opt("id"))) == null) return status(1, "用户不存在");
        s.suggestions.put(b.put("time", Store.now()));
        return status(0, "提交成功");
    }

    // ---- wanted persons -------------------------------------------------------------------------------

    private static final String[] CHAKONG = {"Ajmc", "Ajbh", "Xm", "Xb", "Type", "Xsje", "AddUserName", "CreatedS"};
    private static final String[] DETAIL = {"Cym", "Nl", "Sfzh", "Lxdh", "Tmtz", "Detail", "Photo"};

    private JSONObject wanted(String id) {
        for (Object o : s.arr("wanted")) if (String.valueOf(((JSONObject) o).getInt("Id")).equals(id == null ? "" : id.trim())) return (JSONObject) o;
        return null;
    }

    private Resp wantedList() {
        JSONArray a = new JSONArray();
        for (Object o : s.arr("wanted")) {
            JSONObject w = (JSONObject) o, r = new JSONObject().put("Id", w.getInt("Id"));
            for (String k : CHAKONG) r.put(k, w.optString(k, ""));
            a.put(r);
        }
        return model("0", "", a);
    }

    private Resp wantedDetail(Req q) {
        JSONObject w = wanted(q.query.get("id"));
        if (w == null) return Resp.of(404, JSON, new JSONObject().put("StatusCode", "1").put("Info", "未找到该记录").toString());
        JSONObject r = new JSONObject().put("Id", w.getInt("Id"));
        for (String k : CHAKONG) r.put(k, w.optString(k, ""));
        for (String k : DETAIL) r.put(k, w.optString(k, ""));
        return model("0", "", r);
    }

    private Resp wantedPage(Req q) {
        String[] parts = q.path.split("/");   // /admin/chakong/detail/{zxid}/{uid}
        JSONObject w = wanted(parts.length > 4 ? parts[4] : "");
        if (w == null) return Resp.of(404, HTML, "<html><body>未找到该记录</body></html>");
        StringBuilder b = new StringBuilder("<table border=\"1\">");
        String[][] rows = {{"姓名", "Xm"}, {"性别", "Xb"}, {"曾用名", "Cym"}, {"年龄", "Nl"}, {"身份证号", "Sfzh"}, {"联系电话", "Lxdh"},
                {"体貌特征", "Tmtz"}, {"案件名称", "Ajmc"}, {"案件编号", "Ajbh"}, {"类型", "Type"}, {"悬赏金额", "Xsje"}, {"详情", "Detail"},
                {"发布人", "AddUserName"}, {"发布时间", "CreatedS"}};
        for (String[] r : rows) b.append("<tr><th>").append(r[0]).append("</th><td>").append(Soap.esc(w.optString(r[1], ""))).append("</td></tr>");
        b.append("</table>");
        if (!w.optString("Photo").isEmpty()) b.append("<p><img src=\"").append(w.getString("Photo")).append("\" width=\"120\"></p>");
        b.append("<h3>线索</h3><ul>");
        int n = 0;
        for (Object o : s.clues) {
            JSONObject c = (JSONObject) o;
            if (!c.optString("zxid").equals(String.valueOf(w.getInt("Id")))) continue;
            n++;
            b.append("<li>").append(Soap.esc(c.optString("time"))).append(" ").append(Soap.esc(c.optString("text"))).append("</li>");
        }
        if (n == 0) b.append("<li>暂无线索</li>");
        return html("执行对象详情", b.append("</ul>").toString());
    }

    private Resp clue(Req q) {
        JSONObject b = body(q);
        if (b.optString("text").isBlank()) return status(1, "请输入线索内容");
        if (wanted(b.optString("zxid")) == null) return status(1, "未找到该执行对象");
        s.clues.put(b.put("zxid", b.optString("zxid").trim()).put("time", Store.now()));
        return status(0, "提交成功");
    }

    // ---- leave, fences, track -------------------------------------------------------------------------

    private Resp zrPolice(Req q) {
        JSONObject u = s.user(q.query.get("id"));
        JSONObject police = u == null ? null : s.user(u.optInt("police"));
        return json(JSONObject.quote(police == null ? "" : police.getString("name") + " " + police.optString("phone", "")));
    }

    private Resp fences(Req q) {
        JSONObject u = s.user(q.query.get("id"));
        JSONArray a = new JSONArray();
        for (Object o : s.arr("fences")) {
            JSONObject f = (JSONObject) o;
            if (u != null && s.isPersonOf(u, f.getInt("person")))
                a.put(new JSONObject().put("Area", f.getInt("Area")).put("Boundaries", f.getJSONArray("Boundaries")));
        }
        return json(new JSONObject().put("StatusCode", u == null ? "1" : "0").put("Info", u == null ? "用户不存在" : "").put("Data", a));
    }

    private Resp addPoint(Req q) {
        JSONObject b = body(q);
        String entity = b.optString("entityName").trim();
        double lat = b.optDouble("latitude", Double.NaN), lng = b.optDouble("longitude", Double.NaN);
        if (entity.isEmpty() || Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180)
            return json(new JSONObject().put("status", 1).put("message", "参数错误"));
        long t = b.optLong("locTime", 0);
        s.arr("trackPoints").put(new JSONObject().put("entityName", entity).put("latitude", lat).put("longitude", lng)
                .put("locTime", t > 0 ? t : System.currentTimeMillis() / 1000));
        return json(new JSONObject().put("status", 0).put("message", "成功"));
    }

    private Resp trackHistory(Req q) {
        String entity = q.query.getOrDefault("entityName", "").trim();
        long from = parseLong(q.query.get("startTime"), 0), to = parseLong(q.query.get("endTime"), Long.MAX_VALUE);
        if (entity.isEmpty()) return json(new JSONObject().put("status", 1).put("message", "缺少entityName").put("points", new JSONArray()));
        List<JSONObject> pts = new ArrayList<>();
        for (Object o : s.arr("trackPoints")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("entityName").equals(entity) && p.getLong("locTime") >= from && p.getLong("locTime") <= to) pts.add(p);
        }
        pts.sort(Comparator.comparingLong(p -> p.getLong("locTime")));
        JSONArray a = new JSONArray();
        for (JSONObject p : pts) a.put(new JSONObject().put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")).put("locTime", p.getLong("locTime")));
        return json(new JSONObject().put("status", 0).put("message", "成功").put("points", a));
    }

    private static long parseLong(String v, long d) {
        try { return v == null || v.isBlank() ? d : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return d; }
    }

    // ---- faces and ID cards ---------------------------------------------------------------------------

    /** First face of a user becomes the reference; later ones pass when they are the same picture. */
    private boolean faceMatches(int userId, byte[] img) {
        byte[] ref = s.faces.get(userId);
        if (ref == null) { s.faces.put(userId, img); return true; }
        return Arrays.equals(ref, img);
    }

    private Resp avatarUpload(Req q) {
        String ct = q.headers.getOrDefault("content-type", "");
        int bi = ct.toLowerCase().indexOf("boundary=");
        if (bi < 0) return Resp.of(200, "text/plain", "2");
        String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String raw = new String(q.body, StandardCharsets.ISO_8859_1);   // byte-preserving
        int part = raw.indexOf("--" + boundary);
        int headEnd = part < 0 ? -1 : raw.indexOf("\r\n\r\n", part);
        if (headEnd < 0) return Resp.of(200, "text/plain", "2");
        String head = raw.substring(part, headEnd);
        int end = raw.indexOf("\r\n--" + boundary, headEnd + 4);
        byte[] img = raw.substring(headEnd + 4, end < 0 ? raw.length() : end).getBytes(StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"(\\d+)_").matcher(head);
        JSONObject u = m.find() ? s.user(m.group(1)) : null;
        if (u == null || img.length == 0) return Resp.of(200, "text/plain", "2");
        boolean ok = faceMatches(u.getInt("id"), img);
        Resp r = Resp.of(200, "text/plain", ok ? "0" : "1");
        r.note = " [face of " + u.getInt("id") + ": " + (ok ? "pass" : "mismatch") + ", " + img.length + "B]";
        return r;
    }

    private Resp liveness(Req q) {
        JSONObject b = body(q);
        JSONObject u = s.user(b.optString("id"));
        if (u == null || u.getInt("type") != 1) return status(1, "用户不存在");
        // Only judges the photo; the check-in itself is the face upload and GetQiandaoNew with add=1.
        return b64(b.optString("image")).length > 0 ? status(0, "检测成功") : status(1, "未检测到人脸");
    }

    private Resp uploadIdCard(Req q) {
        JSONObject b = body(q);
        JSONObject u = s.user(String.valueOf(b.opt("FID")));
        String side = b.optString("Position");
        if (u == null || u.getInt("type") != 1) return json(new JSONObject().put("state", "1").put("message", "未找到该人员"));
        if (!side.equals("front") && !side.equals("back")) return json(new JSONObject().put("state", "1").put("message", "Position必须为front或back"));
        if (side.equals("front") && (!u.getString("name").equals(b.optString("Name")) || !u.getString("idcard").equalsIgnoreCase(b.optString("IDCard"))))
            return json(new JSONObject().put("state", "1").put("message", "身份证信息与登记信息不一致"));
        s.files.put("/upload/idcard/" + u.getInt("id") + "_" + side + ".jpg", b64(b.optString("Photo")));
        return json(new JSONObject().put("state", "0").put("message", "ok"));
    }
}
