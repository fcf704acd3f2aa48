// Stand-in for the app's API server: the in-memory state (users, travels, comments, replies, chat
// messages, relations, SMS codes, OSS objects, analytics reports), loaded from the seed file, and the
// list-item views built from it in the field names that the app's beans read.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Reads a Gson JSON file into the record lists, recreates the transient token, SMS, object and
 * report maps, and numbers every loaded record from one shared counter in file order, so a higher
 * seq means a newer record and later additions via setRel keep counting from it. Seed travels that
 * lack travelContent get it built from their items, with a day-title row inserted whenever the day
 * changes. Lookups skip deleted records and those whose owning user is missing or deleted, and
 * list queries return newest first by seq. Item views are insertion-ordered maps that leave out
 * null values, and page walks such a newest-first list using a seq cursor.
 */
public class Db {
    public static class User {
        public String UID, account, pwd, ssoId, userName, headUrl, userEmail, userMobile, countryPhoneCode, userSign,
                addrUserName, addrUserMobile, addrArea, addrDetail, authCode;
        public int userSex, likeReadSeq, followReadSeq, commentReadSeq;
        public long createTime;
        public boolean deleted;
    }

    public static class Travel {
        public String travelID, UID, title, describe, picUrl, sharePicUrl, videoUrl, videoDescribe, dest, days, peoples,
                perCost, travelContent;
        public com.google.gson.JsonArray items; // seed only: becomes travelContent
        public long startTime, createTime, updateTime; // seconds
        public int seq, status = 2, isPrivate, travelType = 1, picWidth, picHeight, visitCount, forwardCount, recommend;
        public boolean deleted;
    }

    public static class Comment {
        public String commentID, travelID, UID, content;
        public long createTime; // ms
        public int seq;
        public Set<String> likes = new HashSet<>(), dislikes = new HashSet<>();
        public boolean deleted;
    }

    public static class Reply {
        public String replyID, commentID, travelID, UID, content, targetID, targetUID;
        public int replyType = 1, seq;
        public long createTime; // ms
        public Set<String> likes = new HashSet<>(), dislikes = new HashSet<>();
        public boolean deleted;
    }

    public static class Msg {
        public String messageID, from, to, content;
        public int messageType = 1, seq;
        public long createTime; // seconds
        public boolean read;
        public Set<String> hidden = new HashSet<>();
    }

    /** A relation from one user to a user or travel: like, collect, follow, black, report, reportTravel. */
    public static class Rel {
        public String kind, from, to;
        public long time; // ms
        public int seq;
    }

    public static class Banner {
        public String picUrl, type, travelID, clickUrl, videoUrl;
    }

    public static class Sms {
        public String phone, countryPhoneCode, code;
        public int type;
        public long time;
    }

    public static class Obj {
        public byte[] data;
        public String type;
    }

    public List<User> users = new ArrayList<>();
    public List<Travel> travels = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Reply> replies = new ArrayList<>();
    public List<Msg> msgs = new ArrayList<>();
    public List<Rel> rels = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public transient Map<String, String> tokens = new HashMap<>();
    public transient Map<String, Sms> sms = new HashMap<>();
    public transient Map<String, Obj> objects = new LinkedHashMap<>();
    public transient List<Map<String, String>> reports = new ArrayList<>();
    public transient int seq;

    static final Gson GSON = new Gson();
    static final String DEFAULT_HEAD = "qkk/head/default.png";

