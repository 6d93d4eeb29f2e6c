// Stand-in hospital backend: login, SMS codes, tokens, passwords, registration, face, CA, cloud and identity-switch endpoints.
package stubs.server;

import static stubs.server.StandInServer.REFUSED;
import static stubs.server.StandInServer.text;
import static stubs.server.Store.str;
import static stubs.server.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import stubs.server.StandInServer.Fail;
import stubs.server.StandInServer.Req;
import stubs.server.StandInServer.Route;

final class AuthRoutes {
    private final Store store;

    AuthRoutes(Store store) { this.store = store; }

    void register(Map<String, Route> r) {
        r.put("health", q -> text("UP"));
        r.put("auth/api/v1/server/time", q -> new JsonPrimitive(System.currentTimeMillis()));
        r.put("app/plat/basic/api/v1/application/init/config", q -> store.seed.get("loginConfig"));
        r.put("auth/api/v1/login", this::login);
        r.put("auth/api/v1/pad/login", this::login);
        r.put("auth/api/v1/qywx/login", q -> thirdParty(q, "qywx"));
        r.put("auth/api/v1/dingding/login", q -> thirdParty(q, "dingding"));
        r.put("auth/api/v1/token/refresh", q -> store.loginBean(store.refresh(q.str("token"))));
        r.put("auth/api/v1/logout", q -> {
            Store.Session s = q.optionalAuth();
            if (s != null) store.logout(s);
            return text("退出成功");
        });
        r.put("push/api/v1/verify_code/send", q -> {
            if (store.accountByLogin(q.str("verifyCodeTel")) == null) throw new Fail(REFUSED, "该手机号未注册");
            return smsBean(store.sendSms(q.str("verifyCodeTel")));
        });
        r.put("push/api/v1/verify_code/register/send", q -> {
            checkInvitation(q.str("invitationCode"));
            return smsBean(store.sendSms(q.str("verifyCodeTel")));
        });
        // the app sends the reset with "<id>|<this reply>" (X-VERIFY-CODE): the reply is the code it checked
        r.put("push/api/v1/verify_code/check", q -> {
            store.checkSms(q.str("id"), q.str("verifyCodeNo"), null, false);
            return text(q.str("verifyCodeNo"));
        });
        r.put("auth/api/v1/password/reset", q -> {
            String tel = store.checkSmsHeader(q.header("X-VERIFY-CODE"), q.str("mobile"));
            store.setPassword(account(tel), q.str("password"));
            return text("密码重置成功");
        });
        r.put("auth/api/v1/password/change", q -> {
            JsonObject emp = store.accountByLogin(q.str("mobile")) == null ? store.employeeByNo(q.str("mobile")) : null;
            JsonObject acc = emp == null ? account(q.str("mobile")) : store.accountOfEmployee(str(emp, "empId"));
            if (!str(acc, "password").equals(q.str("oldPassword"))) throw new Fail(REFUSED, "原密码错误");
            store.setPassword(acc, q.str("newPassword"));
            return text("密码修改成功");
        });
        r.put("app/plat/basic/api/v1/account/password/update/by_id", q -> {
            JsonObject acc = store.accounts.get(q.auth().accountId);
            if (!str(acc, "password").equals(q.str("orignalLoginPassword"))) throw new Fail(REFUSED, "原密码错误");
            store.setPassword(acc, q.str("loginPassword"));
            return text("密码修改成功");
        });
        r.put("auth/api/v1/client/new/regist", q -> {
            String tel = store.checkSmsHeader(q.header("X-VERIFY-CODE"), q.str("userMobile"));
            checkInvitation(q.str("invitationCode"));
            return store.loginBean(store.login(store.register(tel), null));
        });
        r.put("app/plat/basic/api/v1/account/emp/switch_by_emp_no", q -> {
            Store.Session s = q.auth();
            JsonObject emp = store.employeeByNo(q.str("empNo"));
            if (emp == null || !strings(store.accounts.get(s.accountId), "employees").contains(str(emp, "empId"))) {
                throw new Fail(REFUSED, "工号不属于当前账号");
            }
            s.empId = str(emp, "empId");
            s.regionOrgId = str(emp, "regionOrgId");
            return store.workInfo(s);
        });
        r.put("app/plat/basic/api/v1/account/emp/switch", q -> {
            Store.Session s = q.auth();
            String orgId = q.str("regionOrgId").isEmpty() ? q.str("orgId") : q.str("regionOrgId");
            JsonArray campuses = store.hospitalOf(store.employees.get(s.empId)).getAsJsonArray("campuses");
            boolean known = false;
            for (JsonElement c : campuses) known |= str(c, "orgId").equals(orgId);
            if (!known) throw new Fail(REFUSED, "院区不存在");
            s.regionOrgId = orgId;
            return store.workInfo(s);
        });
        r.put("app/plat/basic/api/v1/account/hospital/switch_by_id", q -> {
            Store.Session s = q.auth();
            for (String empId : strings(store.accounts.get(s.accountId), "employees")) {
                JsonObject e = store.employees.get(empId);
                if (str(e, "hospitalId").equals(q.str("hospitalId"))) {
                    s.empId = empId;
                    s.regionOrgId = str(e, "regionOrgId");
                    return text(empId);
                }
            }
            throw new Fail(REFUSED, "当前账号在该医院没有工号");
        });
        r.put("auth/api/v1/qr/login/confirm", q -> {
            String id = q.str("qrCode").replaceAll(".*loginQrCode=", "");
            if (!store.qrLogins.containsKey(id)) throw new Fail(REFUSED, "二维码已失效");
            store.qrLogins.put(id, q.auth().accountId);
            return text("登录已确认");
        });
        r.put("auth/code/get", q -> {
            String code = store.id();
            store.event("authCode", obj("code", code, "accountId", q.auth().accountId));
            return text(code);
        });
        faces(r);
        ca(r);
        cloud(r);
    }

