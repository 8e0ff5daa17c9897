// Replacement for the app's own backend (the server behind BaseActivity.baseUrl), for runs and tests.
// It does the work for real, per user, in memory (and in a small JSON file when a path is given):
// accounts (id = invite code, nickname, gold balance, inviter pid, pending invite reward pid_gold1,
// mobile), daily sign-ins, the one-time bind-WeChat reward, withdrawals, the app config and the
// plain HTML pages the app opens in BrowserActivity. Only the JDK is used; it listens on 127.0.0.1.
//
// Protocol: POST baseUrl + "app_api.php" (form fields, `ac` names the action); every answer is
// {"status": bool, "msg": "...", ...}. Pages: app_dym.php?id=1|2|3, app_withdraw.php?uid=&version=,
// app_save_invite_code.php?uid=, app_save_mobile.php?uid=, app_zhike.php?uid=, app.apk.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    // ---- Options: plain fields, set them from Java at any time (the next request sees them). ----
    /** config update.version; the app prompts when it is newer than its own version. */
    public volatile String configVersion = "1.0";
    public volatile String updateDesc = "1. 修复已知问题\n2. 优化使用体验";
    public volatile boolean apkExists = true;
    /** File served at update.url (/app.apk); null serves a small placeholder archive (not installable). */
    public volatile Path apkFile;
    /** Splash ad: turns channel db_status and p1 to "1" (SplashActivity shows ad[0] only then). */
    public volatile boolean splashOn = false;
    public volatile String earnRed = "1", scratchRed = "1";
    /** Pixel top margins of the reward popups' close button (parsed with Integer.parseInt). */
    public volatile String popDistance1 = "60", popDistance2 = "60", sm = "0";
    /** UserBean.popStyle (1 = scratch result as GuakaBtnDialog) and card_exception, for every user. */
    public volatile int popStyle = 0, cardException = 0;
    /** Pending reward (pid_gold1) an inviter gets for each friend who enters his code. */
    public volatile int inviteReward = 1000;
    /** Smallest withdrawal in gold (10000 gold = 1 yuan). */
    public volatile int minWithdraw = 3000;
    /** ad[i].json: comma-joined "kind:slotId"; ad[i].code is the first slotId ("" when json is ""). */
    public final String[] adJson = {
            "1-0:csj_splash,2-0:gdt_splash",                                  // 0 SplashActivity
            "1-2:csj_express_weather,2-2:gdt_feed_weather",                   // 1 WeatherFragment feed
            "1-2:csj_express_mine,2-2:gdt_feed_mine",                         // 2 MineFragment feed
            "1-2:csj_express_reward",                                         // 3 RewardActivity feed
            "1-3:csj_video_double,3-3:topon_video_double",                    // 4 RewardActivity double video
            "1-1:csj_feed_scratch",                                           // 5 GuakaDialog feed; code: GuakaBtnDialog
            "1-3:csj_video_scratch,2-3:gdt_video_scratch,3-3:topon_video_scratch", // 6 ScratchRewardActivity
            "1-3:csj_video_task,3-3:topon_video_task,1-4:csj_fullvideo_task", // 7 EarnVideoActivity
            "1-2:csj_express_popup",                                          // 8 every reward popup feed
            "1-7:csj_banner_scratch,2-7:gdt_banner_scratch",                  // 9 ScratchActivity banner
            "1-8:csj_interstitial_find,2-8:gdt_interstitial_find",            // 10 FindFragment interstitial
            "1-8:csj_interstitial_earn,2-8:gdt_interstitial_earn"};           // 11 EarnFragment interstitial
    /** ad[i].append1: 0 = "1" shows the splash bottom picture; 10 and 11 must be numeric (getAdStatus). */
    public final String[] adAppend1 = {"1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "100", "100"};
    /** config scratchPercent: one entry per card of the day, "coverGold,winPercent". */
    public final String[] scratchPercent = new String[30];

    {
        int[] cover = {100, 50, 30, 200, 20, 50, 100, 30, 500, 20, 50, 30, 100, 20, 1000,
                50, 30, 100, 20, 200, 50, 30, 100, 20, 50, 500, 30, 100, 20, 2000};
        for (int i = 0; i < 30; i++) scratchPercent[i] = cover[i] + "," + (i < 3 ? 100 : 30);
    }

    // ---- State ----
    private static final class User {
        int id, gold, pid, pidGold1;
        String nickname, mobile = "", lastLogin = "";
        boolean bindWx;
        TreeSet<String> signIns = new TreeSet<>();
    }

    private static final class Order {
        int id, uid, gold;
        String rq;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextUid = 100001, nextOrderId = 1;
    private HttpServer http;
    private ExecutorService pool;

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for BaseActivity.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String root = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port()) + "/";
            switch (path) {
                case "/app_api.php": send(ex, 200, "application/json; charset=utf-8", toJson(api(p, root))); break;
                case "/app_dym.php": page(ex, dymPage(p.get("id"))); break;
                case "/app_withdraw.php": page(ex, withdrawPage(p, "POST".equals(ex.getRequestMethod()))); break;
                case "/app_save_invite_code.php": page(ex, invitePage(p, "POST".equals(ex.getRequestMethod()))); break;
                case "/app_save_mobile.php": page(ex, mobilePage(p, "POST".equals(ex.getRequestMethod()))); break;
                case "/app_zhike.php": page(ex, html("任务中心", "<ul><li>下载试玩 - 奖励 500 金币</li><li>注册体验 - 奖励 300 金币</li>"
                        + "<li>关注公众号 - 奖励 100 金币</li></ul><p>任务完成后奖励将在 24 小时内发放。</p>")); break;
                case "/app.apk": send(ex, 200, "application/vnd.android.package-archive", apkBytes()); break;
                default: send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        if (html == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- app_api.php ----
    private synchronized Map<String, Object> api(Map<String, String> p, String root) throws IOException {
        String ac = p.getOrDefault("ac", "");
        if ("getConfig".equals(ac)) return config(root);
        if ("login".equals(ac)) {
            String nick = p.getOrDefault("nickname", "").trim();
            if (nick.isEmpty()) return answer(false, "请输入昵称");
            User u = users.values().stream().filter(x -> x.nickname.equals(nick)).findFirst().orElse(null);
            if (u == null) {
                u = new User();
                u.id = nextUid++;
                u.nickname = nick;
                users.put(u.id, u);
            }
            u.lastLogin = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return userAnswer(u, root);
        }
        User u = users.get(toInt(p.get("uid")));
        if (!Arrays.asList("getUser", "updateGold", "getOrders", "saveSignIn", "saveBindWxReward", "savePidGold1").contains(ac)) {
            return answer(false, "未知操作: " + ac);
        }
        if (u == null) return answer(false, "用户不存在");
        switch (ac) {
            case "getUser":
                return userAnswer(u, root);
            case "updateGold": {
                int delta = toInt(p.get("gold"));
                if ((long) u.gold + delta < 0) return answer(false, "金币不足");
                u.gold += delta;
                Map<String, Object> a = answer(true, "ok");
                a.put("data", userBean(u));
                return a;
            }
            case "getOrders": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders) {
                    if (o.uid != u.id) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", String.valueOf(o.id));
                    m.put("gold", String.valueOf(o.gold));
                    m.put("rq", o.rq);
                    list.add(m);
                }
                Map<String, Object> a = answer(true, "ok");
                a.put("data", list);
                return a;
            }
            case "saveSignIn": {
                u.signIns.add(LocalDate.now().toString());
                Map<String, Object> a = answer(true, "ok");
                a.put("days", u.signIns.size());
                return a;
            }
            case "saveBindWxReward":
                if (u.bindWx) return answer(false, "已领取过绑定微信奖励");
                u.bindWx = true;
                return answer(true, "ok");
            default: { // savePidGold1
                if (u.pidGold1 <= 0) return answer(false, "没有待领取的邀请奖励");
                Map<String, Object> a = answer(true, "ok");
                a.put("gold", u.pidGold1);
                u.pidGold1 = 0;
                return a;
            }
        }
    }

    private static Map<String, Object> answer(boolean status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    private Map<String, Object> userBean(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("openid", "local_" + u.id);
        m.put("nickname", u.nickname);
        m.put("gender", "0");
        m.put("avatar", "");
        m.put("last_login", u.lastLogin);
        m.put("pid", String.valueOf(u.pid));
        m.put("gold", String.valueOf(u.gold));
        m.put("steps", "0");
        m.put("popStyle", popStyle);
        m.put("card_exception", cardException);
        return m;
    }

    private Map<String, Object> userAnswer(User u, String root) {
        Map<String, Object> a = answer(true, "ok");
        a.put("data", userBean(u));
        a.put("acc_balance", u.gold);
        a.put("pid", u.pid);
        a.put("pid_gold1", u.pidGold1);
        a.put("mobile", u.mobile);
        a.put("zhike_url", root + "app_zhike.php?uid=" + u.id);
        return a;
    }

    private Map<String, Object> config(String root) {
        Map<String, Object> c = answer(true, "ok");
        List<Object> ad = new ArrayList<>();
        String[] positions = {"splash", "weather_feed", "mine_feed", "reward_feed", "reward_video", "scratch_feed",
                "scratch_video", "task_video", "popup_feed", "scratch_banner", "find_interstitial", "earn_interstitial"};
        for (int i = 0; i < adJson.length; i++) {
            String json = adJson[i] == null ? "" : adJson[i];
            String first = json.split(",")[0];
            String kind = first.contains(":") ? first.substring(0, first.indexOf(':')) : "";
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", String.valueOf(i + 1));
            a.put("position", i < positions.length ? positions[i] : "ad" + i);
            a.put("platform", kind.startsWith("1-") ? "csj" : kind.startsWith("2-") ? "gdt" : kind.startsWith("3-") ? "topon" : "");
            a.put("code", first.contains(":") ? first.substring(first.indexOf(':') + 1) : "");
            a.put("json", json);
            a.put("append1", i < adAppend1.length ? adAppend1[i] : "0");
            a.put("append2", "");
            ad.add(a);
        }
        c.put("ad", ad);
        Map<String, Object> ch = new LinkedHashMap<>();
        ch.put("id", "1");
        ch.put("name", "local");
        ch.put("db_status", splashOn ? "1" : "0");
        for (int i = 1; i <= 6; i++) ch.put("p" + i, i == 1 && splashOn ? "1" : "0");
        c.put("channel", ch);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("earnRed", earnRed);
        o.put("scratchRed", scratchRed);
        o.put("popDistance1", popDistance1);
        o.put("popDistance2", popDistance2);
        o.put("sm", sm);
        c.put("other", o);
        Map<String, Object> up = new LinkedHashMap<>();
        up.put("version", configVersion);
        up.put("url", root + "app.apk");
        up.put("apk_exists", apkExists);
        up.put("app_update_desc", updateDesc);
        c.put("update", up);
        c.put("scratchPercent", Arrays.asList(scratchPercent.clone()));
        return c;
    }

    private byte[] apkBytes() throws IOException {
        if (apkFile != null) return Files.readAllBytes(apkFile);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("placeholder package, version " + configVersion).getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    // ---- Pages ----
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}"
                + "h2{color:#3cb035}.msg{padding:8px;background:#fff3d6;color:#a05a00}input,select,button{font-size:16px;padding:6px;margin:4px 0}"
                + "button{background:#3cb035;color:#fff;border:0;border-radius:4px;padding:8px 24px}</style></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String msg(String m) {
        return m == null ? "" : "<p class=\"msg\">" + esc(m) + "</p>";
    }

    private static String dymPage(String id) {
        if ("1".equals(id)) return html("赚钱攻略", "<ol><li>每日签到：连续签到奖励 18、28、38、58、68、88、188 金币。</li>"
                + "<li>看视频：每天最多 10 次，每次间隔 5 分钟。</li><li>刮刮卡：每天 30 张，刮满 10 张再得 200 金币。</li>"
                + "<li>走路领金币：首页气泡和每日一万步奖励。</li><li>邀请好友：好友填写你的邀请码，你可领取邀请奖励。</li></ol>"
                + "<p>10000 金币 = 1 元，可在商城提现。</p>");
        if ("2".equals(id)) return html("用户协议", "<p>欢迎使用本应用。使用本应用即表示你同意本协议。</p>"
                + "<p>1. 金币仅用于本应用内的奖励与提现，不得转让或买卖。</p><p>2. 以作弊方式获取的金币将被清除。</p>"
                + "<p>3. 我们可能根据运营需要调整奖励规则，调整前会在应用内公告。</p>");
        if ("3".equals(id)) return html("隐私政策", "<p>我们重视你的隐私。</p><p>1. 我们收集你填写的昵称、手机号以及位置信息，"
                + "用于账户、天气查询和步数奖励。</p><p>2. 我们不会向第三方出售你的个人信息。</p><p>3. 你可以随时在设置中退出登录。</p>");
        return null;
    }

    private synchronized String withdrawPage(Map<String, String> p, boolean post) throws IOException {
        User u = users.get(toInt(p.get("uid")));
        if (u == null) return html("商城", msg("请先登录"));
        String m = null;
        if (post) {
            int gold = toInt(p.get("gold"));
            if (gold < minWithdraw) m = "最低提现 " + minWithdraw + " 金币";
            else if (gold > u.gold) m = "金币不足";
            else {
                Order o = new Order();
                o.id = nextOrderId++;
                o.uid = u.id;
                o.gold = gold;
                o.rq = LocalDate.now().toString();
                orders.add(o);
                u.gold -= gold;
                m = "提现申请已提交：" + gold + " 金币";
            }
        }
        String q = "uid=" + u.id + (p.containsKey("version") ? "&version=" + esc(p.get("version")) : "");
        StringBuilder b = new StringBuilder(msg(m));
        b.append("<p>当前金币：<b id=\"gold\">").append(u.gold).append("</b>（约 ")
                .append(String.format("%.2f", u.gold * 0.0001)).append(" 元）</p>")
                .append("<form method=\"post\" action=\"app_withdraw.php?").append(q).append("\"><select name=\"gold\">");
        for (int g : new int[]{3000, 10000, 50000, 100000}) {
            b.append("<option value=\"").append(g).append("\">").append(String.format("%.1f", g * 0.0001)).append(" 元（")
                    .append(g).append(" 金币）</option>");
        }
        b.append("</select><br><button type=\"submit\">立即提现</button></form><h3>提现记录</h3><ul>");
        for (Order o : orders) {
            if (o.uid == u.id) b.append("<li>").append(o.rq).append(" 提现 ").append(o.gold).append(" 金币</li>");
        }
        return html("商城", b.append("</ul>").toString());
    }

    private synchronized String invitePage(Map<String, String> p, boolean post) throws IOException {
        User u = users.get(toInt(p.get("uid")));
        if (u == null) return html("填写邀请码", msg("请先登录"));
        String m = null;
        if (post && u.pid == 0) {
            User inviter = users.get(toInt(p.get("code")));
            if (inviter == null) m = "邀请码不存在";
            else if (inviter.id == u.id) m = "不能填写自己的邀请码";
            else {
                u.pid = inviter.id;
                inviter.pidGold1 += inviteReward;
                m = "填写成功，返回即可领取奖励";
            }
        }
        if (u.pid != 0) return html("填写邀请码", msg(m) + "<p>已填写邀请码：<b>" + u.pid + "</b></p>");
        return html("填写邀请码", msg(m) + "<form method=\"post\" action=\"app_save_invite_code.php?uid=" + u.id + "\">"
                + "<input name=\"code\" inputmode=\"numeric\" placeholder=\"请输入好友的邀请码\"><br>"
                + "<button type=\"submit\">提交</button></form><p>填写后可领取 1000 金币奖励。</p>");
    }

    private synchronized String mobilePage(Map<String, String> p, boolean post) throws IOException {
        User u = users.get(toInt(p.get("uid")));
        if (u == null) return html("绑定手机号", msg("请先登录"));
        String m = null;
        if (post) {
            String mobile = p.getOrDefault("mobile", "").trim();
            if (!mobile.matches("1\\d{10}")) m = "请输入 11 位手机号";
            else {
                u.mobile = mobile;
                m = "绑定成功";
            }
        }
        return html("绑定手机号", msg(m) + (u.mobile.isEmpty() ? "" : "<p>已绑定：<b>" + esc(u.mobile) + "</b></p>")
                + "<form method=\"post\" action=\"app_save_mobile.php?uid=" + u.id + "\">"
                + "<input name=\"mobile\" type=\"tel\" placeholder=\"请输入手机号\"><br><button type=\"submit\">绑定</button></form>");
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- Minimal JSON ----
    static byte[] toJson(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
