// Part of the stand-in for the app's backend (which can't be had): accounts, profiles, follows,
// feedback, and the picker lists (provinces, cities, hospitals, duties, fields).
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Binds each account, profile, follow, feedback and picker route of StubServer to a handler that
 * reads Req parameters, reads or changes rows of the server's JSON tables in place, and returns
 * the answer object (null where there is nothing to send) or throws ApiError with a code and
 * message. User/getCode stores a code per mobile and prints it to standard output; register and
 * findPassword check it, and a matching code is removed, so each code passes one check and the
 * next attempt needs a new getCode. Follow rows {uid, object_id} drive the fans and focus counts,
 * the status flag of people rows, doFocus's toggle and the recommendations, which are other users
 * with auth "0" not yet followed. People lists and myDynamic go through StubServer.page with the
 * request's page number.
 */
final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(StubServer s) {
        s.route("User/getCode", r -> getCode(s, r));
        s.route("User/register", r -> register(s, r));
        s.route("User/login", r -> login(s, r));
        s.route("User/findPassword", r -> findPassword(s, r));
        s.route("User/checkPass", r -> {
            if (!str(user(s, r.uid()), "password").equalsIgnoreCase(r.p("password", ""))) throw new ApiError(1, "原密码错误");
            return null;
        });
        s.route("User/updatePass", r -> {
            user(s, r.uid()).addProperty("password", r.p("password", ""));
            return null;
        });
        s.route("User/getUserInfo", r -> pick(user(s, r.uid()), "userid", "userfaceurl", "auth", "unit", "duty", "realname",
                "usersex", "birthday", "mobile", "useremail", "userbio", "zstype", "zsimg"));
        s.route("User/updateUserInfo", r -> updateUserInfo(s, r));
        s.route("User/uploadUserImage", r -> upload(s, r, "userfaceurl"));
        s.route("User/uploadZsImage", r -> upload(s, r, "zsimg"));
        s.route("User/unReaded", r -> unReaded(s, r));
        s.route("User/myIntro", r -> myIntro(s, r));
        s.route("User/doFocus", r -> doFocus(s, r));
        s.route("User/myRecommend", r -> list(null, people(s, recommended(s, r.uid()), r.uid(), r.page())));
        s.route("User/myFocus", r -> myFocus(s, r));
        s.route("User/myFans", r -> {
            JsonArray rows = people(s, related(s, "object_id", r.p("object_id", r.uid()), "uid"), r.uid(), r.page());
            if (rows.size() == 0) throw new ApiError(100, "无数据");
            return list("1", rows);
        });
        s.route("User/homePage", r -> homePage(s, r));
        s.route("User/myDynamic", r -> myDynamic(s, r));
        s.route("Feedback/add", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("id", s.nextId("feedback"));
            f.addProperty("userid", r.uid());
            f.addProperty("content", r.p("content", ""));
            f.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            s.table("feedback").add(f);
            return null;
        });
        s.route("Meeting/proviceList", r -> places(s, "provice", "provinces", null, null));
        s.route("Meeting/cityList", r -> places(s, "city", "cities", "pid", r.p("pid", "")));
        s.route("Meeting/hospitalList", r -> places(s, "hospital", "hospitals", "cityid", r.p("cityid", "")));
        s.route("Meeting/newHospital", r -> newHospital(s, r));
        s.route("Meeting/dutyList", r -> choices(s, "duties", Arrays.asList(r.p("selected", ""))));
        s.route("Meeting/fieldsList", r -> choices(s, "fields", Arrays.asList(r.p("selected", "").split("\\|"))));
    }

    // ---- shared helpers ----

    /** The user row with that id, or error 1 "用户不存在". */
    static JsonObject user(StubServer s, String uid) throws ApiError {
        JsonObject u = s.find("users", "userid", uid);
        if (u == null) throw new ApiError(1, "用户不存在");
        return u;
    }

    /** A new object with the given keys of a row, each a string ("" when absent). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(row, k));
        return o;
    }

    static boolean follows(StubServer s, String uid, String objectId) {
        return indexOfFollow(s, uid, objectId) >= 0;
    }

    private static int indexOfFollow(StubServer s, String uid, String objectId) {
        JsonArray f = s.table("follows");
        for (int i = 0; i < f.size(); i++) {
            JsonObject o = f.get(i).getAsJsonObject();
            if (str(o, "uid").equals(uid) && str(o, "object_id").equals(objectId)) return i;
        }
        return -1;
    }

    /** Follow rows whose key equals value, mapped to their other side. */
    private static List<String> related(StubServer s, String key, String value, String other) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.table("follows")) {
            if (str(e.getAsJsonObject(), key).equals(value)) ids.add(str(e.getAsJsonObject(), other));
        }
        return ids;
    }

    /** A user as a row of the people lists, with status = whether the viewer follows them. */
    static JsonObject person(StubServer s, JsonObject u, String viewer) {
        JsonObject o = pick(u, "realname", "userfaceurl", "duty", "unit", "auth");
        o.addProperty("uid", str(u, "userid"));
        o.addProperty("status", follows(s, viewer, str(u, "userid")) ? "1" : "0");
        return o;
    }

    private static JsonArray people(StubServer s, List<String> uids, String viewer, int page) {
        JsonArray rows = new JsonArray();
        for (String id : uids) {
            JsonObject u = s.find("users", "userid", id);
            if (u != null) rows.add(person(s, u, viewer));
        }
        return s.page(rows, page);
    }

    private static JsonObject list(String type, JsonArray rows) {
        JsonObject o = new JsonObject();
        if (type != null) o.addProperty("type", type);
        o.add("newsList", rows);
        return o;
    }

    /** Certified doctors the user is not yet following (not the user). */
    private static List<String> recommended(StubServer s, String uid) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.table("users")) {
            String id = str(e.getAsJsonObject(), "userid");
            if (str(e.getAsJsonObject(), "auth").equals("0") && !id.equals(uid) && !follows(s, uid, id)) ids.add(id);
        }
        return ids;
    }

    private static void checkCode(StubServer s, String mobile, String code) throws ApiError {
        if (code == null || !code.trim().equals(s.codes.get(mobile))) throw new ApiError(1, "验证码错误");
        s.codes.remove(mobile);
    }

    // ---- handlers ----

    private static Object getCode(StubServer s, Req r) throws ApiError {
        String mobile = r.p("mobile", "");
        boolean known = s.find("users", "mobile", mobile) != null;
        if ("1".equals(r.p("type")) && known) throw new ApiError(1, "该手机号已注册");
        if ("2".equals(r.p("type")) && !known) throw new ApiError(1, "该手机号未注册");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        s.codes.put(mobile, code);
        System.out.println("code for " + mobile + ": " + code);
        return null;
    }

    private static Object register(StubServer s, Req r) throws ApiError {
        String mobile = r.p("mobile", "");
        if (s.find("users", "mobile", mobile) != null) throw new ApiError(1, "该手机号已注册");
        checkCode(s, mobile, r.p("verifycode"));
        JsonObject u = new JsonObject();
        u.addProperty("userid", s.nextId("users"));
        u.addProperty("mobile", mobile);
        u.addProperty("password", r.p("password", ""));
        for (String k : new String[] {"realname", "userfaceurl", "unit", "duty", "usersex", "birthday", "useremail",
                "userbio", "zstype", "zsimg"}) {
            u.addProperty(k, "");
        }
        u.addProperty("fields", r.p("fields", ""));
        u.addProperty("auth", "-1");
        u.addProperty("score", "0");
        s.table("users").add(u);
        return Map.of("userid", str(u, "userid"));
    }

    private static Object login(StubServer s, Req r) throws ApiError {
        JsonObject u = s.find("users", "mobile", r.p("username", ""));
        if (u == null) throw new ApiError(1, "用户不存在");
        if (!str(u, "password").equalsIgnoreCase(r.p("password", ""))) throw new ApiError(1, "密码错误");
        return pick(u, "userid", "mobile", "userfaceurl", "unit", "duty", "realname", "auth");
    }

    private static Object findPassword(StubServer s, Req r) throws ApiError {
        JsonObject u = s.find("users", "mobile", r.p("mobile", ""));
        if (u == null) throw new ApiError(1, "该手机号未注册");
        checkCode(s, r.p("mobile"), r.p("verifycode"));
        u.addProperty("password", r.p("password", ""));
        return null;
    }

    /** Stores each field the app sends; "bio" is the user's fields "A|B", read back as userbio. */
    private static Object updateUserInfo(StubServer s, Req r) throws ApiError {
        JsonObject u = user(s, r.uid());
        String[][] map = {{"realname", "realname"}, {"usersex", "usersex"}, {"birthday", "birthday"}, {"mobile", "mobile"},
                {"email", "useremail"}, {"unit", "unit"}, {"duty", "duty"}, {"bio", "userbio"}, {"bio", "fields"},
                {"zstype", "zstype"}, {"zsimg", "zsimg"}};
        for (String[] m : map) {
            String v = r.p(m[0]);
            // An empty zsimg means the certificate was not uploaded again: keep the stored one.
            if (v != null && !(m[0].equals("zsimg") && v.isEmpty())) u.addProperty(m[1], v);
        }
        // A user who must authenticate and now has a complete doctor profile is under review ("1").
        if (str(u, "auth").startsWith("-") && !str(u, "realname").isEmpty() && !str(u, "unit").isEmpty()
                && !str(u, "duty").isEmpty() && !str(u, "userbio").isEmpty()) {
            u.addProperty("auth", "1");
        }
        return null;
    }

    private static Object upload(StubServer s, Req r, String key) throws ApiError {
        JsonObject u = user(s, r.uid());
        if (r.files().isEmpty()) throw new ApiError(1, "没有上传图片");
        String url = s.saveUpload(r.files().values().iterator().next());
        u.addProperty(key, url);
        return Map.of("img", url);
    }

    private static Object unReaded(StubServer s, Req r) throws ApiError {
        JsonObject u = user(s, r.uid());
        JsonObject o = pick(u, "auth");
        o.addProperty("fans", String.valueOf(related(s, "object_id", r.uid(), "uid").size()));
        o.addProperty("focus", String.valueOf(related(s, "uid", r.uid(), "object_id").size()));
        o.addProperty("score", str(u, "score").isEmpty() ? "0" : str(u, "score"));
        o.addProperty("atme", Cases.invitedCount(s, r.uid()) > 0 ? "1" : "0");
        return o;
    }

    private static Object myIntro(StubServer s, Req r) throws ApiError {
        String oid = r.p("object_id", r.uid());
        JsonObject o = person(s, user(s, oid), r.uid());
        o.addProperty("fans", String.valueOf(related(s, "object_id", oid, "uid").size()));
        o.addProperty("focus", String.valueOf(related(s, "uid", oid, "object_id").size()));
        return o;
    }

    /** Follows or unfollows; answers the new status ("1" = now following). */
    private static Object doFocus(StubServer s, Req r) throws ApiError {
        String uid = user(s, r.uid()).get("userid").getAsString();
        String oid = user(s, r.p("object_id", "")).get("userid").getAsString();
        int i = indexOfFollow(s, uid, oid);
        if (i >= 0) {
            s.table("follows").remove(i);
        } else {
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("object_id", oid);
            s.table("follows").add(f);
        }
        return Map.of("status", i >= 0 ? "0" : "1");
    }

    /** type "1": the people object_id follows; type "2": one's own empty list, replaced by recommendations. */
    private static Object myFocus(StubServer s, Req r) {
        String oid = r.p("object_id", r.uid());
        List<String> ids = related(s, "uid", oid, "object_id");
        if (ids.isEmpty() && oid.equals(r.uid())) return list("2", people(s, recommended(s, oid), r.uid(), r.page()));
        return list("1", people(s, ids, r.uid(), r.page()));
    }

    private static Object homePage(StubServer s, Req r) throws ApiError {
        JsonObject u = user(s, r.p("object_id", r.uid()));
        JsonObject o = pick(u, "realname", "userbio");
        String sex = str(u, "usersex");
        o.addProperty("usersex", sex.equals("1") ? "男" : sex.equals("2") ? "女" : "");
        o.add("newsList", Cases.worksOf(s, str(u, "userid")));
        return o;
    }

    /** The user's activity, newest first: released cases, comments and collections, each as its item's id and type. */
    private static Object myDynamic(StubServer s, Req r) {
        String uid = r.p("object_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : Cases.worksOf(s, uid)) {
            rows.add(dynamic(e.getAsJsonObject(), "发布了病例", "", str(e.getAsJsonObject(), "time")));
        }
        for (JsonElement e : s.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = str(c, "uid").equals(uid) ? itemOf(s, str(c, "type"), str(c, "pastid")) : null;
            if (item != null) rows.add(dynamic(item, "评论了", str(c, "content"), str(c, "datetime")));
        }
        for (JsonElement e : s.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = str(c, "uid").equals(uid) ? itemOf(s, str(c, "type"), str(c, "pastid")) : null;
            if (item != null) rows.add(dynamic(item, "收藏了", "", str(c, "create_time")));
        }
        rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        JsonObject o = new JsonObject();
        o.add("newsList", s.page(out, r.page()));
        return o;
    }

    private static JsonObject itemOf(StubServer s, String type, String id) {
        JsonObject row = Content.row(s, type, id);
        return row == null ? null : Content.item(s, Content.TABLES.get(type), row);
    }

    private static JsonObject dynamic(JsonObject item, String operation, String content, String date) {
        JsonObject d = pick(item, "id", "type", "title", "picurl");
        d.addProperty("operation", operation);
        d.addProperty("content", content);
        d.addProperty("date", date);
        return d;
    }

    /** Provinces, cities of a province or hospitals of a city as {type, newsList:[{id, specialname}]}. */
    private static Object places(StubServer s, String type, String table, String key, String value) {
        JsonArray rows = new JsonArray();
        if (type.equals("hospital")) rows.add(item("0", "添加医院"));
        for (JsonElement e : s.table(table)) {
            JsonObject p = e.getAsJsonObject();
            if (key == null || str(p, key).equals(value)) rows.add(item(str(p, "id"), str(p, "name")));
        }
        return list(type, rows);
    }

    static JsonObject item(String id, String specialname) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("specialname", specialname);
        return o;
    }

    private static Object newHospital(StubServer s, Req r) throws ApiError {
        String name = r.p("full_name", "").trim();
        if (name.isEmpty()) throw new ApiError(1, "请输入医院名称");
        JsonObject h = new JsonObject();
        h.addProperty("id", s.nextId("hospitals"));
        h.addProperty("pid", r.p("province_id", ""));
        h.addProperty("cityid", r.p("city_id", ""));
        h.addProperty("name", name);
        s.table("hospitals").add(h);
        return null;
    }

    /** Duties or fields as {newsList:[{id, name, status}]}, status "1" for the selected names. */
    private static Object choices(StubServer s, String table, List<String> selected) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.table(table)) {
            JsonObject o = pick(e.getAsJsonObject(), "id", "name");
            o.addProperty("status", selected.contains(str(o, "name")) ? "1" : "0");
            rows.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("newsList", rows);
        return o;
    }
}
