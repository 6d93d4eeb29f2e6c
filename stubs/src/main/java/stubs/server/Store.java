// Stand-in hospital backend's state: seed.json loaded into memory, sessions, SMS codes, changes and a temp-dir file store.
package stubs.server;

import static stubs.server.StandInServer.CHANGE_PWD;
import static stubs.server.StandInServer.FORCE_LOGOUT;
import static stubs.server.StandInServer.REFUSED;
import static stubs.server.StandInServer.TOKEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import stubs.server.StandInServer.Fail;

final class Store {
    /** A login: access token and refresh token of one account working as one employee on one campus. */
    static final class Session {
        String token, refresh, accountId, empId, regionOrgId;
        long expiresAt, refreshExpiresAt;
        String revokedBecause;
    }

    final JsonObject seed, settings;
    final Map<String, JsonObject> accounts = new LinkedHashMap<>(), employees = new LinkedHashMap<>(), hospitals = new LinkedHashMap<>();
    final List<JsonObject> orgs = new ArrayList<>(), tasks = new ArrayList<>(), memos = new ArrayList<>(), messages = new ArrayList<>();
    final Map<String, JsonObject> meetings = new ConcurrentHashMap<>();
    final Map<String, Session> byToken = new ConcurrentHashMap<>(), byRefresh = new ConcurrentHashMap<>();
    final List<JsonObject> smsCodes = new ArrayList<>();
    final Map<String, Map<String, String>> faces = new ConcurrentHashMap<>();        // accountId -> userFaceId -> file
    final Map<String, JsonArray> taskConfig = new ConcurrentHashMap<>();            // accountId -> [TaskBean]
    final Map<String, Map<String, Integer>> appVisits = new ConcurrentHashMap<>();  // accountId -> appNo/appId -> count
    final Map<String, List<String>> homeApps = new ConcurrentHashMap<>();          // accountId -> saved home app ids, in order
    final Map<String, String> devices = new ConcurrentHashMap<>();                  // device serial -> empId
    final Map<String, String> qrLogins = new ConcurrentHashMap<>();                 // qr id -> accountId ("" = waiting)
    final Map<String, JsonObject> profileChanges = new ConcurrentHashMap<>();       // empId -> last change apply
    final Map<String, Integer> passwordErrors = new ConcurrentHashMap<>();
    final Map<String, JsonObject> cloudBinds = new ConcurrentHashMap<>();           // accountId -> ExamineBean
    final Map<String, String> caTransactions = new ConcurrentHashMap<>();           // transctionId -> empNo ("" = waiting)
    final Map<String, JsonObject> nurseCollects = new ConcurrentHashMap<>();
    final List<JsonObject> events = new ArrayList<>();                              // visit logs, meeting events, screenshots ...
    private final Path files;
    private final SecureRandom random = new SecureRandom();

