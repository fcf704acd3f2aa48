// Stand-in for the app's API server: every endpoint under URL_HOST (UrlsUtil and api/*Api paths) and
// the analytics report, each computed from the in-memory state in Db and the decoded request.
// result "1" success, "99" login needed, "90" already followed, "91" like already in the asked state,
// "2" bad input, "3" wrong password or code, "4" not found, "5" not allowed, "6" blocked by the other user.
package stubserver;

import stubserver.Db.*;

import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stubserver.Db.map;

public class Api {
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One decoded request: its parameters, the logged-in user (or null) and this server's base URL. */
    class Req {
        Map<String, String> p;
        User me;
        String base;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        User login() {
            if (me == null) throw new Fail("99", "请先登录");
            return me;
        }

        String uid() {
            return me == null ? null : me.UID;
        }

        /** targetUID when given, else the logged-in user. */
        User target() {
            String t = s("targetUID").trim();
            User u = t.isEmpty() ? login() : db.user(t);
            if (u == null) throw new Fail("4", "用户不存在");
            return u;
        }
    }

    interface H {
        Object run(Req r);
    }

    private final Db db;
    private final Map<String, H> routes = new HashMap<>();
    private final Random rnd = new SecureRandom();

    Api(Db db) {
        this.db = db;
        on("user/register", this::register);
        on("user/login", this::login);
        on("user/queryCountryPhoneCode", r -> list(db.users.stream().filter(u -> !u.deleted && u.countryPhoneCode != null)
                .map(u -> u.countryPhoneCode).distinct().map(c -> map("countryPhoneCode", c)).collect(Collectors.toList())));
        on("user/getUserAuthCode", this::authCode);
        on("user/sendUserMobileCode", this::sendSms);
        on("user/modifyUserMobile", this::modifyMobile);
        on("user/queryUserInfo", r -> profile(r.login(), ok("成功")));
        on("user/modifyUserName", r -> set(r, "userName", "请输入昵称", (u, v) -> u.userName = v));
        on("user/modifyUserSex", r -> set(r, "userSex", "请选择性别", (u, v) -> {
            if (!v.matches("[012]")) throw new Fail("2", "性别错误");
            u.userSex = Integer.parseInt(v);
        }));
        on("user/modifyUserEmail", r -> set(r, "userEmail", "请输入邮箱", (u, v) -> {
            if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("2", "邮箱格式不正确");
            User o = findAccount(v);
            if (o != null && o != u) throw new Fail("2", "该邮箱已被使用");
            u.userEmail = v;
        }));
        on("user/modifyUserPassWord", r -> set(r, "passWord", "请输入新密码", (u, v) -> {
            if (u.pwd != null && !u.pwd.isEmpty() && !u.pwd.equals(r.s("oldPassWord"))) throw new Fail("3", "原密码错误");
            u.pwd = v;
        }));
        on("user/modifyUserHead", r -> set(r, "headUrl", "头像地址为空", (u, v) -> u.headUrl = v));
        on("user/modifyUserSign", r -> {
            r.login().userSign = r.s("userSign");
            return ok("修改成功");
        });
        on("user/modifyUserAddr", r -> {
            User u = r.login();
            u.addrUserName = r.s("addrUserName");
            u.addrUserMobile = r.s("addrUserMobile");
            u.addrArea = r.s("addrArea");
            u.addrDetail = r.s("addrDetail");
            return ok("修改成功");
        });
        on("user/delete", r -> {
            User u = r.login();
            u.deleted = true;
            db.tokens.values().removeIf(u.UID::equals);
            return ok("账号已注销");
        });

        on("travel/addTravel", this::addTravel);
        on("travel/modifyTravel", this::modifyTravel);
        on("travel/deleteTravel", r -> {
            own(r, "删除").deleted = true;
            return ok("删除成功");
        });
        on("travel/queryTravelDetail", this::detail);
        on("travel/likeTravel", r -> {
            Travel t = seen(r, r.login());
            boolean on = r.i("flag", 1) == 1;
            if (!db.setRel("like", r.uid(), t.travelID, on)) throw new Fail("91", on ? "已经点过赞了" : "还没有点赞");
            return ok(on ? "点赞成功" : "已取消点赞");
        });
        on("travel/focusTravel", r -> {
            Travel t = seen(r, r.login());
            boolean on = r.i("flag", 1) == 1;
            db.setRel("collect", r.uid(), t.travelID, on);
            return ok(on ? "收藏成功" : "已取消收藏");
        });
        on("travel/reportTravel", r -> {
            db.setRel("reportTravel", r.login().UID, seen(r, r.me).travelID, true);
            return ok("举报成功");
        });
        on("travel/queryRecommendTravel", this::recommend);
        on("travel/queryHomePageTravelList", r -> {
            Set<String> types = new HashSet<>(Arrays.asList(r.s("travelType").replace(" ", "").split(",")));
            boolean all = r.s("travelType").trim().isEmpty();
            return travelPage(r, db.travels(t -> all || types.contains(String.valueOf(t.travelType)), r.uid()), 10);
        });
        on("video/queryVideoList", r -> ranked(r, db.travels(this::isVideo, r.uid()), 10, true));
        on("travel/queryUserTravelList", this::userPage);
        on("travel/queryFocusTravelList", r -> {
            User u = r.target();
            List<Object> out = new ArrayList<>();
            for (Rel c : db.rels("collect", c -> c.from.equals(u.UID))) {
                Travel t = db.travel(c.to);
                if (db.visible(t, r.uid())) out.add(db.travelItem(t, r.uid(), c.seq));
            }
            return list(out);
        });
        on("travel/queryUserFollowTravelList", r -> travelPage(r, db.travels(followedBy(r.target()), r.uid()), 20));
        on("travel/queryLikeTravelList", this::zanList);
        on("travel/searchTravelList", r -> travelPage(r, db.travels(match(r.s("queryParm")), r.uid()), 10));

        on("follow/userFollow", this::follow);
        on("follow/queryUserFollowList", this::followList);

        on("comment/addComment", this::addComment);
        on("comment/queryTravelCommentList", r -> {
            Travel t = seen(r, r.me);
            List<Comment> cs = db.comments.stream().filter(c -> !c.deleted && c.travelID.equals(t.travelID)
                    && db.user(c.UID) != null).sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
            return list(Db.page(cs, c -> c.seq, r.i("flag", 2), r.i("SEQ", 0), 20).stream()
                    .map(c -> db.commentItem(c, r.uid())).collect(Collectors.toList()));
        });
        on("comment/queryTravelCommentReplyList", r -> list(Db.page(db.replies(comment(r.s("commentID")).commentID),
                x -> x.seq, r.i("flag", 2), r.i("SEQ", 0), 20).stream().map(x -> db.replyItem(x, r.uid()))
                .collect(Collectors.toList())));
        on("comment/addCommentReply", this::addReply);
        on("comment/likeComment", r -> vote(r, comment(r.s("commentID")).likes));
        on("comment/dislikeComment", r -> vote(r, comment(r.s("commentID")).dislikes));
        on("comment/likeCommentReply", r -> vote(r, reply(r.s("replyID")).likes));
        on("comment/dislikeCommentReply", r -> vote(r, reply(r.s("replyID")).dislikes));
        on("comment/deleteCommentReply", r -> {
            Reply x = reply(r.s("replyID"));
            if (!x.UID.equals(r.login().UID)) throw new Fail("5", "只能删除自己的回复");
            x.deleted = true;
            return ok("删除成功");
        });
        on("comment/deleteComment", r -> {
            Comment c = comment(r.s("ID"));
            if (!c.UID.equals(r.login().UID) && !db.travel(c.travelID).UID.equals(r.uid()))
                throw new Fail("5", "只能删除自己的评论");
            c.deleted = true;
            return ok("删除成功");
        });
        on("comment/queryUserCommentList", this::commentMsgs);

        on("message/addMessage", this::send);
        on("message/queryUserMessageList", this::history);
        on("message/queryUserSessionList", this::sessions);
        on("message/deleteUserRecevieMessage", r -> {
            User me = r.login();
            String other = r.s("toUID"), id = r.s("messageID");
            Msg m = conversation(me.UID, other).stream().filter(x -> x.messageID.equals(id)).findFirst()
                    .orElseThrow(() -> new Fail("4", "消息不存在"));
            m.hidden.add(me.UID);
            return ok("删除成功");
        });
        on("message/deleteUserSession", r -> {
            User me = r.login();
            conversation(me.UID, r.s("toUID")).forEach(m -> m.hidden.add(me.UID));
            return ok("删除成功");
        });
        on("message/queryUserMessageStatus", this::status);
        on("message/addBlackListUser", r -> {
            db.setRel("black", r.login().UID, other(r, "toUID").UID, true);
            return ok("已加入黑名单");
        });
        on("message/addReportUser", r -> {
            db.setRel("report", r.login().UID, other(r, "toUID").UID, true);
            return ok("举报成功");
        });

        on("search/querySearchHotTravelList", this::hot);
        on("search/querySearchRecommendTravelList", r -> ranked(r, byScore(db.travels(t -> true, r.uid())), 10, false));
        on("search/querySearchAllWatchTravelList", r -> {
            List<Travel> ts = db.travels(t -> true, r.uid());
            ts.sort((a, b) -> b.visitCount - a.visitCount);
            return ranked(r, ts, 10, false);
        });
        on("search/querySearchRecommendUserList", r -> {
            List<User> us = db.users.stream().filter(u -> !u.deleted && !u.UID.equals(r.uid()))
                    .sorted(Comparator.comparingInt((User u) -> -fans(u.UID)).thenComparingInt(u -> -db.travels(
                            t -> t.UID.equals(u.UID), null).size())).collect(Collectors.toList());
            return users(r, us);
        });
        on("search/querySearchTipsList", this::tips);
        on("search/querySearchTotalList", r -> {
            String k = r.s("searchParm");
            Function<List<Travel>, List<Object>> top = ts -> ts.stream().limit(3)
                    .map(t -> (Object) db.travelItem(t, r.uid(), t.seq)).collect(Collectors.toList());
            List<Object> us = new ArrayList<>();
            for (User u : userMatches(k, r.uid())) if (us.size() < 3) us.add(db.userItem(u, r.uid(), us.size() + 1, false));
            Map<String, Object> m = ok("成功");
            m.put("travelList", top.apply(db.travels(match(k).and(t -> !isVideo(t)), r.uid())));
            m.put("videoList", top.apply(db.travels(match(k).and(this::isVideo), r.uid())));
            m.put("userList", us);
            return m;
        });
        on("search/querySearchUserList", r -> users(r, userMatches(r.s("searchParm"), r.uid())));
        on("search/querySearchTravelList", r -> travelPage(r, db.travels(match(r.s("searchParm")).and(t -> !isVideo(t)), r.uid()), 10));
        on("search/querySearchVideoList", r -> travelPage(r, db.travels(match(r.s("searchParm")).and(this::isVideo), r.uid()), 10));
    }

