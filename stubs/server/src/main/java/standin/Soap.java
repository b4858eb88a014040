// Stand-in for the app's backend: the SOAP 1.1 service at /QbhsService.asmx (methods named by the body element).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final Store s;

    Soap(Store s) { this.s = s; }

    /** Thrown for unknown methods or bad requests; the caller answers with a SOAP fault and HTTP 500. */
    static final class Fault extends Exception { Fault(String m) { super(m); } }

    /** Parses the envelope; returns {method, params}. */
    static Object[] parse(byte[] body) throws Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyEl = null;
            for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && "Body".equals(n.getLocalName())) bodyEl = (Element) n;
            Element m = bodyEl == null ? null : firstElement(bodyEl);
            if (m == null) throw new Fault("No method in soap:Body");
            Map<String, String> p = new HashMap<>();
            for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element e)) continue;
                boolean nil = false;
                for (int i = 0; i < e.getAttributes().getLength(); i++) {
                    Node a = e.getAttributes().item(i);
                    if (("null".equals(a.getLocalName()) || "nil".equals(a.getLocalName())) && "true".equals(a.getNodeValue())) nil = true;
                }
                p.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
            return new Object[]{m.getLocalName(), p};
        } catch (Fault f) {
            throw f;
        } catch (Exception e) {
            throw new Fault("Bad SOAP request: " + e.getMessage());
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) return e;
        return null;
    }

    static String envelope(String method, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(text) + "</" + method
                + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault><faultcode>soap:"
                + code + "</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Runs a method and returns the text of its Result element. */
    String call(String m, Map<String, String> p) throws Fault {
        switch (m) {
            case "GetSingleUserNew3": {
                JSONObject u = s.user(p.get("id"));
                if (u != null && Store.toInt(p.get("type"), -1) != u.getInt("type")) u = null;
                return userReply(u, u == null ? "用户不存在" : "登录成功", true);
            }
            case "GetUserNew2": {
                if (blank(p.get("name")) || blank(p.get("idcard"))) return userReply(null, "请输入姓名和身份证号", false);
                JSONObject u = s.userByNameCard(p.get("name"), p.get("idcard"));
                return userReply(u, u == null ? "用户不存在，请核对姓名和身份证号" : "登录成功", false);
            }
            case "LoadData": {
                JSONObject u = s.user(p.get("id"));
                if (u == null) return new JSONObject().put("result", 1).put("message", "用户不存在").put("qjcount", 0).toString();
                return new JSONObject().put("result", 0).put("message", "").put("qjcount", s.pendingLeaves(u)).toString();
            }
            case "UploadScanData": return uploadScan(p);
            case "LoadReportData": return report(p);
            case "PushQiandaoNew": return push(p);
            case "HasAvatar": {
                JSONObject u = s.user(p.get("id"));
                return new JSONObject().put("result", u != null && s.faces.containsKey(u.getInt("id")) ? 0 : 1).toString();
            }
            case "GetQiandaoNew": return getQiandao(p);
            case "GetQiandaoAllList": {
                JSONObject u = s.user(p.get("id"));
                if (u == null) return "[]";
                List<JSONObject> ps = s.personsOf(u);
                return checkinRows(c -> ps.stream().anyMatch(x -> x.getInt("id") == c.getInt("person"))).toString();
            }
            case "QingJiaNew": return newLeave(p);
            case "GeQingjiaListNew": return leaves(p, false);
            case "GeQingjiaAllListNew": return leaves(p, true);
            case "SetQingJiaBZRState": return setLeave(p, true);
            case "SetQingJiaStateNew": return setLeave(p, false);
            case "LoadCaseInfo": {
                JSONObject u = s.user(p.get("id"));
                if (u == null || u.getInt("type") != 1)
                    return new JSONObject().put("result", 1).put("message", "未找到该人员").put("name", "").put("idcard", "").put("front", "").put("back", "").toString();
                return new JSONObject().put("result", 0).put("message", "").put("name", u.getString("name")).put("idcard", u.getString("idcard"))
                        .put("front", cardUrl(u, "front")).put("back", cardUrl(u, "back")).toString();
            }
            case "GetSMSUser": {
                JSONArray a = new JSONArray();
                if (s.user(p.get("id")) == null) return new JSONObject().put("result", 1).put("message", "用户不存在").toString();
                for (JSONObject x : s.personsOf(s.user(p.get("id")))) a.put(new JSONObject().put("ID", String.valueOf(x.getInt("id"))).put("Name", x.getString("name")));
                return a.toString();
            }
            case "LoadSMSData": {
                JSONObject u = s.user(p.get("id"));
                if (u == null) return new JSONObject().put("code", "1").put("count", "0").put("message", "未找到该人员").toString();
                return new JSONObject().put("code", "0").put("count", String.valueOf(u.optInt("smscount"))).toString();
            }
            case "LoadSMSBuyList": {
                JSONArray a = new JSONArray();
                int pid = Store.toInt(p.get("id"), -1);
                for (Object o : s.arr("purchases")) {
                    JSONObject b = (JSONObject) o;
                    if (b.getInt("person") != pid) continue;
                    a.put(new JSONObject().put("ID", String.valueOf(b.getInt("id"))).put("TradeCaseID", String.valueOf(b.getInt("person")))
                            .put("PayType", b.getString("paytype")).put("TradeAmount", String.valueOf(b.getInt("amount")))
                            .put("PayTime", b.getString("time")).put("Createds", b.getString("time")));
                }
                return a.isEmpty() ? "[]" : reversed(a).toString();
            }
            case "AddSMSBuyData": return addSmsBuy(p);
            case "GetPoliceSubLoationNew": return positions(p);
            case "GetWeiguiAllList": return violations(p);
            default: throw new Fault("Server did not recognize the value of HTTP Header SOAPAction / method: " + m);
        }
    }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    private static JSONArray reversed(JSONArray a) {
        JSONArray r = new JSONArray();
        for (int i = a.length() - 1; i >= 0; i--) r.put(a.get(i));
        return r;
    }

    private String userReply(JSONObject u, String message, boolean withV) {
        JSONObject r = new JSONObject().put("result", u == null ? 1 : 0).put("message", message);
        if (withV) r.put("v", s.seed.getJSONObject("appVersion").getInt("v"));
        String[] lists = u == null ? new String[]{"", ""} : s.idNameLists(u);
        r.put("id", u == null ? 0 : u.getInt("id")).put("type", u == null ? 0 : u.getInt("type"))
                .put("name", u == null ? "" : u.getString("name")).put("idcard", u == null ? "" : u.getString("idcard"))
                .put("idlist", lists[0]).put("namelist", lists[1]);
        for (String k : new String[]{"channelid", "channellist", "minjingzx", "minjingba1", "minjingba2", "qdlist", "guanlidanwei", "casetype"})
            r.put(k, u == null ? "" : u.optString(k, ""));
        for (String k : new String[]{"locspacing", "xx", "facemodel"}) r.put(k, u == null ? 0 : u.optInt(k));
        return r.toString();
    }

    private String cardUrl(JSONObject u, String side) {
        String path = "/upload/idcard/" + u.getInt("id") + "_" + side + ".jpg";
        return s.files.containsKey(path) ? "https://api.tracking.example" + path : "";
    }

    private JSONArray checkinRows(java.util.function.Predicate<JSONObject> which) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.arr("checkins")) if (which.test((JSONObject) o)) list.add((JSONObject) o);
        list.sort(Comparator.comparing((JSONObject c) -> c.getString("time")).thenComparing(c -> c.getInt("id")).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            JSONObject person = s.user(c.getInt("person"));
            a.put(new JSONObject().put("ID", String.valueOf(c.getInt("id"))).put("CaseID", person.optString("caseid", ""))
                    .put("Name", person.getString("name")).put("sCreated", c.getString("time")));
        }
        return a;
    }

    private String getQiandao(Map<String, String> p) {
        JSONObject u = s.user(p.get("id"));
        if (u == null || u.getInt("type") != 1) return "";
        if ("1".equals(p.get("add")))
            s.addCheckin(u, p.get("latitude"), p.get("lontitude"), p.get("addr"), "face");
        return checkinRows(c -> c.getInt("person") == u.getInt("id")).toString();
    }

    private String uploadScan(Map<String, String> p) {
        JSONObject u = s.user(p.get("id"));
        String text = p.get("extra");
        if (u == null) return "上传失败：用户不存在";
        if (blank(text)) return "上传失败：扫码内容为空";
        s.scans.put(new JSONObject().put("user", u.getInt("id")).put("text", text).put("time", Store.now()));
        // A code naming one of the officer's persons (its ID-card number or "qbhs:<id>") counts as an on-site check-in.
        for (JSONObject x : s.personsOf(u)) {
            if (text.trim().equalsIgnoreCase(x.getString("idcard")) || text.trim().equals("qbhs:" + x.getInt("id"))) {
                s.addCheckin(x, "", "", "现场扫码：" + u.getString("name"), "scan");
                return "上传成功，已记录" + x.getString("name") + "的现场签到";
            }
        }
        return "上传成功";
    }

    private String push(Map<String, String> p) {
        JSONObject police = s.user(p.get("policeid"));
        String imei = p.get("imei") == null ? "" : p.get("imei").trim();
        JSONObject target = null;
        for (JSONObject x : s.personsOf(police))
            if (!imei.isEmpty() && (imei.equals(x.optString("imei")) || imei.equals(String.valueOf(x.getInt("id"))))) target = x;
        if (police == null) return "推送失败：用户不存在";
        if (target == null) return "推送失败：未找到该设备";
        s.pushes.put(new JSONObject().put("police", police.getInt("id")).put("person", target.getInt("id"))
                .put("imei", imei).put("sn", p.get("sn") == null ? "" : p.get("sn")).put("time", Store.now()));
        return "推送成功";
    }

    private String report(Map<String, String> p) {
        JSONObject u = s.user(p.get("id"));
        if (u == null) return new JSONObject().put("result", 1).put("message", "用户不存在").put("deptname", "").put("data", "[]").toString();
        JSONArray rows = new JSONArray();
        for (JSONObject x : s.personsOf(u)) {
            int id = x.getInt("id"), pushes = 0, answered = 0, leaves = 0;
            for (Object o : s.pushes) {
                JSONObject push = (JSONObject) o;
                if (push.getInt("person") != id) continue;
                pushes++;
                for (Object c : s.arr("checkins"))
                    if (((JSONObject) c).getInt("person") == id && ((JSONObject) c).getString("time").compareTo(push.getString("time")) >= 0) { answered++; break; }
            }
            for (Object o : s.arr("leaves")) if (((JSONObject) o).getInt("person") == id) leaves++;
            rows.put(new JSONObject().put("ID", String.valueOf(id)).put("Name", x.getString("name"))
                    .put("YueJie", String.valueOf(x.optInt("yuejie"))).put("LiXian", String.valueOf(x.optInt("lixian")))
                    .put("ChouCha", String.valueOf(x.optInt("choucha") + pushes))
                    .put("ChouChaXiangYing", String.valueOf(x.optInt("chouchaxiangying") + answered))
                    .put("QingJia", String.valueOf(leaves)).put("WeiQianDao", String.valueOf(x.optInt("weiqiandao"))));
        }
        return new JSONObject().put("result", 0).put("message", "").put("deptname", u.optString("guanlidanwei", ""))
                .put("data", rows.toString()).toString();
    }

    private String newLeave(Map<String, String> p) {
        JSONObject u = s.user(p.get("id"));
        if (u == null || u.getInt("type") != 1) return "用户不存在";
        if (blank(p.get("reason"))) return "请输入请假事由";
        long st = Store.toInt(p.get("starttime"), -1), et = Store.toInt(p.get("endtime"), -1);
        if (st <= 0 || et < st) return "请假时间不正确";
        boolean bzr = u.optInt("guarantor") > 0 && u.optString("qubaofangshi", "0").equals("1");
        JSONObject l = new JSONObject().put("id", s.nextId("leaves")).put("person", u.getInt("id"))
                .put("Reason", p.get("reason").trim())
                .put("StartTime", Store.fmt("yyyy-MM-dd HH:mm", st * 1000)).put("EndTime", Store.fmt("yyyy-MM-dd HH:mm", et * 1000))
                .put("NeedBZR", bzr ? "1" : "0").put("QuBaoFangShi", bzr ? "1" : "0")
                .put("BZRState", "0").put("State", "0").put("Police", u.optString("zrpolice", "")).put("Created", Store.now());
        s.arr("leaves").put(l);
        return "true";
    }

    private String leaves(Map<String, String> p, boolean audit) {
        JSONObject u = s.user(p.get("id"));
        JSONArray a = new JSONArray();
        if (u == null) return "用户不存在";
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.arr("leaves")) if (s.isPersonOf(u, ((JSONObject) o).getInt("person"))) list.add((JSONObject) o);
        list.sort(Comparator.comparing((JSONObject l) -> l.getString("Created")).thenComparing(l -> l.getInt("id")).reversed());
        for (JSONObject l : list) {
            JSONObject person = s.user(l.getInt("person"));
            JSONObject r = new JSONObject().put("ID", String.valueOf(l.getInt("id"))).put("CaseID", person.optString("caseid", ""))
                    .put("Reason", l.getString("Reason")).put("Name", person.getString("name")).put("Police", l.getString("Police"))
                    .put("NeedBZR", l.getString("NeedBZR")).put("IDCard", person.getString("idcard"))
                    .put(audit ? "sStartTime" : "StartTime", l.getString("StartTime")).put(audit ? "sEndTime" : "EndTime", l.getString("EndTime"))
                    .put("State", l.getString("State")).put("BZRState", l.getString("BZRState"))
                    .put("QuBaoFangShi", l.getString("QuBaoFangShi")).put("sCreated", l.getString("Created"));
            a.put(r);
        }
        return a.toString();
    }

    private String setLeave(Map<String, String> p, boolean guarantor) {
        JSONObject l = s.leave(Store.toInt(p.get("id"), -1));
        JSONObject u = s.user(p.get("uid"));
        String state = p.get("state");
        if (l == null) return "请假记录不存在";
        if (u == null) return "用户不存在";
        if (!"1".equals(state) && !"2".equals(state)) return "审批状态不正确";
        if (!s.mustAct(u, l)) return "无权审批或已处理";
        if (guarantor != (u.getInt("type") == 2)) return "审批方式不正确";
        if (guarantor) {
            l.put("BZRState", state);
            if (state.equals("2")) l.put("State", "2");   // a guarantor's refusal closes the request
        } else {
            l.put("State", state);
        }
        l.put("ApprovedBy", u.getInt("id")).put("ApprovedAt", Store.now());
        return "0";
    }

    private String addSmsBuy(Map<String, String> p) {
        JSONObject person = s.user(p.get("id"));
        int amount = Store.toInt(p.get("amount"), -1);
        if (person == null || person.getInt("type") != 1) return new JSONObject().put("result", 1).put("message", "未找到该人员").toString();
        if (amount <= 0 || amount > 100000) return new JSONObject().put("result", 1).put("message", "购买数量不正确").toString();
        String payType = blank(p.get("paytype")) ? "alipay" : p.get("paytype").trim();
        s.arr("purchases").put(new JSONObject().put("id", s.nextId("purchases")).put("person", person.getInt("id"))
                .put("police", Store.toInt(p.get("mjid"), 0)).put("amount", amount).put("paytype", payType).put("time", Store.now()));
        person.put("smscount", person.optInt("smscount") + amount);
        return new JSONObject().put("result", 0).put("message", "购买成功").toString();
    }

    private String positions(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (JSONObject x : s.personsOf(s.user(p.get("id")))) {
            JSONObject last = s.lastPoint(String.valueOf(x.getInt("id")));
            JSONObject seedPos = x.optJSONObject("lastpos");
            if (last == null && seedPos == null) continue;
            double lat = last != null ? last.getDouble("latitude") : seedPos.getDouble("lat");
            double lng = last != null ? last.getDouble("longitude") : seedPos.getDouble("lng");
            String time = last != null ? Store.fmt("yyyy-MM-dd HH:mm:ss", last.getLong("locTime") * 1000)
                    : Store.fmt("yyyy-MM-dd HH:mm:ss", s.startMillis - seedPos.optLong("minutesAgo") * 60000);
            a.put(new JSONObject().put("ID", String.valueOf(x.getInt("id"))).put("Name", x.getString("name"))
                    .put("EntityState", x.optString("entitystate", "1")).put("LocationLatestLatitude", String.valueOf(lat))
                    .put("LocationLatestLongitude", String.valueOf(lng)).put("LocationLatestTime", time));
        }
        return a.toString();
    }

    private String violations(Map<String, String> p) {
        JSONArray a = new JSONArray();
        JSONObject u = s.user(p.get("id"));
        for (Object o : s.arr("violations")) {
            JSONObject v = (JSONObject) o;
            if (u == null || !s.isPersonOf(u, v.getInt("person"))) continue;
            JSONObject person = s.user(v.getInt("person"));
            JSONObject r = new JSONObject().put("ID", v.getInt("id")).put("Name", person.getString("name"))
                    .put("Phone", person.optString("phone", ""));
            for (String k : new String[]{"Type", "Time", "Police", "State", "STime", "CuoShi", "BanAnRen", "BanAnRen2", "ZhiXingPolice", "QuBaoFangShi"})
                r.put(k, v.optString(k, ""));
            a.put(r);
        }
        return a.toString();
    }
}
