// Part of the back-end replacement of the app's servers (see BusServer).
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static backend.BusServer.fail;
import static backend.BusServer.map;
import static backend.BusServer.ok;

/**
 * Accounts by phone number: SMS codes it issues (valid CODE_TTL, used up by a login), the old Ucenter
 * login and registration, and the shop's token login (authorize valid AUTHORIZE_TTL, refToken REF_TTL).
 */
final class Accounts {

    static final long CODE_TTL = 5 * 60_000L;
    static final long AUTHORIZE_TTL = 2 * 3600_000L;
    static final long REF_TTL = 30 * 24 * 3600_000L;

    static final class User {
        int uid;
        String phone, nickname;
    }

    private static final class Token {
        final User user;
        final long expires;
        final boolean refresh;

        Token(User user, long expires, boolean refresh) {
            this.user = user;
            this.expires = expires;
            this.refresh = refresh;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    /** "platform:loginUserId" of a QQ / WeChat sign-in → phone. */
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    boolean printCodes;

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private synchronized Object issueCode(String phone, boolean shop) {
        if (!isPhone(phone)) {
            return fail(0, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        codeExpiry.put(phone, System.currentTimeMillis() + CODE_TTL);
        if (printCodes) {
            System.out.println("SMS " + phone + ": " + code);
        }
        return shop ? ok("验证码已发送") : map("status", 1, "info", "验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && System.currentTimeMillis() < codeExpiry.get(phone);
    }

    private User register(String phone) {
        User user = new User();
        user.uid = 10000 + users.size() + 1;
        user.phone = phone;
        user.nickname = "用户" + phone.substring(7);
        users.put(phone, user);
        return user;
    }

    private static Map<String, Object> userEntity(User u) {
        return map("uid", String.valueOf(u.uid), "account", u.phone, "nickname", u.nickname, "headimg", "{base}/files/avatar.png");
    }

    /** Ucenter/sendCode: mobile. */
    Object sendCode(BusServer.Call call) {
        return issueCode(call.param("mobile"), false);
    }

    /**
     * Stands in for asking QQ / WeChat whose access token this is: the sign-in stand-in
     * (cn.sharesdk PlatformDb) issues "token-" + userId.
     */
    private static boolean platformTokenOf(String loginUserId, String token) {
        return loginUserId != null && ("token-" + loginUserId).equals(token);
    }

    /** Ucenter/doLogin: account + yzcode, or platform + loginUserId + its token. status 1 ok, -1 not registered / not bound. */
    synchronized Object doLogin(BusServer.Call call) {
        String platform = call.param("platform");
        if (platform != null) {
            if (!platformTokenOf(call.param("loginUserId"), call.param("token"))) {
                return fail(0, "授权已失效，请重新登录");
            }
            String phone = bindings.get(platform + ":" + call.param("loginUserId"));
            return phone == null ? fail(-1, "请绑定手机号") : map("status", 1, "info", "登录成功", "data", userEntity(users.get(phone)));
        }
        String phone = call.param("account");
        if (!codeMatches(phone, call.param("yzcode"))) {
            return fail(0, "验证码错误");
        }
        User user = users.get(phone);
        if (user == null) {
            return fail(-1, "该手机号未注册");
        }
        codes.remove(phone);
        return map("status", 1, "info", "登录成功", "data", userEntity(user));
    }

    /** Ucenter/doRegist: account, yzcode, source; platform + loginUserId + its token bind a QQ / WeChat sign-in. */
    synchronized Object doRegist(BusServer.Call call) {
        String phone = call.param("account");
        if (!codeMatches(phone, call.param("yzcode"))) {
            return fail(0, "验证码错误");
        }
        if (call.param("platform") != null && !platformTokenOf(call.param("loginUserId"), call.param("token"))) {
            return fail(0, "授权已失效，请重新登录");
        }
        User user = users.get(phone);
        if (user != null && call.param("platform") == null) {
            return fail(0, "该手机号已注册");
        }
        if (user == null) {
            user = register(phone);
        }
        if (call.param("platform") != null && call.param("loginUserId") != null) {
            bindings.put(call.param("platform") + ":" + call.param("loginUserId"), phone);
        }
        codes.remove(phone);
        return map("status", 1, "info", "注册成功", "data", userEntity(user));
    }

    /** user/sendVerifyCode: phone. */
    Object sendVerifyCode(BusServer.Call call) {
        return issueCode(call.param("phone"), true);
    }

    private Map<String, Object> tokenPair(User user, String refToken) {
        long now = System.currentTimeMillis();
        String authorize = newToken();
        tokens.put(authorize, new Token(user, now + AUTHORIZE_TTL, false));
        if (refToken == null) {
            refToken = newToken();
            tokens.put(refToken, new Token(user, now + REF_TTL, true));
        }
        return ok(map("authorize", authorize, "refToken", refToken, "authorizeExpire", now + AUTHORIZE_TTL,
                "refTokenExpire", tokens.get(refToken).expires));
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    /** user/login: phone, code; registers a new phone. */
    synchronized Object login(BusServer.Call call) {
        String phone = call.param("phone");
        if (!codeMatches(phone, call.param("code"))) {
            return fail(0, "验证码错误");
        }
        codes.remove(phone);
        User user = users.get(phone);
        return tokenPair(user == null ? register(phone) : user, null);
    }

    /** user/refreshToken: refToken; a new authorize, the same refToken. */
    synchronized Object refreshToken(BusServer.Call call) {
        String refToken = call.param("refToken");
        Token token = refToken == null ? null : tokens.get(refToken);
        if (token == null || !token.refresh || token.expires < System.currentTimeMillis()) {
            return fail(401, "登录信息已过期，请重新登录");
        }
        return tokenPair(token.user, refToken);
    }

    /** The user of the Authorization header's live authorize token, or null. */
    synchronized User user(BusServer.Call call) {
        String header = call.header("Authorization");
        Token token = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", "").trim());
        return token == null || token.refresh || token.expires < System.currentTimeMillis() ? null : token.user;
    }

    static Object unauthorized() {
        return fail(401, "登录信息已过期，请重新登录");
    }

    /** user/info (token). */
    Object userInfo(BusServer.Call call) {
        User user = user(call);
        return user == null ? unauthorized() : ok(map("nickname", user.nickname, "phone", user.phone, "headimg", "{base}/files/avatar.png"));
    }
}
