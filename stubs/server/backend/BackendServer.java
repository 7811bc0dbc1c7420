/*
 * Stand-in for the app's backend server: a small working replacement on the JDK's own HTTP server
 * (com.sun.net.httpserver). Its state lives in memory, seeded from seed.json beside this class. Every
 * FinalHttpFactory path ("/" + the constant's name in lower case) answers
 * {"success":…,"error_msg":…,"data":…,"total":…}, computed from the request (query string, form or
 * multipart fields) and the state. The SMS gateway stand-in prints "SMS to <phone>: <code>". Logging in
 * sets a JSESSIONID cookie; calls that send no user id act for the session's user. Placeholder
 * pictures (/pic/<name>.png), uploads (/files/<name>) and /newdriving.html are served here too.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] PERIODS = {"上午", "下午", "晚上"};
    private static final String[] SUBJECTS = {"", "科目一", "科目二", "科目三", "科目四"};
    private static final String[] NEWS = {"预约了%s %s的%s培训，尚未付款", "预约了%s %s的%s培训，已付款",
            "完成了%s %s的%s培训", "取消了%s %s的%s培训", "申请退还%s %s的%s培训费用", "已退还%s %s的%s培训费用"};
    private static final Comparator<JsonObject> WHEN = Comparator.comparing(o -> s(o, "traindate") + s(o, "hour"));
    private static final String NEWDRIVING = "<html><head><meta charset=\"utf-8\"><title>驾考新规</title></head><body>"
            + "<h3>驾考新规</h3><p>1. 科目三增加夜间灯光模拟考试。</p><p>2. 科目二考倒车入库、侧方停车、坡道定点停车与起步、"
            + "直角转弯、曲线行驶。</p><p>3. 考试可在网上预约。</p></body></html>";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();    // phone -> code not used yet
    private final Map<String, String> sent = new HashMap<>();     // phone -> last code sent
    private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> user id
    private final Map<String, Integer> slots = new HashMap<>();   // coachid/date/slot -> 1 open or 4 closed
    private final Set<String> read = new HashSet<>();             // coachid/message id
    private final Set<String> friends = new HashSet<>();          // "a>b", both directions
    private final Map<String, JsonObject> records = new HashMap<>(); // user id -> answers, wrong, bookmarks, exams
    private final Map<String, byte[]> pics = new HashMap<>();
    private JsonObject db;
    private LocalDate today;
    private int uploads;

    private static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refuse(String msg) {
            super(msg, null, false, false);
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>(), files = new HashMap<>();
        String sid, newSid;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private BackendServer(int port) throws IOException {
        files = Files.createTempDirectory("cocah-files");
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        URL url = new URL(System.getProperty("cocah.server", "http://127.0.0.1:8090/"));
        System.out.println("Backend stand-in listens on " + start(url.getPort() < 0 ? 80 : url.getPort()).baseUrl());
    }

    public static synchronized BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Back to the seed: users, orders, codes, sessions, toggles, friends and records as at the start. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Collection<?> c : List.of(codes.keySet(), sent.keySet(), sessions.keySet(), slots.keySet(), read, friends, records.keySet())) c.clear();
        today = LocalDate.now();
        for (JsonElement e : db.getAsJsonArray("friends")) befriend(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
        for (JsonObject o : all("orders")) o.addProperty("traindate", today.plusDays(o.get("day").getAsInt()).toString());
        for (JsonObject o : all("stats")) {
            int m = o.get("m").getAsInt();
            LocalDate month = today.plusMonths(m);
            int d = Math.min(o.get("d").getAsInt(), m == 0 ? today.getDayOfMonth() : month.lengthOfMonth());
            o.addProperty("traindate", month.withDayOfMonth(d).toString());
        }
    }

    public synchronized String lastCode(String phone) {
        return sent.get(phone);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Path f = files.resolve(path.replaceFirst("^files/", "")).normalize();
            if (path.startsWith("pic/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", pic(path.substring(4, path.length() - 4)));
            } else if (path.startsWith("files/") && f.startsWith(files) && Files.isRegularFile(f)) {
                String type = URLConnection.guessContentTypeFromName(f.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
            } else if (path.equals("newdriving.html")) {
                send(ex, 200, "text/html;charset=utf-8", NEWDRIVING.getBytes(UTF_8));
            } else {
                Req q = request(ex);
                JsonObject answer;
                synchronized (this) {
                    try {
                        answer = api(path, q);
                    } catch (Refuse r) {
                        answer = fail(r.getMessage());
                    }
                }
                if (q.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.newSid + "; Path=/");
                send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8",
                        GSON.toJson(answer == null ? fail("接口不存在") : answer).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", GSON.toJson(fail("服务器错误")).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private Req request(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(q.p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && b.find()) multipart(q, body, ("--" + b.group(1)).getBytes(ISO_8859_1));
        else form(q.p, new String(body, UTF_8));
        for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
            if (c.trim().startsWith("JSESSIONID=")) q.sid = c.trim().substring(11);
        }
        return q;
    }

    private static void form(Map<String, String> p, String s) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** Text parts become fields; a file part is stored in the upload folder under a new name. */
    private void multipart(Req q, byte[] body, byte[] delimiter) throws IOException {
        for (int i = indexOf(body, delimiter, 0), end, next; i >= 0; i = next) {
            end = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), i);
            next = end < 0 ? -1 : indexOf(body, delimiter, end + 4);
            if (next < 0) break;
            String headers = new String(body, i, end - i, UTF_8);
            byte[] content = Arrays.copyOfRange(body, end + 4, Math.max(end + 4, next - 2));
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (!file.find()) q.p.put(name.group(1), new String(content, UTF_8));
            else if (content.length > 0) q.files.put(name.group(1), store(content, file.group(1)));
        }
    }

    private synchronized String store(byte[] content, String original) throws IOException {
        String name = "up" + (++uploads) + original.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        Files.write(files.resolve(name), content);
        return name;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A solid-colour placeholder PNG, the colour taken from the name. */
    private synchronized byte[] pic(String name) throws IOException {
        if (!pics.containsKey(name)) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[120 * 120];
            Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
            img.setRGB(0, 0, 120, 120, px, 0, 120);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pics.put(name, out.toByteArray());
        }
        return pics.get(name);
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject api(String path, Req q) {
        switch (path) {
            case "get_code_url": {
                String phone = phone(q, "mobile"), code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                sent.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok("验证码已发送");
            }
            case "login_url": {
                String phone = phone(q, "mobile");
                checkCode(q, phone);
                JsonObject u = must(user(phone), "用户不存在");
                codes.remove(phone);
                return ok(login(q, u));
            }
            case "scanlogin_url": {
                JsonObject u = user(need(q, "uid", "用户ID不能为空"));
                String sn = need(q, "sn", "设备编号不能为空");
                must(u, "用户不存在");
                must(first("users", c -> s(c, "sn").equals(sn)), "设备编号无效");
                u.addProperty("scansn", sn);
                return ok(login(q, u));
            }
            case "exit_logout": {
                String m = q.get("mobile");
                JsonObject u = m.isEmpty() ? null : must(first("users", x -> s(x, "phone").equals(m)), "用户不存在");
                sessions.remove(String.valueOf(q.sid));
                if (u != null) sessions.values().removeIf(id -> id.equals(s(u, "id")));
                return ok("");
            }
            case "register_url": {
                String name = need(q, "truename", "姓名不能为空"), phone = phone(q, "username"), pwd = password(q, "password");
                check(user(phone) == null, "该手机号已注册");
                checkCode(q, phone);
                codes.remove(phone);
                JsonObject u = newUser(phone, pwd, name, q);
                u.addProperty("truename", name);
                return ok(view(u));
            }
            case "api_bound": {
                String phone = phone(q, "mobile"), openid = need(q, "openid", "openid不能为空"), type = need(q, "type", "登录类型不能为空");
                check(first("users", x -> s(x, "openid").equals(openid) && s(x, "opentype").equals(type)) == null, "该第三方账号已绑定");
                JsonObject u = user(phone);
                check(u == null || q.get("password").isEmpty() || q.get("password").equals(s(u, "password")), "密码错误");
                String pwd = u == null ? password(q, "password") : null;
                checkCode(q, phone);
                codes.remove(phone);
                if (u == null) {
                    u = newUser(phone, pwd, q.get("nickname").isEmpty() ? phone : q.get("nickname"), q);
                    if (!q.get("picpath").isEmpty()) u.addProperty("picpath", q.get("picpath"));
                }
                u.addProperty("openid", openid);
                u.addProperty("opentype", type);
                return ok(view(u));
            }
            case "forget_pwd_url": {
                String phone = phone(q, "username");
                JsonObject u = must(user(phone), "用户不存在");
                String pwd = password(q, "password");
                checkCode(q, phone);
                codes.remove(phone);
                u.addProperty("password", pwd);
                return ok("");
            }
            case "repair_pwd_url": {
                JsonObject u = me(q, "uid");
                check(need(q, "pwd", "原密码不能为空").equals(s(u, "password")), "原密码错误");
                u.addProperty("password", password(q, "newPwd"));
                return ok("");
            }
            case "update_nickname_url":
                return update(q, "nickname", "昵称不能为空", ".{1,20}", "昵称不能超过20个字");
            case "update_head_url":
                return update(q, "picpath", "头像地址不能为空", ".+", "");
            case "update_head_bg_url":
                return update(q, "bgpath", "背景图地址不能为空", ".+", "");
            case "update_address_url":
                return update(q, "address", "地址不能为空", ".+", "");
            case "update_gender_url":
                return update(q, "gender", "性别不能为空", "[12]", "性别不正确");
            case "auth_info_url": {
                JsonObject u = me(q, "uid");
                String name = need(q, "truename", "真实姓名不能为空"), card = need(q, "idcard", "身份证号不能为空");
                check(card.matches("\\d{17}[\\dXx]"), "身份证号格式不正确");
                set(u, obj("truename", name, "idcard", card, "auth", "1"));
                return ok(view(u));
            }
            case "search_user": {
                String k = need(q, "keyword", "请输入搜索内容");
                String self = q.get("uid").isEmpty() ? sessions.get(String.valueOf(q.sid)) : q.get("uid");
                int limit = Math.min(number(q.get("limit"), 10, "每页条数不正确"), 100);
                return page(q, filter("users", u -> !s(u, "id").equals(self)
                        && (s(u, "nickname").contains(k) || s(u, "phone").contains(k))), limit, this::brief);
            }
            case "add_friend": {
                String u = s(me(q, "uid"), "id"), f = s(must(user(need(q, "add", "请输入要添加的好友")), "用户不存在"), "id");
                check(!f.equals(u), "不能添加自己为好友");
                check(!friends.contains(u + ">" + f), "对方已是您的好友");
                check(first("requests", r -> s(r, "from").equals(u) && s(r, "to").equals(f) && s(r, "state").equals("0")) == null,
                        "已发送过好友申请，请等待对方确认");
                String id = String.valueOf(db.getAsJsonArray("requests").size() + 1);
                db.getAsJsonArray("requests").add(obj("id", id, "from", u, "to", f, "state", "0"));
                return ok(id);
            }
            case "apply_friend": {
                JsonObject u = me(q, "uid");
                return list(filter("requests", r -> s(r, "to").equals(s(u, "id")) && s(r, "state").equals("0")), r -> {
                    JsonObject v = brief(user(s(r, "from")));
                    return set(v, obj("uid", s(v, "id"), "id", s(r, "id"), "state", s(r, "state")));
                });
            }
            case "confirm_friend": {
                JsonObject u = me(q, "uid");
                JsonObject r = must(first("requests", x -> s(x, "id").equals(q.get("id")) && s(x, "to").equals(s(u, "id"))), "好友申请不存在");
                check(s(r, "state").equals("0"), "该申请已处理");
                JsonObject from = user(s(r, "from"));
                check(need(q, "fusername", "申请人不能为空").equals(s(from, "phone")), "申请人不符");
                check(q.get("state").matches("[12]"), "操作类型不正确");
                r.addProperty("state", q.get("state"));
                if (q.get("state").equals("1")) befriend(s(u, "id"), s(from, "id"));
                return ok(brief(from));
            }
            case "contact_list": {
                JsonObject u = me(q, "uid");
                return list(filter("users", f -> friends.contains(s(u, "id") + ">" + s(f, "id"))), this::brief);
            }
            case "delete_friend": {
                JsonObject u = me(q, "uid"), f = must(user(need(q, "fid", "好友ID不能为空")), "用户不存在");
                check(q.get("fusername").isEmpty() || q.get("fusername").equals(s(f, "phone")), "好友信息不符");
                check(friends.remove(s(u, "id") + ">" + s(f, "id")), "对方不是您的好友");
                friends.remove(s(f, "id") + ">" + s(u, "id"));
                return ok("");
            }
            case "get_user_info": {
                String id = q.get("uId").isEmpty() ? q.get("phone") : q.get("uId");
                return ok(view(id.isEmpty() ? me(q, "uid") : must(user(id), "用户不存在")));
            }
            case "get_user_info_list": {
                check(q.p.containsKey("id[0]"), "用户ID不能为空");
                List<JsonObject> l = new ArrayList<>();
                for (int i = 0; q.p.containsKey("id[" + i + "]"); i++) {
                    JsonObject u = user(q.get("id[" + i + "]"));
                    if (u != null) l.add(u);
                }
                return list(l, this::brief);
            }
            case "get_msg_num": {
                JsonObject u = me(q, "uid");
                int apply = filter("requests", r -> s(r, "to").equals(s(u, "id")) && s(r, "state").equals("0")).size();
                return ok(obj("apply", apply, "msg", isCoach(u) ? unread(u) : 0));
            }
            case "change_address_url": {
                JsonObject u = me(q, "uid");
                if (!q.get("city").isEmpty()) u.addProperty("city", q.get("city"));
                return ok(obj("city", s(u, "city")));
            }
            case "api_questionrecorder": {
                JsonObject r = records(me(q, "uid"));
                JsonPrimitive id = new JsonPrimitive(need(q, "questionId", "题目ID不能为空"));
                check(q.get("isTrue").matches("0|1|true|false"), "答题结果不正确");
                JsonObject a = obj("time", LocalDateTime.now().format(TIME));
                for (String k : new String[]{"questionId", "subject", "cityId", "cardType", "rid", "isTrue"}) a.addProperty(k, q.get(k));
                r.getAsJsonArray("answers").add(a);
                if (q.get("isTrue").matches("0|false") && !r.getAsJsonArray("wrong").contains(id)) r.getAsJsonArray("wrong").add(id);
                return ok(r);
            }
            case "api_bookmarkcontrol": {
                JsonObject r = records(me(q, "uid"));
                JsonPrimitive id = new JsonPrimitive(need(q, "questionId", "题目ID不能为空"));
                JsonArray marks = r.getAsJsonArray("bookmarks");
                check(q.get("is_del").matches("[01]"), "操作类型不正确");
                if (q.get("is_del").equals("0")) {
                    check(!marks.contains(id), "已收藏该题");
                    marks.add(id);
                } else {
                    check(marks.remove(id), "未收藏该题");
                }
                return ok(r);
            }
            case "api_examrecorder": {
                JsonObject r = records(me(q, "uid"));
                r.getAsJsonArray("exams").add(obj("eid", need(q, "eid", "试卷ID不能为空"), "answers", need(q, "answers", "答案不能为空"),
                        "rid", q.get("rid"), "time", LocalDateTime.now().format(TIME)));
                return ok(r);
            }
            case "api_removewrong": {
                JsonObject r = records(me(q, "uid"));
                check(r.getAsJsonArray("wrong").remove(new JsonPrimitive(need(q, "questionId", "题目ID不能为空"))), "该题不在错题本中");
                return ok(r);
            }
            case "up_load_pic": {
                String url = baseUrl() + "files/" + must(q.files.get("Filedata"), "请选择图片");
                return ok(obj("picpath", url, "showpath", url, "width", q.get("width"), "height", q.get("height")));
            }
            case "init_advertise":
                return ok(obj("id", s(db.getAsJsonObject("advert"), "id"), "pic", abs(s(db.getAsJsonObject("advert"), "pic"))));
            case "index": {
                JsonObject c = coach(q), v = obj("orders", orders(c, o -> "01".contains(s(o, "status"))).size(),
                        "msg", unread(c), "newdriving", baseUrl() + "newdriving.html");
                for (String sub : new String[]{"2", "3"}) {
                    List<JsonObject> l = orders(c, o -> s(o, "subject").equals(sub) && s(o, "traindate").equals(today.toString())
                            && "012".contains(s(o, "status")));
                    l.sort(WHEN);
                    v.add(sub.equals("2") ? "subjecttwo" : "subjectthree", list(l, this::orderItem).get("data"));
                }
                return ok(v);
            }
            case "order_list": {
                JsonObject c = coach(q);
                boolean todo = q.get("status").equals("1");
                check(q.get("status").matches("[12]"), "订单状态不正确");
                List<JsonObject> l = orders(c, o -> "01".contains(s(o, "status")) == todo);
                l.sort(todo ? WHEN : WHEN.reversed());
                return page(q, l, 10, this::orderItem);
            }
            case "order_search": {
                JsonObject c = coach(q);
                String t = need(q, "searchtext", "请输入搜索内容");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : orders(c, o -> true)) {
                    JsonObject v = orderItem(o);
                    if (s(v, "stuname").contains(t) || s(v, "contact").contains(t) || s(v, "traindate").contains(t) || s(v, "id").equals(t)) l.add(v);
                }
                l.sort(WHEN.reversed());
                return page(q, l, 10, v -> v);
            }
            case "order_detail":
                return ok(orderDetail(order(q, need(q, "orderid", "订单号不能为空"))));
            case "order_press": {
                JsonObject o = order(q, need(q, "oid", "订单号不能为空"));
                check(!s(o, "status").equals("3"), "订单已取消，无需催款");
                check(s(o, "paytype").equals("0"), "该订单已支付，无需催款");
                set(o, obj("press", o.has("press") ? o.get("press").getAsInt() + 1 : 1, "presstime", LocalDateTime.now().format(TIME)));
                return ok(orderDetail(o));
            }
            case "order_coach_stula": {
                JsonObject o = order(q, need(q, "id", "订单号不能为空"));
                o.addProperty("comment", need(q, "comment", "点评内容不能为空"));
                return ok(orderDetail(o));
            }
            case "statistic_list": {
                JsonObject c = coach(q);
                check(q.get("coachsn").isEmpty() || q.get("coachsn").equals(s(c, "sn")), "教练编号不符");
                check(q.get("date").matches("\\d{4}-(0[1-9]|1[0-2])"), "日期格式不正确");
                List<JsonObject> l = filter("stats", o -> s(o, "coachid").equals(s(c, "id")) && s(o, "traindate").startsWith(q.get("date")));
                l.sort(Comparator.comparing((JsonObject o) -> s(o, "traindate")).reversed().thenComparing(o -> o.get("start").getAsInt()));
                BigDecimal amount = BigDecimal.ZERO, hours = BigDecimal.ZERO;
                for (JsonObject o : l) {
                    amount = amount.add(o.get("amount").getAsBigDecimal());
                    hours = hours.add(o.get("hours").getAsBigDecimal());
                }
                JsonObject a = page(q, l, 10, this::statItem);
                a.add("data", obj("totalamount", amount.toPlainString(), "totalhour", hours.toPlainString(), "data", a.get("data"), "total", a.get("total")));
                return a;
            }
            case "statistic_detail":
                return ok(statDetail(must(first("stats", x -> s(x, "id").equals(q.get("id"))), "记录不存在")));
            case "evaluation_list": {
                JsonObject c = coach(q);
                List<JsonObject> l = filter("evals", e -> s(e, "coachid").equals(s(c, "id")));
                l.sort(Comparator.comparing((JsonObject e) -> e.get("day").getAsInt()).reversed());
                return page(q, l, 10, e -> {
                    JsonObject st = user(s(e, "stuid"));
                    boolean anonymous = s(e, "is_anonymous").equals("1");
                    return obj("is_anonymous", s(e, "is_anonymous"), "overall", s(e, "overall"), "teachlevel", s(e, "teachlevel"),
                            "name", anonymous ? "" : s(st, "nickname"), "picpath", anonymous ? "" : abs(s(st, "picpath")),
                            "createtime", today.plusDays(e.get("day").getAsInt()).atTime(18, 30).format(TIME));
                });
            }
            case "get_sys_infor": {
                JsonObject c = coach(q);
                check(q.get("type").matches("[12]"), "消息类型不正确");
                return page(q, messages(c, q.get("type")), 10, m -> {
                    read.add(s(c, "id") + "/" + s(m, "id"));
                    return m;
                });
            }
            case "workforce_time":
            case "workforce_tradition": {
                JsonObject c = coach(q);
                boolean trad = path.equals("workforce_tradition");
                check(c.get("coachtype").getAsInt() == (trad ? 1 : 2), trad ? "该教练不是传统排班" : "该教练不是按时段排班");
                LocalDate d = date(q.get("date"));
                JsonArray a = new JsonArray();
                for (int i = trad ? 1 : 8; i <= (trad ? 3 : 17); i++) {
                    a.add(obj(trad ? "name" : "hour", trad ? PERIODS[i - 1] : i, "status", slot(c, d, i)));
                }
                return ok(a);
            }
            case "workforce_cancel": {
                JsonObject c = coach(q);
                String type = need(q, "type", "排班类型不能为空");
                check(type.equals(s(c, "coachtype")), "排班类型不符");
                LocalDate d = date(q.get("createdate"));
                String hour = need(q, "starthour", "时段不能为空");
                check(hour.matches(type.equals("1") ? "-[1-3]" : "[89]|1[0-7]"), "时段不存在");
                int i = Math.abs(Integer.parseInt(hour)), status = slot(c, d, i);
                check(status != 2, "该时段已被预约，不能修改");
                check(status != 3, "该时段已过期，不能修改");
                slots.put(s(c, "id") + "/" + d + "/" + i, status == 1 ? 4 : 1);
                return ok(obj("status", status == 1 ? 4 : 1));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(Object data) {
        return obj("success", true, "error_msg", "", "data", data);
    }

    private static JsonObject fail(String msg) {
        return obj("success", false, "error_msg", msg);
    }

    /** A JSON object of key, value pairs (a JsonElement, Number or Boolean as it is, anything else as text). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject set(JsonObject to, JsonObject values) {
        values.entrySet().forEach(e -> to.add(e.getKey(), e.getValue()));
        return to;
    }

    /** The "page" field's page (1-based, the first when absent) of per items; total = all matches. */
    private static JsonObject page(Req q, List<JsonObject> l, int per, Function<JsonObject, JsonObject> view) {
        int page = number(q.get("page"), 1, "页码不正确");
        List<JsonObject> part = l.subList(Math.min(l.size(), (page - 1) * per), Math.min(l.size(), page * per));
        JsonObject answer = list(part, view);
        answer.addProperty("total", l.size());
        return answer;
    }

    private static JsonObject list(List<JsonObject> l, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        l.forEach(o -> a.add(view.apply(o)));
        JsonObject answer = ok(a);
        answer.addProperty("total", l.size());
        return answer;
    }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Refuse(msg);
    }

    private static <T> T must(T found, String msg) {
        check(found != null, msg);
        return found;
    }

    private static int number(String v, int absent, String msg) {
        check(v.isEmpty() || v.matches("0*[1-9]\\d{0,5}"), msg);
        return v.isEmpty() ? absent : Integer.parseInt(v);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String need(Req q, String k, String msg) {
        check(!q.get(k).isEmpty(), msg);
        return q.get(k);
    }

    private static String phone(Req q, String k) {
        check(q.get(k).matches("1\\d{10}"), q.get(k).isEmpty() ? "手机号不能为空" : "手机号格式不正确");
        return q.get(k);
    }

    private static String password(Req q, String k) {
        check(q.get(k).length() >= 6, q.get(k).isEmpty() ? "密码不能为空" : "密码长度不能少于6位");
        return q.get(k);
    }

    private static LocalDate date(String v) {
        try {
            return LocalDate.parse(v);
        } catch (DateTimeException e) {
            throw new Refuse("日期格式不正确");
        }
    }

    private void checkCode(Req q, String phone) {
        check(need(q, "code", "验证码不能为空").equals(codes.get(phone)), "验证码错误");
    }

    private JsonObject login(Req q, JsonObject u) {
        q.newSid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(q.newSid, s(u, "id"));
        return view(u);
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> l = new ArrayList<>();
        db.getAsJsonArray(table).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = all(table);
        l.removeIf(p.negate());
        return l;
    }

    private JsonObject first(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = filter(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject user(String idOrPhone) {
        return first("users", u -> s(u, "id").equals(idOrPhone) || s(u, "phone").equals(idOrPhone));
    }

    /** The user named by the field (id or phone), else the session's user. */
    private JsonObject me(Req q, String field) {
        String id = q.get(field).isEmpty() ? sessions.get(String.valueOf(q.sid)) : q.get(field);
        return must(user(must(id, "请先登录")), "用户不存在");
    }

    private static boolean isCoach(JsonObject u) {
        return u.get("coachtype").getAsInt() > 0;
    }

    private JsonObject coach(Req q) {
        JsonObject c = me(q, "coachid");
        check(isCoach(c), "该账号不是教练");
        return c;
    }

    private JsonObject newUser(String phone, String pwd, String nickname, Req q) {
        int id = 0;
        for (JsonObject u : all("users")) id = Math.max(id, Integer.parseInt(s(u, "id")));
        JsonObject u = obj("id", String.valueOf(id + 1), "phone", phone, "password", pwd, "nickname", nickname,
                "gender", q.get("gender").equals("1") ? "1" : "2", "picpath", "/pic/user" + (id + 1) + ".png", "coachtype", 0, "city", q.get("incity"));
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonObject update(Req q, String field, String empty, String pattern, String bad) {
        JsonObject u = me(q, "uid");
        check(need(q, field, empty).matches(pattern), bad);
        u.addProperty(field, q.get(field));
        return ok(view(u));
    }

    private void befriend(String a, String b) {
        friends.add(a + ">" + b);
        friends.add(b + ">" + a);
    }

    private JsonObject records(JsonObject u) {
        return records.computeIfAbsent(s(u, "id"), k -> obj("answers", new JsonArray(), "wrong", new JsonArray(),
                "bookmarks", new JsonArray(), "exams", new JsonArray()));
    }

    private String abs(String path) {
        return path.startsWith("/") ? baseUrl() + path.substring(1) : path;
    }

    /** The user's own fields without password and openid; picture paths as URLs. */
    private JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("openid");
        set(v, obj("username", s(u, "phone"), "picpath", abs(s(u, "picpath"))));
        if (u.has("bgpath")) v.addProperty("bgpath", abs(s(u, "bgpath")));
        return v;
    }

    private JsonObject brief(JsonObject u) {
        return obj("id", s(u, "id"), "phone", s(u, "phone"), "username", s(u, "phone"), "nickname", s(u, "nickname"),
                "gender", s(u, "gender"), "picpath", abs(s(u, "picpath")));
    }

    private List<JsonObject> orders(JsonObject coach, Predicate<JsonObject> p) {
        return filter("orders", o -> s(o, "coachid").equals(s(coach, "id")) && p.test(o));
    }

    /** The order with that id; refused to another coach (the coachid field, else the session's user). */
    private JsonObject order(Req q, String id) {
        JsonObject o = must(first("orders", x -> s(x, "id").equals(id)), "订单不存在");
        String asker = q.get("coachid").isEmpty() ? sessions.get(String.valueOf(q.sid)) : q.get("coachid");
        check(asker == null || asker.equals(s(o, "coachid")), "无权操作该订单");
        return o;
    }

    private LocalDateTime created(JsonObject o) {
        int n = Integer.parseInt(s(o, "id"));
        return today.plusDays(Math.min(o.get("day").getAsInt(), 0) - 1 - n % 3).atTime(9 + n % 12, n * 7 % 60);
    }

    private JsonObject orderItem(JsonObject o) {
        JsonObject st = user(s(o, "stuid"));
        return obj("id", s(o, "id"), "status", s(o, "status"), "subject", s(o, "subject"), "traindate", s(o, "traindate"),
                "hour", s(o, "hour"), "stuname", s(st, "nickname"), "contact", s(st, "phone"), "picpath", abs(s(st, "picpath")));
    }

    private JsonObject orderDetail(JsonObject o) {
        LocalDateTime start = LocalDate.parse(s(o, "traindate")).atTime(Integer.parseInt(s(o, "hour").substring(0, 2)), 0);
        return set(orderItem(o), obj("paytype", s(o, "paytype"), "price", s(o, "price"), "comment", s(o, "comment"),
                "press", o.has("press") ? o.get("press").getAsInt() : 0, "presstime", s(o, "presstime"),
                "address", s(user(s(o, "coachid")), "field"), "accessdate", start.minusMinutes(30).format(TIME),
                "paytime", s(o, "paytype").equals("0") ? "" : created(o).plusMinutes(10).format(TIME)));
    }

    /** Type 1: one student message per order of the coach; type 2: the system messages. Newest first. */
    private List<JsonObject> messages(JsonObject c, String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : type.equals("1") ? orders(c, o -> true) : all("sysmsgs")) {
            if (type.equals("2")) {
                l.add(obj("id", s(o, "id"), "title", s(o, "title"), "description", s(o, "description"), "picpath", abs("/pic/system.png"),
                        "createtime", today.plusDays(o.get("day").getAsInt()).atTime(10, 0).format(TIME)));
                continue;
            }
            JsonObject st = user(s(o, "stuid"));
            l.add(obj("id", "m" + s(o, "id"), "oid", s(o, "id"), "picpath", abs(s(st, "picpath")), "title", s(st, "nickname"),
                    "description", String.format(NEWS[Integer.parseInt(s(o, "status"))], s(o, "traindate"), s(o, "hour"),
                            SUBJECTS[Integer.parseInt(s(o, "subject"))]), "createtime", created(o).format(TIME)));
        }
        l.sort(Comparator.comparing((JsonObject m) -> s(m, "createtime")).reversed());
        return l;
    }

    private int unread(JsonObject c) {
        List<JsonObject> l = messages(c, "1");
        l.addAll(messages(c, "2"));
        l.removeIf(m -> read.contains(s(c, "id") + "/" + s(m, "id")));
        return l.size();
    }

    private JsonObject statItem(JsonObject o) {
        JsonObject st = user(s(o, "stuid"));
        int start = o.get("start").getAsInt(), hours = o.get("hours").getAsInt();
        return obj("id", s(o, "id"), "traindate", s(o, "traindate"), "course", s(o, "course"), "picpath", abs(s(st, "picpath")),
                "stuname", s(st, "nickname"), "duration", String.valueOf(hours), "timeslot", String.format("%02d:00-%02d:00", start, start + hours));
    }

    private JsonObject statDetail(JsonObject o) {
        JsonObject st = user(s(o, "stuid")), c = user(s(o, "coachid"));
        int start = o.get("start").getAsInt(), hours = o.get("hours").getAsInt();
        JsonArray img = new JsonArray();
        for (int i = 1; i <= o.get("pics").getAsInt(); i++) img.add(abs("/pic/train" + s(o, "id") + "_" + i + ".png"));
        return set(statItem(o), obj("subject", s(o, "course"), "recnum", s(st, "recnum"), "perdritype", s(st, "perdritype"),
                "dsname", s(c, "dsname"), "licnum", s(c, "licnum"), "simusn", s(c, "simusn"),
                "starttime", String.format("%s %02d:00", s(o, "traindate"), start), "endtime", String.format("%s %02d:00", s(o, "traindate"), start + hours),
                "mileage", s(o, "km"), "avevelocity", String.format("%.1f", o.get("km").getAsDouble() / hours), "comment", s(o, "comment"), "imgarr", img));
    }

    /**
     * 3 past (a date before today); 2 booked (an order of the coach covers it); else 1 open / 4 closed as
     * toggled; untoggled: hour 12 and the evening closed, an hour booked when (day of year + hour) % 7 == 0,
     * else open. A slot is an hour 8..17 (coachtype 2) or 1 上午, 2 下午, 3 晚上 (coachtype 1).
     */
    private int slot(JsonObject c, LocalDate d, int i) {
        if (d.isBefore(LocalDate.now())) return 3;
        boolean trad = c.get("coachtype").getAsInt() == 1;
        for (JsonObject o : orders(c, o -> s(o, "traindate").equals(d.toString()) && "012".contains(s(o, "status")))) {
            int from = Integer.parseInt(s(o, "hour").substring(0, 2)), to = Integer.parseInt(s(o, "hour").substring(6, 8));
            if (trad ? (from < 12 ? 1 : from < 18 ? 2 : 3) == i : from <= i && i < to) return 2;
        }
        Integer toggled = slots.get(s(c, "id") + "/" + d + "/" + i);
        if (toggled != null) return toggled;
        if (trad ? i == 3 : i == 12) return 4;
        return !trad && (d.getDayOfYear() + i) % 7 == 0 ? 2 : 1;
    }
}
