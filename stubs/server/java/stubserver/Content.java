// Part of the stand-in for the app's backend (which can't be had): articles, slides, photos, lectures,
// comments, collections and search, plus the detail answer and the served detail pages shared with Cases.
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Content {
    /** Item type codes the app uses (see NewsDetailFragment) → the table holding such items. */
    static final Map<String, String> TABLES = Map.of("1", "articles", "5", "articles", "2", "slides", "3", "operations",
            "6", "operations", "4", "lectures", "7", "cases", "8", "photos", "drug", "drugs");
    /** The type of every row of a table whose rows carry no "type" of their own. */
    private static final Map<String, String> FIXED = Map.of("slides", "2", "lectures", "4", "cases", "7", "photos", "8");

    private Content() {
    }

    static void register(StubServer s) {
        s.route("Article/index", r -> index(s, r));
        s.route("Article/shortList", r -> news(s.page(items(s, "articles",
                a -> str(a, "lm").equals(r.p("lm", ""))), r.page())));
        // A meeting's articles: lm (its section), specialId (the meeting) and year, each "" = any.
        s.route("Article/articleList", r -> newsOrNone(s.page(items(s, "articles", a -> matches(a, "lm", r.p("lm"))
                && matches(a, "specialId", r.p("specialId")) && matches(a, "year", r.p("year"))), r.page()), r.page()));
        s.route("Article/articleDetail", r -> detail(s, r, "articles"));
        s.route("Article/slideDetail", r -> detail(s, r, "slides"));
        s.route("Photo/shootList", r -> news(s.page(photos(s), r.page())));
        s.route("Photo/shootDetail", r -> detail(s, r, "photos"));
        s.route("Lecture/lectureList", r -> {
            JsonObject o = news(s.page(lectures(s), r.page()));
            o.add("banner", banners(s, "lecture"));
            return o;
        });
        s.route("Lecture/innerList", r -> news(s.page(items(s, "lectures",
                l -> str(l, "typeid").equals(r.p("typeid", ""))), r.page())));
        s.route("Lecture/detail", r -> detail(s, r, "lectures"));
        // Articles, lectures and operations by title, newest first, each with the type the app opens it by.
        s.route("Search/search", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (String table : new String[] {"articles", "lectures", "operations"}) {
                for (JsonElement e : items(s, table, o -> str(o, "title").contains(r.p("keyword", "").trim()))) {
                    found.add(e.getAsJsonObject());
                }
            }
            JsonArray out = new JsonArray();
            newest(found, "time").forEach(out::add);
            return newsOrNone(s.page(out, r.page()), r.page());
        });
        s.route("Comment/addComment", r -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("comments"));
            c.addProperty("type", r.p("type", ""));
            c.addProperty("pastid", r.p("pastid", ""));
            c.addProperty("uid", str(Accounts.user(s, r.uid()), "userid"));
            c.addProperty("content", r.p("content", ""));
            c.addProperty("datetime", now());
            s.table("comments").add(c);
            return null;
        });
        s.route("Comment/commentList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : comments(s, r.p("type", ""), r.p("pastid", ""))) {
                JsonObject u = s.find("users", "userid", str(c, "uid"));
                JsonObject o = Accounts.pick(u == null ? new JsonObject() : u, "auth", "realname", "userfaceurl");
                o.add("uid", c.get("uid"));
                o.add("content", c.get("content"));
                o.add("datetime", c.get("datetime"));
                out.add(o);
            }
            return newsOrNone(out, 1);
        });
        s.route("Collection/doCollection", r -> {
            String uid = str(Accounts.user(s, r.uid()), "userid");
            JsonObject c = collection(s, uid, r.p("type", ""), r.p("pastid", ""));
            if (c != null) {
                s.table("collections").remove(c);
            } else {
                c = new JsonObject();
                c.addProperty("id", s.nextId("collections"));
                c.addProperty("uid", uid);
                c.addProperty("type", r.p("type", ""));
                c.addProperty("pastid", r.p("pastid", ""));
                c.addProperty("create_time", now());
                s.table("collections").add(c);
            }
            return Map.of("collection", s.table("collections").contains(c) ? "1" : "0");
        });
        s.route("Collection/collectionList", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> mine = where(s.table("collections"), c -> str(c, "uid").equals(r.uid()));
            for (JsonObject c : newest(mine, "create_time")) {
                JsonObject row = row(s, str(c, "type"), str(c, "pastid"));
                if (row == null) continue; // the item was deleted
                JsonObject o = item(s, TABLES.get(str(c, "type")), row);
                o.add("type", c.get("type"));
                o.add("collection_id", c.get("id"));
                o.add("create_time", c.get("create_time"));
                out.add(o);
            }
            return newsOrNone(out, 1);
        });
        s.pageRoute("page", path -> page(s, path));
        s.route("Collection/deleteCollection", r -> {
            s.table("collections").remove(s.find("collections", "id", r.p("collection_id", "")));
            return null;
        });
    }

    // ---- shared helpers (also used by Cases) ----

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** True when the wanted value is blank or equals the row's value. */
    static boolean matches(JsonObject row, String key, String wanted) {
        return wanted == null || wanted.isBlank() || str(row, key).equals(wanted.trim());
    }

    static List<JsonObject> where(JsonArray rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** Sorted by the given date key, newest first; ties by id, highest first. */
    static List<JsonObject> newest(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, key))
                .thenComparing(o -> Long.parseLong(str(o, "id").isEmpty() ? "0" : str(o, "id"))).reversed());
        return rows;
    }

    /** The item of an app type code ("1".."8", "drug") with that id, or null. */
    static JsonObject row(StubServer s, String type, String id) {
        String table = TABLES.get(type);
        return table == null ? null : s.find(table, "id", id);
    }

    static String type(String table, JsonObject row) {
        return FIXED.containsKey(table) ? FIXED.get(table) : str(row, "type");
    }

    static String picurl(StubServer s, String table, JsonObject row) {
        return table.equals("cases") ? Cases.firstImage(s, row) : str(row, "picurl");
    }

    static long hits(JsonObject row) {
        return str(row, "hits").isEmpty() ? 0 : Long.parseLong(str(row, "hits"));
    }

    /** A row as an XWSDEntity: {id, type, title, picurl, hits, time}. */
    static JsonObject item(StubServer s, String table, JsonObject row) {
        JsonObject o = Accounts.pick(row, "id", "title", "time");
        o.addProperty("type", type(table, row));
        o.addProperty("picurl", picurl(s, table, row));
        o.addProperty("hits", String.valueOf(hits(row)));
        return o;
    }

    /** The rows of a table that pass the filter, newest first, as XWSDEntity items. */
    static JsonArray items(StubServer s, String table, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject row : newest(where(s.table(table), keep), "time")) out.add(item(s, table, row));
        return out;
    }

    static JsonObject news(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("newsList", rows);
        return o;
    }

    /**
     * news(rows), but nothing on page 1 is error 100 "无数据", as the screens that show "暂无数据"
     * wait for; an empty later page stays an empty success.
     */
    static JsonObject newsOrNone(JsonArray rows, int page) throws ApiError {
        if (rows.size() == 0 && page == 1) throw new ApiError(100, "无数据");
        return news(rows);
    }

    /** Where the app's WebView reads an item: GET <baseUrl>page/<type>/<id>. */
    static String pageUrl(StubServer s, String type, String id) {
        return s.baseUrl() + "page/" + type + "/" + id;
    }

    /** The detail answer (XWSDDetailEntity) of the item "id" of a table; counts a view. */
    static Object detail(StubServer s, Req r, String table) throws ApiError {
        JsonObject row = s.find(table, "id", r.p("id", ""));
        if (row == null) throw new ApiError(1, "内容不存在");
        row.addProperty("hits", String.valueOf(hits(row) + 1));
        String type = type(table, row);
        String id = str(row, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("title", str(row, "title"));
        o.addProperty("url", pageUrl(s, type, id));
        o.addProperty("shareurl", pageUrl(s, type, id));
        o.addProperty("piclurl", picurl(s, table, row));
        o.addProperty("count", String.valueOf(comments(s, type, id).size()));
        o.addProperty("collection", collection(s, r.uid(), type, id) != null ? "1" : "0");
        o.addProperty("videourl", str(row, "videourl"));
        return o;
    }

    /** The comments on an item, newest first. */
    static List<JsonObject> comments(StubServer s, String type, String id) {
        return newest(where(s.table("comments"), c -> str(c, "type").equals(type) && str(c, "pastid").equals(id)),
                "datetime");
    }

    /** The user's collection row of an item, or null. */
    static JsonObject collection(StubServer s, String uid, String type, String id) {
        List<JsonObject> c = where(s.table("collections"), o -> str(o, "uid").equals(uid) && str(o, "type").equals(type)
                && str(o, "pastid").equals(id));
        return c.isEmpty() ? null : c.get(0);
    }

    /** The HTML page of an item (title, picture, text, comments), or null when there is none. */
    static String page(StubServer s, String path) {
        String[] p = path.split("/");
        JsonObject row = p.length == 2 ? row(s, p[0], p[1]) : null;
        if (row == null) return null;
        String table = TABLES.get(p[0]);
        StringBuilder b = head(table.equals("drugs") ? str(row, "full_name") : str(row, "title"));
        if (table.equals("cases")) {
            Cases.body(s, row, b);
        } else {
            b.append(img(str(row, "picurl")));
            if (table.equals("drugs")) b.append(para(str(row, "short_name") + " · " + str(row, "company")));
            for (String line : str(row, "text").split("\n")) b.append(para(line));
        }
        List<JsonObject> comments = comments(s, p[0], p[1]);
        if (!comments.isEmpty()) b.append("<h3>评论 (").append(comments.size()).append(")</h3>");
        for (JsonObject c : comments) {
            JsonObject u = s.find("users", "userid", str(c, "uid"));
            b.append(para((u == null ? "" : str(u, "realname")) + "  " + str(c, "datetime") + "：" + str(c, "content")));
        }
        return b.append("</body></html>").toString();
    }

    /** A page's start, up to its heading. */
    static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title))
                .append("</title></head><body><h1>").append(esc(title)).append("</h1>");
    }

    static String img(String url) {
        return url.isEmpty() ? "" : "<img src=\"" + esc(url) + "\" width=\"100%\">";
    }

    static String para(String text) {
        return text.isBlank() ? "" : "<p>" + esc(text) + "</p>";
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- handlers ----

    private static Object index(StubServer s, Req r) throws ApiError {
        JsonObject me = s.find("users", "userid", r.uid());
        List<String> fields = Arrays.asList((me != null ? str(me, "fields") : r.p("fields", "")).split("\\|"));
        JsonObject o = new JsonObject();
        o.add("banner", banners(s, "index"));
        // Hot: the articles marked recommended; interest: the others in the user's fields (a page of each).
        o.add("recommend", s.page(items(s, "articles", a -> str(a, "recommend").equals("1")), 1));
        o.add("interest", s.page(items(s, "articles",
                a -> !str(a, "recommend").equals("1") && fields.contains(str(a, "field"))), 1));
        // People one may know: up to 3 certified doctors the user does not follow yet.
        JsonArray people = new JsonArray();
        for (JsonObject u : where(s.table("users"), u -> str(u, "auth").equals("0") && !str(u, "userid").equals(r.uid())
                && !Accounts.follows(s, r.uid(), str(u, "userid")))) {
            if (people.size() < 3) people.add(Accounts.person(s, u, r.uid()));
        }
        o.add("recommendMan", people);
        // The classroom tile opens the newest lecture's page.
        List<JsonObject> lectures = newest(where(s.table("lectures"), l -> true), "time");
        o.addProperty("classroom_url", lectures.isEmpty() ? "" : pageUrl(s, "4", str(lectures.get(0), "id")));
        o.addProperty("classroom_image", lectures.isEmpty() ? "" : str(lectures.get(0), "picurl"));
        return o;
    }

    /** The slides shown on a page ("index" or "lecture") as BannerEntity rows; a slide links to its own page. */
    private static JsonArray banners(StubServer s, String place) {
        JsonArray out = new JsonArray();
        for (JsonObject sl : where(s.table("slides"), sl -> str(sl, "place").equals(place))) {
            JsonObject b = Accounts.pick(sl, "title", "specialId");
            b.addProperty("pic", str(sl, "picurl"));
            b.addProperty("url", pageUrl(s, "2", str(sl, "id")));
            b.addProperty("type", str(sl, "banner"));
            out.add(b);
        }
        return out;
    }

    /** Photos as PhotographyEntity rows, newest first, with their photographer's name and face. */
    private static JsonArray photos(StubServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject p : newest(where(s.table("photos"), p -> true), "time")) {
            JsonObject u = s.find("users", "userid", str(p, "uid"));
            JsonObject o = Accounts.pick(p, "id", "title", "picurl", "page");
            o.addProperty("realname", u == null ? "" : str(u, "realname"));
            o.addProperty("userfaceurl", u == null ? "" : str(u, "userfaceurl"));
            o.add("width", p.get("width"));
            o.add("height", p.get("height"));
            out.add(o);
        }
        return out;
    }

    /**
     * The lecture tab: each category (flag "1", typeid = its id, hits = its lectures' views), then the
     * lectures outside any category (flag "0"), newest first.
     */
    private static JsonArray lectures(StubServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("lectureTypes")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = Accounts.pick(t, "id", "title", "picurl", "time");
            long hits = 0;
            for (JsonObject l : where(s.table("lectures"), l -> str(l, "typeid").equals(str(t, "id")))) hits += hits(l);
            o.addProperty("hits", String.valueOf(hits));
            o.addProperty("flag", "1");
            o.addProperty("typeid", str(t, "id"));
            out.add(o);
        }
        for (JsonElement e : items(s, "lectures", l -> str(l, "typeid").isEmpty())) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("flag", "0");
            o.addProperty("typeid", "");
            out.add(o);
        }
        return out;
    }
}
