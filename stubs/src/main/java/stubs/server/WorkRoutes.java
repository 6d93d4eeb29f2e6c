// Stand-in hospital backend: work info, apps, contacts, schedule/tasks/memos, messages, profile, languages, versions,
// meetings, speech commands and the upload/download file paths.
package stubs.server;

import static stubs.server.AuthRoutes.obj;
import static stubs.server.StandInServer.REFUSED;
import static stubs.server.StandInServer.array;
import static stubs.server.StandInServer.text;
import static stubs.server.Store.str;
import static stubs.server.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import io.undertow.server.handlers.form.FormData;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubs.server.StandInServer.Fail;
import stubs.server.StandInServer.Req;
import stubs.server.StandInServer.Route;

final class WorkRoutes {
    private final Store store;
    private final Sockets sockets;

    WorkRoutes(Store store, Sockets sockets) { this.store = store; this.sockets = sockets; }

    void register(Map<String, Route> r) {
        r.put("app/plat/basic/api/v1/account/emp/work_info", q -> store.workInfo(q.auth()));
        r.put("app/plat/basic/api/v2/account/role/tab/list", q -> obj("appTabs", tabs(q.auth())));
        r.put("app/plat/basic/api/v2/account/role/permission/list", q -> appList(q.auth()));
        r.put("app/plat/basic/api/v2/cloud/account/role/permission/list", q -> {
            JsonObject l = appList(q.auth());
            l.add("appTabs", tabs(q.auth()));
            return l;
        });
        r.put("app/plat/basic/api/v1/application/top/query/by_acc_id", q -> {
            Store.Session s = q.auth();
            Map<String, Integer> visits = store.appVisits.getOrDefault(s.accountId, Map.of());
            List<String> saved = store.homeApps.get(s.accountId);  // a saved home list wins over the visit counts
            List<JsonObject> apps = new ArrayList<>();
            for (JsonObject a : store.forRoles("apps", s)) {
                int n = visits.getOrDefault(str(a, "appNo"), 0) + visits.getOrDefault(str(a, "appId"), 0);
                if (saved != null ? saved.contains(str(a, "appId")) : n > 0) apps.add(app(a, n));
            }
            apps.sort(saved != null ? Comparator.comparingInt((JsonObject a) -> saved.indexOf(str(a, "appId")))
                    : Comparator.comparingInt((JsonObject a) -> a.get("appCount").getAsInt()).reversed());
            return array(apps);
        });
        r.put("app/plat/basic/api/v1/application/top/save", q -> {
            store.homeApps.put(q.auth().accountId, strings(q.body, "appIds"));
            return text("保存成功");
        });
        r.put("app/plat/basic/api/v1/user_visit_log/save", q -> {
            Store.Session s = q.optionalAuth();
            String account = s != null ? s.accountId : q.str("accountId");
            String code = q.str("userVisitCode");
            if (!account.isEmpty() && !code.isEmpty()) store.appVisits.computeIfAbsent(account, k -> new java.util.concurrent.ConcurrentHashMap<>()).merge(code, 1, Integer::sum);
            store.event("visit", q.body);
            return text("ok");
        });
        r.put("plat/basic/api/v1/visit/log/burying_point/add", q -> { store.event("buryingPoint", q.body); return text("ok"); });
        r.put("admin/plat/basic/api/v1/screenshot/save", q -> { store.event("screenshot", q.body); return text("ok"); });
        r.put("push/api/v1/message_push/provider/jiGuangPushV3ForPhone/init", this::bindPush);
        r.put("push/api/v1/message_push/provider/umengProvider/init", this::bindPush);
        r.put("push/api/v1/message_push/provider/websocketPush/init", this::bindPush);
        r.put("app/plat/basic/api/v1/message/query/by_emp_id", q -> {
            Store.Session s = q.auth();
            List<JsonObject> mine = new ArrayList<>();
            synchronized (store) {
                for (JsonObject m : store.messages) if (str(m, "msgReceiverEmpId").equals(s.empId)) mine.add(message(m));
            }
            mine.sort(Comparator.comparing((JsonObject m) -> str(m, "createdAt")).reversed());
            return page(mine, q);
        });
        r.put("app/plat/basic/api/v1/activity/pop_up_notification", q -> array(store.forRoles("notifications", q.auth())));
        r.put("app/plat/basic/api/v1/contact/search", this::contacts);
        r.put("app/plat/basic/api/v1/qrcode/query/by_text", q -> {
            String text = q.str("text");
            for (JsonElement rule : store.seed.getAsJsonArray("scanRules")) {
                if (text.startsWith(str(rule, "prefix"))) {
                    String arg = text.substring(str(rule, "prefix").length());
                    String url = str(rule, "actionUrl").replace("{{text}}", str(rule, "prefix").equals("http") ? text : URLEncoder.encode(arg, StandardCharsets.UTF_8));
                    return obj("actionType", rule.getAsJsonObject().get("actionType"), "actionUrl", url, "message", "");
                }
            }
            return obj("actionType", 1, "actionUrl", "", "message", "无法识别的二维码");
        });
        profile(r);
        schedule(r);
        languages(r);
        meetings(r);
        speech(r);
        files(r);
    }

