/*
 * 后台替身的业务部分：代替应用的后台 https://<各主机>/schoolApp/<action>!<method>.action
 * （账号、地区与学校、课程与视频、知识点、消息、版本、验证码与短信），QQ 互联的 graph.qq.com
 * （oauth2.0/me、user/get_user_info）和保利威视视频云（视频信息 /video/<vid>.json 与视频文件）。
 * 状态只在内存里，启动时由 stubs/server/seed.json 初始化；每个应答都由状态和请求算出。
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Holds every piece of state in memory and serves it through answer(), which is synchronized, so
 * requests that read or change users, tokens or codes run one at a time; every other member is a
 * helper reached from answer() or from the constructor.
 */
final class Backend {

    /** 一次应答：状态码、内容类型、内容 */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * These base URLs are written into JSON for the client to fetch; answer() matches only the
     * path part (/fileTemp/, /captcha, /apk/, /video/), so the host names play no part in routing
     * here.
     */
    static final String IMG = "http://www.coursehost.example/fileTemp/";      // 课程、视频、头像图片
    static final String CAPTCHA = "http://www.school-service.example/captcha?key="; // 图片验证码
    static final String APK = "http://www.exam-portal.example/apk/";           // 新版本安装包
    static final String VOD = "http://vod.standin/video/";                     // 保利威视视频云
    /**
     * Indexed by a course's classVideoTypeFlag; slot 0 is empty, and a flag outside 0–4 in the
     * seed makes the constructor throw.
     */
    private static final String[] TYPE_NAMES = {"", "知识点解析", "核心技巧", "思想方法", "核心母题"};
    /** 没有 token 也要按登录超时处理的接口（其余接口只在带了 token 时才校验） */
    private static final Set<String> NEED_LOGIN = new HashSet<String>(Arrays.asList(
            "person!findPersonInfo", "person!updatePersonInfo", "person!updateUserPassword", "person!bindPhone",
            "person!unbindThirdPartyAccount", "appMsgAction!findAppMsgListPage",
            "appMsgAction!updateAppMsgStatus", "appMsgAction!getMsgDetails"));

    /**
     * serializeNulls keeps "object": null in every envelope; disableHtmlEscaping leaves characters
     * such as '&', '<' and '=' as they are, e.g. the &t= in captcha URLs and the HTML in messages.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Shared by captcha codes, SMS codes and Png.captcha.
     */
    private final Random random = new SecureRandom();
    /**
     * The caller supplies this map and may read it; an entry is removed only after it has been
     * used successfully, and a new code for the same key replaces the old one.
     */
    private final Map<String, String> codes;           // "sms:<手机号>"、"captcha:<key>"、"captcha"（最近一次）-> 码

    /**
     * Entries are changed in place by the update actions, and tokens points at the same objects,
     * so a change shows through every token of that user.
     */
    private final List<JsonObject> users = new ArrayList<JsonObject>();       // 含 password、readMsgs
    /**
     * Only put() is called on this map, so every token ever issued stays valid for the life of the
     * object.
     */
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    /**
     * A temporary token leaves this set only when bindThirdPartyAccount succeeds with it.
     */
    private final Set<String> tmpTokens = new HashSet<String>();              // isUserExists 发出的临时 token
    private final List<JsonObject> qqUsers = new ArrayList<JsonObject>();
    private final JsonArray provinces;
    /**
     * Provinces get a name but no parent entry; has() relies on that to tell top-level codes
     * apart.
     */
    private final Map<String, String> names = new HashMap<String, String>();  // 省市区编码、学校 id -> 名称
    private final Map<String, String> parents = new HashMap<String, String>(); // 市->省、区->市、学校->区
    private final List<JsonObject> courses = new ArrayList<JsonObject>();
    private final List<JsonObject> videos = new ArrayList<JsonObject>();
    /**
     * Keyed by the course string from the seed; each tree carries the fields point() added.
     */
    private final Map<String, JsonArray> knowledge = new HashMap<String, JsonArray>();
    /**
     * Kept newest first because the constructor inserts at index 0.
     */
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final JsonObject version;

