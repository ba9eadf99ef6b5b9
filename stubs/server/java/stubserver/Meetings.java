// Part of the stand-in for the app's backend (which can't be had): meetings and their banners,
// search filters, the meeting calendar with reminders, share score, and messages.
package stubserver;

import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Meetings {
    /** Points a successful share earns. */
    private static final int SHARE_SCORE = 5;

    private Meetings() {
    }

    static void register(StubServer s) {
        s.route("Meeting/index", r -> {
            JsonObject o = new JsonObject();
            o.add("banner", s.table("banners").deepCopy());
            o.add("list", s.page(items(s, meetings(s, "", "")), r.page()));
            return o;
        });
        s.route("Meeting/meetingList", r -> {
            JsonArray rows = s.page(items(s, meetings(s, r.p("year", ""), r.p("specialId", ""))), r.page());
            if (rows.size() == 0) throw new ApiError(100, "无数据");
            JsonObject o = new JsonObject();
            o.add("list", rows);
            return o;
        });
        s.route("Meeting/specialList", r -> specialList(s));
        s.route("Meeting/caseGroup", r -> {
            JsonObject o = new JsonObject();
            o.add("typeList", withAll(s, "caseTypes"));
            o.add("fieldList", withAll(s, "fields"));
            return o;
        });
        s.route("Other/monthList", r -> {
            LocalDate first = LocalDate.of(Integer.parseInt(r.p("year")), Integer.parseInt(r.p("month")), 1);
            return calendar(s, r.uid(), first, first.plusMonths(1).minusDays(1));
        });
        s.route("Other/dailyList", r -> {
            LocalDate day = date(r.p("date"));
            return calendar(s, r.uid(), day, day);
        });
        s.route("Other/setRemind", r -> saveRemind(s, r));
        s.route("Other/saveRemindInfo", r -> saveRemind(s, r));
        s.route("Other/getRemindInfo", r -> {
            JsonObject rm = remind(s, r.uid(), r.p("mid", ""));
            if (rm == null) throw new ApiError(100, "无数据");
            return Accounts.pick(rm, "rmdate", "phone", "content");
        });
        s.route("Other/shareScore", r -> {
            JsonObject u = Accounts.user(s, r.uid());
            String score = String.valueOf(Integer.parseInt(str(u, "score").isEmpty() ? "0" : str(u, "score")) + SHARE_SCORE);
            u.addProperty("score", score);
            return Map.of("score", score);
        });
        // The seeded detail addresses of meetings and messages: meeting/<id>.html, message/<id>.html.
        s.pageRoute("meeting", path -> {
            JsonObject m = s.find("meetings", "id", path.replaceFirst("\\.html$", ""));
            return m == null ? null : Content.head(str(m, "name")).append(Content.img(str(m, "pic")))
                    .append(Content.para(str(m, "englishname"))).append(Content.para(str(m, "startdate") + " 至 "
                    + str(m, "enddate"))).append(Content.para(str(m, "address"))).append("</body></html>").toString();
        });
        s.pageRoute("message", path -> {
            JsonObject m = s.find("messages", "id", path.replaceFirst("\\.html$", ""));
            return m == null ? null : Content.head(str(m, "title")).append(Content.para(str(m, "time")))
                    .append("</body></html>").toString();
        });
        s.route("Message/messageList", r -> {
            List<JsonObject> rows = rows(s, "messages", "uid", r.uid());
            rows.sort(Comparator.comparing((JsonObject m) -> str(m, "time")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject m : rows) out.add(Accounts.pick(m, "id", "title", "time", "url"));
            JsonObject o = new JsonObject();
            o.add("newsList", out);
            return o;
        });
    }

    private static List<JsonObject> rows(StubServer s, String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** Meetings of a year and a field ("" = any), newest first. */
    private static List<JsonObject> meetings(StubServer s, String year, String field) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("meetings")) {
            JsonObject m = e.getAsJsonObject();
            if ((year.isEmpty() || str(m, "startdate").startsWith(year)) && (field.isEmpty() || str(m, "field").equals(field))) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparing((JsonObject m) -> str(m, "startdate")).reversed());
        return rows;
    }

    /** Meetings as MeetingItemData rows. */
    private static JsonArray items(StubServer s, List<JsonObject> meetings) {
        JsonArray out = new JsonArray();
        for (JsonObject m : meetings) {
            JsonObject field = s.find("fields", "id", str(m, "field"));
            JsonObject o = Accounts.pick(m, "id", "name", "pic", "type");
            o.addProperty("specialname", field == null ? "" : str(field, "name"));
            o.addProperty("starttime", str(m, "startdate"));
            o.addProperty("year", str(m, "startdate").substring(0, 4));
            out.add(o);
        }
        return out;
    }

    private static Object specialList(StubServer s) {
        TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
        for (JsonElement e : s.table("meetings")) years.add(str(e.getAsJsonObject(), "startdate").substring(0, 4));
        JsonArray dates = new JsonArray();
        for (String y : years) {
            JsonObject d = new JsonObject();
            d.addProperty("date", y);
            dates.add(d);
        }
        JsonArray specials = new JsonArray();
        for (JsonElement e : s.table("fields")) {
            specials.add(Accounts.item(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        }
        JsonObject o = new JsonObject();
        o.add("dateList", dates);
        o.add("specialList", specials);
        return o;
    }

    /** A table as [{id, specialname}] led by {"0", "不限"} (= any). */
    private static JsonArray withAll(StubServer s, String table) {
        JsonArray out = new JsonArray();
        out.add(Accounts.item("0", "不限"));
        for (JsonElement e : s.table(table)) out.add(Accounts.item(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        return out;
    }

    /** Meetings overlapping [from, to] as CalendarEntity rows; status "1" = the user has a reminder, over "1" = ended. */
    private static Object calendar(StubServer s, String uid, LocalDate from, LocalDate to) throws ApiError {
        JsonArray out = new JsonArray();
        List<JsonObject> all = meetings(s, "", "");
        all.sort(Comparator.comparing((JsonObject m) -> str(m, "startdate")));
        for (JsonObject m : all) {
            LocalDate start = LocalDate.parse(str(m, "startdate"));
            LocalDate end = LocalDate.parse(str(m, "enddate"));
            if (start.isAfter(to) || end.isBefore(from)) continue;
            JsonObject o = Accounts.pick(m, "id", "englishname", "address", "startdate", "enddate", "detail");
            o.addProperty("fullname", str(m, "name"));
            o.addProperty("status", remind(s, uid, str(m, "id")) != null ? "1" : "0");
            o.addProperty("over", end.isBefore(LocalDate.now()) ? "1" : "2");
            out.add(o);
        }
        if (out.size() == 0) throw new ApiError(100, "无数据");
        JsonObject o = new JsonObject();
        o.add("newsList", out);
        return o;
    }

    /** "2017-3-5" or "2017-03-05". */
    private static LocalDate date(String text) {
        String[] p = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static JsonObject remind(StubServer s, String uid, String mid) {
        for (JsonObject rm : rows(s, "reminders", "uid", uid)) {
            if (str(rm, "mid").equals(mid)) return rm;
        }
        return null;
    }

    /** Creates or replaces the user's reminder for a meeting. */
    private static Object saveRemind(StubServer s, Req r) throws ApiError {
        String uid = str(Accounts.user(s, r.uid()), "userid");
        String mid = r.p("mid", "");
        if (s.find("meetings", "id", mid) == null) throw new ApiError(1, "会议不存在");
        JsonObject rm = remind(s, uid, mid);
        if (rm == null) {
            rm = new JsonObject();
            rm.addProperty("uid", uid);
            rm.addProperty("mid", mid);
            s.table("reminders").add(rm);
        }
        rm.addProperty("rmdate", date(r.p("rmdate", "")).toString());
        rm.addProperty("phone", r.p("phone", ""));
        rm.addProperty("content", r.p("content", ""));
        return null;
    }
}