    private JsonElement bindPush(Req q) {
        Store.Session s = q.auth();
        String serial = q.str("clientDeviceSerial").isEmpty() ? String.valueOf(q.header("X-DEVICE-SERIAL")) : q.str("clientDeviceSerial");
        store.bindDevice(serial, s.empId);
        store.event("pushInit", q.body);
        return text(serial);
    }

    /** TabApp list: the seed tabs the employee's roles may see. */
    private JsonArray tabs(Store.Session s) {
        return array(store.forRoles("tabs", s));
    }

    /** App bean of the workbench (libmmcpcommon App). */
    private JsonObject app(JsonObject a, int count) {
        JsonObject o = new JsonObject();
        for (String k : List.of("appArguments", "appCentralIcon", "appDesc", "appImage", "appTrialPath", "appVideo")) o.addProperty(k, "");
        a.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("isTitle", false);
        o.addProperty("isHome", false);
        String group = str(a, "appGroupId");
        store.seed.getAsJsonArray("appGroups").forEach(g -> { if (str(g, "appGroupId").equals(group)) o.addProperty("appGroupName", str(g, "appGroupName")); });
        o.addProperty("appIcon", "{{base}}/files/icons/" + str(a, "appNo").toLowerCase() + ".png");
        o.addProperty("appCount", count);
        o.addProperty("appState", 1);
        o.addProperty("appCloudStatus", 0);
        o.addProperty("isCloud", false);
        return o;
    }

    /** AppListBean{appGroups:[{appGroupId, appGroupName, apps}], permissions{actions, menus}, userHomeMenus} for the employee's roles. */
    private JsonObject appList(Store.Session s) {
        List<JsonObject> apps = store.forRoles("apps", s);
        JsonArray groups = new JsonArray();
        for (JsonElement g : store.seed.getAsJsonArray("appGroups")) {
            JsonArray in = new JsonArray();
            for (JsonObject a : apps) if (str(a, "appGroupId").equals(str(g, "appGroupId"))) in.add(app(a, 0));
            if (in.isEmpty()) continue;
            JsonObject group = g.getAsJsonObject().deepCopy();
            group.add("apps", in);
            groups.add(group);
        }
        JsonArray actions = new JsonArray(), menus = new JsonArray();
        for (String role : store.roles(s)) strings(store.seed.get("permissions"), role).forEach(actions::add);
        apps.forEach(a -> menus.add(str(a, "appNo")));
        JsonArray home = new JsonArray();
        for (JsonObject m : store.forRoles("homeMenus", s)) {
            m.addProperty("permission", true);
            home.add(m);
        }
        return obj("appGroups", groups, "permissions", obj("actions", actions, "menus", menus), "userHomeMenus", home);
    }

    private static JsonObject message(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("dayOffset");
        return o;
    }