    /**
     * The seed sections provinces, users, qqUsers, teachers, courses, knowledge, microLessons,
     * messages and version are all read; a missing array makes its loop throw, so the seed must
     * have every one. Seed objects are changed in place and kept, not copied.
     */
    Backend(String seedFile, Map<String, String> codes) throws Exception {
        this.codes = codes;
        JsonObject seed;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedFile)), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        provinces = seed.getAsJsonArray("provinces");
        // Example: city C in province P gives names[C] = its cityName and parents[C] = P; schools
        // are keyed by their id, with their area as parent.
        for (JsonElement p : provinces) {
            JsonObject province = p.getAsJsonObject();
            names.put(str(province, "provinceCode"), str(province, "provinceName"));
            for (JsonElement c : province.getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                names.put(str(city, "cityCode"), str(city, "cityName"));
                parents.put(str(city, "cityCode"), str(province, "provinceCode"));
                for (JsonElement a : city.getAsJsonArray("areas")) {
                    JsonObject area = a.getAsJsonObject();
                    names.put(str(area, "areasCode"), str(area, "areasName"));
                    parents.put(str(area, "areasCode"), str(city, "cityCode"));
                    for (JsonElement s : area.getAsJsonArray("schools")) {
                        names.put(str(s.getAsJsonObject(), "id"), str(s.getAsJsonObject(), "schoolName"));
                        parents.put(str(s.getAsJsonObject(), "id"), str(area, "areasCode"));
                    }
                }
            }
        }
        // Runs after the region maps are full, because fillNames looks codes up in names.
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.add(fillNames(u.getAsJsonObject()));
        }
        for (JsonElement q : seed.getAsJsonArray("qqUsers")) {
            qqUsers.add(q.getAsJsonObject());
        }
        // Maps a course to the teacher remark copied into each video of that course.
        JsonObject teachers = seed.getAsJsonObject("teachers");
        // 课程（专题）及其视频
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            // Example: course id "c1" with videos 3 and flag 2 becomes classVideoTypeId "type2",
            // count 3, and makes videos c1v1 to c1v3 named "第1讲 …" to "第3讲 …".
            int flag = course.get("classVideoTypeFlag").getAsInt();
            // remove() takes the seed's video count off the object, so only the new "count" field
            // reaches the client.
            int count = course.remove("videos").getAsInt();
            course.addProperty("classVideoTypeId", "type" + flag);
            course.addProperty("classVideoTypeName", TYPE_NAMES[flag]);
            course.addProperty("count", count);
            course.addProperty("level", 2);
            course.addProperty("imgUrl", IMG + str(course, "id") + ".png");
            courses.add(course);
            for (int n = 1; n <= count; n++) {
                addVideo(str(course, "id") + "v" + n, str(course, "id"), str(course, "course"),
                        course.get("videoType").getAsInt(), "第" + n + "讲 " + str(course, "specialName"), teachers, 0);
            }
        }
        // 知识点树：一级 id = 科目*100+序号，二级 id = 一级 id*100+序号；二级知识点下挂视频
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("knowledge").entrySet()) {
            // The key must be a numeric string, because parseInt builds the ids from it.
            String course = e.getKey();
            JsonArray tree = e.getValue().getAsJsonArray();
            for (int i = 0; i < tree.size(); i++) {
                JsonObject one = tree.get(i).getAsJsonObject();
                // Example: course "2", first top-level point (i = 0) gets id 201; its second child
                // (j = 1) gets 20102, its videos are k20102v1…, with special id "k20102" and
                // knowledgeId 20102.
                int id = Integer.parseInt(course) * 100 + i + 1;
                point(one, course, id, 1, i + 1);
                JsonArray children = one.getAsJsonArray("childKnowledgeList");
                for (int j = 0; j < children.size(); j++) {
                    JsonObject two = children.get(j).getAsJsonObject();
                    // As with courses, the seed count is removed so it is not sent to the client.
                    int count = two.remove("videos").getAsInt();
                    point(two, course, id * 100 + j + 1, 2, j + 1);
                    for (int n = 1; n <= count; n++) {
                        // These videos use videoType 0 and are the only ones given a knowledgeId,
                        // which findClassVideoInfoPageForKnow filters on.
                        addVideo("k" + (id * 100 + j + 1) + "v" + n, "k" + (id * 100 + j + 1), course, 0,
                                str(two, "knowledgeName") + "（" + n + "）", teachers, id * 100 + j + 1);
                    }
                }
            }
            // The same tree objects, changed by point(), are the ones findKnowledgeByCourse
            // returns.
            knowledge.put(course, tree);
        }
        // 精品微课（videoType 3）
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("microLessons").entrySet()) {
            // Example: key "3" with two titles gives videos m3v1 and m3v2 under special id "m3",
            // course "3", videoType 3.
            JsonArray titles = e.getValue().getAsJsonArray();
            for (int n = 1; n <= titles.size(); n++) {
                addVideo("m" + e.getKey() + "v" + n, "m" + e.getKey(), e.getKey(), 3,
                        "微课：" + titles.get(n - 1).getAsString(), teachers, 0);
            }
        }
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            // Inserting at index 0 reverses the seed order, so the last message in the seed lists
            // first.
            messages.add(0, m.getAsJsonObject());                                // 新消息在前
        }
        version = seed.getAsJsonObject("version");
    }

    /**
     * Adds the fields in place to the seed object, so the stored tree carries them.
     */
    private static void point(JsonObject o, String course, int id, int level, int sortNo) {
        o.addProperty("course", course);
        o.addProperty("id", id);
        o.addProperty("level", level);
        o.addProperty("sortNo", sortNo);
        o.addProperty("status", 1);
    }

    /**
     * All three kinds of video share one list, and every derived value (vid, duration, sizes,
     * dates, counts) depends only on the id. Ids must be unique, because /video looks up the first
     * video with a matching polyvId.
     */
    private void addVideo(String id, String specialId, String course, int videoType, String name,
                          JsonObject teachers, int knowledgeId) {
        String vid = "sv_" + id;
        int h = Math.abs(id.hashCode());
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("classVideoSpecialId", specialId);
        v.addProperty("classVideoTeacherId", "t" + course);
        v.addProperty("course", course);
        v.addProperty("fileName", name);
        v.addProperty("classLength", duration(vid));
        v.addProperty("classRemark", "本讲内容：" + name + "。");
        // A course missing from teachers gives "" through str().
        v.addProperty("teacherRemark", str(teachers, course));
        v.addProperty("polyvId", vid);
        v.addProperty("downUrl", VOD + vid + "/1.mp4");
        v.addProperty("fileType", "mp4");
        // sizes[2] bytes divided by 10485.76, rounded, then divided by 100 gives megabytes with
        // two decimals; e.g. 20480 bytes → 1.95 → 2 → 0.02.
        v.addProperty("fileSize", Math.round(sizes(vid)[2] / 10485.76) / 100.0);  // MB
        v.addProperty("imgUrl", IMG + id + ".png");
        v.addProperty("firstVideoTypeId", "");
        v.addProperty("existsFlag", "1");
        // A fixed base plus (h % 9000) steps of 60000, so each id keeps the same value across
        // runs.
        v.addProperty("inputDate", 1704067200000L + (h % 9000) * 60000L);
        v.addProperty("recommendFlag", 0);
        // Falls in 100–5099.
        v.addProperty("seeCount", 100 + h % 5000);
        v.addProperty("showFlag", 1);
        v.addProperty("videoType", videoType);
        // Other videos lack the field, and str() reads it as "", so they never match a numeric
        // knowledgeId filter.
        if (knowledgeId > 0) {
            v.addProperty("knowledgeId", knowledgeId);                             // 所属二级知识点
        }
        videos.add(v);
    }

    /** 视频时长 00:0m:ss，由 vid 决定 */
    private static String duration(String vid) {
        // s lies in 180–539 seconds, so the minutes run 3–8; e.g. s = 200 gives "00:03:20".
        int s = 180 + Math.abs(vid.hashCode()) % 360;
        return String.format("00:%02d:%02d", s / 60, s % 60);
    }

    /** 码率 1、2、3 的文件字节数（几十 KB，下载快） */
    private static long[] sizes(String vid) {
        // base lies in 16384–24575 bytes; the three rates are base, 1.5×base and 2×base, e.g.
        // 16384 → 16384, 24576, 32768. The /video JSON and the .mp4 lengths both come from here,
        // so they agree.
        long base = 16 * 1024 + Math.abs(vid.hashCode()) % 8192;
        return new long[]{base, base * 3 / 2, base * 2};
    }

    // ------------------------------------------------------------------ 分发

    synchronized Reply answer(String path, Map<String, String> p) {
        if (path.startsWith("/schoolApp/") && path.endsWith(".action")) {
            // Example: "/schoolApp/person!login.action" becomes the action name "person!login".
            return action(path.substring("/schoolApp/".length(), path.length() - ".action".length()), p);
        }
        if (path.startsWith("/fileTemp/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", Png.picture(path));
        }
        if (path.equals("/captcha")) {
            // Only keys that captchaUrl has issued have an image; the "captcha" entry holding the
            // latest code is not used here.
            String text = codes.get("captcha:" + p.get("key"));
            return text == null ? notFound() : new Reply(200, "image/png", Png.captcha(text, random));
        }
        if (path.startsWith("/apk/")) {
            // 48 KiB seeded by the path's hash, so the same path always gives the same bytes.
            return new Reply(200, "application/vnd.android.package-archive", bytes(48 * 1024, path.hashCode()));
        }
        if (path.equals("/oauth2.0/me")) {
            JsonObject q = qqUser(p.get("access_token"));
            JsonObject me = new JsonObject();
            // An unknown or missing access_token gives error 100016 instead of an openid.
            if (q == null) {
                me.addProperty("error", 100016);
                me.addProperty("error_description", "access token check failed");
            } else {
                me.addProperty("client_id", "YOUR_QQ_APP_ID");
                me.addProperty("openid", str(q, "openid"));
                // unionid is added only when the request asks with unionid=1.
                if ("1".equals(p.get("unionid"))) {
                    me.addProperty("unionid", str(q, "unionid"));
                }
            }
            // The JSON is wrapped as callback( … ); and sent as text/plain, not as bare JSON.
            return text("text/plain", "callback( " + gson.toJson(me) + " );\n");
        }
        if (path.equals("/user/get_user_info")) {
            JsonObject q = qqUser(p.get("access_token"));
            JsonObject info = new JsonObject();
            // The openid must also belong to the token's user; otherwise ret is 100016 and no
            // nickname is sent.
            boolean ok = q != null && str(q, "openid").equals(p.get("openid"));
            info.addProperty("ret", ok ? 0 : 100016);
            info.addProperty("msg", ok ? "" : "access token check failed");
            if (ok) {
                info.addProperty("nickname", str(q, "nickname"));
            }
            return text("application/json", gson.toJson(info));
        }
        if (path.startsWith("/video/")) {
            String rest = path.substring("/video/".length());
            boolean json = rest.endsWith(".json");
            // "/video/sv_c1v1.json" gives vid "sv_c1v1" in JSON mode; "/video/sv_c1v1/2.mp4" gives
            // the same vid. A rest with no '/' and no .json gives vid "", which find() never
            // matches, so the answer is 404.
            String vid = json ? rest.substring(0, rest.length() - 5) : rest.substring(0, Math.max(0, rest.indexOf('/')));
            JsonObject v = find(videos, "polyvId", vid);
            if (v == null) {
                return notFound();
            }
            long[] sizes = sizes(vid);
            if (json) {
                JsonObject o = new JsonObject();
                o.addProperty("vid", vid);
                o.addProperty("title", str(v, "fileName"));
                o.addProperty("duration", str(v, "classLength"));
                o.add("filesize", gson.toJsonTree(sizes));
                return text("application/json", gson.toJson(o));
            }
            String b = rest.substring(rest.indexOf('/') + 1);
            // Only 1.mp4, 2.mp4 and 3.mp4 exist, one per rate in sizes().
            if (!b.matches("[123]\\.mp4")) {
                return notFound();
            }
            // charAt(0) - '1' maps "1"–"3" to indices 0–2; seeding by the vid's hash makes
            // repeated downloads identical.
            return new Reply(200, "video/mp4", bytes((int) sizes[b.charAt(0) - '1'], vid.hashCode()));
        }
        return notFound();
    }

    private Reply action(String name, Map<String, String> p) {
        JsonObject user = null;
        // A token, if sent, is checked for any action; actions in NEED_LOGIN need one even when
        // none is sent. In every other case user stays null.
        if (p.containsKey("token") || NEED_LOGIN.contains(name)) {
            user = tokens.get(p.get("token"));
            if (user == null) {
                // This action is shown as a web page, so the timeout comes as HTML, not as the
                // JSON envelope.
                if (name.equals("appMsgAction!getMsgDetails")) {
                    return text("text/html", "<html><body><p>登录超时，请重新登录</p></body></html>");
                }
                // Success "-1" sets a timeout apart from an ordinary failure ("0").
                return envelope("-1", "登录超时，请重新登录", null);
            }
        }
        switch (name) {
            case "person!login": {
                JsonObject u = find(users, "userName", p.get("userName"));
                // Passwords are stored and compared as plain strings, case-sensitive.
                if (u == null || !str(u, "password").equals(p.get("userPassword"))) {
                    return fail("用户名或密码错误");
                }
                return ok("登录成功", userJson(u, newToken(u)));
            }
            case "person!isUserExists": {
                JsonObject u = find(users, "qqOpenId", p.get("openId"));
                if (u != null) {
                    return ok("登录成功", userJson(u, newToken(u)));
                }
                // An openId that is not bound gets a temporary token, which generateAppBindCaptcha
                // and bindThirdPartyAccount accept in place of a login token.
                String tmp = UUID.randomUUID().toString().replace("-", "");
                tmpTokens.add(tmp);
                JsonObject o = new JsonObject();
                o.addProperty("isOpenIdExists", "0");
                o.addProperty("tmpToken", tmp);
                return envelope("0", "该QQ号尚未绑定账号", o);
            }
            case "person!findPersonInfo":
                // Sends back the same token the request carried; no new one is made.
                return ok("查询成功", userJson(user, p.get("token")));
            case "person!updatePersonInfo": {
                String school = p.get("schoolId"), area = p.get("areaCode"), city = p.get("cityCode");
                if (blank(p.get("realName"))) {
                    return fail("请填写真实姓名！");
                }
                // Each code must exist and sit under the one before it; e.g. a cityCode under a
                // different province fails has(city, provinceCode). Both province codes must be
                // top-level.
                if (!has(p.get("provinceCode"), null) || !has(p.get("studyProvinceCode"), null)
                        || !has(city, p.get("provinceCode")) || !has(area, city) || !has(school, area)) {
                    return fail("所选地区或学校不存在");
                }
                // String.valueOf(null) is "null", so a missing sex or studyType fails the [01]
                // check.
                if (!String.valueOf(p.get("sex")).matches("[01]") || !String.valueOf(p.get("studyType")).matches("[01]")) {
                    return fail("请选择性别和生源类型");
                }
                // The user is changed only after every check has passed, so a rejected request
                // leaves it untouched.
                for (String k : new String[]{"realName", "sex", "studyType", "studyProvinceCode", "provinceCode",
                        "cityCode", "areaCode", "schoolId"}) {
                    user.addProperty(k, p.get(k));
                }
                user.addProperty("infoFlag", "1");
                // Recomputes the display names from the new codes.
                fillNames(user);
                return ok("保存成功", null);
            }
            case "person!updateUserPassword":
                if (!str(user, "password").equals(p.get("userPassword"))) {
                    return fail("当前密码错误");
                }
                if (p.get("newPassword") == null || p.get("newPassword").length() < 6) {
                    return fail("密码至少需要6个字符！");
                }
                user.addProperty("password", p.get("newPassword"));
                return ok("密码修改成功，请重新登录", null);
            // The captcha is stored under phoneOrEmail, which is the key that sendPhoneCheckNumber
            // with flag 1 checks, so the reset flow must fetch it with the same phone.
            case "person!generateChapterImg":
                if (blank(p.get("phoneOrEmail"))) {
                    return fail("请输入手机号码！");
                }
                return ok("获取成功", captchaUrl(p.get("phoneOrEmail")));
            case "person!generateAppBindCaptcha":
                // Accepts a temporary token or a login token, so both an unbound QQ login and a
                // logged-in user can get a bind captcha.
                if (!tmpTokens.contains(p.get("tmpToken")) && !tokens.containsKey(p.get("tmpToken"))) {
                    return fail("授权信息已失效，请重新授权");
                }
                return ok("获取成功", captchaUrl(p.get("tmpToken")));
            case "person!sendPhoneCheckNumber": {
                String phone = p.get("phone");
                // Requires 11 digits starting with 1.
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail("请输入正确的手机号码！");
                }
                JsonObject owner = find(users, "phone", phone);
                if ("1".equals(p.get("flag"))) {                                  // 找回密码：先验图片验证码
                    String want = codes.get("captcha:" + phone);
                    // Matching ignores case; the captcha is removed once it matches, even if the
                    // phone then turns out to be unbound, so a retry needs a new captcha.
                    if (want == null || !want.equalsIgnoreCase(String.valueOf(p.get("checkNumber")))) {
                        return fail("图片验证码错误");
                    }
                    codes.remove("captcha:" + phone);
                    if (owner == null) {
                        return fail("该手机号未绑定账号");
                    }
                } else if (user == null) {
                    return envelope("-1", "登录超时，请重新登录", null);
                } else if (owner != null && owner != user) {
                    return fail("该手机号已被其他账号绑定");
                } else if (owner == user) {
                    return fail("该手机号已绑定当前账号");
                }
                // Zero-padded to six digits, e.g. 42 → "000042"; it replaces any earlier code for
                // this phone.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put("sms:" + phone, code);
                StandInServer.log("SMS to " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
            case "person!resetPasswordByPhone": {
                JsonObject u = find(users, "phone", p.get("phone"));
                if (u == null) {
                    return fail("该手机号未绑定账号");
                }
                // The SMS code is checked before the password length and removed only on full
                // success, so a too-short password can be retried with the same code.
                if (!smsOk(p.get("phone"), p.get("captcha"))) {
                    return fail("手机验证码错误");
                }
                if (p.get("userPassword") == null || p.get("userPassword").length() < 6) {
                    return fail("密码至少需要6个字符！");
                }
                codes.remove("sms:" + p.get("phone"));
                u.addProperty("password", p.get("userPassword"));
                return ok("密码重置成功", null);
            }
            case "person!bindPhone": {
                JsonObject owner = find(users, "phone", p.get("phone"));
                // The same owner passes, so binding the phone an account already has succeeds.
                if (owner != null && owner != user) {
                    return fail("该手机号已被其他账号绑定");
                }
                if (!smsOk(p.get("phone"), p.get("captcha"))) {
                    return fail("验证码错误");
                }
                codes.remove("sms:" + p.get("phone"));
                user.addProperty("phone", p.get("phone"));
                return ok("绑定成功", null);
            }
            case "person!bindThirdPartyAccount": {
                String tmp = p.get("tmpToken");
                // The steps run in order: token, captcha, account, then both QQ bindings; the
                // captcha and temporary token are used up only after all of them pass.
                if (!tmpTokens.contains(tmp) && !tokens.containsKey(tmp)) {
                    return fail("授权信息已失效，请重新授权");
                }
                String want = codes.get("captcha:" + tmp);
                if (want == null || !want.equalsIgnoreCase(String.valueOf(p.get("captcha")))) {
                    return fail("验证码错误");
                }
                JsonObject u = find(users, "userName", p.get("userName"));
                if (u == null || !str(u, "password").equals(p.get("userPassword"))) {
                    return fail("用户名或密码错误");
                }
                // A blank openId is rejected as well, because find() never matches a blank value.
                if (blank(p.get("openId")) || find(users, "qqOpenId", p.get("openId")) != null) {
                    return fail("该QQ号已绑定其他账号");
                }
                if (!blank(str(u, "qqOpenId"))) {
                    return fail("该账号已绑定QQ，请先解除绑定");
                }
                codes.remove("captcha:" + tmp);
                tmpTokens.remove(tmp);
                u.addProperty("qqOpenId", p.get("openId"));
                u.addProperty("qqNickName", p.get("nickName") == null ? "" : p.get("nickName"));
                // If tmp was already a login token of this same account it is reused; otherwise a
                // new token is issued.
                return ok("绑定成功", userJson(u, tokens.get(tmp) == u ? tmp : newToken(u)));
            }
            case "person!unbindThirdPartyAccount":
                if (blank(str(user, "qqOpenId"))) {
                    return fail("该账号未绑定QQ");
                }
                user.addProperty("qqOpenId", "");
                user.addProperty("qqNickName", "");
                return ok("解除绑定成功", null);
            case "province!findProvince":
                // strip() removes the nested lists from copies, so each region call sends one
                // level while the stored tree keeps its children.
                return list(strip(provinces, "cities"));
            case "province!findCity":
                return list(strip(children(provinces, "provinceCode", p.get("provinceCode"), "cities"), "areas"));
            case "province!findAreas":
                // all() flattens every province's cities so a city can be found by code alone.
                return list(strip(children(all(provinces, "cities"), "cityCode", p.get("cityCode"), "areas"), "schools"));
            case "schoolApp!findSchool":
                // Schools are leaves, so they are sent as stored, with no stripping.
                return list(children(all(all(provinces, "cities"), "areas"), "areasCode", p.get("areaCode"), "schools"));
            case "appVersionAction!getVersionInfo": {
                JsonObject o = new JsonObject();
                // Positive when the seed version is newer than the client's; hasNewVersion is "0"
                // for none, "1" for optional and "2" when the seed marks it forced.
                boolean newer = compare(str(version, "version"), p.get("version")) > 0;
                o.addProperty("hasNewVersion", !newer ? "0" : version.get("force").getAsBoolean() ? "2" : "1");
                JsonObject latest = new JsonObject();
                for (String k : new String[]{"version", "changeLog", "publishDate", "system"}) {
                    latest.addProperty(k, str(version, k));
                }
                // Points at /apk/, which answer() serves.
                latest.addProperty("pkgPath", APK + "ExamPoints-" + str(version, "version") + ".apk");
                o.add("latestVersion", latest);
                return ok("查询成功", o);
            }
            case "appMsgAction!findAppMsgListPage": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : messages) {
                    // Builds a new row per message so the stored message gets no status field and
                    // its content is left out of the list.
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"msgId", "title", "abstracts", "publishDate"}) {
                        row.add(k, m.get(k));
                    }
                    row.addProperty("status", read(user, m.get("msgId")) ? "1" : "0");
                    rows.add(row);
                }
                return page(rows, p);
            }
            case "appMsgAction!updateAppMsgStatus": {
                JsonObject m = find(messages, "msgId", p.get("msgId"));
                if (m == null || p.get("status") == null || !p.get("status").matches("[01]")) {
                    return fail("消息不存在");
                }
                JsonArray readMsgs = user.getAsJsonArray("readMsgs");
                // Removing before adding keeps at most one copy of the id; status "0" only removes
                // it.
                readMsgs.remove(m.get("msgId"));
                if (p.get("status").equals("1")) {
                    readMsgs.add(m.get("msgId"));
                }
                return ok("更新成功", null);
            }
            case "appMsgAction!getMsgDetails": {
                JsonObject m = find(messages, "msgId", p.get("msgId"));
                if (m == null) {
                    return text("text/html", "<html><body><p>消息不存在</p></body></html>");
                }
                // The message content is inserted into the page as it stands, as HTML.
                return text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + str(m, "title")
                        + "</title></head><body><h3>" + str(m, "title") + "</h3><p>" + str(m, "publishDate")
                        + "</p>" + str(m, "content") + "</body></html>");
            }
            case "classVideoSpecial!findClassVideoSpecialPage": {
                // Flag "5" becomes null, which filter() treats as no condition, so all flags are
                // listed.
                String flag = "5".equals(p.get("classVideoTypeFlag")) ? null : p.get("classVideoTypeFlag");
                return page(filter(courses, "videoType", p.get("videoType"), "classVideoTypeFlag", flag,
                        "course", p.get("course")), p);
            }
            case "classVideoInfo!findBySpecialId":
                return list(filter(videos, "classVideoSpecialId", p.get("classVideoSpecialId")));
            case "classVideoInfo!findClassVideoInfoPage":
                return page(filter(videos, "videoType", p.get("videoType"), "course", p.get("course")), p);
            case "classVideoInfo!findClassVideoInfoPageForKnow":
                return page(filter(videos, "videoType", p.get("videoType"), "knowledgeId",
                        blank(p.get("secondKnowledgeId")) ? "-1" : p.get("secondKnowledgeId")), p);
            case "knowledge!findKnowledgeByCourse": {
                JsonArray tree = knowledge.get(p.get("course"));
                // An unknown course gives an empty list.
                return list(tree == null ? new ArrayList<JsonObject>() : objects(tree));
            }
            default:
                return notFound();
        }
    }

    // ------------------------------------------------------------------ 账号

    private String newToken(JsonObject user) {
        // 32 hex characters; each login adds one more token, and the earlier ones stay.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** 应答里的用户：去掉密码和已读消息，加上 token、安全等级、头像 */
    private JsonObject userJson(JsonObject u, String token) {
        // Works on a deep copy so the stored user keeps its password and readMsgs.
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("readMsgs");
        o.addProperty("token", token);
        // "1" when a phone is bound, else "0".
        o.addProperty("securityRange", blank(str(u, "phone")) ? "0" : "1");
        o.addProperty("imgUrl", IMG + "avatar-" + str(u, "userName") + ".png");
        return o;
    }

    private JsonObject fillNames(JsonObject u) {
        String[][] pairs = {{"provinceCode", "provinceName"}, {"cityCode", "cityName"}, {"areaCode", "areaName"},
                {"schoolId", "schoolName"}, {"studyProvinceCode", "studyProvinceName"}};
        for (String[] pair : pairs) {
            // An unknown or empty code gives "" as the name; the object is changed in place and
            // returned for chaining.
            String name = names.get(str(u, pair[0]));
            u.addProperty(pair[1], name == null ? "" : name);
        }
        return u;
    }

    /** code 存在，且（给了 parent 时）属于 parent */
    private boolean has(String code, String parent) {
        // With parent null the code must have no parent, which only provinces lack; e.g. has(city,
        // p) is true only when parents[city] equals p.
        return code != null && names.containsKey(code) && (parent == null ? !parents.containsKey(code)
                : parent.equals(parents.get(code)));
    }

    private String captchaUrl(String key) {
        // Four digits, zero-padded; the code is stored under both its own key and "captcha".
        String text = String.format("%04d", random.nextInt(10000));
        codes.put("captcha:" + key, text);
        codes.put("captcha", text);                                            // 最近一次，不论 key
        StandInServer.log("captcha " + key + ": " + text);
        try {
            // The key is URL-encoded to make it one query value; the nanoTime part gives each new
            // captcha for the same key a different URL.
            return CAPTCHA + URLEncoder.encode(key, "UTF-8") + "&t=" + System.nanoTime();
        } catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }

    private boolean smsOk(String phone, String code) {
        String want = codes.get("sms:" + phone);
        // Exact, case-sensitive match; the caller decides when to remove the code.
        return want != null && want.equals(code);
    }

    private JsonObject qqUser(String accessToken) {
        return find(qqUsers, "accessToken", accessToken);
    }

    private static boolean read(JsonObject user, JsonElement msgId) {
        // contains() compares JSON elements by value, so a string msgId matches only a string
        // element, not a number.
        return user.getAsJsonArray("readMsgs").contains(msgId);
    }

    /** 版本号按段比较，如 1.1.0 > 1.0.1 */
    private static int compare(String a, String b) {
        // A missing client version counts as "0", and the shorter list is padded with 0s.
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Returns the first nonzero difference, not just its sign; e.g. "1.1.0" vs "1.0.1"
            // gives 1 - 0 = 1.
            int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        // A non-numeric segment such as "1b" counts as 0.
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    // ------------------------------------------------------------------ 列表

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        // Throws if any element is not an object.
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** 各元素的 key 子列表合在一起 */
    private static JsonArray all(JsonArray a, String key) {
        JsonArray l = new JsonArray();
        for (JsonElement e : a) {
            // Example: all(provinces, "cities") lists every city in province order; applying it
            // twice gives every area.
            l.addAll(e.getAsJsonObject().getAsJsonArray(key));
        }
        return l;
    }

    /** codeKey 等于 code 的元素的 key 子列表 */
    private static List<JsonObject> children(JsonArray a, String codeKey, String code, String key) {
        for (JsonElement e : a) {
            // Takes the first match and returns the stored objects themselves, not copies; no
            // match gives an empty list.
            if (str(e.getAsJsonObject(), codeKey).equals(code)) {
                return objects(e.getAsJsonObject().getAsJsonArray(key));
            }
        }
        return new ArrayList<JsonObject>();
    }

    private static List<JsonObject> strip(JsonArray a, String key) {
        return strip(objects(a), key);
    }

    private static List<JsonObject> strip(List<JsonObject> l, String key) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject o : l) {
            // The copy keeps the stored object's own list untouched when the key is removed.
            JsonObject c = o.deepCopy();
            c.remove(key);
            r.add(c);
        }
        return r;
    }

    /** 按成对的 (字段, 值) 过滤；值为空的条件不过滤 */
    private static List<JsonObject> filter(List<JsonObject> l, String... keyValues) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject o : l) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                // A missing field reads as "", so e.g. filter(videos, "course", "") keeps every
                // video while "course", "2" keeps only that course.
                match &= blank(keyValues[i + 1]) || str(o, keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) {
                r.add(o);
            }
        }
        return r;
    }

    /** key 等于 value 的第一个元素；value 为空时没有 */
    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) {
            // Only the first match is returned; a blank value matches nothing, and a missing field
            // ("") never equals a non-blank value.
            if (!blank(value) && str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing and JSON null both give ""; an object or array value would throw.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        String s = p.get(key);
        // Only 1–6 digits above zero are taken; "0", "abc" or "1000000" fall back to dflt.
        return s != null && s.matches("\\d{1,6}") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : dflt;
    }

    // ------------------------------------------------------------------ 应答

    private Reply ok(String message, Object object) {
        // Success is the string "1" here and "0" in fail().
        return envelope("1", message, object);
    }

    private Reply fail(String message) {
        return envelope("0", message, null);
    }

    private Reply envelope(Object success, String message, Object object) {
        // LinkedHashMap keeps the order success, message, object in the JSON.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", success);
        m.put("message", message);
        m.put("object", object);
        return text("application/json", gson.toJson(m));
    }

    /** 不分页的列表：object 就是数组 */
    private Reply list(List<JsonObject> l) {
        // Success is the number 1, not the string "1" used by ok().
        return envelope(1, "查询成功", l);
    }

    /** 分页列表：object 为 {count, list}，page 从 1 开始，rows 默认 10 */
    private Reply page(List<JsonObject> l, Map<String, String> p) {
        // Example: 25 items with rows 10 and page 3 give from = 20 and items 20–24; a page past
        // the end gives an empty list, while count is always the total.
        int rows = intParam(p, "rows", 10), from = (intParam(p, "page", 1) - 1) * rows;
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("count", l.size());
        o.put("list", l.subList(Math.min(from, l.size()), Math.min(from + rows, l.size())));
        return envelope(1, "查询成功", o);
    }

    private static Reply text(String type, String s) {
        // Adds the charset to the type and encodes the body as UTF-8 to match.
        return new Reply(200, type + ";charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** 视频文件、安装包的内容：由 seed 决定的字节 */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // java.util.Random with a fixed seed yields the same sequence, so equal n and seed give
        // equal bytes.
        new Random(seed).nextBytes(b);
        return b;
    }
}