    public static Db load(String path) {
        Db db;
        try {
            db = GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Db.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db.tokens = new HashMap<>();
        db.sms = new HashMap<>();
        db.objects = new LinkedHashMap<>();
        db.reports = new ArrayList<>();
        for (Travel t : db.travels) {
            t.seq = ++db.seq;
            if (t.travelContent == null) t.travelContent = t.items == null ? "[]" : dayRows(t.items).toString();
            t.items = null;
            if (t.updateTime == 0) t.updateTime = t.createTime;
        }
        for (Comment c : db.comments) c.seq = ++db.seq;
        for (Reply r : db.replies) r.seq = ++db.seq;
        for (Msg m : db.msgs) m.seq = ++db.seq;
        for (Rel r : db.rels) r.seq = ++db.seq;
        return db;
    }

    /** Seed items name their day; the app's travelContent has a day-title item ("第N天") before each day's pictures, whose own day is empty. */
    static com.google.gson.JsonArray dayRows(com.google.gson.JsonArray items) {
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        String last = "";
        for (com.google.gson.JsonElement e : items) {
            com.google.gson.JsonObject o = e.getAsJsonObject().deepCopy();
            String d = o.has("day") ? o.get("day").getAsString() : "";
            if (!d.isEmpty() && !d.equals(last)) {
                com.google.gson.JsonObject h = new com.google.gson.JsonObject();
                h.addProperty("day", "第" + d + "天");
                out.add(h);
                last = d;
            }
            o.addProperty("day", "");
            out.add(o);
        }
        return out;
    }

    // ---- lookups ----
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public User user(String uid) {
        for (User u : users) if (!u.deleted && u.UID.equals(uid)) return u;
        return null;
    }

    /** The user behind a token; null when the token is missing or unknown. */
    public User byToken(String token) {
        return token == null || token.isEmpty() ? null : user(tokens.get(token));
    }

    /** Issues a new login token for a user (also used by tests to log a seed user in). */
    public String tokenFor(String uid) {
        String t = newId();
        tokens.put(t, uid);
        return t;
    }

    public Travel travel(String id) {
        for (Travel t : travels) if (!t.deleted && t.travelID.equals(id) && user(t.UID) != null) return t;
        return null;
    }

    /** Published, public and not deleted; drafts and private travels are seen by their owner only. */
    public boolean visible(Travel t, String viewer) {
        return t != null && !t.deleted && user(t.UID) != null && (t.UID.equals(viewer) || t.status == 2 && t.isPrivate == 0);
    }

    public List<Travel> travels(Predicate<Travel> p, String viewer) {
        return travels.stream().filter(t -> visible(t, viewer) && p.test(t))
                .sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
    }

    public Comment comment(String id) {
        for (Comment c : comments) if (!c.deleted && c.commentID.equals(id) && travel(c.travelID) != null) return c;
        return null;
    }

    public Rel rel(String kind, String from, String to) {
        for (Rel r : rels) if (r.kind.equals(kind) && r.from.equals(from) && r.to.equals(to)) return r;
        return null;
    }

    public boolean has(String kind, String from, String to) {
        return from != null && rel(kind, from, to) != null;
    }

    /** Adds or removes a relation; returns false when it was already in the asked state. */
    public boolean setRel(String kind, String from, String to, boolean on) {
        Rel r = rel(kind, from, to);
        if (on == (r != null)) return false;
        if (on) {
            r = new Rel();
            r.kind = kind;
            r.from = from;
            r.to = to;
            r.time = now();
            r.seq = ++seq;
            rels.add(r);
        } else rels.remove(r);
        return true;
    }

    public List<Rel> rels(String kind, Predicate<Rel> p) {
        return rels.stream().filter(r -> r.kind.equals(kind) && p.test(r)).sorted((a, b) -> b.seq - a.seq)
                .collect(Collectors.toList());
    }

    public int count(String kind, Predicate<Rel> p) {
        return rels(kind, p).size();
    }

    public List<Reply> replies(String commentID) {
        return replies.stream().filter(r -> !r.deleted && r.commentID.equals(commentID) && user(r.UID) != null)
                .sorted((a, b) -> b.seq - a.seq).collect(Collectors.toList());
    }

    public int commentCount(String travelID) {
        int n = 0;
        for (Comment c : comments) if (!c.deleted && c.travelID.equals(travelID) && user(c.UID) != null) n++;
        return n;
    }

    /** 0 not followed, 1 followed; with mutual, 2 when the two follow each other. */
    public int followStatus(String viewer, String uid, boolean mutual) {
        if (viewer == null) return 0;
        if (viewer.equals(uid)) return 1;
        if (!has("follow", viewer, uid)) return 0;
        return mutual && has("follow", uid, viewer) ? 2 : 1;
    }

    // ---- item views, in the field names of the app's beans ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int num(String s) {
        String d = s == null ? "" : s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
    }