    private JsonElement login(Req q) {
        String mobile = q.str("mobile");
        String verify = q.header("X-VERIFY-CODE");
        if (verify != null) {                                          // code login: {mobile} + "id|code"
            store.checkSmsHeader(verify, mobile);
            JsonObject acc = account(mobile);
            store.passwordErrors.remove(str(acc, "accountId"));   // the code proves the phone: password login opens again
            return store.loginBean(store.login(acc, null));
        }
        JsonObject acc;
        String empId = null;
        if ("0".equals(q.str("loginType"))) {                          // employee number
            JsonObject emp = store.employeeByNo(mobile);
            acc = emp == null ? null : store.accountOfEmployee(str(emp, "empId"));
            if (emp != null) empId = str(emp, "empId");
        } else {
            acc = store.accountByLogin(mobile);
        }
        if (acc == null) throw new Fail(REFUSED, "账号或密码错误");
        store.checkPassword(acc, q.str("password"));
        return store.loginBean(store.login(acc, empId));
    }

    private JsonElement thirdParty(Req q, String provider) {
        JsonObject bindings = store.seed.getAsJsonObject("thirdParty").getAsJsonObject(provider);
        String accountId = str(bindings, q.str("code"));
        if (accountId.isEmpty()) throw new Fail(REFUSED, "该账号未绑定");
        return store.loginBean(store.login(store.accounts.get(accountId), null));
    }

    private JsonObject account(String login) {
        JsonObject acc = store.accountByLogin(login);
        if (acc == null) throw new Fail(REFUSED, "账号不存在");
        return acc;
    }

    private void checkInvitation(String code) {
        if (!code.isEmpty() && !strings(store.settings, "invitationCodes").contains(code)) throw new Fail(REFUSED, "邀请码无效");
    }

