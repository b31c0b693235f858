/*
 * Part of the stand-in for the app's backend server (see StubServer): verification codes, login,
 * tokens, the profile, points and upload credentials.
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.bridato.gyfc.stubserver.Store.ApiError;
import static org.bridato.gyfc.stubserver.Store.n;
import static org.bridato.gyfc.stubserver.Store.obj;
import static org.bridato.gyfc.stubserver.Store.s;

final class Accounts {
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final String[] PROFILE_TEXT = {"avatarUrl", "nickname", "brief", "honor", "address",
            "identityCard", "bankCard", "realname"};

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** phone -> {code, expires} */
    private final Map<String, JsonObject> codes = new HashMap<>();
    /** token -> user id */
    private final Map<String, Long> tokens = new HashMap<>();

    Accounts(StubServer server) {
        store = server.store;
        server.open("app/user/sendVcode", c -> sendCode(s(c.body, "mobile")));
        server.open("app/user/new/phoneLogin", c -> login(c.body));
        server.on("app/user/getMyInfo", c -> info(c.user));
        server.on("app/user/updateMyInfo", c -> update(c.user, c.body));
        server.on("app/integral/getUserIntegral", c -> obj("integralSum",
                String.valueOf(integral(n(c.body, "userId") == 0 ? c.userId() : n(c.body, "userId")))));
        server.on("app/upload/getToken", c -> server.files.issue(c.userId(), s(c.body, "filename")));
    }

    Long userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    String lastCode(String phone) {
        JsonObject code = codes.get(phone);
        return code == null ? null : s(code, "code");
    }

    private JsonObject sendCode(String mobile) {
        if (!mobile.matches("^1[3-9]\\d{9}$")) throw new ApiError(400, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, obj("code", code, "expires", Store.now() + CODE_LIFETIME_MS));
        // Nothing is sent to the phone here: the code is only printed to standard output and kept
        // in codes, where lastCode can read it back.
        System.out.println("[stub server] verification code for " + mobile + ": " + code);
        return new JsonObject();
    }

    /**
     * The code sent to the phone, used once. A student and a teacher with one phone are two
     * accounts; a student who types a teacher id (a teacher's user id) is bound to that teacher.
     */
    private JsonObject login(JsonObject req) {
        String mobile = s(req, "mobile");
        JsonObject code = codes.get(mobile);
        if (code == null || !s(code, "code").equals(s(req, "vcode")) || n(code, "expires") < Store.now()) {
            throw new ApiError(400, "验证码错误或已过期");
        }
        long loginType = n(req, "loginType");
        if (loginType != 1 && loginType != 2) throw new ApiError(400, "登录类型错误");
        long teacherId = n(req, "teacherId");
        if (teacherId != 0) {
            JsonObject teacher = store.user(teacherId);
            if (teacher == null || n(teacher, "loginType") != 2) throw new ApiError(400, "老师ID不存在");
        }
        codes.remove(mobile);
        JsonObject user = null;
        for (JsonObject u : store.users) {
            if (s(u, "mobile").equals(mobile) && n(u, "loginType") == loginType) user = u;
        }
        if (user == null) {
            long id = store.newId();
            user = obj("id", id, "userId", id, "mobile", mobile, "loginType", loginType,
                    "nickname", (loginType == 2 ? "老师" : "学员") + mobile.substring(7), "avatarUrl", "",
                    "gender", 0, "address", "", "brief", "", "honor", "", "birthday", 0, "levelId", 1,
                    "openId", "", "uuid", UUID.randomUUID().toString(), "identityCard", "", "bankCard", "",
                    "realname", "", "teacherId", 0, "memberUntil", 0, "createTime", Store.now());
            store.users.add(user);
        }
        if (teacherId != 0) user.addProperty("teacherId", teacherId);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, n(user, "id"));
        JsonObject info = info(user);
        info.addProperty("token", token);
        return info;
    }

    static JsonObject info(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "avatarUrl", "gender", "address", "brief", "honor",
                "birthday", "levelId", "openId", "uuid", "identityCard", "bankCard", "realname", "loginType"}) {
            info.add(key, user.get(key));
        }
        return info;
    }

    /** Sets the fields that are sent; birthday is milliseconds, gender 1 male, 2 female, -1 other. */
    private JsonObject update(JsonObject user, JsonObject req) {
        if (req.has("birthday")) user.addProperty("birthday", n(req, "birthday"));
        if (req.has("gender")) user.addProperty("gender", n(req, "gender"));
        for (String key : PROFILE_TEXT) {
            if (req.has(key)) user.addProperty(key, s(req, key));
        }
        // the app sends the real name under the key realNme
        if (req.has("realNme")) user.addProperty("realname", s(req, "realNme"));
        return new JsonObject();
    }

    /** Points: 3, 2 or 1 for each graded record (优, 良, 差), and one per whole yuan of paid shop orders. */
    long integral(long userId) {
        long sum = 0;
        for (JsonObject r : store.records) {
            if (n(r, "userId") != userId) continue;
            String level = s(r, "level");
            sum += level.equals("优") ? 3 : level.equals("良") ? 2 : 1;
        }
        for (JsonObject o : store.orders) {
            if (n(o, "userId") == userId && s(o, "kind").equals("goods") && Shop.paid(o)) {
                sum += (long) Math.floor(Store.d(o, "actualPrice"));
            }
        }
        return sum;
    }
}
