// Stands in for the app's server in tests: an HTTP server on 127.0.0.1:8081 that answers
// /Interface/*.ashx from an in-memory state loaded from stubs/seed.json and serves /Upload/ images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final String BEAN = "stubserver:type=StubServer";
    private static Api api;
    /** Reloads the running server's state; null until started. */
    private static Runnable reload;
    /** Withholds an endpoint's answers (null: the sponsor) in the running server; null until started. */
    private static Consumer<String> withhold;
    /** Answers a withheld endpoint again in the running server; null until started. */
    private static Consumer<String> answer;
    /** The last query of an endpoint in the running server; null until started. */
    private static Function<String, String> lastQuery;

    private StubServer() {
    }

    /**
     * Binds 127.0.0.1:8081 and loads the seed; does nothing when already started. A copy of this
     * class in another class loader (another Robolectric sandbox) reuses the running server.
     */
    public static synchronized void start() {
        if (reload != null) {
            return;
        }
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(BEAN), hook = new ObjectName(BEAN + ",hook=withhold");
            ObjectName again = new ObjectName(BEAN + ",hook=answer"), asked = new ObjectName(BEAN + ",hook=query");
            if (!beans.isRegistered(name)) {
                bind();
                beans.registerMBean(new StandardMBean(StubServer::load, Runnable.class), name);
                Consumer<String> withheld = StubServer::withheld;
                beans.registerMBean(new StandardMBean(withheld, Consumer.class), hook);
                Consumer<String> answered = StubServer::answered;
                beans.registerMBean(new StandardMBean(answered, Consumer.class), again);
                Function<String, String> query = StubServer::query;
                beans.registerMBean(new StandardMBean(query, Function.class), asked);
            }
            reload = () -> {
                try {
                    beans.invoke(name, "run", null, null);
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            };
            withhold = endpoint -> accept(beans, hook, endpoint);
            answer = endpoint -> accept(beans, again, endpoint);
            lastQuery = endpoint -> {
                try {
                    return (String) beans.invoke(asked, "apply", new Object[] {endpoint}, new String[] {Object.class.getName()});
                } catch (JMException e) {
                    throw new IllegalStateException(e);
                }
            };
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the whole state from stubs/seed.json (starting the server first if need be). */
    public static synchronized void reset() {
        start();
        reload.run();
    }

    /** Test hook: until answerAgain or the next reset, the server gives no answer (404) to endpoint, e.g. "Piazza". */
    public static synchronized void stopAnswering(String endpoint) {
        start();
        withhold.accept(endpoint);
    }

    /** Test hook: until the next reset, there is no sponsor (Sponsors answers Data ""). */
    public static synchronized void dropSponsor() {
        start();
        withhold.accept(null);
    }

    /** Test hook: the endpoint that stopAnswering silenced answers again, with the state it has now. */
    public static synchronized void answerAgain(String endpoint) {
        start();
        answer.accept(endpoint);
    }

    /** Test hook: the raw URL query of the last request to endpoint (e.g. "Member"), null when none. */
    public static synchronized String lastQuery(String endpoint) {
        start();
        return lastQuery.apply(endpoint);
    }

    private static synchronized String query(String endpoint) {
        return api.queries.get(endpoint.toLowerCase());
    }

    private static void accept(MBeanServer beans, ObjectName hook, String endpoint) {
        try {
            beans.invoke(hook, "accept", new Object[] {endpoint}, new String[] {Object.class.getName()});
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void answered(String endpoint) {
        api.silent.remove(endpoint.toLowerCase());
    }

    private static synchronized void withheld(String endpoint) {
        if (endpoint == null) {
            api.store.sponsor = null;
        } else {
            api.silent.add(endpoint.toLowerCase());
        }
    }

    private static void load() {
        Api fresh = new Api(Store.load(Paths.get("stubs", "seed.json")));
        synchronized (StubServer.class) {
            api = fresh;
        }
    }

    private static void bind() {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        load();
        // Threads inherit daemon status: started from a daemon thread, the server's own
        // dispatcher thread is a daemon too, so the JVM can exit.
        HttpServer[] server = new HttpServer[1];
        IOException[] failure = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8081), 0);
                server[0].createContext("/", StubServer::handle);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread w = new Thread(r, "stub-server");
                    w.setDaemon(true);
                    return w;
                }));
                server[0].start();
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null || server[0] == null) {
            throw new IllegalStateException("stub server could not bind 127.0.0.1:8081", failure[0]);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/Upload/")) {
                byte[] img;
                synchronized (StubServer.class) {
                    img = api.store.file(path);
                }
                String mime = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
                reply(ex, img, mime);
                return;
            }
            String lower = path.toLowerCase();
            if (!lower.startsWith("/interface/") || !lower.endsWith(".ashx")) {
                reply(ex, null, null);
                return;
            }
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            List<Api.Upload> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String ltype = type == null ? "" : type.toLowerCase();
            if (ltype.startsWith("multipart/form-data")) {
                multipart(body, type, p, files);
            } else if (ltype.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String name = path.substring("/Interface/".length(), path.length() - ".ashx".length());
            String json;
            synchronized (StubServer.class) {
                api.queries.put(name.toLowerCase(), ex.getRequestURI().getRawQuery());
                json = api.answer(name, p, files);
            }
            reply(ex, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
            ex.sendResponseHeaders(500, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, byte[] out, String type) throws IOException {
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    /** Adds the fields of a URL-encoded UTF-8 query or form body. */
    private static void form(String raw, Map<String, String> p) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final byte[] HEAD_END = {'\r', '\n', '\r', '\n'};

    /** Adds the text parts of a multipart/form-data body to p and its file parts to files. */
    private static void multipart(byte[] b, String type, Map<String, String> p, List<Api.Upload> files) {
        Matcher bm = BOUNDARY.matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, HEAD_END, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (filename != null) {
                files.add(new Api.Upload(name, filename, content));
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
