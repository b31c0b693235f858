/*
 * Part of the stand-in for the app's backend server (see StubServer): teaching material, banners,
 * membership plans, practice records and their grades, the week timetables a teacher makes, scores,
 * study statistics, student groups and course templates.
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.bridato.gyfc.stubserver.Store.ApiError;
import static org.bridato.gyfc.stubserver.Store.arr;
import static org.bridato.gyfc.stubserver.Store.filter;
import static org.bridato.gyfc.stubserver.Store.monday;
import static org.bridato.gyfc.stubserver.Store.ms;
import static org.bridato.gyfc.stubserver.Store.must;
import static org.bridato.gyfc.stubserver.Store.n;
import static org.bridato.gyfc.stubserver.Store.obj;
import static org.bridato.gyfc.stubserver.Store.s;

final class Teaching {
    private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private final StubServer server;
    private final Store store;

    Teaching(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.on("app/teach/categoryWithContent", c -> tree("content", c.user));
        server.on("app/teach/categoryWithCourse", c -> tree("course", c.user));
        server.on("app/teach/categoryContentList", c -> views(filter(store.seedList("contents"),
                o -> n(o, "categoryId") == n(c.body, "categoryId")), o -> media(content(o, c.user))));
        server.on("app/teach/teachCategoryContentDetail", c ->
                content(must(store.seedItem("contents", n(c.body, "contentId")), "内容不存在"), c.user));
        server.on("app/teach/content/courseList", c -> {
            long contentId = n(c.body, "contentId");
            must(store.seedItem("contents", contentId), "内容不存在");
            return Store.page(filter(store.seedList("courses"), o -> n(o, "contentId") == contentId),
                    c.body, true, o -> course(o, c.user));
        });
        server.on("app/teach/courseList", c -> Store.page(filter(store.seedList("courses"),
                o -> n(o, "contentId") == 0 && n(o, "categoryId") == n(c.body, "secondCategoryId")),
                c.body, true, o -> course(o, c.user)));
        server.on("app/teach/courseDetail", c ->
                course(must(store.seedItem("courses", n(c.body, "courseId")), "课程不存在"), c.user));
        server.on("app/banner/page", c -> Store.page(store.seedList("banners"), c.body, true, o -> o));
        server.on("app/member/config", c -> views(store.seedList("memberConfigs"), this::memberConfig));
        server.on("app/member/plan/config", c -> views(store.seedList("memberPlans"), this::memberConfig));
        server.on("app/member/buy", c -> buyMember(c.user, n(c.body, "memberConfigId")));

        server.on("app/record/grade", c -> grade(c.user, c.body));
        server.on("app/record/getMine", c -> {
            List<JsonObject> mine = filter(store.records, r -> n(r, "userId") == c.userId());
            Collections.reverse(mine);
            return Store.page(mine, c.body, false, this::record);
        });

        server.on("app/teacher/getMyStudent", c -> Store.page(filter(store.users,
                u -> n(u, "loginType") == 1 && n(u, "teacherId") == c.userId()), c.body, true, this::student));
        server.on("app/teacher/getStudentDetail", c -> studentDetail(myStudent(c.user, n(c.body, "studentId"))));
        server.on("app/teacher/getTimetableOfCurrWeek", c ->
                week(visible(c.user, n(c.body, "studentId")), monday(Store.today())));
        server.on("app/teacher/getTimetableOfLastWeek", c ->
                week(visible(c.user, n(c.body, "studentId")), monday(Store.today()).minusWeeks(1)));
        server.on("app/teacher/makeTimetable", c -> {
            JsonObject student = myStudent(c.user, n(c.body, "studentId"));
            JsonArray days = new JsonArray();
            for (JsonElement e : arr(c.body, "courseList")) {
                JsonObject day = e.getAsJsonObject();
                days.add(obj("dayOfWeek", n(day, "dayOfWeek"), "coursewares", arr(day, "coursewares")));
            }
            setPlan(n(student, "userId"), days);
            return new JsonObject();
        });
        server.on("app/teacher/scoreLastWeek", c -> {
            JsonObject student = myStudent(c.user, n(c.body, "userId"));
            long score = n(c.body, "score");
            if (s(c.body, "score").trim().isEmpty() || score < 0 || score > 100) {
                throw new ApiError(400, "请输入0-100的分数");
            }
            store.scores.put(n(student, "userId") + ":" + ms(monday(Store.today()).minusWeeks(1)), (int) score);
            return new JsonObject();
        });
        server.on("app/user/getScoreHistory", c -> history(visible(c.user, n(c.body, "studentId")), c.body));
        server.on("app/user/getStudyStatistics", c -> statistics(visible(c.user, n(c.body, "userId"))));

        server.on("app/class/searchList", c -> {
            long creator = n(c.body, "userId") == 0 ? c.userId() : n(c.body, "userId");
            return Store.page(filter(store.classes, g -> n(g, "creator") == creator), c.body, true, this::group);
        });
        server.on("app/class/getDetail", c -> group(myClass(c.user, n(c.body, "classId"))));
        server.on("app/class/addOrUpdate", c -> saveClass(c.user, c.body));
        server.on("app/class/del", c -> {
            store.classes.remove(myClass(c.user, n(c.body, "id")));
            return new JsonObject();
        });
        server.on("app/courseTemplate/searchList", c -> Store.page(filter(store.seedList("courseTemplates"),
                t -> n(t, "creator") == 0 || n(t, "creator") == c.userId()), c.body, true, this::template));
        server.on("app/class/importCourseTemplate", c -> {
            JsonObject group = myClass(c.user, n(c.body, "classId"));
            JsonObject template = must(store.seedItem("courseTemplates", n(c.body, "templateId")), "课程模板不存在");
            for (JsonElement member : arr(group, "members")) setPlan(member.getAsLong(), arr(template, "days"));
            return obj("count", arr(group, "members").size());
        });
    }

    private static JsonArray views(List<JsonObject> list, Function<JsonObject, JsonElement> view) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(view.apply(o));
        return out;
    }

    // ---- material

    private boolean member(JsonObject user) {
        return n(user, "memberUntil") > Store.now();
    }

    private JsonObject secondCategory(long id) {
        for (JsonObject top : store.seedList("teachCategories")) {
            for (JsonElement e : arr(top, "children")) {
                if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
            }
        }
        return obj("id", id, "teachName", "");
    }

    /** The three top categories of one kind, each with its second categories and their items. */
    private JsonArray tree(String kind, JsonObject user) {
        JsonArray tops = new JsonArray();
        for (JsonObject top : store.seedList("teachCategories")) {
            if (!s(top, "kind").equals(kind)) continue;
            JsonArray seconds = new JsonArray();
            for (JsonElement e : arr(top, "children")) {
                long id = n(e.getAsJsonObject(), "id");
                JsonArray contents = kind.equals("content") ? views(filter(store.seedList("contents"),
                        o -> n(o, "categoryId") == id), o -> content(o, user)) : new JsonArray();
                JsonArray courses = kind.equals("course") ? views(filter(store.seedList("courses"),
                        o -> n(o, "contentId") == 0 && n(o, "categoryId") == id), o -> course(o, user)) : new JsonArray();
                seconds.add(obj("id", id, "parentId", n(top, "id"), "teachName", s(e.getAsJsonObject(), "teachName"),
                        "teachCategoryContentList", contents, "teachCategoryCourseList", courses,
                        "teachSecondCategoryList", new JsonArray()));
            }
            tops.add(obj("id", n(top, "id"), "parentId", 0, "teachName", s(top, "teachName"),
                    "teachCategoryContentList", new JsonArray(), "teachCategoryCourseList", new JsonArray(),
                    "teachSecondCategoryList", seconds));
        }
        return tops;
    }

    /** A content (a set of courses): free as seeded; bought while the user is a member. */
    private JsonObject content(JsonObject c, JsonObject user) {
        JsonObject v = c.deepCopy();
        v.addProperty("purchase", member(user));
        v.addProperty("courseCount", filter(store.seedList("courses"), o -> n(o, "contentId") == n(c, "id")).size());
        v.addProperty("indexNo", n(c, "id"));
        v.addProperty("maxPrice", Store.d(c, "price"));
        v.addProperty("minPrice", Store.d(c, "price"));
        for (String key : new String[]{"author", "instrumentName", "titleList", "url"}) v.addProperty(key, "");
        v.addProperty("recommendAgeMin", 0);
        v.addProperty("recommendAgeMax", 0);
        return v;
    }

    /** A content as a list row: the media type and url of its first course, which a tap plays. */
    private JsonObject media(JsonObject v) {
        for (JsonObject course : filter(store.seedList("courses"), o -> n(o, "contentId") == n(v, "id"))) {
            v.addProperty("type", n(course, "type"));
            v.addProperty("url", s(course, "url"));
            break;
        }
        return v;
    }

    /** A course: bought while the user is a member, or once the user paid for its goods. */
    private JsonObject course(JsonObject c, JsonObject user) {
        JsonObject v = c.deepCopy();
        long goodsId = n(c, "goodsId");
        v.addProperty("purchase", member(user) || (goodsId != 0
                && Shop.paidGoods(store, n(user, "userId")).contains(goodsId)));
        if (goodsId != 0) v.add("goodsDetail", server.shop.detail(goodsId));
        JsonObject content = store.seedItem("contents", n(c, "contentId"));
        if (s(c, "coverImg").isEmpty()) {
            v.addProperty("coverImg", content == null ? store.host + "/media/" + n(c, "id") + ".png" : s(content, "coverImg"));
        }
        v.addProperty("brief", content == null ? s(c, "title") : s(content, "brief"));
        v.addProperty("price", Store.d(c, "price"));
        v.addProperty("classHour", 1);
        v.addProperty("indexNo", n(c, "id"));
        v.addProperty("listType", 0);
        v.addProperty("listTypeIndexNo", 0);
        for (String key : new String[]{"author", "instrumentName", "rhythm"}) v.addProperty(key, "");
        v.addProperty("recommendComplexity", n(c, "recommendComplexity") == 0 && content != null
                ? n(content, "recommendComplexity") : n(c, "recommendComplexity"));
        return v;
    }

    private JsonElement memberConfig(JsonObject m) {
        return obj("id", n(m, "id"), "desc", s(m, "desc"), "price", Store.d(m, "price"));
    }

    private JsonObject buyMember(JsonObject user, long configId) {
        JsonObject config = store.seedItem("memberConfigs", configId);
        if (config == null) config = must(store.seedItem("memberPlans", configId), "会员配置不存在");
        String sn = Shop.newSn(store);
        store.orders.add(obj("id", store.newId(), "orderSn", sn, "kind", "member", "userId", n(user, "userId"),
                "months", n(config, "months"), "subject", s(config, "desc"), "actualPrice", Store.d(config, "price"),
                "orderStatus", 101, "addTime", Store.now(), "payTime", 0));
        return obj("orderSn", sn);
    }

    // ---- records

    /**
     * Stores a recording of a course and grades it by its length against the course's: the
     * uploaded file is read as AAC (ADTS frames of 1024 samples each); at least 90 % of the course
     * time gives 优, at least 60 % 良, else 差.
     */
    private JsonObject grade(JsonObject user, JsonObject req) {
        JsonObject course = must(store.seedItem("courses", n(req, "coursewareId")), "课程不存在");
        byte[] bytes = server.files.atUrl(s(req, "url"));
        if (bytes == null) throw new ApiError(400, "录音文件不存在");
        double ratio = adtsSeconds(bytes) / seconds(s(course, "time"));
        String level = ratio >= 0.9 ? "优" : ratio >= 0.6 ? "良" : "差";
        long id = store.newId();
        store.records.add(obj("id", id, "userId", n(user, "userId"), "coursewareId", n(course, "id"),
                "coursewareType", n(req, "coursewareType"), "url", s(req, "url"), "recordName", s(course, "title"),
                "level", level, "seconds", Math.round(adtsSeconds(bytes)), "isTop", 0, "dateCreate", Store.now()));
        return obj("gradeResult", obj("level", level), "recordId", id);
    }

    private JsonElement record(JsonObject r) {
        return r.deepCopy();
    }

    static double adtsSeconds(byte[] b) {
        long samples = 0;
        int rate = 0;
        for (int i = 0; i + 7 <= b.length; ) {
            if ((b[i] & 0xFF) != 0xFF || (b[i + 1] & 0xF6) != 0xF0) break;
            int rateIndex = (b[i + 2] >> 2) & 0xF;
            if (rateIndex >= ADTS_RATES.length) break;
            rate = ADTS_RATES[rateIndex];
            int length = ((b[i + 3] & 0x3) << 11) | ((b[i + 4] & 0xFF) << 3) | ((b[i + 5] & 0xE0) >> 5);
            if (length < 7) break;
            samples += 1024L * ((b[i + 6] & 0x3) + 1);
            i += length;
        }
        return rate == 0 ? 0 : (double) samples / rate;
    }

    /** "mm:ss" or "hh:mm:ss" in seconds; a course without a time counts three minutes. */
    private static double seconds(String time) {
        if (time.isEmpty()) return 180;
        double total = 0;
        for (String part : time.split(":")) total = total * 60 + Double.parseDouble(part);
        return total > 0 ? total : 180;
    }

    // ---- students and week timetables

    private JsonObject myStudent(JsonObject teacher, long studentId) {
        JsonObject student = store.user(studentId);
        if (student == null || n(student, "loginType") != 1 || n(student, "teacherId") != n(teacher, "userId")) {
            throw new ApiError(404, "学员不存在");
        }
        return student;
    }

    /** The caller, when no other id is given; else one of the caller's students. */
    private JsonObject visible(JsonObject caller, long userId) {
        return userId == 0 || userId == n(caller, "userId") ? caller : myStudent(caller, userId);
    }

    /** The timetable in force in a week: the latest made in that week or before. */
    private JsonObject planFor(long studentId, LocalDate monday) {
        JsonObject best = null;
        for (JsonObject p : store.plans) {
            if (n(p, "studentId") == studentId && n(p, "weekStart") <= ms(monday)
                    && (best == null || n(p, "weekStart") >= n(best, "weekStart"))) best = p;
        }
        return best;
    }

    /**
     * A timetable made now holds from this week on, replacing one made earlier this week. Each
     * courseware is a course of its type (1 skill, 2 song, 3 exercise), practised practiceNum times.
     */
    private void setPlan(long studentId, JsonArray days) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : days) {
            JsonObject day = e.getAsJsonObject();
            long dayOfWeek = n(day, "dayOfWeek");
            if (dayOfWeek < 1 || dayOfWeek > 7) throw new ApiError(400, "星期有误");
            JsonArray wares = new JsonArray();
            for (JsonElement w : arr(day, "coursewares")) {
                JsonObject ware = w.getAsJsonObject();
                JsonObject course = store.seedItem("courses", n(ware, "coursewareId"));
                if (course == null || n(course, "type") != n(ware, "coursewareType")) throw new ApiError(400, "课件不存在");
                wares.add(obj("coursewareType", n(ware, "coursewareType"), "coursewareId", n(ware, "coursewareId"),
                        "practiceNum", Math.max(1, n(ware, "practiceNum"))));
            }
            if (wares.size() > 0) sorted.add(obj("dayOfWeek", dayOfWeek, "coursewares", wares));
        }
        if (sorted.isEmpty()) throw new ApiError(400, "请选择课程");
        sorted.sort((a, b) -> Long.compare(n(a, "dayOfWeek"), n(b, "dayOfWeek")));
        long weekStart = ms(monday(Store.today()));
        store.plans.removeIf(p -> n(p, "studentId") == studentId && n(p, "weekStart") == weekStart);
        store.plans.add(obj("id", store.newId(), "studentId", studentId, "weekStart", weekStart,
                "days", Store.array(sorted)));
    }

    private static double percent(long part, long whole) {
        return whole == 0 ? 0 : Math.round(1000.0 * part / whole) / 10.0;
    }

    /**
     * A student's week: the days of the timetable in force, each courseware with how often it was
     * practised, counted from the student's records of that week (in day order). A courseware
     * practised practiceNum times is one class hour done.
     */
    JsonObject week(JsonObject student, LocalDate monday) {
        long studentId = n(student, "userId");
        JsonObject plan = planFor(studentId, monday);
        Map<Long, Long> practised = new HashMap<>();
        for (JsonObject r : store.records) {
            if (n(r, "userId") == studentId && !Store.date(n(r, "dateCreate")).isBefore(monday)
                    && Store.date(n(r, "dateCreate")).isBefore(monday.plusWeeks(1))) {
                practised.merge(n(r, "coursewareId"), 1L, Long::sum);
            }
        }
        Integer score = store.scores.get(studentId + ":" + ms(monday));
        JsonArray days = new JsonArray();
        long total = 0, done = 0, itemId = 0;
        for (JsonElement e : plan == null ? new JsonArray() : arr(plan, "days")) {
            JsonObject day = e.getAsJsonObject();
            long dayOfWeek = n(day, "dayOfWeek");
            long dayId = n(plan, "id") * 10 + dayOfWeek;
            JsonArray wares = new JsonArray();
            long dayDone = 0;
            for (JsonElement w : arr(day, "coursewares")) {
                JsonObject ware = w.getAsJsonObject();
                JsonObject course = store.seedItem("courses", n(ware, "coursewareId"));
                JsonObject content = store.seedItem("contents", n(course, "contentId"));
                long need = n(ware, "practiceNum");
                long got = Math.min(need, practised.getOrDefault(n(course, "id"), 0L));
                practised.put(n(course, "id"), practised.getOrDefault(n(course, "id"), 0L) - got);
                boolean complete = got >= need;
                if (complete) dayDone++;
                wares.add(obj("id", n(plan, "id") * 100 + ++itemId, "courseId", dayId, "coursewareId", n(course, "id"),
                        "coursewareName", s(course, "title"), "coursewareType", n(ware, "coursewareType"),
                        "categoryContentId", n(course, "contentId"),
                        "categoryContentName", content == null ? "" : s(content, "contentName"),
                        "categoryId", n(course, "categoryId"),
                        "categoryName", s(secondCategory(n(course, "categoryId")), "teachName"),
                        "chord", n(course, "chord"), "beat", n(course, "beat"), "rhythm", "", "status", complete ? 1 : 0,
                        "currPracticeNum", got, "totalPracticeNum", need, "currCompleteClassHour", complete ? 1 : 0,
                        "totalClassHour", 1, "progress", percent(got, need)));
            }
            total += wares.size();
            done += dayDone;
            days.add(obj("courseId", dayId, "courseTime", ms(monday.plusDays(dayOfWeek - 1)), "dayOfWeek", dayOfWeek,
                    "dayOfWeekDesc", DAYS[(int) dayOfWeek - 1], "studentId", studentId, "coursewareList", wares,
                    "totalClassHour", wares.size(), "currCompleteClassHour", dayDone,
                    "progress", String.valueOf(percent(dayDone, wares.size())), "score", score == null ? "" : score.toString(),
                    "dateScore", score, "status", dayDone == wares.size() ? 1 : 0));
        }
        return obj("completeRatio", percent(done, total), "totalClassHour", total, "currCompleteClassHour", done,
                "courseList", days, "planId", plan == null ? 0 : n(plan, "id"));
    }

    private JsonElement student(JsonObject u) {
        JsonObject last = week(u, monday(Store.today()).minusWeeks(1));
        Integer score = store.scores.get(n(u, "userId") + ":" + ms(monday(Store.today()).minusWeeks(1)));
        return obj("studentId", n(u, "userId"), "nickname", s(u, "nickname"), "avatarUrl", s(u, "avatarUrl"),
                "scoreOfLastWeek", score == null ? "" : score.toString(),
                "progressOfLastWeek", String.valueOf(Store.d(last, "completeRatio")),
                "courseIdOfLastWeek", n(last, "planId"));
    }

    private JsonObject studentDetail(JsonObject u) {
        LocalDate monday = monday(Store.today());
        JsonObject current = week(u, monday);
        JsonObject next = week(u, monday.plusWeeks(1));
        Integer last = store.scores.get(n(u, "userId") + ":" + ms(monday.minusWeeks(1)));
        Integer now = store.scores.get(n(u, "userId") + ":" + ms(monday));
        return obj("userId", n(u, "userId"), "nickname", s(u, "nickname"), "avatarUrl", s(u, "avatarUrl"),
                "gender", n(u, "gender"), "levelId", n(u, "levelId"), "openId", s(u, "openId"), "uuid", s(u, "uuid"),
                "scoreOfLastWeek", last == null ? 0 : last, "scoreOfCurrWeek", now == null ? 0 : now,
                "progressOfCurrWeek", Store.d(current, "completeRatio"),
                "totalClassHourOfCurrWeek", n(current, "totalClassHour"), "totalClassHourOfNextWeek", n(next, "totalClassHour"),
                "courseListOfCurrWeek", current.get("courseList"), "courseListOfNextWeek", next.get("courseList"));
    }

    /**
     * Weekly scores by month, newest month first: monthNum months before the cursor lastMonth (the
     * first day of the last month sent; 0 = from this month), each month with the weeks whose Monday
     * falls in it (weekNo 1, 2, ...). An unscored week scores 0. lastDate is the next cursor.
     */
    private JsonObject history(JsonObject student, JsonObject req) {
        long studentId = n(student, "userId");
        long monthNum = n(req, "monthNum") <= 0 ? 6 : n(req, "monthNum");
        long lastMonth = n(req, "lastMonth");
        LocalDate first = Store.date(n(student, "createTime")).withDayOfMonth(1);
        for (String key : store.scores.keySet()) {
            if (key.startsWith(studentId + ":")) {
                LocalDate scored = Store.date(Long.parseLong(key.substring(key.indexOf(':') + 1))).withDayOfMonth(1);
                if (scored.isBefore(first)) first = scored;
            }
        }
        LocalDate month = lastMonth == 0 ? Store.today().withDayOfMonth(1)
                : Store.date(lastMonth).withDayOfMonth(1).minusMonths(1);
        JsonArray histories = new JsonArray();
        long cursor = lastMonth;
        for (int i = 0; i < monthNum && !month.isBefore(first); i++, month = month.minusMonths(1)) {
            int weekNo = 1;
            for (LocalDate d = month.with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
                 d.getMonth() == month.getMonth(); d = d.plusWeeks(1)) {
                Integer score = store.scores.get(studentId + ":" + ms(d));
                histories.add(obj("start", ms(d), "end", ms(d.plusWeeks(1)) - 1, "weekNo", weekNo++,
                        "score", score == null ? 0 : score));
            }
            cursor = ms(month);
        }
        return obj("histories", histories, "lastDate", cursor);
    }

    /**
     * Class hours from the first timetable's week to this one. The totals are hours done; a ratio
     * is hours done over hours planned. Core teaching is the two hands' technique together.
     */
    private JsonObject statistics(JsonObject student) {
        long studentId = n(student, "userId");
        LocalDate from = null;
        for (JsonObject p : store.plans) {
            LocalDate start = Store.date(n(p, "weekStart"));
            if (n(p, "studentId") == studentId && (from == null || start.isBefore(from))) from = start;
        }
        Map<String, long[]> groups = new HashMap<>();
        Map<String, Map<Long, JsonObject>> subs = new HashMap<>();
        long allDone = 0;
        for (LocalDate d = from; d != null && !d.isAfter(monday(Store.today())); d = d.plusWeeks(1)) {
            for (JsonElement day : arr(week(student, d), "courseList")) {
                for (JsonElement w : arr(day.getAsJsonObject(), "coursewareList")) {
                    JsonObject ware = w.getAsJsonObject();
                    long done = n(ware, "currCompleteClassHour");
                    allDone += done;
                    String group = s(secondCategory(n(ware, "categoryId")), "stat");
                    if (group.isEmpty()) continue;
                    for (String g : group.equals("left") || group.equals("right") ? new String[]{group, "core"} : new String[]{group}) {
                        long[] sum = groups.computeIfAbsent(g, k -> new long[2]);
                        sum[0] += 1;
                        sum[1] += done;
                    }
                    boolean byCategory = group.equals("etude");
                    long key = byCategory ? n(ware, "categoryId") : n(ware, "categoryContentId");
                    JsonObject sub = subs.computeIfAbsent(group, k -> new LinkedHashMap<>()).computeIfAbsent(key, k -> obj(
                            "contentName", byCategory ? s(ware, "categoryName") : s(ware, "categoryContentName"),
                            "categoryId", n(ware, "categoryId"), "categoryContentId", byCategory ? 0 : key,
                            "totalClassHour", 0, "currCompleteClassHour", 0));
                    sub.addProperty("totalClassHour", n(sub, "totalClassHour") + 1);
                    sub.addProperty("currCompleteClassHour", n(sub, "currCompleteClassHour") + done);
                    sub.addProperty("ratio", (double) n(sub, "currCompleteClassHour") / n(sub, "totalClassHour"));
                }
            }
        }
        JsonObject out = obj("totalClassHour", allDone);
        // group, prefix of its ...ClassHour and ...ClassRatio, its list of parts
        String[][] names = {{"core", "coreTeach", null}, {"left", "leftHandTech", "leftHandTechSubStatistics"},
                {"right", "rightHandTech", "rightHandTechSubStatistics"}, {"etude", "etude", "etudeClassSubStatistics"},
                {"repertoire", "repertoire", "repertoireClassSubStatistics"}};
        for (String[] name : names) {
            long[] sum = groups.getOrDefault(name[0], new long[2]);
            out.addProperty(name[1] + "ClassHour", sum[1]);
            out.addProperty(name[1] + "ClassRatio", sum[0] == 0 ? 0 : (double) sum[1] / sum[0]);
            if (name[2] != null) {
                out.add(name[2], Store.array(new ArrayList<>(subs.getOrDefault(name[0], new HashMap<>()).values())));
            }
        }
        return out;
    }

    // ---- groups and templates

    private JsonObject myClass(JsonObject teacher, long classId) {
        JsonObject group = Store.find(store.classes, classId);
        if (group == null || n(group, "creator") != n(teacher, "userId")) throw new ApiError(404, "班级不存在");
        return group;
    }

    private JsonElement group(JsonObject g) {
        JsonArray users = new JsonArray();
        for (JsonElement id : arr(g, "members")) {
            JsonObject u = store.user(id.getAsLong());
            users.add(obj("userId", id.getAsLong(), "nickname", s(u, "nickname"), "avatarUrl", s(u, "avatarUrl"),
                    "isChecked", false));
        }
        return obj("id", n(g, "id"), "creator", n(g, "creator"), "name", s(g, "name"), "desc", s(g, "desc"),
                "dateCreate", n(g, "dateCreate"), "deleted", 0, "status", 1, "userList", users);
    }

    /** With classId: that class of the caller's is changed; without: a new one. Members are the caller's students. */
    private JsonObject saveClass(JsonObject teacher, JsonObject req) {
        JsonArray members = new JsonArray();
        for (JsonElement e : arr(req, "userList")) {
            long id = n(myStudent(teacher, n(e.getAsJsonObject(), "userId")), "userId");
            if (!members.contains(new JsonPrimitive(id))) members.add(id);
        }
        JsonObject group = req.has("classId") ? myClass(teacher, n(req, "classId"))
                : obj("id", store.newId(), "creator", n(teacher, "userId"), "dateCreate", Store.now());
        if (!req.has("classId")) store.classes.add(group);
        group.addProperty("name", s(req, "name"));
        group.addProperty("desc", s(req, "desc"));
        group.add("members", members);
        return obj("classId", n(group, "id"));
    }

    private JsonElement template(JsonObject t) {
        JsonArray days = new JsonArray();
        long itemId = 0;
        for (JsonElement e : arr(t, "days")) {
            JsonObject day = e.getAsJsonObject();
            JsonArray wares = new JsonArray();
            for (JsonElement w : arr(day, "coursewares")) {
                JsonObject ware = w.getAsJsonObject();
                JsonObject course = store.seedItem("courses", n(ware, "coursewareId"));
                wares.add(obj("id", n(t, "id") * 100 + ++itemId, "templateId", n(t, "id"), "day", n(day, "dayOfWeek"),
                        "categoryContentId", n(course, "contentId"), "categoryId", n(course, "categoryId"),
                        "coursewareId", n(ware, "coursewareId"), "coursewareType", n(ware, "coursewareType"),
                        "dateCreate", n(t, "dateCreate"), "status", 1, "totalClassHour", "1",
                        "totalPracticeNum", n(ware, "practiceNum")));
            }
            days.add(obj("dayOfWeek", n(day, "dayOfWeek"), "coursewareList", wares));
        }
        return obj("id", n(t, "id"), "name", s(t, "name"), "desc", s(t, "desc"), "creator", n(t, "creator"),
                "dateCreate", n(t, "dateCreate"), "deleted", 0, "status", 1, "courseList", days);
    }
}
