// Part of the stand-in for the app's backend (which can't be had): case discussions (list, the user's
// one open draft filled step by step, images, release, invitations), operations and the drug tools.
package stubserver;

import static stubserver.Content.items;
import static stubserver.Content.news;
import static stubserver.Content.newsOrNone;
import static stubserver.Content.where;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Cases {
    /** What the two form steps of /Case/saveInfo may send; each one sent is stored in the draft. */
    private static final String[] INFO = {"at_uid", "field", "title", "sex", "birthday", "main", "now_disease",
            "discuss", "past_disease", "person_history", "family_history", "diagnosis", "treat_record", "operation_name",
            "operation_info"};
    /** Labels of the text parts of a case page. */
    private static final String[][] LABELS = {{"main", "主诉"}, {"now_disease", "现病史"},
            {"past_disease", "既往史"}, {"person_history", "个人史"}, {"family_history", "家族史"},
            {"diagnosis", "诊断"}, {"treat_record", "治疗经过"}, {"operation_name", "手术名称"},
            {"operation_info", "手术信息"}, {"discuss", "讨论"}};
    /** Picture sections of /Case/saveImg (1, 2, 3) and their titles on the page. */
    private static final String[] SECTIONS = {"before", "ing", "after"};
    private static final String[] SECTION_TITLES = {"术前", "术中", "术后"};

    private Cases() {
    }

    static void register(StubServer s) {
        // type: a case type id of Meeting/caseGroup; field: a field's name, "不限" = any.
        s.route("Case/caseList", r -> newsOrNone(s.page(items(s, "cases", c -> released(c)
                && idFilter(r.p("type"), str(c, "category"))
                && (r.p("field", "不限").equals("不限") || str(c, "field").equals(r.p("field")))), r.page()),
                r.page()));
        s.route("Case/detail", r -> Content.detail(s, r, "cases"));
        s.route("Case/newCase", r -> newCase(s, r));
        s.route("Case/saveInfo", r -> saveInfo(s, r));
        s.route("Case/getAddInfo", r -> Accounts.pick(byId(s, r.p("id")), "past_disease", "person_history",
                "family_history", "diagnosis", "treat_record", "operation_name", "operation_info"));
        s.route("Case/getPicture", r -> {
            JsonObject c = byId(s, r.p("id"));
            JsonObject o = new JsonObject();
            for (String sec : SECTIONS) o.add(sec, c.get(sec).deepCopy());
            return o;
        });
        s.route("Case/saveImg", r -> saveImg(s, r));
        s.route("Case/uploadImage", r -> {
            Upload u = r.files().get("url");
            if (u == null) throw new ApiError(1, "没有上传图片");
            String uid = str(Accounts.user(s, r.uid()), "userid");
            JsonObject draft = draft(s, uid);
            JsonObject up = new JsonObject();
            up.addProperty("uid", uid);
            up.addProperty("img", s.saveUpload(u));
            up.addProperty("case_id", draft == null ? "" : str(draft, "id"));
            s.table("caseUploads").add(up);
            return Map.of("img", str(up, "img"));
        });
        s.route("Case/myCase", r -> newsOrNone(s.page(releases(s,
                c -> str(c, "uid").equals(r.uid()), false), r.page()), r.page()));
        s.route("Case/myInvite", r -> newsOrNone(s.page(releases(s,
                c -> released(c) && str(c, "at_uid").equals(r.uid()), true), r.page()), r.page()));
        s.route("Case/delete", r -> {
            s.table("cases").remove(byId(s, r.p("case_id")));
            return null;
        });
        s.route("Case/recommend", r -> doctors(s, r, u -> r.p("field", "").isBlank()
                || Arrays.asList(str(u, "fields").split("\\|")).contains(r.p("field"))));
        s.route("Case/search", r -> doctors(s, r, u -> str(u, "realname").contains(r.p("keyword", "").trim())
                || str(u, "unit").contains(r.p("keyword", "").trim())));
        s.route("Operation/operationGroup", r -> {
            JsonObject o = new JsonObject();
            o.add("typeList", withAll(s, "operationTypes"));
            o.add("fieldList", withAll(s, "fields"));
            return o;
        });
        // type and field: ids of Operation/operationGroup's lists.
        s.route("Operation/operationList", r -> newsOrNone(s.page(items(s, "operations",
                o -> idFilter(r.p("type"), str(o, "category")) && idFilter(r.p("field"), str(o, "field"))), r.page()),
                r.page()));
        s.route("Operation/detail", r -> Content.detail(s, r, "operations"));
        s.route("Tools/drugTypeList", r -> news(names(s, "drugTypes")));
        s.route("Tools/drugList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : where(s.table("drugs"), d -> str(d, "type").equals(r.p("type", "")))) {
                out.add(Accounts.pick(d, "id", "full_name", "short_name", "company"));
            }
            return news(out);
        });
        s.route("Tools/drugDetail", r -> {
            JsonObject d = s.find("drugs", "id", r.p("id", ""));
            if (d == null) throw new ApiError(1, "药物不存在");
            JsonObject o = Accounts.pick(d, "picurl");
            o.addProperty("title", str(d, "full_name"));
            o.addProperty("url", Content.pageUrl(s, "drug", str(d, "id")));
            o.addProperty("shareurl", Content.pageUrl(s, "drug", str(d, "id")));
            return o;
        });
    }

    // ---- used by Accounts and Content ----

    /** How many released cases invite the user to discuss them. */
    static int invitedCount(StubServer s, String uid) {
        return where(s.table("cases"), c -> released(c) && str(c, "at_uid").equals(uid)).size();
    }

    /** The user's released cases as XWSDEntity rows, newest first (the works on a home page). */
    static JsonArray worksOf(StubServer s, String uid) {
        return items(s, "cases", c -> released(c) && str(c, "uid").equals(uid));
    }

    /** The first picture of a case, "" when it has none. */
    static String firstImage(StubServer s, JsonObject c) {
        JsonArray all = review(s, c);
        for (String sec : SECTIONS) all.addAll(c.getAsJsonArray(sec));
        return all.size() == 0 ? "" : str(all.get(0).getAsJsonObject(), "imageUrl");
    }

    /** The case's page body: patient, text parts, then its pictures with their descriptions. */
    static void body(StubServer s, JsonObject c, StringBuilder b) {
        JsonObject owner = s.find("users", "userid", str(c, "uid"));
        JsonObject invited = s.find("users", "userid", str(c, "at_uid"));
        b.append(Content.para("发布人：" + (owner == null ? "" : str(owner, "realname")) + "  " + str(c, "time")));
        if (invited != null) b.append(Content.para("邀请讨论：" + str(invited, "realname")));
        b.append(Content.para("专业：" + str(c, "field") + "  性别：" + (str(c, "sex").equals("1") ? "男" : "女")
                + "  出生日期：" + str(c, "birthday")));
        for (String[] l : LABELS) {
            if (!str(c, l[0]).isBlank()) b.append("<h3>").append(l[1]).append("</h3>").append(Content.para(str(c, l[0])));
        }
        pictures(b, "图片", review(s, c));
        for (int i = 0; i < SECTIONS.length; i++) pictures(b, SECTION_TITLES[i], c.getAsJsonArray(SECTIONS[i]));
    }

    // ---- handlers ----

    /** The user's open draft (BaseInfoEntity), or error 100 "无数据" when there is none. */
    private static Object newCase(StubServer s, Req r) throws ApiError {
        JsonObject c = draft(s, r.uid());
        if (c == null) throw new ApiError(100, "无数据");
        JsonObject info = Accounts.pick(c, "id", "at_uid", "title", "field", "sex", "birthday", "main", "now_disease",
                "discuss");
        // An unset birthday reads back as a date column's zero date (the form parses its year).
        if (str(c, "birthday").isBlank()) info.addProperty("birthday", "0000-00-00");
        JsonObject invited = s.find("users", "userid", str(c, "at_uid"));
        info.addProperty("realname", invited == null ? "" : str(invited, "realname"));
        JsonObject o = new JsonObject();
        o.add("newsList", info);
        o.add("review", review(s, c));
        return o;
    }

    /** Fills the user's open draft (made on first save) with the fields sent; answers its id. */
    private static Object saveInfo(StubServer s, Req r) throws ApiError {
        String uid = str(Accounts.user(s, r.uid()), "userid");
        JsonObject c = draft(s, uid);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", s.nextId("cases"));
            c.addProperty("uid", uid);
            c.addProperty("category", "");
            c.addProperty("status", "2");
            c.addProperty("time", Content.today());
            c.addProperty("hits", "0");
            for (String sec : SECTIONS) c.add(sec, new JsonArray());
            s.table("cases").add(c);
        }
        for (String k : INFO) {
            if (r.p(k) != null) c.addProperty(k, r.p(k));
        }
        claimUploads(s, c);
        return Map.of("id", str(c, "id"));
    }

    /**
     * Stores the pictures sent as "url**description**section**n##..." (section 1 before, 2 during,
     * 3 after the operation) and the status: "3" releases the case (awaiting review), "2" keeps the draft.
     */
    private static Object saveImg(StubServer s, Req r) throws ApiError {
        JsonObject c = byId(s, r.p("case_id"));
        for (String sec : SECTIONS) c.add(sec, new JsonArray());
        for (String rec : r.p("imgs", "").split("##")) {
            String[] f = rec.split("\\*\\*", -1);
            if (f.length < 3 || f[0].isBlank()) continue;
            c.getAsJsonArray(SECTIONS[Integer.parseInt(f[2].trim()) - 1]).add(src(f[0], f[1].equals("null") ? "" : f[1]));
        }
        claimUploads(s, c);
        c.addProperty("status", r.p("status", "2"));
        if (released(c)) c.addProperty("time", Content.today());
        return Map.of("id", str(c, "id"));
    }

    /** Case/recommend and Case/search: certified doctors other than the user, as InvitedDoctorEntity. */
    private static Object doctors(StubServer s, Req r, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject u : where(s.table("users"),
                u -> str(u, "auth").equals("0") && !str(u, "userid").equals(r.uid()) && keep.test(u))) {
            out.add(Accounts.pick(u, "userid", "realname", "unit", "duty", "userfaceurl"));
        }
        JsonObject o = new JsonObject();
        o.add("newslist", s.page(out, r.page()));
        return o;
    }

    // ---- helpers ----

    private static JsonObject byId(StubServer s, String id) throws ApiError {
        JsonObject c = s.find("cases", "id", id == null ? "" : id);
        if (c == null) throw new ApiError(1, "病例不存在");
        return c;
    }

    /** Released: awaiting review ("3") or approved ("1"); "2" is a draft, "-1" was turned down. */
    private static boolean released(JsonObject c) {
        return str(c, "status").equals("1") || str(c, "status").equals("3");
    }

    private static JsonObject draft(StubServer s, String uid) {
        List<JsonObject> d = where(s.table("cases"), c -> str(c, "uid").equals(uid) && str(c, "status").equals("2"));
        return d.isEmpty() ? null : d.get(0);
    }

    /** The user's uploads made while no draft was open now belong to this case. */
    private static void claimUploads(StubServer s, JsonObject c) {
        for (JsonObject up : where(s.table("caseUploads"),
                up -> str(up, "uid").equals(str(c, "uid")) && str(up, "case_id").isEmpty())) {
            up.addProperty("case_id", str(c, "id"));
        }
    }

    /** Pictures uploaded for a case that are in none of its sections (those of the first form step). */
    private static JsonArray review(StubServer s, JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject up : where(s.table("caseUploads"), up -> str(up, "case_id").equals(str(c, "id")))) {
            boolean placed = false;
            for (String sec : SECTIONS) {
                for (JsonElement e : c.getAsJsonArray(sec)) {
                    placed |= str(e.getAsJsonObject(), "imageUrl").equals(str(up, "img"));
                }
            }
            if (!placed) out.add(src(str(up, "img"), ""));
        }
        return out;
    }

    private static JsonObject src(String url, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("imageUrl", url);
        o.addProperty("description", description);
        return o;
    }

    private static void pictures(StringBuilder b, String title, JsonArray pics) {
        if (pics.size() == 0) return;
        b.append("<h3>").append(title).append("</h3>");
        for (JsonElement e : pics) {
            JsonObject p = e.getAsJsonObject();
            b.append(Content.img(str(p, "imageUrl"))).append(Content.para(str(p, "description")));
        }
    }

    /** Cases as ReleaseEntity rows, newest first: with their status, or (invitations) with the inviter. */
    private static JsonArray releases(StubServer s, Predicate<JsonObject> keep, boolean invites) {
        JsonArray out = new JsonArray();
        for (JsonObject c : Content.newest(where(s.table("cases"), keep), "time")) {
            JsonObject o = Accounts.pick(c, "id", "title");
            o.addProperty("type", "7");
            o.addProperty("date", str(c, "time"));
            o.addProperty("picurl", firstImage(s, c));
            if (invites) {
                JsonObject owner = s.find("users", "userid", str(c, "uid"));
                o.addProperty("user", owner == null ? "" : str(owner, "realname"));
            } else {
                o.addProperty("status", str(c, "status"));
            }
            out.add(o);
        }
        return out;
    }

    /** A table's {id, name} rows as [{id, specialname}]. */
    private static JsonArray names(StubServer s, String table) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table(table)) {
            out.add(Accounts.item(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        }
        return out;
    }

    /** names(table) led by {"0", "不限"} (= any), for the filter pop-ups. */
    private static JsonArray withAll(StubServer s, String table) {
        JsonArray out = new JsonArray();
        out.add(Accounts.item("0", "不限"));
        out.addAll(names(s, table));
        return out;
    }

    /** A filter by id: blank, "0" or "-1" (the app's "any" values) lets every row through. */
    private static boolean idFilter(String wanted, String value) {
        return wanted == null || wanted.isBlank() || wanted.trim().startsWith("-") || wanted.trim().equals("0")
                || value.equals(wanted.trim());
    }
}