    Store(Path files) throws IOException {
        this.files = files;
        seed = StandInServer.readSeed();
        settings = seed.getAsJsonObject("settings");
        seed.getAsJsonArray("accounts").forEach(e -> accounts.put(str(e, "accountId"), e.getAsJsonObject()));
        seed.getAsJsonArray("employees").forEach(e -> employees.put(str(e, "empId"), e.getAsJsonObject()));
        seed.getAsJsonArray("hospitals").forEach(e -> hospitals.put(str(e, "hospitalId"), e.getAsJsonObject()));
        seed.getAsJsonArray("organisations").forEach(e -> orgs.add(e.getAsJsonObject()));
        seed.getAsJsonArray("tasks").forEach(e -> tasks.add(dated(e.getAsJsonObject(), "planDate")));
        seed.getAsJsonArray("memos").forEach(e -> memos.add(dated(e.getAsJsonObject(), "memoDate")));
        seed.getAsJsonArray("messages").forEach(e -> messages.add(dated(e.getAsJsonObject(), "createdAt")));
        seed.getAsJsonArray("meetings").forEach(e -> meetings.put(str(e, "meetingId"), e.getAsJsonObject()));
        for (var f : seed.getAsJsonObject("files").entrySet()) writeFile(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /** Turns a seed "dayOffset" into a real date under the given key (planDate, memoDate: yyyy-MM-dd; createdAt: datetime). */
    private static JsonObject dated(JsonObject o, String key) {
        LocalDate day = LocalDate.now().plusDays(o.has("dayOffset") ? o.get("dayOffset").getAsInt() : 0);
        o.addProperty(key, key.equals("createdAt") ? day + " 08:00:00" : day.toString());
        if (o.has("time")) o.addProperty("memoAt", day + " " + str(o, "time"));
        return o;
    }

    // ---- small helpers --------------------------------------------------------------------------

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static List<String> strings(JsonElement o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.isJsonObject() && o.getAsJsonObject().get(key) instanceof JsonArray a) a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    static String now() { return format(System.currentTimeMillis()); }

    static String format(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    String id() { return Long.toString(System.nanoTime() & 0xffffffffffL, 36) + Integer.toString(random.nextInt(1296), 36); }

    synchronized void event(String kind, JsonObject body) {
        JsonObject e = body.deepCopy();
        e.addProperty("_kind", kind);
        e.addProperty("_at", now());
        events.add(e);
    }

    // ---- accounts and employees -----------------------------------------------------------------

    JsonObject accountByLogin(String login) {
        for (JsonObject a : accounts.values()) {
            if (login.equals(str(a, "userMobile")) || login.equals(str(a, "loginName"))) return a;
        }
        return null;
    }

    JsonObject employeeByNo(String empNo) {
        return employees.values().stream().filter(e -> empNo.equals(str(e, "empNo"))).findFirst().orElse(null);
    }

    JsonObject accountOfEmployee(String empId) {
        return accounts.values().stream().filter(a -> strings(a, "employees").contains(empId)).findFirst().orElse(null);
    }

    /** Checks a password login; too many wrong passwords turn the account to code-only login (10444). */
    synchronized void checkPassword(JsonObject account, String password) {
        String id = str(account, "accountId");
        int max = settings.get("maxPasswordErrors").getAsInt();
        if (passwordErrors.getOrDefault(id, 0) >= max) throw new Fail(FORCE_LOGOUT, "密码错误次数过多，请使用验证码登录");
        if (!str(account, "password").equals(password)) {
            int n = passwordErrors.merge(id, 1, Integer::sum);
            if (n >= max) throw new Fail(FORCE_LOGOUT, "密码错误次数过多，请使用验证码登录");
            throw new Fail(REFUSED, "账号或密码错误，还可尝试" + (max - n) + "次");
        }
        passwordErrors.remove(id);
        if (account.has("mustChangePassword") && account.get("mustChangePassword").getAsBoolean()) {
            throw new Fail(CHANGE_PWD, "当前密码为初始密码，请修改密码");
        }
    }

    /** Sets a new password; existing logins of the account end (their next call gets 10444). */
    synchronized void setPassword(JsonObject account, String password) {
        if (password == null || password.length() < 6) throw new Fail(REFUSED, "新密码至少6位");
        if (password.equals(str(account, "password"))) throw new Fail(REFUSED, "新密码不能与原密码相同");
        account.addProperty("password", password);
        account.addProperty("mustChangePassword", false);
        passwordErrors.remove(str(account, "accountId"));
        String id = str(account, "accountId");
        byToken.values().stream().filter(s -> s.accountId.equals(id)).forEach(s -> s.revokedBecause = "密码已修改，请重新登录");
    }

    /** A new account (self-registration) with one employee in the register hospital. */
    synchronized JsonObject register(String mobile) {
        JsonObject existing = accountByLogin(mobile);
        if (existing != null) return existing;
        JsonObject h = hospitals.get(str(settings, "registerHospitalId"));
        String accountId = "9" + (100 + accounts.size()), empId = "5" + (100 + employees.size());
        JsonObject emp = new JsonObject();
        emp.addProperty("empId", empId);
        emp.addProperty("empNo", "R" + empId);
        emp.addProperty("empName", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        emp.addProperty("empMobileNo", mobile);
        emp.addProperty("hospitalId", str(h, "hospitalId"));
        emp.addProperty("regionOrgId", str(h, "regionOrgId"));
        emp.add("deptOrgIds", new JsonArray());
        emp.add("roles", new JsonArray());
        emp.add("roleIds", new JsonArray());
        employees.put(empId, emp);
        JsonObject acc = new JsonObject();
        acc.addProperty("accountId", accountId);
        acc.addProperty("loginName", mobile);
        acc.addProperty("password", str(settings, "registerDefaultPassword"));
        acc.addProperty("userName", str(emp, "empName"));
        acc.addProperty("userMobile", mobile);
        JsonArray emps = new JsonArray();
        emps.add(empId);
        acc.add("employees", emps);
        accounts.put(accountId, acc);
        return acc;
    }

    // ---- sessions ---------------------------------------------------------------------------------

    synchronized Session login(JsonObject account, String empId) {
        List<String> emps = strings(account, "employees");
        if (empId == null) empId = emps.isEmpty() ? "" : emps.get(0);
        Session s = new Session();
        s.accountId = str(account, "accountId");
        s.empId = empId;
        s.regionOrgId = str(employees.get(empId), "regionOrgId");
        issue(s);
        return s;
    }

    private void issue(Session s) {
        long now = System.currentTimeMillis();
        if (s.token != null) byToken.remove(s.token);
        if (s.refresh != null) byRefresh.remove(s.refresh);
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refresh = UUID.randomUUID().toString().replace("-", "");
        s.expiresAt = now + settings.get("tokenTtlSeconds").getAsLong() * 1000;
        s.refreshExpiresAt = now + settings.get("refreshTtlSeconds").getAsLong() * 1000;
        byToken.put(s.token, s);
        byRefresh.put(s.refresh, s);
    }

    /** New access and refresh tokens for a valid refresh token; the old pair stops working. An unknown or expired
     *  refresh token is a plain refusal (10401 is the app's code for an expired access token). */
    synchronized Session refresh(String refreshToken) {
        Session s = byRefresh.get(refreshToken == null ? "" : refreshToken);
        if (s == null || s.refreshExpiresAt < System.currentTimeMillis()) throw new Fail(REFUSED, "登录已过期，请重新登录");
        if (s.revokedBecause != null) throw new Fail(FORCE_LOGOUT, s.revokedBecause);
        issue(s);
        return s;
    }

    Session requireSession(String authorization) {
        String value = authorization == null ? "" : authorization.trim();
        int space = value.indexOf(' ');
        Session s = byToken.get(space < 0 ? value : value.substring(space + 1));
        if (s == null || s.expiresAt < System.currentTimeMillis()) throw new Fail(TOKEN, "登录已失效，请重新登录");
        if (s.revokedBecause != null) throw new Fail(FORCE_LOGOUT, s.revokedBecause);
        return s;
    }

    synchronized void logout(Session s) {
        byToken.remove(s.token);
        byRefresh.remove(s.refresh);
    }

    synchronized void expireAccessTokens() { byToken.values().forEach(s -> s.expiresAt = 0); }

    void bindDevice(String serial, String empId) { devices.put(serial, empId); }

    // ---- SMS codes ----------------------------------------------------------------------------------

    synchronized JsonObject sendSms(String tel) {
        if (!tel.matches("1\\d{10}")) throw new Fail(REFUSED, "手机号格式不正确");
        JsonObject c = new JsonObject();
        c.addProperty("id", id());
        c.addProperty("verifyCodeTel", tel);
        // The six-digit code is only kept in smsCodes and never leaves the process; tests read it
        // with lastSmsCode, whereas a real SMS gateway would deliver it to the handset.
        c.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        c.addProperty("createdAt", now());
        c.addProperty("expiresAt", System.currentTimeMillis() + settings.get("smsTtlSeconds").getAsLong() * 1000);
        c.addProperty("retryInterval", settings.get("smsRetryInterval").getAsInt());
        smsCodes.add(c);
        return c;
    }

    synchronized String lastSmsCode(String tel) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) if (tel.equals(str(smsCodes.get(i), "verifyCodeTel"))) return str(smsCodes.get(i), "code");
        return null;
    }

    /** Checks code id + code (and the phone when given); a consumed code can't be used again. Returns the phone. */
    synchronized String checkSms(String id, String code, String tel, boolean consume) {
        JsonObject c = smsCodes.stream().filter(x -> str(x, "id").equals(id)).findFirst().orElse(null);
        if (c == null || c.has("used") || !str(c, "code").equals(code)) throw new Fail(REFUSED, "验证码错误");
        if (c.get("expiresAt").getAsLong() < System.currentTimeMillis()) throw new Fail(REFUSED, "验证码已过期");
        if (tel != null && !tel.isEmpty() && !tel.equals(str(c, "verifyCodeTel"))) throw new Fail(REFUSED, "验证码与手机号不匹配");
        if (consume) c.addProperty("used", true);
        return str(c, "verifyCodeTel");
    }

    /** The X-VERIFY-CODE header: "codeId|code". */
    String checkSmsHeader(String header, String tel) {
        if (header == null || !header.contains("|")) throw new Fail(REFUSED, "请输入验证码");
        String[] p = header.split("\\|", 2);
        return checkSms(p[0], p[1], tel, true);
    }

    // ---- QR login -------------------------------------------------------------------------------------

    String newLoginQrCode() {
        String id = id();
        qrLogins.put(id, "");
        return "mmcp://login?loginQrCode=" + id;
    }

    String qrConfirmedBy(String text) {
        String v = qrLogins.get(text.replaceAll(".*loginQrCode=", ""));
        return v == null || v.isEmpty() ? null : v;
    }

    // ---- file store -------------------------------------------------------------------------------------

    Path file(String name) {
        Path p = files.resolve(name.replace('\\', '/').replaceAll("^/+", "")).normalize();
        if (!p.startsWith(files)) throw new Fail(REFUSED, "非法路径");
        return p;
    }

    void writeFile(String name, byte[] bytes) throws IOException {
        Path p = file(name);
        Files.createDirectories(p.getParent());
        Files.write(p, bytes);
    }

    byte[] readFile(String name) throws IOException {
        Path p = file(name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    void deleteFiles() {
        try (var walk = Files.walk(files)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // temp dir: left for the OS
        }
    }

    // ---- beans the app parses (libmmcpcommon/bean) ----------------------------------------------------

    JsonObject hospitalOf(JsonObject emp) { return hospitals.get(str(emp, "hospitalId")); }

    JsonObject org(String orgId) { return orgs.stream().filter(o -> str(o, "orgId").equals(orgId)).findFirst().orElse(null); }

    String groupOrgId() { return str(seed.get("group"), "groupOrgId"); }

    /** Account{accountId, loginName, userName, userMobile, ..., empInfoList:[EmpInfo]} */
    JsonObject accountBean(JsonObject acc) {
        JsonObject a = new JsonObject();
        for (String k : List.of("accountId", "loginName", "userAvatar", "userBirthday", "userEmail", "userGenderDesc", "userMobile", "userName")) {
            a.addProperty(k, str(acc, k));
        }
        JsonArray list = new JsonArray();
        for (String empId : strings(acc, "employees")) {
            JsonObject e = employees.get(empId);
            JsonObject i = new JsonObject();
            for (String k : List.of("empCardNo", "empId", "empIntro", "empSpecialty", "empMobileNo", "empName", "empNo", "empProTitleCode", "empTypeCode", "hospitalId")) {
                i.addProperty(k, str(e, k));
            }
            i.addProperty("empStatus", 1);
            i.addProperty("groupOrgId", groupOrgId());
            i.addProperty("hospitalName", str(hospitalOf(e), "hospitalName"));
            i.addProperty("working", true);
            list.add(i);
        }
        a.add("empInfoList", list);
        return a;
    }

    /** LoginBean{account, token: Token{tokenType, value, expiration, ..., refreshToken{value, expiration}}} */
    JsonObject loginBean(Session s) {
        JsonObject t = new JsonObject();
        t.add("additionalInformation", new JsonObject());
        t.addProperty("expiration", format(s.expiresAt));
        t.addProperty("expired", false);
        t.addProperty("expiresIn", (s.expiresAt - System.currentTimeMillis()) / 1000);
        JsonObject r = new JsonObject();
        r.addProperty("expiration", format(s.refreshExpiresAt));
        r.addProperty("value", s.refresh);
        t.add("refreshToken", r);
        JsonArray scope = new JsonArray();
        scope.add("all");
        t.add("scope", scope);
        t.addProperty("tokenType", str(settings, "tokenType"));
        t.addProperty("value", s.token);
        JsonObject bean = new JsonObject();
        bean.add("account", accountBean(accounts.get(s.accountId)));
        bean.add("token", t);
        return bean;
    }

    /** Employee bean of libmmcpcommon (dept list, switchRegionOrgId = the campus worked on now). */
    JsonObject employeeBean(JsonObject e, String workingRegion) {
        JsonObject b = new JsonObject();
        for (String k : List.of("empTelNo", "empCardNo", "empId", "empMobileNo", "empName", "empNo", "empProTitleCodeDesc", "empTypeCodeDesc", "regionOrgId", "hospitalId")) {
            b.addProperty(k, str(e, k));
        }
        b.addProperty("empResignedAt", "");
        b.addProperty("accountStatus", "1");
        b.addProperty("empProTitleCode", e.has("empProTitleCode") ? e.get("empProTitleCode").getAsLong() : 0);
        b.addProperty("empTypeCode", e.has("empTypeCode") ? e.get("empTypeCode").getAsLong() : 0);
        b.addProperty("empStatus", 1);
        b.addProperty("empShortcut", str(e, "empName"));
        b.addProperty("groupOrgId", groupOrgId());
        b.addProperty("switchRegionOrgId", workingRegion);
        JsonArray dept = new JsonArray();
        for (String orgId : strings(e, "deptOrgIds")) {
            JsonObject o = org(orgId);
            if (o == null) continue;
            JsonObject d = new JsonObject();
            d.addProperty("groupOrgId", groupOrgId());
            d.addProperty("orgId", orgId);
            d.addProperty("orgName", str(o, "orgName"));
            d.addProperty("orgNo", str(o, "orgNo"));
            d.addProperty("orgPath", str(o, "parentOrgId") + "/" + orgId);
            d.addProperty("orgTypeCode", Integer.parseInt(str(o, "orgTypeCode")));
            d.addProperty("parentOrgId", str(o, "parentOrgId"));
            dept.add(d);
        }
        b.add("dept", dept);
        return b;
    }

    /** WorkInfo{employee, properties, regionOrgList, workingRegionOrgId, workingRoles, workingRoleIds, currentHosp, releaseVersions, groupHospitalList} */
    JsonObject workInfo(Session s) {
        JsonObject e = employees.get(s.empId), h = hospitalOf(e), acc = accounts.get(s.accountId);
        JsonObject props = seed.getAsJsonObject("properties").deepCopy();
        if (h != null && h.has("properties")) h.getAsJsonObject("properties").entrySet().forEach(p -> props.add(p.getKey(), p.getValue()));
        props.addProperty("isFaceRegistered", !faces.getOrDefault(s.accountId, Map.of()).isEmpty());
        props.addProperty("encodedAccountId", Base64.getEncoder().encodeToString(s.accountId.getBytes(StandardCharsets.UTF_8)));
        String propText = props.toString().replace("{{empName}}", str(e, "empName")).replace("{{empNo}}", str(e, "empNo")).replace("{{empId}}", str(e, "empId"));
        JsonObject w = new JsonObject();
        w.add("employee", employeeBean(e, s.regionOrgId));
        w.add("properties", JsonParser.parseString(propText));
        w.add("regionOrgList", h == null ? new JsonArray() : h.getAsJsonArray("campuses"));
        w.addProperty("workingRegionOrgId", s.regionOrgId);
        w.add("workingRoles", e.has("roles") ? e.get("roles") : new JsonArray());
        w.add("workingRoleIds", e.has("roleIds") ? e.get("roleIds") : new JsonArray());
        w.add("currentHosp", currentHosp(s.accountId, h));
        w.add("releaseVersions", seed.getAsJsonArray("releases"));
        JsonArray group = new JsonArray();
        for (String empId : strings(acc, "employees")) {
            JsonObject gh = hospitalOf(employees.get(empId));
            if (gh == null) continue;
            JsonObject g = new JsonObject();
            for (String k : List.of("hospitalId", "hospitalName", "hospitalNo", "parentHosId", "regionOrgId")) g.addProperty(k, str(gh, k));
            g.addProperty("groupOrgId", groupOrgId());
            g.addProperty("groupOrgName", str(seed.get("group"), "groupOrgName"));
            g.addProperty("isWorking", empId.equals(s.empId));
            group.add(g);
        }
        w.add("groupHospitalList", group);
        return w;
    }

    /** ExamineStatus of the hospital worked at: the cloud bind's review state when the account bound one, else reviewed. */
    JsonObject currentHosp(String accountId, JsonObject h) {
        JsonObject bind = cloudBinds.get(accountId);
        JsonObject c = new JsonObject();
        int status = bind == null ? 1 : bind.get("auditedStatus").getAsInt();
        c.addProperty("auditedStatus", status);
        c.addProperty("auditedStatusName", status == 1 ? "已认证" : status == 0 ? "审核中" : "未通过");
        c.addProperty("hospBaseUrl", "{{base}}/");
        c.addProperty("hospId", bind == null ? str(h, "hospitalId") : str(bind, "hospId"));
        c.addProperty("hospName", str(h, "hospitalName"));
        c.addProperty("hisNo", bind == null ? "" : str(bind, "hisNo"));
        c.addProperty("userId", accountId);
        c.addProperty("active", status == 1);
        return c;
    }

    /** Roles of the session's employee. */
    List<String> roles(Session s) { return strings(employees.get(s.empId), "roles"); }

    /** Seed items with a "roles" list the employee matches (an empty list matches everyone); "roles" is dropped. */
    List<JsonObject> forRoles(String seedKey, Session s) {
        List<String> mine = roles(s);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(seedKey)) {
            List<String> need = strings(e, "roles");
            if (need.isEmpty() || need.stream().anyMatch(mine::contains)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.remove("roles");
                out.add(o);
            }
        }
        return out;
    }

    /** Employees in the organisation (by department), or all of the group when orgId is null. */
    List<JsonObject> employeesIn(String orgId) {
        return employees.values().stream()
                .filter(e -> orgId == null || strings(e, "deptOrgIds").contains(orgId))
                .collect(Collectors.toList());
    }

    /** Count of employees in the organisation and its sub-organisations. */
    int headCount(String orgId) {
        int n = employeesIn(orgId).size();
        for (JsonObject o : orgs) if (Objects.equals(str(o, "parentOrgId"), orgId)) n += headCount(str(o, "orgId"));
        return n;
    }
}