    /** {index, size, total, list} of the body's paging {index, size} (index from 1). */
    private static JsonObject page(List<JsonObject> all, Req q) {
        JsonObject paging = q.body.get("paging") instanceof JsonObject p ? p : q.body;
        int index = Math.max(1, str(paging, "index").isEmpty() ? 1 : Integer.parseInt(str(paging, "index")));
        int size = str(paging, "size").isEmpty() ? 20 : Integer.parseInt(str(paging, "size"));
        int from = Math.min(all.size(), (index - 1) * size);
        return obj("index", index, "size", size, "total", all.size(), "list", array(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** AppAddressBean{organizations:[Organization], employees:[Employee]}: a department level, or a keyword search. */
    private JsonElement contacts(Req q) {
        q.auth();
        String keyword = q.str("keyword");
        String parent = q.str("parentOrgId").isEmpty() ? q.str("orgId") : q.str("parentOrgId");
        JsonArray orgs = new JsonArray(), emps = new JsonArray();
        if (!keyword.isEmpty()) {
            for (JsonObject e : store.employeesIn(null)) {
                if (str(e, "empName").contains(keyword) || str(e, "empNo").equals(keyword) || str(e, "empMobileNo").contains(keyword)) {
                    emps.add(store.employeeBean(e, str(e, "regionOrgId")));
                }
            }
        } else {
            for (JsonObject o : store.orgs) {
                if (str(o, "parentOrgId").equals(parent)) {
                    JsonObject org = o.deepCopy();
                    org.addProperty("groupOrgId", store.groupOrgId());
                    org.addProperty("empCount", store.headCount(str(o, "orgId")));
                    orgs.add(org);
                }
            }
            if (!parent.isEmpty()) for (JsonObject e : store.employeesIn(parent)) emps.add(store.employeeBean(e, str(e, "regionOrgId")));
        }
        return obj("organizations", orgs, "employees", emps);
    }

    // ---- profile ---------------------------------------------------------------------------------------------

    private void profile(Map<String, Route> r) {
        r.put("app/plat/basic/api/v1/emp/profile/detail", q -> {
            Store.Session s = q.auth();
            String empId = q.str("empId").isEmpty() ? s.empId : q.str("empId");
            JsonObject e = store.employees.get(empId);
            if (e == null) throw new Fail(REFUSED, "员工不存在");
            JsonObject change = store.profileChanges.get(empId);
            JsonObject d = obj("empPhoto", str(e, "empPhoto"), "empName", str(e, "empName"), "empTypeDesc", str(e, "empTypeCodeDesc"),
                    "empIntro", str(e, "empIntro"), "empProfile", str(e, "empSpecialty"));
            if (change != null) {
                d.addProperty("changeStatus", 1);
                d.addProperty("changeStatusDesc", "审核中");
                d.addProperty("statusTime", str(change, "createdAt"));
                d.addProperty("rejectReaded", 0);
                JsonObject content = change.get("applyContent") instanceof JsonObject c ? c : new JsonObject();
                content.entrySet().forEach(x -> d.add(x.getKey().equals("empSpecialty") ? "empProfile" : x.getKey(), x.getValue()));
            }
            return d;
        });
        r.put("app/plat/basic/api/v1/emp/change/apply", q -> {
            Store.Session s = q.auth();
            String empId = q.str("empId").isEmpty() ? s.empId : q.str("empId");
            if (!strings(store.accounts.get(s.accountId), "employees").contains(empId)) throw new Fail(REFUSED, "只能修改本人信息");
            JsonObject change = q.body.deepCopy();
            if (change.get("applyContent") != null && change.get("applyContent").isJsonPrimitive()) {
                change.add("applyContent", com.google.gson.JsonParser.parseString(change.get("applyContent").getAsString()));
            }
            change.addProperty("createdAt", Store.now());
            store.profileChanges.put(empId, change);
            return new com.google.gson.JsonPrimitive(true);
        });
        r.put("app/plat/basic/api/v1/emp/profile/photo/update", q -> {
            Store.Session s = q.auth();
            String empId = q.str("empId").isEmpty() ? s.empId : q.str("empId");
            String url = "{{base}}/files/" + save(q, "avatars/" + empId + "-" + store.id());
            store.employees.get(empId).addProperty("empPhoto", url);
            store.accounts.get(s.accountId).addProperty("userAvatar", url);
            return text(url);
        });
    }

    // ---- schedule: calendar, task groups/types/counts, to-do lists, memos, task group config ---------------------

    private void schedule(Map<String, Route> r) {
        r.put("app/plat/basic/api/v1/task/schedule/query/by_emp_id", q -> {
            Store.Session s = q.auth();
            String month = q.str("month").length() >= 7 ? q.str("month").substring(0, 7) : LocalDate.now().toString().substring(0, 7);
            java.util.TreeMap<String, Integer> days = new java.util.TreeMap<>();
            synchronized (store) {
                for (JsonObject t : store.tasks) if (mine(t, s) && str(t, "planDate").startsWith(month)) days.merge(str(t, "planDate"), 1, Integer::sum);
                for (JsonObject m : store.memos) if (str(m, "createdBy").equals(s.empId) && str(m, "memoDate").startsWith(month)) days.merge(str(m, "memoDate"), 1, Integer::sum);
            }
            JsonArray a = new JsonArray();
            days.forEach((d, n) -> a.add(obj("date", d, "count", n)));
            return a;
        });
        r.put("app/plat/basic/api/v1/task/group_type/list", q -> {
            Store.Session s = q.auth();
            JsonArray frames = new JsonArray();
            for (JsonObject g : configured(s)) {
                JsonObject seedGroup = group(str(g, "taskGroupId"));
                JsonObject f = obj("seq", str(g, "seq"), "taskGroupId", str(g, "taskGroupId"), "taskGroupName", str(g, "taskGroupName"),
                        "taskVersion", str(seedGroup, "taskVersion"), "visible", str(g, "visible"));
                JsonArray types = new JsonArray();
                int total = 0;
                for (JsonElement t : seedGroup.getAsJsonArray("types")) {
                    boolean memo = t.getAsJsonObject().has("memoTypeId");
                    int n = memo ? memoCount(s, str(t, "memoTypeId"), null) : taskCount(s, t.getAsJsonObject().get("taskTypeId").getAsLong(), null, null);
                    types.add(obj("memoTypeId", memo ? str(t, "memoTypeId") : null, "memoTypeName", str(t, "memoTypeName"),
                            "taskTypeId", memo ? null : t.getAsJsonObject().get("taskTypeId"), "taskTypeName", memo ? str(t, "memoTypeName") : str(t, "taskTypeName"),
                            "taskTypeIcon", "", "memoIcon", "", "taskCount", n, "count", n, "page", 1, "state", 0));
                    total += n;
                }
                f.addProperty("count", total);
                f.add("types", types);
                frames.add(f);
            }
            return frames;
        });
        r.put("app/plat/basic/api/v1/task/group_type/count", q -> {
            Store.Session s = q.auth();
            String begin = day(q.str("beginAt")), end = day(q.str("endAt"));
            JsonArray counts = new JsonArray();
            for (JsonElement g : store.seed.getAsJsonArray("taskGroups")) {
                JsonArray types = new JsonArray();
                int total = 0;
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("types")) {
                    if (!t.getAsJsonObject().has("taskTypeId")) continue;
                    long type = t.getAsJsonObject().get("taskTypeId").getAsLong();
                    int n = taskCount(s, type, begin, end);
                    total += n;
                    types.add(obj("count", n, "taskTypeId", type));
                }
                if (str(g, "taskGroupId").startsWith("-1")) total = memoCount(s, null, d -> d.compareTo(begin) >= 0 && d.compareTo(end) <= 0);
                counts.add(obj("count", total, "taskGroupId", str(g, "taskGroupId"), "types", types));
            }
            return counts;
        });
        r.put("app/plat/basic/api/v1/task/group/todo/query/by_emp_id", q -> {
            Store.Session s = q.auth();
            String date = day(q.str("date"));
            List<JsonObject> items = new ArrayList<>();
            synchronized (store) {
                for (JsonObject t : store.tasks) {
                    if (mine(t, s) && str(t, "planDate").equals(date) && (q.str("taskTypeId").isEmpty() || str(t, "taskTypeId").equals(q.str("taskTypeId")))) items.add(taskItem(t));
                }
            }
            return page(items, q);
        });
        r.put("app/plat/basic/api/v1/memo/page_query", q -> {
            Store.Session s = q.auth();
            String date = q.str("memoDate").isEmpty() ? "" : day(q.str("memoDate"));
            List<JsonObject> items = new ArrayList<>();
            synchronized (store) {
                for (JsonObject m : store.memos) {
                    if (str(m, "createdBy").equals(s.empId) && (date.isEmpty() || str(m, "memoDate").equals(date))
                            && (q.str("memoTypeId").isEmpty() || str(m, "memoTypeId").equals(q.str("memoTypeId")))) items.add(memoItem(m));
                }
            }
            items.sort(Comparator.comparing(m -> str(m, "memoAt")));
            return page(items, q);
        });
        r.put("app/plat/basic/api/v1/memo/query_by_id", q -> memoData(memo(q.auth(), q.str("memoId"))));
        r.put("app/plat/basic/api/v1/memo/save", q -> {
            Store.Session s = q.auth();
            JsonObject m = q.str("memoId").isEmpty() ? null : memo(s, q.str("memoId"));
            synchronized (store) {
                if (m == null) {
                    m = obj("memoId", store.id(), "createdBy", s.empId, "createdAt", Store.now());
                    store.memos.add(m);
                }
                for (String k : List.of("memoAt", "memoContent", "memoSummary", "memoType", "memoTypeId", "remindData")) {
                    if (q.body.has(k)) m.add(k, q.body.get(k));
                }
                if (q.body.has("attachmentInfos")) m.add("attachmentInfos", q.body.get("attachmentInfos"));
                String at = str(m, "memoAt");
                m.addProperty("memoDate", at.length() >= 10 ? at.substring(0, 10) : LocalDate.now().toString());
                m.addProperty("modifiedAt", Store.now());
            }
            return text(str(m, "memoId"));
        });
        r.put("app/plat/basic/api/v1/account/task_group/config/by_account_id", q -> {
            Store.Session s = q.auth();
            JsonArray a = new JsonArray();
            for (JsonObject g : configured(s)) a.add(g);
            return a;
        });
        r.put("app/plat/basic/api/v1/account/task_group/config/save", q -> {
            Store.Session s = q.auth();
            if (!(q.body.get("list") instanceof JsonArray list)) throw new Fail(REFUSED, "配置不能为空");
            JsonArray saved = new JsonArray();
            for (JsonElement e : list) {
                if (group(str(e, "taskGroupId")) == null) throw new Fail(REFUSED, "任务分组不存在: " + str(e, "taskGroupId"));
                saved.add(e.getAsJsonObject().deepCopy());
            }
            store.taskConfig.put(s.accountId, saved);
            return text("保存成功");
        });
    }

    private static String day(String s) { return s.length() >= 10 ? s.substring(0, 10) : LocalDate.now().toString(); }

    private JsonObject group(String id) {
        for (JsonElement g : store.seed.getAsJsonArray("taskGroups")) if (str(g, "taskGroupId").equals(id)) return g.getAsJsonObject();
        return null;
    }

    /** TaskBean list of the account: the saved config (order, visibility: "0" shown, "1" hidden, as the app's switch stores it), else the seed groups in seed order, shown. */
    private List<JsonObject> configured(Store.Session s) {
        JsonArray saved = store.taskConfig.get(s.accountId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : store.seed.getAsJsonArray("taskGroups")) {
            JsonObject bean = obj("accountId", s.accountId, "accountTaskGroupId", s.accountId + "-" + str(g, "taskGroupId"), "seq", str(g, "seq"),
                    "taskGroupId", str(g, "taskGroupId"), "taskGroupName", str(g, "taskGroupName"), "visible", "0", "count", 0, "taskDetailUrl", str(g, "taskDetailUrl"));
            if (saved != null) {
                for (int i = 0; i < saved.size(); i++) {
                    if (str(saved.get(i), "taskGroupId").equals(str(g, "taskGroupId"))) {
                        bean.addProperty("seq", str(saved.get(i), "seq").isEmpty() ? String.valueOf(i + 1) : str(saved.get(i), "seq"));
                        bean.addProperty("visible", str(saved.get(i), "visible").isEmpty() ? "0" : str(saved.get(i), "visible"));
                    }
                }
            }
            out.add(bean);
        }
        out.sort(Comparator.comparingInt(b -> Integer.parseInt(str(b, "seq"))));
        return out;
    }

    private boolean mine(JsonObject task, Store.Session s) { return str(task, "taskResponsibleEmpId").equals(s.empId); }

    private int taskCount(Store.Session s, long type, String begin, String end) {
        synchronized (store) {
            return (int) store.tasks.stream().filter(t -> mine(t, s) && t.get("taskTypeId").getAsLong() == type
                    && (begin == null || (str(t, "planDate").compareTo(begin) >= 0 && str(t, "planDate").compareTo(end) <= 0))).count();
        }
    }

    private int memoCount(Store.Session s, String type, Predicate<String> onDay) {
        synchronized (store) {
            return (int) store.memos.stream().filter(m -> str(m, "createdBy").equals(s.empId) && (type == null || str(m, "memoTypeId").equals(type))
                    && (onDay == null || onDay.test(str(m, "memoDate")))).count();
        }
    }

    private JsonObject memo(Store.Session s, String id) {
        synchronized (store) {
            for (JsonObject m : store.memos) if (str(m, "memoId").equals(id) && str(m, "createdBy").equals(s.empId)) return m;
        }
        throw new Fail(REFUSED, "备忘录不存在");
    }

    /** MemorandumData */
    private static JsonObject memoData(JsonObject m) {
        JsonObject d = new JsonObject();
        for (String k : List.of("createdAt", "createdBy", "memoAt", "memoContent", "memoId", "memoSummary", "memoType", "memoTypeId", "modifiedAt", "remindData")) {
            d.addProperty(k, str(m, k));
        }
        d.add("attachmentInfos", m.has("attachmentInfos") ? m.get("attachmentInfos") : new JsonArray());
        return d;
    }

    /** TaskItemBean: every string field present (the app's bean declares them non-null). */
    private static final List<String> TASK_FIELDS = List.of("creatorName", "checkFormId", "checkFormName", "createdAt", "createdBy", "deptName", "groupOrgId",
            "planCreator", "planDate", "planName", "processRate", "regionOrgId", "targetOrgName", "taskBizId", "taskData", "taskDetailUrl", "taskId",
            "taskOrgId", "taskResponsibleEmpId", "taskStartAt", "taskSummary", "taskTitle", "wardName", "memoAt", "memoContent", "memoId",
            "memoSummary", "memoType", "memoTypeId", "modifiedAt", "remindData");

    private JsonObject taskItem(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : TASK_FIELDS) o.addProperty(k, str(t, k));
        o.addProperty("taskStartAt", str(t, "planDate") + " 08:00:00");
        o.addProperty("groupOrgId", store.groupOrgId());
        o.addProperty("taskDetailUrl", "/html/task/detail.html?taskId=" + str(t, "taskId"));
        o.add("patient", t.has("patient") ? t.get("patient") : JsonNull.INSTANCE);
        o.addProperty("expired", str(t, "planDate").compareTo(LocalDate.now().toString()) < 0);
        return o;
    }

    private JsonObject memoItem(JsonObject m) {
        JsonObject o = taskItem(m);
        o.addProperty("taskTitle", str(m, "memoSummary"));
        o.addProperty("taskDetailUrl", "/html/hlgl/index.html#/newMemorandum?memoId=" + str(m, "memoId"));
        o.addProperty("expired", str(m, "memoAt").compareTo(Store.now()) < 0);
        return o;
    }

    // ---- languages and versions ---------------------------------------------------------------------------------

    private JsonObject language(String code) {
        for (JsonElement l : store.seed.getAsJsonArray("languages")) if (str(l, "languageItemCode").equals(code)) return l.getAsJsonObject();
        throw new Fail(REFUSED, "不支持的语言: " + code);
    }

    private void languages(Map<String, Route> r) {
        r.put("api/v1/i18n/queryLanguageItems", q -> {
            JsonArray a = new JsonArray();
            store.seed.getAsJsonArray("languages").forEach(l -> a.add(obj("languageItemCode", str(l, "languageItemCode"),
                    "languageItemName", str(l, "languageItemName"), "mainLanguage", l.getAsJsonObject().get("mainLanguage"))));
            return a;
        });
        r.put("api/v1/i18n/queryLastVersion", q -> {
            JsonObject l = language(q.query("languageCode"));
            // the app compares the version with its stored one itself; "changed" forces a download
            return obj("version", str(l, "version"), "languageCode", str(l, "languageItemCode"), "changed", false);
        });
        r.put("api/v1/i18n/queryLast", q -> {
            JsonObject l = language(q.query("languageCode"));
            JsonObject data = obj("version", str(l, "version"), "datetimeVersion", str(l, "datetimeVersion"), "list", l.get("items"));
            return obj("success", true, "message", "成功", "data", data);
        });
        r.put("appsvc/version/last", q -> {
            for (JsonElement v : store.seed.getAsJsonArray("releases")) if (str(v, "id").equals(q.query("id"))) return v;
            return JsonNull.INSTANCE;
        });
    }

    // ---- meetings -----------------------------------------------------------------------------------------------

    private void meetings(Map<String, Route> r) {
        r.put("aimy/api/v1/meeting/save", q -> {
            Store.Session s = q.auth();
            String id = store.id();
            JsonObject m = obj("meetingId", id, "bizId", q.str("bizId").isEmpty() ? id : q.str("bizId"), "bizType", q.str("bizType").isEmpty() ? "MEETING" : q.str("bizType"),
                    "compereEmpId", s.empId, "agoraAppId", "example-agora-app", "wbAppIdentifier", "example-wb", "state", "ongoing", "deviceType", q.str("deviceType"));
            JsonArray members = new JsonArray();
            members.add(s.empId);
            for (String key : List.of("meetEmpIdList", "meetEmpldList")) {     // MeetingParams spells it meetEmpldList
                if (q.body.get(key) instanceof JsonArray more) more.forEach(e -> { if (!members.contains(e)) members.add(e); });
            }
            m.add("members", members);
            store.meetings.put(id, m);
            return obj("meetingId", id);
        });
        r.put("integration/plat/basic/api/v1/meeting/get", q -> {
            Store.Session s = q.auth();
            JsonObject m = meeting(q.str("meetingId"));
            JsonArray list = new JsonArray();
            for (String empId : strings(m, "members")) {
                JsonObject e = store.employees.get(empId);
                list.add(obj("agoraUId", Integer.parseInt(empId), "empId", empId, "imUId", "im" + empId, "empName", str(e, "empName"),
                        "isAdmin", empId.equals(str(m, "compereEmpId"))));
            }
            return obj("bizId", str(m, "bizId"), "bizType", str(m, "bizType"), "agoraAppId", str(m, "agoraAppId"),
                    "agoraToken", AuthRoutes.sha256(str(m, "meetingId") + s.empId).substring(0, 32), "agoraUId", Integer.parseInt(s.empId), "imUId", "im" + s.empId,
                    "meetingEmpIdList", list, "meetingId", str(m, "meetingId"), "roomUId", "room" + str(m, "meetingId"),
                    "roomToken", AuthRoutes.sha256("room" + str(m, "meetingId")).substring(0, 32), "wbAppIdentifier", str(m, "wbAppIdentifier"),
                    "compereEmpId", str(m, "compereEmpId"));
        });
        r.put("integration/plat/basic/api/v1/meeting/compere/update", q -> {
            q.auth();
            JsonObject m = meeting(q.str("meetingId"));
            if (!strings(m, "members").contains(q.str("compereEmpId"))) throw new Fail(REFUSED, "主持人必须是参会人员");
            m.addProperty("compereEmpId", q.str("compereEmpId"));
            return text("ok");
        });
        r.put("integration/plat/basic/api/v1/meeting/fire/event", q -> {
            q.auth();
            JsonObject m = meeting(q.str("meetingId"));
            if ("MEETING_DONE".equals(q.str("eventName"))) m.addProperty("state", "done");
            store.event("meeting", q.body);
            return text("ok");
        });
        r.put("aimy/api/v1/meeting/stop", q -> {
            q.auth();
            meeting(q.str("meetingId")).addProperty("state", "stopped");
            return text("ok");
        });
    }

    private JsonObject meeting(String id) {
        JsonObject m = store.meetings.get(id);
        if (m == null) throw new Fail(REFUSED, "会议不存在");
        return m;
    }

    // ---- speech commands, realtime results, vitals voice ----------------------------------------------------------

    private void speech(Map<String, Route> r) {
        r.put("aimy/api/speech/text/recognition", q -> { q.auth(); return command(q.str("text")); });
        r.put("aimy/api/speech/audio/recognition", q -> {
            q.auth();
            String text = sockets.transcribe(upload(q).length, Integer.parseInt(q.str("rate").isEmpty() ? "16000" : q.str("rate")));
            q.responseHeaders.put("SPEECH-TEXT", URLEncoder.encode(text, StandardCharsets.UTF_8));
            return command(text);
        });
        r.put("aimy/api/speech/realtime/result", q -> text(sockets.sessionText(q.str("sessionId"))));
        r.put("aimy/api/speech/stop-realtime", q -> text(sockets.sessionText(q.str("sessionId"))));
        r.put("aimy/api/v1/nurse-collect/detail/voice/save", q -> {
            q.auth();
            String id = q.str("nurseCollectId").isEmpty() ? store.id() : q.str("nurseCollectId");
            JsonObject c = q.body.deepCopy();
            c.addProperty("file", save(q, "vitals/" + id + "-" + store.id()));
            store.nurseCollects.put(id, c);
            return text(id);
        });
        r.put("aimy/api/v1/nurse-collect/delete", q -> {
            q.auth();
            if (store.nurseCollects.remove(q.str("nurseCollectId")) == null) throw new Fail(REFUSED, "采集记录不存在");
            return text("ok");
        });
    }

    /** SpeechCommand of the first seed command whose keyword the text contains. */
    private JsonElement command(String text) {
        for (JsonElement c : store.seed.getAsJsonObject("speech").getAsJsonArray("commands")) {
            if (!text.contains(str(c, "keyword"))) continue;
            JsonObject cmd = c.getAsJsonObject().getAsJsonObject("cmd").deepCopy();
            cmd.addProperty("speechCmdBizText", text);
            cmd.addProperty("speechCmdText", str(c, "keyword"));
            cmd.addProperty("speechCmdConfirmFlag", false);
            if (!cmd.has("speechCmdData")) cmd.addProperty("speechCmdData", "{}");
            JsonArray cmds = new JsonArray();
            cmds.add(cmd);
            return obj("speechCmdBizType", str(c, "speechCmdBizType"), "consultUrl", str(c, "consultUrl"), "speechCmds", cmds,
                    "speechType", c.getAsJsonObject().get("speechType"));
        }
        throw new Fail(REFUSED, "未识别到指令: " + text);
    }

    // ---- file store: uploads and downloads ----------------------------------------------------------------------

    private void files(Map<String, Route> r) {
        // any other multipart POST (H5 fileupload / formSend, screenshot upload): ScreenShotBean{success, url}
        r.put("*upload", q -> obj("success", true, "url", "{{base}}/files/" + save(q, "uploads/" + store.id())));
    }

    /** The zip of an H5 app package (GET appsvc/app/h5_download?appName=, read as raw bytes by the app). */
    byte[] h5Zip(String name) throws java.io.IOException {
        JsonObject app = store.seed.getAsJsonObject("h5Apps").getAsJsonObject(name);
        if (app == null) return null;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (var f : app.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    /** First file of the multipart body. */
    private static byte[] upload(Req q) throws java.io.IOException {
        FormData form = q.form;
        if (form != null) {
            for (String name : form) {
                FormData.FormValue v = form.getFirst(name);
                // a small upload is held in memory (no file)
                if (v.isFileItem()) try (java.io.InputStream in = v.getFileItem().getInputStream()) { return in.readAllBytes(); }
            }
        }
        throw new Fail(REFUSED, "未上传文件");
    }

    /** Stores the uploaded file under name + its extension; returns the store path. */
    private String save(Req q, String name) throws java.io.IOException {
        String ext = "";
        if (q.form != null) {
            for (String f : q.form) {
                FormData.FormValue v = q.form.getFirst(f);
                if (v.isFileItem() && v.getFileName() != null && v.getFileName().contains(".")) ext = v.getFileName().substring(v.getFileName().lastIndexOf('.'));
            }
        }
        store.writeFile(name + ext, upload(q));
        return name + ext;
    }
}