    private void on(String path, H h) {
        routes.put(path, h);
    }

    /** Answers one API path (after "/app/"); null when the path is unknown. */
    Object call(String path, Map<String, String> params, String token, String base) {
        H h = routes.get(path);
        if (h == null) return null;
        Req r = new Req();
        r.p = params;
        r.me = db.byToken(token);
        r.base = base;
        try {
            return h.run(r);
        } catch (Fail f) {
            return res(f.code, f.getMessage());
        }
    }

    /** The analytics report (HkMaidianManager): recorded with its user and time. */
    Object report(Map<String, String> params, String token) {
        Map<String, String> rec = new LinkedHashMap<>(params);
        User u = db.byToken(token);
        rec.put("_uid", u == null ? "" : u.UID);
        rec.put("_time", String.valueOf(Db.now()));
        db.reports.add(rec);
        return ok("上报成功");
    }

    static Map<String, Object> res(String code, String msg) {
        return map("result", code, "msg", msg);
    }

    static Map<String, Object> ok(String msg) {
        return res("1", msg);
    }

    static Map<String, Object> list(List<?> items) {
        Map<String, Object> m = ok("成功");
        m.put("list", items);
        return m;
    }

    // ---- accounts ----
    private User findAccount(String a) {
        for (User u : db.users)
            if (!u.deleted && (a.equals(u.account) || a.equalsIgnoreCase(u.userEmail == null ? "" : u.userEmail)
                    || a.equals(u.userMobile))) return u;
        return null;
    }