    private static JsonObject smsBean(JsonObject c) {
        return obj("id", str(c, "id"), "createdAt", str(c, "createdAt"), "verifyCodeTel", str(c, "verifyCodeTel"), "retryInterval", c.get("retryInterval"));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    // ---- face: registered photos are files; unlock needs a registered face and a readable photo ----------

    private void faces(Map<String, Route> r) {
        r.put("plat/basic/api/v1/face/register", q -> {
            Store.Session s = q.auth();
            byte[] photo = photo(q);
            String id = store.id();
            store.writeFile("faces/" + s.accountId + "/" + id + ".jpg", photo);
            store.faces.computeIfAbsent(s.accountId, k -> new LinkedHashMap<>()).put(id, "faces/" + s.accountId + "/" + id + ".jpg");
            return obj("userFaceId", id, "userName", q.str("userName"));
        });
        r.put("plat/basic/api/v1/face/delete", q -> {
            Map<String, String> mine = store.faces.getOrDefault(q.auth().accountId, Map.of());
            if (mine.remove(q.str("userFaceId")) == null) throw new Fail(REFUSED, "人脸信息不存在");
            return text("删除成功");
        });
        r.put("plat/basic/api/v1/user/face/list", q -> {
            JsonArray a = new JsonArray();
            store.faces.getOrDefault(q.auth().accountId, Map.of()).values().forEach(f -> a.add("{{base}}/files/" + f));
            return a;
        });
        r.put("plat/basic/api/v1/user/face/check", q -> {
            Store.Session s = q.auth();
            photo(q);
            return text(String.valueOf(!store.faces.getOrDefault(s.accountId, Map.of()).isEmpty()));
        });
    }

    private static byte[] photo(Req q) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(q.str("faceImageBase64").replaceFirst("^data:[^,]*,", ""));
            if (b.length > 0) return b;
        } catch (IllegalArgumentException ignored) {
            // reported below
        }
        throw new Fail(REFUSED, "未检测到人脸图片");
    }

    // ---- CA (BJCA) login and signing ---------------------------------------------------------------------

    private void ca(Map<String, Route> r) {
        JsonObject ca = store.seed.getAsJsonObject("ca");
        r.put("plat/basic/api/v1/ca/doctor/oauth/getOauthStatus/query", q -> {
            if (store.employeeByNo(q.str("empNo")) == null) throw new Fail(REFUSED, "工号不存在");
            String tid = store.id();
            store.caTransactions.put(tid, "");
            return obj("oauthWindowURL", "{{base}}/ca/oauth?transctionId=" + tid + "&empNo=" + q.str("empNo"), "transctionId", tid);
        });
        // the OAuth page the CA web screen shows: opening it authorises the transaction
        r.put("ca/oauth", q -> {
            String tid = q.query("transctionId");
            if (!store.caTransactions.containsKey(tid)) throw new Fail(REFUSED, "授权已失效");
            store.caTransactions.put(tid, q.query("empNo"));
            return text("授权成功");
        });
        r.put("auth/api/v1/ca/auth/shield_sign/query", q -> {
            String empNo = q.str("empNo");
            if (!q.str("transctionId").isEmpty()) {
                empNo = store.caTransactions.getOrDefault(q.str("transctionId"), null);
                if (empNo == null) throw new Fail(REFUSED, "授权已失效");
                if (empNo.isEmpty()) throw new Fail(REFUSED, "等待用户授权");
            }
            JsonObject emp = store.employeeByNo(empNo);
            if (emp == null) throw new Fail(REFUSED, "工号不存在");
            return caLoginBean(emp);
        });
        r.put("auth/api/v1/ca/auth/qr_code/query", q -> {
            JsonObject emp = store.employeeByNo(q.str("empNo"));
            if (emp == null) throw new Fail(REFUSED, "工号不存在");
            return caLoginBean(emp);
        });
        r.put("plat/basic/api/v1/ca/id_card/user/query", q -> {
            JsonObject acc = account(q.str("mobile"));
            for (String empId : strings(acc, "employees")) {
                String empNo = str(store.employees.get(empId), "empNo");
                String mssp = str(ca.get("msspIds"), empNo);
                if (!mssp.isEmpty()) return obj("msspId", mssp, "empNo", empNo);
            }
            throw new Fail(REFUSED, "未开通移动证书");
        });
        r.put("plat/basic/api/v1/ca/msspid/authcode/query", q -> {
            if (!ca.getAsJsonObject("msspIds").entrySet().stream().anyMatch(e -> e.getValue().getAsString().equals(q.str("msspId")))) {
                throw new Fail(REFUSED, "证书不存在");
            }
            return obj("authCode", sha256(q.str("msspId") + System.nanoTime()).substring(0, 16));
        });
        r.put("plat/basic/api/v1/ca/patient/channel/query", q -> ca.get("channelId"));
        r.put("plat/basic/api/v1/ca/patient/sdk_signature/query", q -> obj("signData", q.str("data"),
                "signature", sha256(str(ca, "channelId") + q.str("patientName") + q.str("data")), "signedAt", Store.now()));
    }

    /** A CA login names one employee: its empInfoList holds that employee alone. */
    private JsonObject caLoginBean(JsonObject emp) {
        JsonObject bean = store.loginBean(store.login(store.accountOfEmployee(str(emp, "empId")), str(emp, "empId")));
        bean.getAsJsonObject("account").getAsJsonArray("empInfoList").asList().removeIf(e -> !str(e, "empId").equals(str(emp, "empId")));
        return bean;
    }

    static String sha256(String s) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- cloud host (the same server stands for it) ---------------------------------------------------------

    private void cloud(Map<String, Route> r) {
        r.put("cloud-api/client/v1/mobile/info", q -> {
            String saas = String.valueOf(q.header("X-MY-SAAS-USER"));
            for (JsonObject acc : store.accounts.values()) {
                if (md5(str(acc, "userMobile") + str(store.settings, "transportKey")).equalsIgnoreCase(saas)) return hospitalsOf(acc);
            }
            return new JsonArray();
        });
        r.put("client/v1/mobile/info/new", q -> {
            JsonObject acc = store.accountByLogin(q.str("userMobile").isEmpty() ? q.str("mobile") : q.str("userMobile"));
            return acc == null ? new JsonArray() : hospitalsOf(acc);
        });
        r.put("app/plat/basic/api/v1/coordinate/match_hospital", q -> {
            double lon = Double.parseDouble(q.str("longitude").isEmpty() ? "0" : q.str("longitude"));
            double lat = Double.parseDouble(q.str("latitude").isEmpty() ? "0" : q.str("latitude"));
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonObject h : store.hospitals.values()) {
                double d = Math.hypot(h.get("longitude").getAsDouble() - lon, h.get("latitude").getAsDouble() - lat);
                if (d < bestD) { bestD = d; best = h; }
            }
            return obj("hospBaseUrl", "{{base}}/", "hospName", str(best, "hospitalName"));
        });
        r.put("auth/api/v1/mycloud/login", q -> store.loginBean(store.login(account(q.str("mobile")), null)));
        r.put("auth/api/v1/client/newcheck/regist", q -> store.loginBean(store.login(store.register(q.str("userMobile")), null)));
        r.put("plat/basic/api/v1/hosp/interface/query", q -> {
            JsonArray list = new JsonArray();
            for (JsonObject h : store.hospitals.values()) {
                list.add(obj("myCloudHospInterfaceId", str(h, "myCloudHospInterfaceId"), "hospBaseUrl", "{{base}}/", "hospName", str(h, "hospitalName"), "isDel", 0, "memo", ""));
            }
            return obj("count", list.size(), "index", 1, "size", list.size(), "total", list.size(), "totalSize", list.size(), "list", list);
        });
        r.put("app/plat/basic/api/v1/cloud/bind/save", q -> {
            Store.Session s = q.auth();
            if (q.str("hospId").isEmpty() || q.str("hisNo").isEmpty()) throw new Fail(REFUSED, "请填写医院和就诊卡号");
            JsonObject bind = obj("auditedStatus", 0, "createAt", Store.now(), "hospId", q.str("hospId"), "hisNo", q.str("hisNo"),
                    "myCloudBindInfoId", store.id(), "userId", s.accountId, "loginName", q.str("loginName"));
            store.cloudBinds.put(s.accountId, bind);
            return bind;
        });
    }

    /** AppInitConfig list: the hospitals the account has employees in. */
    private JsonArray hospitalsOf(JsonObject acc) {
        JsonArray a = new JsonArray();
        for (String empId : strings(acc, "employees")) {
            JsonObject h = store.hospitalOf(store.employees.get(empId));
            a.add(obj("baseUrl", "{{base}}/", "hospName", str(h, "hospitalName"), "state", 1));
        }
        return a;
    }
}
