// Stands in for the app's server in tests: answers each /Interface/*.ashx from the Store,
// in the envelope {"State","Msg","Data","Total"} the app parses with ResultModel.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import stubserver.Store.Action;
import stubserver.Store.Article;
import stubserver.Store.Comment;
import stubserver.Store.Dated;
import stubserver.Store.Follow;
import stubserver.Store.Member;
import stubserver.Store.Message;
import stubserver.Store.News;
import stubserver.Store.Praise;
import stubserver.Store.Work;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Api {
    record Upload(String field, String filename, byte[] bytes) {}

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NO_MEMBER = "用户不存在", NO_WORK = "作品不存在", NO_ACTION = "活动不存在";
    private static final Set<String> ON_WORK = Set.of("addpraisetoworks", "addcommenttoworks", "delworks");
    private static final Set<String> ON_MEMBER = Set.of("center", "updateattention", "updatenewfans",
            "updatenewmessager", "delmessager", "addpraisetoworks", "addcommenttoworks");

    final Store store;
    /** Endpoints (lower case) left unanswered, set by StubServer.stopAnswering. */
    final Set<String> silent = new HashSet<>();
    /** The raw URL query of each endpoint's (lower case) last request, read by StubServer.lastQuery. */
    final Map<String, String> queries = new HashMap<>();

    Api(Store store) {
        this.store = store;
    }

    /** The answer of endpoint name (without ".ashx") to those parameters, or null when unknown. */
    String answer(String name, Map<String, String> p, List<Upload> files) {
        Store s = store;
        String key = name.toLowerCase();
        if (silent.contains(key)) {
            return null;
        }
        // Parameter names are matched ignoring case, so "Mid" also finds "mid".
        Member m = s.member(p.get(key.equals("delmessager") ? "Memid" : "Mid"));
        Work w = s.work(p.get("wid"));
        switch (key) {
            case "piazza": {
                List<Object> banner = list(s.news.stream().sorted(newest()), this::news);
                banner.addAll(list(s.actions.stream().filter(a -> a.banner), this::actionNews));
                return ok("成功", obj("newsList", banner,
                        "typeList", list(s.kinds.stream(), k -> obj("ID", k.id, "Name", k.name,
                                "Url", Store.url(k.img))),
                        "eventsInfoList", list(actions(), this::actionNews), "tkimg", Store.url(s.tkimg)));
            }
            case "sponsors":
                return ok("成功", s.sponsor == null ? null
                        : obj("ID", s.sponsor.id, "Name", s.sponsor.name, "Url", Store.url(s.sponsor.img)));
            case "member":
                return member(p);
            case "isattention": {
                Member to = s.member(p.get("beAttentionMid"));
                return to == null ? fail(NO_MEMBER, "")
                        : ok("成功", obj("IsAttention", s.follow(p.get("Mid"), to.id) != null));
            }
            case "attention": {
                Member to = s.member(p.get("Aid"));
                if (m == null || to == null) {
                    return fail(NO_MEMBER, "");
                }
                if (m == to || s.follow(m.id, to.id) != null) {
                    return fail(m == to ? "不能关注自己" : "您已经关注过了", "");
                }
                Follow f = new Follow();
                f.from = m.id;
                f.to = to.id;
                f.fanNew = f.attNew = true;
                s.follows.add(f);
                send(1, m, to.id, null, m.nick + " 关注了你");
                return ok("关注成功", null);
            }
            case "getattentioninfo":
            case "getfans": {
                if (m == null) {
                    return fail(NO_MEMBER, "[]");
                }
                boolean fans = key.equals("getfans");
                List<Object> rows = new ArrayList<>();
                for (Follow f : s.follows) {
                    if ((fans ? f.to : f.from).equals(m.id)) {
                        rows.add(0, friend(s.member(fans ? f.from : f.to), m.id, fans ? f.fanNew : f.attNew));
                    }
                }
                return page(p, rows);
            }
            case "getmessager":
                return m == null ? fail(NO_MEMBER, "[]")
                        : page(p, list(s.messages.stream().filter(x -> x.to.equals(m.id)).sorted(newest()),
                        this::message));
            case "getworksbymemberid":
                return m == null ? fail(NO_MEMBER, "[]")
                        : photos(p, s.works.stream().filter(x -> x.mid.equals(m.id)), false);
            case "getmylikeworks":
                return m == null ? fail(NO_MEMBER, "[]")
                        : page(p, list(s.praises.stream().filter(x -> x.mid.equals(m.id) && s.work(x.wid) != null)
                        .sorted(newest()), x -> obj("ID", x.id, "Works", photo(s.work(x.wid), m.id))));
            case "getaction": {
                int t = num(p, "T", 0);
                return t > 3 || t < 1 ? fail("参数错误", "[]")
                        : page(p, list(actions().filter(a -> Store.state(a) == t), this::action));
            }
            case "getworksbyactionid":
            case "getrank": {
                Action a = s.action(p.get("Aid"));
                return a == null ? fail(NO_ACTION, "[]")
                        : photos(p, s.works.stream().filter(x -> x.aid.equals(a.id)),
                        key.equals("getrank") || num(p, "t", 1) == 2);
            }
            case "getworksbytypeid": {
                String tid = p.getOrDefault("Tid", ""), eid = p.getOrDefault("Eid", "");
                return photos(p, s.works.stream().filter(x -> (tid.isEmpty() || tid.equals(x.tid))
                        && (eid.isEmpty() || eid.equals(x.aid))), num(p, "t", 1) == 2);
            }
            case "getcommentbyworksid":
                return w == null ? fail(NO_WORK, "[]")
                        : page(p, list(s.comments.stream().filter(c -> c.wid.equals(w.id)).sorted(newest()),
                        this::comment));
            case "getschoolinfo": {
                int t = num(p, "t", 0);
                JSONObject d = obj("top", list(s.school.stream().filter(a -> a.t == t && a.top), this::article),
                        "list", list(s.school.stream().filter(a -> a.t == t && !a.top), this::article));
                return t > 6 || t < 3 ? fail("参数错误", JSON.toJSONString(d)) : ok("成功", d);
            }
            case "getexhibition":
                return page(p, list(s.exhibition.stream(), this::article));
            case "joinaction":
                return join(p, m, files);
            default:
                break;
        }
        // The rest need an existing work, member, or both.
        boolean onWork = ON_WORK.contains(key), onMember = ON_MEMBER.contains(key);
        if (!onWork && !onMember) {
            return null;
        }
        if (onWork && w == null || onMember && m == null) {
            return fail(onWork && w == null ? NO_WORK : NO_MEMBER, "");
        }
        switch (key) {
            case "center":
                return ok("成功", obj("AttentionNo", s.attentions(m.id), "FansNo", s.fans(m.id),
                        "NewFriendNo", count(s.follows.stream().filter(f -> f.to.equals(m.id) && f.fanNew)),
                        "NewMessagerNo", count(s.messages.stream().filter(x -> x.to.equals(m.id) && !x.read)),
                        "NewAttentionNo", count(s.follows.stream().filter(f -> f.from.equals(m.id) && f.attNew))));
            case "updateattention":
                s.follows.stream().filter(f -> f.from.equals(m.id)).forEach(f -> f.attNew = false);
                return ok("成功", null);
            case "updatenewfans":
                s.follows.stream().filter(f -> f.to.equals(m.id)).forEach(f -> f.fanNew = false);
                return ok("成功", null);
            case "updatenewmessager":
                s.messages.stream().filter(x -> x.to.equals(m.id)).forEach(x -> x.read = true);
                return ok("成功", null);
            case "delmessager": {
                String id = p.getOrDefault("mesid", "");
                boolean gone = s.messages.removeIf(x -> x.to.equals(m.id) && (id.isEmpty() || x.id.equals(id)));
                return gone || id.isEmpty() ? ok("删除成功", null) : fail("消息不存在", "");
            }
            case "addpraisetoworks": {
                if (s.praises.stream().anyMatch(x -> x.wid.equals(w.id) && x.mid.equals(m.id))) {
                    return fail("您已经赞过了", "");
                }
                Praise x = s.add(s.praises, new Praise());
                x.wid = w.id;
                x.mid = m.id;
                return ok("点赞成功", null);
            }
            case "addcommenttoworks": {
                String text = p.getOrDefault("Content", "").trim();
                if (text.isEmpty()) {
                    return fail("评论内容不能为空", "");
                }
                Comment c = s.add(s.comments, new Comment());
                c.wid = w.id;
                c.mid = m.id;
                c.content = text;
                if (!w.mid.equals(m.id)) {
                    send(2, m, w.mid, w.id, m.nick + " 评论了你的作品《" + w.title + "》：" + text);
                }
                return ok("评论成功", comment(c));
            }
            default:
                s.works.remove(w);
                s.comments.removeIf(c -> c.wid.equals(w.id));
                s.praises.removeIf(x -> x.wid.equals(w.id));
                return ok("删除成功", null);
        }
    }

    private String member(Map<String, String> p) {
        String t = p.getOrDefault("T", ""), login = p.getOrDefault("loginname", "").trim();
        String password = p.getOrDefault("password", "");
        if (t.equalsIgnoreCase("Login")) {
            Member m = store.members.stream().filter(x -> x.login.equals(login) && x.password.equals(password))
                    .findFirst().orElse(null);
            return m == null ? fail("用户名或密码错误", "") : ok("登录成功", user(m));
        }
        if (t.equalsIgnoreCase("region")) {
            String nick = p.getOrDefault("Nickname", "").trim();
            if (login.isEmpty() || password.isEmpty() || nick.isEmpty()) {
                return fail("请填写完整的注册信息", "");
            }
            if (store.members.stream().anyMatch(x -> x.login.equals(login))) {
                return fail("该手机号已被注册", "");
            }
            Member m = new Member();
            m.id = store.newId();
            m.login = login;
            m.password = password;
            m.nick = nick;
            m.qq = m.weibo = "";
            m.head = store.draw("/Upload/head/" + m.id + ".png", "#b2bec3", 64, 64);
            store.members.add(m);
            return ok("注册成功", user(m));
        }
        if (t.equalsIgnoreCase("Update")) {
            Member m = store.member(p.get("id"));
            if (m == null || password.isEmpty()) {
                return fail(m == null ? NO_MEMBER : "密码不能为空", "");
            }
            m.password = password;
            return ok("修改成功", null);
        }
        return fail("参数错误", "");
    }

    private String join(Map<String, String> p, Member m, List<Upload> files) {
        Action a = store.action(p.get("aid"));
        String title = p.getOrDefault("Title", "").trim();
        String why = a == null ? NO_ACTION : m == null ? NO_MEMBER : Store.state(a) != 1 ? "活动不在进行中"
                : title.isEmpty() ? "请填写标题" : files.isEmpty() ? "请选择照片" : null;
        if (why != null) {
            return fail(why, "");
        }
        Work w = store.add(store.works, new Work());
        w.mid = m.id;
        w.aid = a.id;
        w.tid = p.getOrDefault("Tid", "");
        w.title = title;
        w.intro = p.getOrDefault("Introduction", "");
        w.address = "";
        w.imgs = new ArrayList<>();
        for (Upload u : files) {
            String f = u.filename().toLowerCase();
            String path = "/Upload/works/" + w.id + "_" + (w.imgs.size() + 1)
                    + (f.endsWith(".png") ? ".png" : f.endsWith(".gif") ? ".gif" : ".jpg");
            store.keep(path, u.bytes());
            w.imgs.add(path);
        }
        return ok("上传成功", photo(w, m.id));
    }

    // ---- the models, with the keys the app's model classes name

    private JSONObject user(Member m) {
        return obj("ID", m.id, "LoginName", m.login, "Nickname", m.nick, "HeadUrl", Store.url(m.head),
                "Weibo", m.weibo, "QQ", m.qq);
    }

    /** FriendModel of m as seen by viewer (IsAttention: viewer follows m). */
    private JSONObject friend(Member m, String viewer, boolean isNew) {
        return obj("ID", m.id, "Nickname", m.nick, "HeadUrl", Store.url(m.head), "IsNew", isNew,
                "IsAttention", store.follow(viewer, m.id) != null,
                "FansNum", "" + store.fans(m.id), "AttentionNum", "" + store.attentions(m.id));
    }

    private JSONObject photo(Work w, String viewer) {
        Member m = store.member(w.mid);
        Action a = store.action(w.aid);
        int place = sorted(store.works.stream().filter(x -> x.aid.equals(w.aid)), true).indexOf(w) + 1;
        return obj("ID", w.id, "Title", w.title, "Introduction", w.intro, "ActionName", a == null ? "" : a.title,
                "Time", time(w.time), "AuthorID", m.id, "AuthorName", m.nick, "HeadUrl", Store.url(m.head),
                "IsAttention", store.follow(viewer, m.id) != null, "AuthorFansNo", "" + store.fans(m.id),
                "CommentCount", "" + store.commentCount(w.id), "PraiseCount", "" + store.praiseCount(w.id),
                "imgCount", "" + w.imgs.size(), "address", w.address, "Eid", w.aid, "Num", "" + place,
                "imgList", imgs(w.imgs));
    }

    private JSONObject action(Action a) {
        List<Work> in = store.works.stream().filter(w -> w.aid.equals(a.id)).collect(Collectors.toList());
        return obj("ID", a.id, "ActionTypeID", a.type, "BeginTime", DAY.format(a.first), "EndTime", DAY.format(a.last),
                "Content", a.content, "Title", a.title, "NoHtmlContent", plain(a.content), "Class", Store.state(a),
                "imgList", imgs(a.imgs), "Mcount", "" + in.stream().map(w -> w.mid).distinct().count(),
                "Wcount", "" + in.size(), "Brief", a.brief, "imgCount", "" + a.imgs.size());
    }

    private JSONObject actionNews(Action a) {
        return obj("ID", a.id, "Class", Store.state(a), "Type", 2, "NoHtmlContent", plain(a.content),
                "Content", a.content, "Title", a.title, "Time", DAY.format(a.first), "imgList", imgs(a.imgs));
    }

    private JSONObject news(News n) {
        return obj("ID", n.id, "Type", 1, "NoHtmlContent", plain(n.content), "Content", n.content,
                "Title", n.title, "Time", time(n.time), "imgList", imgs(n.imgs));
    }

    private JSONObject article(Article a) {
        return obj("ID", a.id, "NoHtmlContent", plain(a.content), "Content", a.content, "Title", a.title,
                "Url", Store.url(a.img));
    }

    private JSONObject comment(Comment c) {
        Member m = store.member(c.mid);
        return obj("ID", c.id, "Content", c.content, "Time", time(c.time), "Author", m.nick,
                "HeadUrl", Store.url(m.head));
    }

    private JSONObject message(Message x) {
        return obj("ID", x.id, "FromMemberID", x.from, "ToMemberID", x.to, "IsRead", x.read, "Type", x.type,
                "WorksID", x.wid == null ? "" : x.wid, "Content", x.content, "Time", time(x.time),
                "Member", friend(store.member(x.from), x.to, false));
    }

    private void send(int type, Member from, String to, String wid, String text) {
        Message x = store.add(store.messages, new Message());
        x.type = type;
        x.from = from.id;
        x.to = to;
        x.wid = wid;
        x.content = text;
    }

    // ---- helpers

    private String photos(Map<String, String> p, Stream<Work> works, boolean byPraise) {
        String viewer = p.getOrDefault("mid", "");
        return page(p, list(sorted(works, byPraise).stream(), w -> photo(w, viewer)));
    }

    /** Newest first, or most praised first (then newest). */
    private List<Work> sorted(Stream<Work> works, boolean byPraise) {
        Comparator<Work> newest = newest();
        Comparator<Work> praised = Comparator.comparingInt((Work w) -> -store.praiseCount(w.id)).thenComparing(newest);
        return works.sorted(byPraise ? praised : newest).collect(Collectors.toList());
    }

    private static <T extends Dated> Comparator<T> newest() {
        return Comparator.comparingLong((T d) -> -d.time).thenComparing((a, b) -> b.id.length() != a.id.length()
                ? b.id.length() - a.id.length() : b.id.compareTo(a.id));
    }

    /** Under way, not begun, ended; in each, the latest begun first. */
    private Stream<Action> actions() {
        return store.actions.stream().sorted(Comparator.comparingInt(Store::state)
                .thenComparing(Comparator.comparing((Action a) -> a.first).reversed()));
    }

    private static <T> List<Object> list(Stream<T> rows, Function<T, Object> view) {
        return rows.map(view).collect(Collectors.toList());
    }

    private static int count(Stream<?> rows) {
        return (int) rows.count();
    }

    private static List<Object> imgs(List<String> paths) {
        return list(paths.stream(), u -> obj("Url", Store.url(u)));
    }

    private static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            int n = Integer.parseInt(p.getOrDefault(key, "").trim());
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    /** One page of rows (page from 1, Size rows a page); Total is the number of pages. */
    private static String page(Map<String, String> p, List<?> rows) {
        int size = num(p, "Size", 10), page = num(p, "page", 1);
        int from = (int) Math.min((long) (page - 1) * size, rows.size()), to = Math.min(from + size, rows.size());
        return envelope(true, "成功", JSON.toJSONString(rows.subList(from, to)), (rows.size() + size - 1) / size);
    }

    private static String ok(String msg, Object data) {
        return envelope(true, msg, data == null ? "" : JSON.toJSONString(data), 0);
    }

    private static String fail(String msg, String data) {
        return envelope(false, msg, data, 0);
    }

    private static String envelope(boolean state, String msg, String data, int total) {
        return JSON.toJSONString(obj("State", state, "Msg", msg, "Data", data, "Total", total));
    }
}