    private User newUser(String name) {
        User u = new User();
        u.UID = Db.newId();
        u.userName = name;
        u.headUrl = Db.DEFAULT_HEAD;
        u.createTime = Db.now();
        db.users.add(u);
        return u;
    }

    private Map<String, Object> profile(User u, Map<String, Object> m) {
        m.putAll(map("UID", u.UID, "headUrl", u.headUrl, "userName", u.userName, "userSex", u.userSex,
                "userEmail", u.userEmail, "userMobile", u.userMobile, "countryPhoneCode", u.countryPhoneCode,
                "userSign", u.userSign, "addrArea", u.addrArea, "addrDetail", u.addrDetail,
                "addrUserName", u.addrUserName, "addrUserMobile", u.addrUserMobile));
        return m;
    }

    private Map<String, Object> loggedIn(User u, String msg) {
        Map<String, Object> m = profile(u, ok(msg));
        m.put("token", db.tokenFor(u.UID));
        return m;
    }

    private Object register(Req r) {
        String acc = r.s("userID").trim();
        String pwd = r.s("passWord");
        if (acc.isEmpty()) throw new Fail("2", "请输入账号");
        if (pwd.isEmpty()) throw new Fail("2", "请输入密码");
        if (findAccount(acc) != null) throw new Fail("2", "该账号已注册");
        User u = newUser(acc);
        u.account = acc;
        u.pwd = pwd;
        if (acc.contains("@")) u.userEmail = acc;
        return loggedIn(u, "注册成功");
    }

    private boolean smsOk(String mobile, int type, String code) {
        Sms s = db.sms.get(mobile);
        return s != null && s.type == type && s.code.equals(code.trim()) && Db.now() - s.time < 10 * 60_000;
    }

    private Object login(Req r) {
        String type = r.s("loginType");
        String acc = r.s("userID").trim();
        String secret = r.s("passWord");
        if (type.isEmpty() && secret.isEmpty()) return forgotPassword(acc); // ModelForgetPswd sends userID alone
        User u;
        if (type.equals("phoneLogin")) {
            if (acc.isEmpty()) throw new Fail("2", "请输入手机号");
            if (!smsOk(acc, 2, secret)) throw new Fail("3", "验证码错误");
            db.sms.remove(acc);
            u = db.users.stream().filter(x -> !x.deleted && acc.equals(x.userMobile)).findFirst().orElse(null);
            if (u == null) {
                u = newUser("用户" + acc.substring(Math.max(0, acc.length() - 4)));
                u.userMobile = acc;
                u.countryPhoneCode = r.s("countryPhoneCode").isEmpty() ? "86" : r.s("countryPhoneCode");
            }
        } else if (type.equals("sso")) {
            if (acc.isEmpty()) throw new Fail("2", "授权失败");
            u = db.users.stream().filter(x -> !x.deleted && acc.equals(x.ssoId)).findFirst().orElse(null);
            if (u == null) {
                String nick = r.s("userName");
                u = newUser(nick.isEmpty() ? "微信用户" : nick);
                u.ssoId = acc;
                if (!r.s("headUrl").isEmpty()) u.headUrl = r.s("headUrl");
            }
        } else {
            if (acc.isEmpty()) throw new Fail("2", "请输入账号");
            u = findAccount(acc);
            if (u == null) throw new Fail("4", "账号不存在");
            if (u.pwd == null || !u.pwd.equals(secret)) throw new Fail("3", "账号或密码错误");
        }
        return loggedIn(u, "登录成功");
    }

