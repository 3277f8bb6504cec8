/*
 * Stand-in for the channel's game and order server (the addresses DataInterface.newApi5 and
 * DataInterface.order point at). It is NOT the real server: a small HTTP server on 127.0.0.1 that
 * keeps everything in memory (accounts, SMS codes, real-name data, wallet balances, coupons,
 * orders, the game config, the notice, the agreement, the latest version and its download) and
 * forgets it when it stops. SMS codes are random and printed to System.out, and lastSms() reads
 * them. WeChat and Alipay orders are never paid; wallet orders take the balance.
 * Requests: form-encoded POST to /game/<path> and /order/<path>; replies {"code","message","data"}
 * with code 1 for success (serviceAgreement replies the HTML itself). GET /pay/<trade_no> is the
 * pay page, GET /files/game.apk the update's download.
 */
package channelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelServer {

    /** What getGameConfig returns as data. */
    public final JSONObject config = new JSONObject();
    /** The announcement (HTML); null = none. */
    public String notice = null;
    /** The serviceAgreement page. */
    public String agreement = "<html><body><h3>用户协议</h3><p>欢迎使用本游戏。注册或登录即表示您同意本协议。</p></body></html>";
    /** The newer version (version, down, title, content, force_update); null = none. */
    public JSONObject update = null;
    /** The bytes served at /files/game.apk. */
    public byte[] apk = new byte[256 * 1024];
    /** isSupportCoupon's "support". */
    public int couponSupport = 1;
    /** Users by uid, each with the login reply's keys (fmoney is the wallet balance). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Coupons that players may receive: coupon_temp_id, price, full_price. */
    public final List<JSONObject> couponOffers = new ArrayList<>();
    /** Coupons held: coupon_id, coupon_temp_id, user_id, price, full_price, used. */
    public final List<JSONObject> coupons = new ArrayList<>();
    /** Orders by trade_no: the posted fields plus trade_no, kind, pay_amount, paid. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Every request received: its params plus "path". */
    public final List<JSONObject> requests = new ArrayList<>();
    /** This server's address, http://127.0.0.1:port. */
    public final String url;

    private final Map<String, String> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private int nextId = 10001;

    private ChannelServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            config.put("is_verified", "0").put("is_login_phone", "0").put("is_login_realname", "0")
                    .put("is_realname_and_phone", "0").put("is_realname", "0").put("is_phone", "0")
                    .put("contact", "客服QQ：800800800")
                    .put("pay_configs", "[{\"type\":\"wechat\",\"is_official\":1},{\"type\":\"alipay\",\"is_official\":1}]");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
        http.start();
    }

    public static ChannelServer start(int port) {
        try {
            ChannelServer server = new ChannelServer(port);
            System.setProperty("qmsdk.server", server.url);
            System.out.println("ChannelServer on " + server.url);
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** Makes an account (mobile may be ""); also what register and quick register do. */
    public synchronized JSONObject addUser(String account, String password, String mobile) throws JSONException {
        JSONObject u = new JSONObject();
        String uid = String.valueOf(nextId++);
        u.put("uid", uid).put("account", account).put("password", password).put("token", hex(16))
                .put("timestamp", "").put("uuid", "").put("mobile", mobile).put("name", "").put("num", "")
                .put("birthday", "").put("age", 0).put("fmoney", "0.00").put("insider", 0);
        users.put(uid, u);
        return u;
    }

    /** The requests received at this path (e.g. "role/uploadRole"). */
    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : requests) {
            if (path.equals(r.optString("path"))) list.add(r);
        }
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/pay/")) {
            JSONObject o = orders.get(path.substring(5));
            if (o == null) {
                send(ex, 404, "text/plain", "no such order");
            } else {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>订单 " + o.getString("trade_no")
                        + "</h3><p>金额：￥" + o.getString("pay_amount") + "</p><p>状态："
                        + (o.getBoolean("paid") ? "已支付" : "未支付") + "</p></body></html>");
            }
            return;
        }
        if (path.equals("/files/game.apk")) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(apk);
            }
            return;
        }
        Map<String, String> p = form(ex.getRequestBody());
        String api = path.replaceFirst("^/(game|order)/", "");
        JSONObject logged = new JSONObject(p);
        requests.add(logged.put("path", api));
        System.out.println("ChannelServer " + path + " " + p);
        JSONObject u = users.get(p.get("uid") != null ? p.get("uid") : p.get("user_id"));
        switch (api) {
            case "getGameConfig":
                ok(ex, "", config);
                return;
            case "announcement":
                ok(ex, "", notice == null ? "" : new JSONObject().put("content", notice));
                return;
            case "serviceAgreement":
                send(ex, 200, "text/html; charset=utf-8", agreement);
                return;
            case "checkGameUpdate":
                ok(ex, "", update == null || !newer(update.getString("version"), p.get("version"))
                        ? JSONObject.NULL : update);
                return;
            case "isSupportCoupon":
                ok(ex, "", new JSONObject().put("support", couponSupport));
                return;
            case "saveDeviceLog":
            case "role/uploadRole":
            case "logout":
                ok(ex, "成功", "");
                return;
            case "sms/sendRegisterAuthCode":
            case "sms/sendResetPwdCode":
            case "sms/sendBindMobileCode":
            case "sms/sendCertAuthCode":
            case "sms/sendSwitchBindCode": {
                String mobile = !empty(p.get("mobile")) ? p.get("mobile")
                        : !empty(p.get("newMobile")) ? p.get("newMobile") : p.get("oldMobile");
                if (empty(mobile)) {
                    fail(ex, "请输入正确的手机号");
                    return;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(mobile, code);
                System.out.println("SMS code for " + mobile + ": " + code);
                ok(ex, "验证码已发送", "");
                return;
            }
            case "sms/validateSmsCode":
                if (code(p.get("mobile"), p.get("code"), false)) ok(ex, "验证成功", "");
                else fail(ex, "验证码错误");
                return;
            case "user/createUser": {
                String account;
                do {
                    account = "qm" + String.format("%06d", random.nextInt(1000000));
                } while (byAccount(account) != null);
                ok(ex, "注册成功", addUser(account, hex(4), ""));
                return;
            }
            case "user/register":
                if (empty(p.get("account")) || byAccount(p.get("account")) != null) {
                    fail(ex, "账号已存在");
                } else if (!code(p.get("mobile"), p.get("code"), true)) {
                    fail(ex, "验证码错误");
                } else {
                    ok(ex, "注册成功", addUser(p.get("account"), p.get("password"), p.get("mobile")));
                }
                return;
            case "login": {
                JSONObject user;
                if ("4".equals(p.get("source"))) {
                    user = null;
                    for (JSONObject x : users.values()) {
                        if (!empty(p.get("mobile")) && x.getString("mobile").equals(p.get("mobile"))
                                && x.getString("token").equals(p.get("token"))) user = x;
                    }
                } else {
                    user = byAccount(p.get("account"));
                    if (user != null && !user.getString("password").equals(p.get("password"))) user = null;
                }
                if (user == null) {
                    fail(ex, "账号或密码错误");
                    return;
                }
                user.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                user.put("uuid", p.get("uuid") == null ? "" : p.get("uuid"));
                ok(ex, "登录成功", user);
                return;
            }
            case "user/resetPwd": {
                JSONObject user = byAccount(p.get("account"));
                if (user == null || !user.getString("mobile").equals(p.get("mobile"))) {
                    fail(ex, "账号与手机号不匹配");
                } else if (!code(p.get("mobile"), p.get("code"), true)) {
                    fail(ex, "验证码错误");
                } else {
                    ok(ex, "密码重置成功", user.put("password", p.get("password")));
                }
                return;
            }
        }
        // The rest need the logged-in user.
        if (u == null) {
            fail(ex, "用户不存在");
            return;
        }
        switch (api) {
            case "user/changePwd":
                if (!u.getString("password").equals(p.get("oldpwd"))) {
                    fail(ex, "原密码错误");
                } else {
                    u.put("password", p.get("newpwd"));
                    ok(ex, "密码修改成功", "");
                }
                return;
            case "user/bindMobile":
                if (!code(p.get("mobile"), p.get("code"), true)) {
                    fail(ex, "验证码错误");
                } else {
                    u.put("mobile", p.get("mobile"));
                    ok(ex, "绑定成功", new JSONObject().put("mobile", p.get("mobile")));
                }
                return;
            case "user/switchBindMobile":
                if (!u.getString("mobile").equals(p.get("oldMobile")) || !code(p.get("oldMobile"), p.get("oldCode"), false)) {
                    fail(ex, "原手机验证码错误");
                } else if (!code(p.get("newMobile"), p.get("newCode"), false)) {
                    fail(ex, "新手机验证码错误");
                } else {
                    sms.remove(p.get("oldMobile"));
                    sms.remove(p.get("newMobile"));
                    u.put("mobile", p.get("newMobile"));
                    ok(ex, "换绑成功", new JSONObject().put("mobile", p.get("newMobile")));
                }
                return;
            case "user/getMyBalance":
                ok(ex, "", new JSONObject().put("balance", u.getString("fmoney")));
                return;
            case "cert/authCertAuth": {
                String num = p.get("num") == null ? "" : p.get("num").toUpperCase();
                LocalDate birth;
                try {
                    birth = LocalDate.parse(num.length() == 18 ? num.substring(6, 14)
                            : "19" + num.substring(6, 12), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (Exception e) {
                    fail(ex, "身份证号码不合法");
                    return;
                }
                if ((num.length() != 18 && num.length() != 15) || empty(p.get("name"))) {
                    fail(ex, "身份证号码不合法");
                } else if (!empty(p.get("code")) && !code(u.getString("mobile"), p.get("code"), true)) {
                    fail(ex, "验证码错误");
                } else {
                    u.put("name", p.get("name")).put("num", num).put("birthday", birth.toString())
                            .put("age", Period.between(birth, LocalDate.now()).getYears());
                    ok(ex, "实名认证成功", new JSONObject().put("name", p.get("name")).put("num", num)
                            .put("birthday", birth.toString()).put("age", u.getInt("age")));
                }
                return;
            }
            case "api/getCoupons": {
                double amount = number(p.get("amount"));
                JSONArray list = new JSONArray();
                boolean usable = false;
                for (JSONObject c : coupons) {
                    if (c.optString("user_id").equals(u.getString("uid")) && !c.optBoolean("used")) {
                        boolean use = amount >= number(c.optString("full_price"));
                        usable |= use;
                        list.put(new JSONObject(c.toString()).put("is_use", use ? "1" : "0"));
                    }
                }
                int showType = usable ? 0 : offer(u, null) != null ? 1 : list.length() > 0 ? 2 : 3;
                ok(ex, "", new JSONObject().put("show_type", showType).put("list", list));
                return;
            }
            case "api/receiveCoupon": {
                JSONObject o = offer(u, p.get("coupon_temp_id"));
                if (o == null) {
                    fail(ex, "暂无可领取的代金券");
                    return;
                }
                JSONObject c = new JSONObject(o.toString()).put("coupon_id", String.valueOf(nextId++))
                        .put("user_id", u.getString("uid")).put("used", false);
                coupons.add(c);
                ok(ex, "领取成功", c);
                return;
            }
            case "api/order":
            case "api/scanPay":
            case "api/deposit": {
                String type = p.get("type");
                boolean wallet = "fb".equals(type) && api.equals("api/order");
                if (!wallet && !"wechat".equals(type) && !"ali".equals(type)) {
                    fail(ex, "不支持的支付方式");
                    return;
                }
                JSONObject coupon = null;
                for (JSONObject c : coupons) {
                    if (c.optString("coupon_id").equals(p.get("coupon_id")) && c.optString("user_id").equals(u.getString("uid"))
                            && !c.optBoolean("used") && number(p.get("amount")) >= number(c.optString("full_price"))) coupon = c;
                }
                double pay = Math.max(0, number(p.get("amount")) - (coupon == null ? 0 : number(coupon.optString("price"))));
                if (wallet && number(u.getString("fmoney")) < pay) {
                    fail(ex, "账号余额不足");
                    return;
                }
                String no = "QM" + System.currentTimeMillis() + (nextId++);
                JSONObject o = new JSONObject(p).put("trade_no", no).put("kind", api.substring(4))
                        .put("pay_amount", String.format(Locale.ROOT, "%.2f", pay)).put("paid", wallet);
                orders.put(no, o);
                String page = url + "/pay/" + no;
                if (wallet) {
                    u.put("fmoney", String.format(Locale.ROOT, "%.2f", number(u.getString("fmoney")) - pay));
                    if (coupon != null) coupon.put("used", true);
                    ok(ex, "支付成功", new JSONObject().put("type", "fb").put("order_id", no).put("trade_no", no));
                } else if (api.equals("api/scanPay")) {
                    ok(ex, "下单成功", page);
                } else if ("wechat".equals(type)) {
                    ok(ex, "下单成功", new JSONObject().put("type", "wechat_h5").put("order_id", no).put("trade_no", no)
                            .put("mweb_url", page).put("reference", url));
                } else {
                    ok(ex, "下单成功", new JSONObject().put("type", "ali_app").put("order_id", no).put("trade_no", no)
                            .put("result", "trade_no=" + no + "&total_amount=" + o.getString("pay_amount")));
                }
                return;
            }
            case "api/query": {
                JSONObject o = orders.get(p.get("trade_no"));
                if (o != null && o.getBoolean("paid")) {
                    ok(ex, "订单已支付", new JSONObject().put("type", o.getString("type")).put("trade_no", o.getString("trade_no")));
                } else {
                    fail(ex, o == null ? "订单不存在" : "订单未支付");
                }
                return;
            }
        }
        send(ex, 404, "text/plain", "unknown path " + path);
    }

    /** The offer with this template id (or, with none given, the first) that the user has not received. */
    private JSONObject offer(JSONObject u, String tempId) {
        for (JSONObject o : couponOffers) {
            boolean had = false;
            for (JSONObject c : coupons) {
                had |= c.optString("user_id").equals(u.optString("uid"))
                        && c.optString("coupon_temp_id").equals(o.optString("coupon_temp_id"));
            }
            if (!had && (empty(tempId) || tempId.equals(o.optString("coupon_temp_id")))) return o;
        }
        return null;
    }

    private JSONObject byAccount(String account) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("account").equals(account)) return u;
        }
        return null;
    }

    /** Whether code is the last one sent to mobile; used = spend it. */
    private boolean code(String mobile, String code, boolean use) {
        boolean ok = !empty(code) && code.equals(sms.get(mobile));
        if (ok && use) sms.remove(mobile);
        return ok;
    }

    /** Whether dotted version a is newer than b, compared part by part (a missing part counts as 0). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = empty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? Integer.parseInt(x[i].trim()) : 0, n = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> map = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static void ok(HttpExchange ex, String message, Object data) throws Exception {
        send(ex, 200, "application/json; charset=utf-8",
                new JSONObject().put("code", 1).put("message", message).put("data", data).toString());
    }

    private static void fail(HttpExchange ex, String message) throws Exception {
        send(ex, 200, "application/json; charset=utf-8",
                new JSONObject().put("code", 0).put("message", message).put("data", "").toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
