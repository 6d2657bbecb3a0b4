// Stands in for the app's server in tests: the in-memory state, loaded from stubs/seed.json,
// and the images it serves (seeded ones drawn as plain PNGs, uploaded ones kept as sent).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final String BASE = "http://api.photoapp.example:8081";

    /** The seed's records bind to these public fields by their names; days count from now. */
    public static class Dated {
        public String id;
        public double days;
        long time;
    }

    public static final class Member {
        public String id, login, password, nick, head, qq, weibo;
    }

    public static final class Follow {
        public String from, to;
        public boolean fanNew, attNew;
    }

    public static final class Kind {
        public String id, name, img;
    }

    public static final class Action {
        public String id, type, title, brief, content;
        public int begin, end;
        public boolean banner;
        public List<String> imgs;
        LocalDate first, last;
    }

    public static final class Work extends Dated {
        public String mid, aid, tid, title, intro, address;
        public List<String> imgs;
    }

    public static final class Praise extends Dated {
        public String wid, mid;
    }

    public static final class Comment extends Dated {
        public String wid, mid, content;
    }

    public static final class Message extends Dated {
        public String from, to, wid, content;
        public int type;
        public boolean read;
    }

    public static final class News extends Dated {
        public String title, content;
        public List<String> imgs;
    }

    public static final class Article {
        public String id, title, content, img;
        public int t;
        public boolean top;
    }

    List<Member> members;
    List<Follow> follows;
    List<Kind> kinds;
    List<Action> actions;
    List<Work> works;
    List<Praise> praises;
    List<Comment> comments;
    List<Message> messages;
    List<News> news;
    List<Article> school, exhibition;
    Kind sponsor;
    String tkimg;

    /** Image path to {rgb, width, height} for seeded images; uploaded bytes by path. */
    private final Map<String, int[]> drawn = new HashMap<>();
    private final Map<String, byte[]> uploaded = new HashMap<>();
    private int nextId = 1000;

    static Store load(Path seed) {
        JSONObject s;
        try {
            s = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Store st = new Store();
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        st.members = list(s, "members", Member.class);
        st.members.forEach(m -> m.head = st.draw("/Upload/head/" + m.id + ".png", m.head, 64, 64));
        st.follows = list(s, "follows", Follow.class);
        st.kinds = list(s, "types", Kind.class);
        st.kinds.forEach(k -> k.img = st.draw("/Upload/type/" + k.id + ".png", k.img, 80, 80));
        st.actions = list(s, "actions", Action.class);
        for (Action a : st.actions) {
            a.first = today.plusDays(a.begin);
            a.last = today.plusDays(a.end);
            a.imgs = st.drawAll(a.imgs, "/Upload/action/" + a.id, 200, 100);
        }
        st.works = list(s, "works", Work.class);
        st.works.forEach(w -> w.imgs = st.drawAll(w.imgs, "/Upload/works/" + w.id, 160, 120));
        st.praises = list(s, "praises", Praise.class);
        st.comments = list(s, "comments", Comment.class);
        st.messages = list(s, "messages", Message.class);
        st.news = list(s, "news", News.class);
        st.news.forEach(n -> n.imgs = st.drawAll(n.imgs, "/Upload/news/" + n.id, 200, 100));
        st.school = list(s, "school", Article.class);
        st.exhibition = list(s, "exhibition", Article.class);
        st.school.forEach(a -> a.img = st.draw("/Upload/article/" + a.id + ".png", a.img, 160, 90));
        st.exhibition.forEach(a -> a.img = st.draw("/Upload/article/" + a.id + ".png", a.img, 160, 90));
        for (List<? extends Dated> l : List.of(st.works, st.praises, st.comments, st.messages, st.news)) {
            l.forEach(d -> d.time = now + (long) (d.days * 86400000L));
        }
        st.sponsor = s.getObject("sponsor", Kind.class);
        if (st.sponsor != null) {
            st.sponsor.img = st.draw("/Upload/sponsor/" + st.sponsor.id + ".png", st.sponsor.img, 90, 160);
        }
        st.tkimg = s.getString("tkimg") == null ? null : st.draw("/Upload/tk.png", s.getString("tkimg"), 200, 80);
        return st;
    }

    private static <T> List<T> list(JSONObject s, String key, Class<T> type) {
        JSONArray a = s.getJSONArray(key);
        return a == null ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(a.toJSONString(), type));
    }

    private List<String> drawAll(List<String> colours, String prefix, int w, int h) {
        List<String> out = new ArrayList<>();
        for (int i = 0; colours != null && i < colours.size(); i++) {
            out.add(draw(prefix + "_" + (i + 1) + ".png", colours.get(i), w, h));
        }
        return out;
    }

    /** Registers a seeded image of one colour ("#rrggbb") and returns its path. */
    String draw(String path, String colour, int w, int h) {
        drawn.put(path, new int[] {Integer.parseInt(colour.substring(1), 16), w, h});
        return path;
    }

    void keep(String path, byte[] bytes) {
        uploaded.put(path, bytes);
    }

    /** The bytes of the image at that path, or null when there is none. */
    byte[] file(String path) {
        byte[] b = uploaded.get(path);
        int[] d = drawn.get(path);
        if (b != null || d == null) {
            return b;
        }
        BufferedImage img = new BufferedImage(d[1], d[2], BufferedImage.TYPE_INT_RGB);
        int[] px = new int[d[1] * d[2]];
        java.util.Arrays.fill(px, d[0]);
        img.setRGB(0, 0, d[1], d[2], px, 0, d[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String url(String path) {
        return path == null ? "" : BASE + path;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Adds d to list with a new id, dated now. */
    <T extends Dated> T add(List<T> list, T d) {
        d.id = newId();
        d.time = System.currentTimeMillis();
        list.add(d);
        return d;
    }

    Member member(String id) {
        return members.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    Work work(String id) {
        return works.stream().filter(w -> w.id.equals(id)).findFirst().orElse(null);
    }

    Action action(String id) {
        return actions.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    Follow follow(String from, String to) {
        return follows.stream().filter(f -> f.from.equals(from) && f.to.equals(to)).findFirst().orElse(null);
    }

    int fans(String id) {
        return (int) follows.stream().filter(f -> f.to.equals(id)).count();
    }

    int attentions(String id) {
        return (int) follows.stream().filter(f -> f.from.equals(id)).count();
    }

    int praiseCount(String wid) {
        return (int) praises.stream().filter(p -> p.wid.equals(wid)).count();
    }

    int commentCount(String wid) {
        return (int) comments.stream().filter(c -> c.wid.equals(wid)).count();
    }

    /** 1 under way, 2 not begun, 3 ended, by today's date against the action's days. */
    static int state(Action a) {
        LocalDate today = LocalDate.now();
        return today.isBefore(a.first) ? 2 : today.isAfter(a.last) ? 3 : 1;
    }
}