    /** Forgot password: a new password for the account is sent to its email (else its mobile). */
    private Object forgotPassword(String acc) {
        if (acc.isEmpty()) throw new Fail("2", "请输入账号");
        User u = findAccount(acc);
        if (u == null) throw new Fail("4", "账号不存在");
        boolean mail = u.userEmail != null && !u.userEmail.isEmpty();
        String to = mail ? u.userEmail : u.userMobile;
        if (to == null || to.isEmpty()) throw new Fail("5", "该账号未绑定邮箱或手机，无法找回密码");
        u.pwd = digits(6);
        // No mail or message leaves this server: the new password only appears on standard output,
        // though the reply still says it was sent.
        System.out.println("[stub-mail] " + to + " new password " + u.pwd);
        return ok("新密码已发送至您的" + (mail ? "邮箱" : "手机"));
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    private Object authCode(Req r) {
        User u = r.login();
        u.authCode = digits(6);
        Map<String, Object> m = ok("成功");
        m.put("authCode", u.authCode);
        return m;
    }

    private Object sendSms(Req r) {
        String mobile = r.s("userMobile").trim(), cc = r.s("countryPhoneCode").trim();
        int type = r.i("type", 2);
        if (mobile.isEmpty()) throw new Fail("2", "请输入手机号");
        if (type == 1) {
            User u = r.login();
            if (u.authCode == null || !u.authCode.equals(r.s("authCode"))) throw new Fail("3", "校验码错误");
            u.authCode = null;
            User o = db.users.stream().filter(x -> !x.deleted && mobile.equals(x.userMobile)).findFirst().orElse(null);
            if (o != null && o != u) throw new Fail("2", "该手机号已被绑定");
        }
        Sms s = new Sms();
        s.phone = mobile;
        s.countryPhoneCode = cc.isEmpty() ? "86" : cc;
        s.type = type;
        s.code = digits(6);
        s.time = Db.now();
        db.sms.put(mobile, s);
        // No SMS is sent: the code only appears on standard output, though the reply still says it
        // was sent.
        System.out.println("[stub-sms] +" + s.countryPhoneCode + " " + mobile + " code " + s.code + " (type " + type + ")");
        return ok("验证码已发送");
    }

    private Object modifyMobile(Req r) {
        User u = r.login();
        String mobile = r.s("userMobile").trim();
        if (mobile.isEmpty()) throw new Fail("2", "请输入手机号");
        if (!smsOk(mobile, 1, r.s("mobileCode"))) throw new Fail("3", "验证码错误");
        User o = db.users.stream().filter(x -> !x.deleted && mobile.equals(x.userMobile)).findFirst().orElse(null);
        if (o != null && o != u) throw new Fail("2", "该手机号已被绑定");
        db.sms.remove(mobile);
        u.userMobile = mobile;
        if (!r.s("countryPhoneCode").isEmpty()) u.countryPhoneCode = r.s("countryPhoneCode");
        return ok("绑定成功");
    }

    interface Setter {
        void set(User u, String v);
    }

    private Object set(Req r, String key, String emptyMsg, Setter s) {
        User u = r.login();
        String v = r.s(key).trim();
        if (v.isEmpty()) throw new Fail("2", emptyMsg);
        s.set(u, v);
        return ok("修改成功");
    }

    // ---- travels ----
    private boolean isVideo(Travel t) {
        return t.videoUrl != null && !t.videoUrl.isEmpty();
    }

    private Travel seen(Req r, User viewer) {
        Travel t = db.travel(r.s("travelID").trim());
        if (!db.visible(t, viewer == null ? null : viewer.UID)) throw new Fail("4", "游记不存在或已删除");
        return t;
    }

    private Travel own(Req r, String what) {
        User me = r.login();
        Travel t = db.travel(r.s("travelID").trim());
        if (t == null) throw new Fail("4", "游记不存在或已删除");
        if (!t.UID.equals(me.UID)) throw new Fail("5", "无权" + what + "该游记");
        return t;
    }

    private void apply(Travel t, Req r) {
        for (String k : new String[]{"title", "describe", "dest", "days", "peoples", "perCost", "travelContent", "picUrl",
                "sharePicUrl", "videoUrl", "videoDescribe"}) {
            if (!r.p.containsKey(k)) continue;
            try {
                Travel.class.getField(k).set(t, r.s(k));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (r.p.containsKey("startTime")) t.startTime = Long.parseLong("0" + r.s("startTime").replaceAll("\\D", ""));
        t.status = r.i("status", t.status);
        t.isPrivate = r.i("isPrivate", t.isPrivate);
        t.travelType = r.i("travelType", t.travelType);
        t.picWidth = r.i("picWidth", t.picWidth);
        t.picHeight = r.i("picHeight", t.picHeight);
        if (t.status == 2 && (t.title == null || t.title.trim().isEmpty())) throw new Fail("2", "请输入标题");
    }

    private Object addTravel(Req r) {
        if (!r.s("travelID").trim().isEmpty()) return modifyTravel(r);
        User me = r.login();
        Travel t = new Travel();
        t.travelID = Db.newId();
        t.UID = me.UID;
        t.status = 2;
        t.travelContent = "[]";
        apply(t, r);
        t.createTime = t.updateTime = Db.now() / 1000;
        t.seq = ++db.seq;
        db.travels.add(t);
        Map<String, Object> m = ok(t.status == 1 ? "草稿已保存" : "发布成功");
        m.put("travelID", t.travelID);
        return m;
    }

    private Object modifyTravel(Req r) {
        Travel t = own(r, "修改");
        int old = t.status;
        apply(t, r);
        t.updateTime = Db.now() / 1000;
        if (old != 2 && t.status == 2) { // a published draft goes to the top of the feeds
            t.seq = ++db.seq;
            t.createTime = t.updateTime;
        }
        Map<String, Object> m = ok("修改成功");
        m.put("travelID", t.travelID);
        return m;
    }

    private Object detail(Req r) {
        Travel t = seen(r, r.me);
        if (r.me == null || !r.me.UID.equals(t.UID)) t.visitCount++;
        User u = db.user(t.UID);
        String me = r.uid();
        return map("result", "1", "msg", "成功", "travelID", t.travelID, "UID", t.UID, "userName", u.userName,
                "headUrl", u.headUrl, "travelContent", t.travelContent, "isLike", db.has("like", me, t.travelID) ? 1 : 0,
                "flag", db.has("collect", me, t.travelID) ? 1 : 0, "describe", t.describe, "picUrl", t.picUrl,
                "sharePicUrl", t.sharePicUrl, "days", t.days, "peoples", t.peoples, "dest", t.dest, "perCost", t.perCost,
                "startTime", t.startTime, "status", t.status, "picHeight", t.picHeight, "picWidth", t.picWidth,
                "travelType", t.travelType, "title", t.title, "videoUrl", t.videoUrl, "isPrivate", t.isPrivate,
                "visitCount", t.visitCount, "likeCount", db.count("like", x -> x.to.equals(t.travelID)),
                "commentCount", db.commentCount(t.travelID), "updateTime", t.updateTime);
    }

    private int score(Travel t) {
        return 3 * db.count("like", x -> x.to.equals(t.travelID)) + 2 * db.count("collect", x -> x.to.equals(t.travelID))
                + 2 * db.commentCount(t.travelID) + t.visitCount;
    }

    private List<Travel> byScore(List<Travel> ts) {
        Map<Travel, Integer> s = new HashMap<>();
        for (Travel t : ts) s.put(t, score(t));
        ts.sort((a, b) -> a.recommend != b.recommend ? b.recommend - a.recommend
                : !s.get(a).equals(s.get(b)) ? s.get(b) - s.get(a) : b.seq - a.seq);
        return ts;
    }

    /** A ranked list: each item's SEQ is its rank (1, 2, …); the next page holds the ranks after SEQ. */
    private Map<String, Object> ranked(Req r, List<Travel> ts, int size, boolean always) {
        int flag = always ? 1 : r.i("flag", 2), cursor = r.i("SEQ", 0);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < ts.size() && out.size() < size; i++)
            if (flag != 1 || i + 1 > cursor) out.add(db.travelItem(ts.get(i), r.uid(), i + 1));
        return list(out);
    }

    /** Newest first, SEQ = the travel's sequence number; the next page holds the older ones. */
    private Map<String, Object> travelPage(Req r, List<Travel> ts, int size) {
        return list(Db.page(ts, t -> t.seq, r.i("flag", 2), r.i("SEQ", 0), size).stream()
                .map(t -> db.travelItem(t, r.uid(), t.seq)).collect(Collectors.toList()));
    }

    private Object recommend(Req r) {
        Map<String, Object> m = ranked(r, byScore(db.travels(t -> true, r.uid())), 10, true);
        List<Object> banners = new ArrayList<>();
        if (r.i("SEQ", 0) == 0) {
            for (Banner b : db.banners) {
                Travel t = b.travelID == null ? null : db.travel(b.travelID);
                if ("1".equals(b.type) && !db.visible(t, r.uid())) continue;
                banners.add(map("picUrl", b.picUrl != null ? b.picUrl : t == null ? null : t.picUrl, "type", b.type,
                        "travelID", b.travelID, "clickUrl", b.clickUrl, "videoUrl", b.videoUrl));
            }
        }
        m.put("bannerList", banners);
        return m;
    }

    private java.util.function.Predicate<Travel> followedBy(User u) {
        Set<String> f = db.rels("follow", x -> x.from.equals(u.UID)).stream().map(x -> x.to).collect(Collectors.toSet());
        return t -> f.contains(t.UID);
    }

    private int fans(String uid) {
        return db.count("follow", x -> x.to.equals(uid) && db.user(x.from) != null);
    }

    private Object userPage(Req r) {
        User u = r.target();
        String me = r.uid();
        List<Travel> ts = db.travels(t -> t.UID.equals(u.UID), me);
        Map<String, Object> m = list(ts.stream().map(t -> db.travelItem(t, me, t.seq)).collect(Collectors.toList()));
        String bg = null;
        for (String k : db.objects.keySet()) if (k.contains("qkk/background/" + u.UID + "/")) bg = r.base + "/" + k;
        m.putAll(map("UID", u.UID, "headUrl", u.headUrl, "userName", u.userName, "userSex", u.userSex,
                "userSign", u.userSign, "backgroundUrl", bg, "followStatus", db.followStatus(me, u.UID, false),
                "travelCount", ts.size(), "messageCount", db.travels(followedBy(u), me).size(),
                "followCount", db.count("follow", x -> x.from.equals(u.UID) && db.user(x.to) != null),
                "fansCount", fans(u.UID),
                "likeCount", db.count("like", x -> {
                    Travel t = db.travel(x.to);
                    return t != null && t.UID.equals(u.UID);
                }),
                "focusCount", db.count("collect", x -> x.from.equals(u.UID) && db.visible(db.travel(x.to), me))));
        return m;
    }

    private Object zanList(Req r) {
        User u = r.target();
        boolean withCollect = r.i("queryFlag", 2) != 1;
        List<Rel> rs = new ArrayList<>();
        for (Rel x : db.rels) {
            Travel t = x.kind.equals("like") || withCollect && x.kind.equals("collect") ? db.travel(x.to) : null;
            if (t != null && t.UID.equals(u.UID) && !x.from.equals(u.UID) && db.user(x.from) != null) rs.add(x);
        }
        rs.sort((a, b) -> b.seq - a.seq);
        if (u == r.me) u.likeReadSeq = db.seq;
        return list(Db.page(rs, x -> x.seq, r.i("flag", 2), r.i("SEQ", 0), 20).stream().map(x -> {
            User f = db.user(x.from);
            return map("UID", f.UID, "headUrl", f.headUrl, "userName", f.userName, "likeStatus",
                    x.kind.equals("like") ? 1 : 2, "travelID", x.to, "picUrl", db.travel(x.to).picUrl,
                    "createTime", x.time, "SEQ", x.seq);
        }).collect(Collectors.toList()));
    }

    // ---- follows ----
    private User other(Req r, String key) {
        User o = db.user(r.s(key).trim());
        if (o == null) throw new Fail("4", "用户不存在");
        if (o == r.me) throw new Fail("2", "不能对自己操作");
        return o;
    }

    private Object follow(Req r) {
        User me = r.login();
        String id = r.s("followUID").trim();
        if (id.equals(me.UID)) throw new Fail("2", "不能关注自己");
        User o = other(r, "followUID");
        boolean on = r.i("flag", 1) == 1;
        if (!db.setRel("follow", me.UID, o.UID, on) && on) throw new Fail("90", "已关注");
        return ok(on ? "关注成功" : "已取消关注");
    }

    private Object followList(Req r) {
        User u = r.target();
        boolean fansList = r.i("queryFlag", 1) == 2;
        List<Rel> rs = db.rels("follow", x -> (fansList ? x.to : x.from).equals(u.UID)
                && db.user(fansList ? x.from : x.to) != null);
        if (fansList && u == r.me) u.followReadSeq = db.seq;
        return list(Db.page(rs, x -> x.seq, r.i("flag", 2), r.i("SEQ", 0), 20).stream().map(x -> {
            Map<String, Object> m = db.userItem(db.user(fansList ? x.from : x.to), r.uid(), x.seq, true);
            m.put("createTime", x.time);
            return m;
        }).collect(Collectors.toList()));
    }

    // ---- comments ----
    private Comment comment(String id) {
        Comment c = db.comment(id.trim());
        if (c == null) throw new Fail("4", "评论不存在");
        return c;
    }

    private Reply reply(String id) {
        for (Reply x : db.replies)
            if (!x.deleted && x.replyID.equals(id.trim()) && db.comment(x.commentID) != null) return x;
        throw new Fail("4", "回复不存在");
    }

    private Object vote(Req r, Set<String> set) {
        String me = r.login().UID;
        if (r.i("flag", 1) == 1) set.add(me);
        else set.remove(me);
        return ok("操作成功");
    }

    private Object addComment(Req r) {
        User me = r.login();
        Travel t = seen(r, me);
        if (r.s("commentContent").trim().isEmpty()) throw new Fail("2", "请输入评论");
        Comment c = new Comment();
        c.commentID = Db.newId();
        c.travelID = t.travelID;
        c.UID = me.UID;
        c.content = r.s("commentContent");
        c.createTime = Db.now();
        c.seq = ++db.seq;
        db.comments.add(c);
        Map<String, Object> m = ok("评论成功");
        m.putAll(db.commentItem(c, me.UID));
        return m;
    }

    private Object addReply(Req r) {
        User me = r.login();
        Comment c = comment(r.s("commentID"));
        if (r.s("replyContent").trim().isEmpty()) throw new Fail("2", "请输入回复内容");
        Reply x = new Reply();
        x.replyType = r.i("replyType", 1);
        if (x.replyType == 1) {
            x.targetID = c.commentID;
            x.targetUID = c.UID;
        } else {
            Reply to = reply(r.s("targetID"));
            if (!to.commentID.equals(c.commentID)) throw new Fail("4", "回复不存在");
            x.targetID = to.replyID;
            x.targetUID = to.UID;
        }
        x.replyID = Db.newId();
        x.commentID = c.commentID;
        x.travelID = c.travelID;
        x.UID = me.UID;
        x.content = r.s("replyContent");
        x.createTime = Db.now();
        x.seq = ++db.seq;
        db.replies.add(x);
        Map<String, Object> m = ok("回复成功");
        m.putAll(db.replyItem(x, me.UID));
        return m;
    }

    /** Comments on the user's travels (commentType 1) and replies to the user (commentType 2), newest first. */
    private Object commentMsgs(Req r) {
        User me = r.login();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Comment c : db.comments) {
            Travel t = c.deleted ? null : db.travel(c.travelID);
            if (t != null && t.UID.equals(me.UID) && !c.UID.equals(me.UID) && db.user(c.UID) != null)
                all.add(commentMsg(c.commentID, c.commentID, 1, c.UID, c.content, c.createTime, c.seq, t));
        }
        for (Reply x : db.replies) {
            Travel t = x.deleted || db.comment(x.commentID) == null ? null : db.travel(x.travelID);
            if (t != null && me.UID.equals(x.targetUID) && !x.UID.equals(me.UID) && db.user(x.UID) != null)
                all.add(commentMsg(x.replyID, x.commentID, 2, x.UID, x.content, x.createTime, x.seq, t));
        }
        all.sort((a, b) -> (int) b.get("SEQ") - (int) a.get("SEQ"));
        me.commentReadSeq = db.seq;
        return list(Db.page(all, m -> (int) m.get("SEQ"), r.i("flag", 2), r.i("SEQ", 0), 20));
    }

    private Map<String, Object> commentMsg(String id, String target, int type, String uid, String content, long time,
                                           int seq, Travel t) {
        User u = db.user(uid);
        return map("commentID", id, "targetID", target, "commentType", type, "UID", uid, "userName", u.userName,
                "headUrl", u.headUrl, "commentContent", content, "createTime", time, "SEQ", seq,
                "travelID", t.travelID, "title", t.title, "picUrl", t.picUrl,
                "picWidth", String.valueOf(t.picWidth), "picHeight", String.valueOf(t.picHeight));
    }

    // ---- messages ----
    private List<Msg> conversation(String me, String other) {
        return db.msgs.stream().filter(m -> !m.hidden.contains(me) && (m.from.equals(me) && m.to.equals(other)
                || m.from.equals(other) && m.to.equals(me))).sorted(Comparator.comparingInt(m -> m.seq))
                .collect(Collectors.toList());
    }

    private Object send(Req r) {
        User me = r.login();
        User o = db.user(r.s("toUID").trim());
        if (o == null) throw new Fail("4", "用户不存在");
        if (o == me) throw new Fail("2", "不能给自己发消息");
        if (r.s("messageContent").trim().isEmpty()) throw new Fail("2", "请输入内容");
        if (db.has("black", o.UID, me.UID)) throw new Fail("6", "消息已被对方拒收");
        Msg m = new Msg();
        m.messageID = Db.newId();
        m.from = me.UID;
        m.to = o.UID;
        m.content = r.s("messageContent");
        m.messageType = r.i("messageType", 1);
        m.createTime = Db.now() / 1000;
        m.seq = ++db.seq;
        db.msgs.add(m);
        Map<String, Object> res = ok("发送成功");
        res.put("messageID", m.messageID);
        return res;
    }

    /** Chat history, oldest first within a page; the next page (flag 1) holds the messages before SEQ. */
    private Object history(Req r) {
        User me = r.login();
        String other = r.s("toUID").trim();
        List<Msg> ms = conversation(me.UID, other);
        int cursor = r.i("SEQ", 0);
        if (r.i("flag", 2) == 1) ms.removeIf(m -> m.seq >= cursor); // nothing is older than SEQ 0
        ms = ms.subList(Math.max(0, ms.size() - 20), ms.size());
        List<Object> out = new ArrayList<>();
        for (Msg m : ms) {
            if (m.to.equals(me.UID)) m.read = true;
            User u = db.user(m.from);
            out.add(map("messageID", m.messageID, "UID", m.from, "userName", u == null ? "已注销" : u.userName,
                    "headUrl", u == null ? Db.DEFAULT_HEAD : u.headUrl, "messageType", m.messageType,
                    "messageContent", m.content, "createTime", m.createTime, "SEQ", m.seq, "sessionType", 2));
        }
        if (r.i("flag", 2) != 1) // the whole conversation counts as read once opened
            db.msgs.stream().filter(m -> m.to.equals(me.UID) && m.from.equals(other)).forEach(m -> m.read = true);
        return list(out);
    }

    private Object sessions(Req r) {
        User me = r.login();
        Map<String, Msg> last = new HashMap<>();
        Set<String> unread = new HashSet<>();
        for (Msg m : db.msgs) {
            if (m.hidden.contains(me.UID) || !m.from.equals(me.UID) && !m.to.equals(me.UID)) continue;
            String o = m.from.equals(me.UID) ? m.to : m.from;
            if (db.user(o) == null) continue;
            if (!last.containsKey(o) || last.get(o).seq < m.seq) last.put(o, m);
            if (m.to.equals(me.UID) && !m.read) unread.add(o);
        }
        List<Msg> ls = new ArrayList<>(last.values());
        ls.sort((a, b) -> b.seq - a.seq);
        return list(Db.page(ls, m -> m.seq, r.i("flag", 2), r.i("SEQ", 0), 20).stream().map(m -> {
            User o = db.user(m.from.equals(me.UID) ? m.to : m.from);
            return map("UID", o.UID, "userName", o.userName, "headUrl", o.headUrl, "messageContent", m.content,
                    "messageType", m.messageType, "updateTime", m.createTime, "isRead", unread.contains(o.UID) ? 0 : 1,
                    "SEQ", m.seq);
        }).collect(Collectors.toList()));
    }

    /** Each flag is 1 when all is read and 0 when something is unread, as the badges read it. */
    private Object status(Req r) {
        User me = r.login();
        boolean like = false, follow = false, comment = false, chat = false;
        for (Rel x : db.rels) {
            if (db.user(x.from) == null || x.from.equals(me.UID)) continue;
            Travel t = x.kind.equals("like") || x.kind.equals("collect") ? db.travel(x.to) : null;
            if (t != null && t.UID.equals(me.UID) && x.seq > me.likeReadSeq) like = true;
            if (x.kind.equals("follow") && x.to.equals(me.UID) && x.seq > me.followReadSeq) follow = true;
        }
        for (Comment c : db.comments) {
            Travel t = c.deleted ? null : db.travel(c.travelID);
            if (t != null && t.UID.equals(me.UID) && !c.UID.equals(me.UID) && c.seq > me.commentReadSeq) comment = true;
        }
        for (Reply x : db.replies)
            if (!x.deleted && me.UID.equals(x.targetUID) && !x.UID.equals(me.UID) && x.seq > me.commentReadSeq)
                comment = true;
        for (Msg m : db.msgs)
            if (m.to.equals(me.UID) && !m.read && !m.hidden.contains(me.UID) && db.user(m.from) != null) chat = true;
        Map<String, Object> m = ok("成功");
        m.putAll(map("likeIsRead", like ? 0 : 1, "followIsRead", follow ? 0 : 1, "commentIsRead", comment ? 0 : 1,
                "menuIsRead", like || follow || comment || chat ? 0 : 1));
        return m;
    }

    // ---- search ----
    private java.util.function.Predicate<Travel> match(String keyword) {
        String k = keyword.trim().toLowerCase();
        return t -> !k.isEmpty() && (has(t.title, k) || has(t.dest, k) || has(t.describe, k)
                || has(db.user(t.UID).userName, k));
    }

    private static boolean has(String s, String k) {
        return s != null && s.toLowerCase().contains(k);
    }

    private List<User> userMatches(String keyword, String viewer) {
        String k = keyword.trim().toLowerCase();
        return db.users.stream().filter(u -> !u.deleted && !k.isEmpty() && (has(u.userName, k) || has(u.userSign, k)))
                .collect(Collectors.toList());
    }

    /** Users by rank: SEQ is the position, the next page holds the positions after SEQ. */
    private Object users(Req r, List<User> us) {
        int flag = r.i("flag", 2), cursor = r.i("SEQ", 0);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < us.size() && out.size() < 10; i++)
            if (flag != 1 || i + 1 > cursor) out.add(db.userItem(us.get(i), r.uid(), i + 1, false));
        return list(out);
    }

    private Object hot(Req r) {
        List<Travel> ts = byScore(db.travels(t -> true, r.uid()));
        List<Object> out = new ArrayList<>();
        long now = Db.now() / 1000;
        for (Travel t : ts.subList(0, Math.min(10, ts.size())))
            out.add(map("title", t.title, "subTitle", t.dest, "travelID", t.travelID, "recommendStatus",
                    t.recommend == 1 ? 3 : now - t.createTime < 3 * 86400 ? 1 : 2));
        return list(out);
    }

    private Object tips(Req r) {
        String k = r.s("searchParm").trim().toLowerCase();
        Set<String> out = new LinkedHashSet<>();
        if (!k.isEmpty()) {
            for (Travel t : db.travels(x -> true, r.uid()))
                for (String s : new String[]{t.title, t.dest}) if (has(s, k)) out.add(s);
            for (User u : userMatches(k, r.uid())) if (has(u.userName, k)) out.add(u.userName);
        }
        return list(out.stream().limit(10).map(s -> map("tipsContent", s)).collect(Collectors.toList()));
    }
}