    public Map<String, Object> userItem(User u, String viewer, int seq, boolean mutual) {
        return map("UID", u.UID, "userName", u.userName, "headUrl", u.headUrl, "userSign", u.userSign,
                "followStatus", followStatus(viewer, u.UID, mutual), "SEQ", seq);
    }

    /** One travel as HomePageTravelBean / TravelPageTravelBean / SearchTravel / VideoBean / MyPageTravelBean read it. */
    public Map<String, Object> travelItem(Travel t, String viewer, int seq) {
        User u = user(t.UID);
        boolean video = t.videoUrl != null && !t.videoUrl.isEmpty();
        return map("SEQ", seq, "travelID", t.travelID, "UID", t.UID, "userName", u.userName, "headUrl", u.headUrl,
                "title", t.title, "subTitle", t.describe, "dest", t.dest, "days", num(t.days), "picUrl", t.picUrl,
                "picWidth", t.picWidth, "picHeight", t.picHeight, "videoUrl", t.videoUrl,
                "videoDescribe", t.videoDescribe != null ? t.videoDescribe : t.describe, "flag", video ? "2" : "1",
                "travelType", t.travelType, "status", t.status, "isPrivate", t.isPrivate,
                "visitCount", t.visitCount, "likeCount", count("like", r -> r.to.equals(t.travelID)),
                "favouriteCount", count("collect", r -> r.to.equals(t.travelID)), "commentCount", commentCount(t.travelID),
                "forwardCount", t.forwardCount, "isLike", has("like", viewer, t.travelID) ? 1 : 0,
                "followStatus", followStatus(viewer, t.UID, false), "updateTime", t.updateTime, "createTime", t.createTime);
    }

    public Map<String, Object> replyItem(Reply r, String viewer) {
        User u = user(r.UID), tu = user(r.targetUID);
        return map("replyID", r.replyID, "commentID", r.commentID, "replyContent", r.content, "UID", r.UID,
                "userName", u.userName, "headUrl", u.headUrl, "targetUID", r.targetUID,
                "targetUserName", tu == null ? null : tu.userName, "targetID", r.targetID, "replyType", r.replyType,
                "createTime", r.createTime, "likeCount", r.likes.size(), "isLike", r.likes.contains(viewer) ? 1 : 0,
                "isDislike", r.dislikes.contains(viewer) ? 1 : 0, "SEQ", r.seq);
    }

    public Map<String, Object> commentItem(Comment c, String viewer) {
        User u = user(c.UID);
        List<Reply> rs = replies(c.commentID);
        List<Object> first = new ArrayList<>();
        for (Reply r : rs.subList(0, Math.min(3, rs.size()))) first.add(replyItem(r, viewer));
        return map("commentID", c.commentID, "commentContent", c.content, "likeCount", c.likes.size(),
                "replyCount", rs.size(), "UID", c.UID, "userName", u.userName, "headUrl", u.headUrl,
                "isLike", c.likes.contains(viewer) ? 1 : 0, "isDislike", c.dislikes.contains(viewer) ? 1 : 0,
                "replyList", first, "createTime", c.createTime, "SEQ", c.seq);
    }

    /** Paging as the app sends it, over a newest-first list: flag 1 with SEQ asks for the items after (below) that cursor, anything else for the first page. */
    public static <T> List<T> page(List<T> list, java.util.function.ToIntFunction<T> seqOf, int flag, int cursor,
                                   int size) {
        List<T> out = new ArrayList<>();
        for (T t : list) {
            int s = seqOf.applyAsInt(t);
            if (flag == 1 && cursor > 0 && s >= cursor) continue;
            if (out.size() == size) break;
            out.add(t);
        }
        return out;
    }
}
