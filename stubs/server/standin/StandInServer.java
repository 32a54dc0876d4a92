/*
 * 后台替身的服务器：代替应用的后台、QQ 互联（graph.qq.com）和保利威视视频云，只在测试与启动命令里运行。
 * http 在 127.0.0.1:80（图片、视频、安装包），https（graph.qq.com 与后台各主机的证书，target/server.p12）在 127.0.0.1:443；
 * stubs/hosts（-Djdk.net.hosts.file）把代码里的各主机名指到 127.0.0.1。应答见 Backend。
 * 短信验证码和图片验证码写到日志（[standin] SMS to ... / [standin] captcha ...），测试用 smsCode()/captcha() 取。
 * 系统属性 standin.vod.hold 在设着时让视频文件只发出一半（测试看下载中的任务），清除后发完。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** 初始数据，相对于工程目录（测试和启动命令的工作目录） */
    public static final String SEED = "stubs/server/seed.json";
    /**
     * JVM 内共用的键（System.getProperties() 里）：Robolectric 的各个沙箱用不同的类加载器各自加载本类，
     * 端口只有一个，所以“已启动”标记和验证码表都放在 JDK 自己的对象里。
     */
    private static final String RUNNING = "standin.running", CODES = "standin.codes", LOCK = "standin.lock",
            RESET = "standin.reset", HOLD = "standin.vod.hold";

    private StandInServer() {
    }

    /** 启动替身；已启动（本 JVM 的任何类加载器，或端口已被占用）则什么也不做 */
    public static synchronized void start() {
        synchronized (System.getProperties().computeIfAbsent(LOCK, k -> new Object())) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            try {
                final Backend[] backend = {new Backend(SEED, codes())};
                HttpHandler handler = new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(backend[0], ex);
                    }
                };
                System.getProperties().put(RESET, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            backend[0] = new Backend(SEED, codes());
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "standin");
                        t.setDaemon(true);
                        return t;
                    }
                });
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                final HttpServer[] servers = {http, https};
                for (HttpServer server : servers) {
                    server.createContext("/", handler);
                    server.setExecutor(pool);
                }
                // 在守护线程里 start()：分发线程继承守护属性，替身不会让 JVM 在测试或启动命令结束后挂着
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (HttpServer server : servers) {
                            server.start();
                        }
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                log("listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), seed " + SEED);
            } catch (BindException e) {
                log("port 80/443 already in use: taken as the stand-in already running");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in failed to start", e);
            }
            System.setProperty(RUNNING, "true");
        }
    }

    /** 启动替身并把状态恢复为初始数据（每个测试从同一状态开始） */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET)).run();
    }

    /** 最近一次发给该手机号的短信验证码，没有则 null */
    public static String smsCode(String phone) {
        return codes().get("sms:" + phone);
    }

    /** 最近一次为该 key（手机号/邮箱，或 tmpToken）生成的图片验证码文字，没有则 null */
    public static String captcha(String key) {
        return codes().get("captcha:" + key);
    }

    /** 最近一次生成的图片验证码文字（QQ 绑定对话框的 key 是测试看不到的 tmpToken），没有则 null */
    public static String lastCaptcha() {
        return codes().get("captcha");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> codes() {
        return (Map<String, String>) System.getProperties()
                .computeIfAbsent(CODES, k -> new ConcurrentHashMap<String, String>());
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    private static void serve(Backend backend, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
            if (!(ex instanceof HttpsExchange) && path.startsWith("/schoolApp/")) {
                // 后台接口只走 https：令牌、密码和验证码不以明文传输
                ex.sendResponseHeaders(403, -1);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
            Backend.Reply reply = backend.answer(path, params);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            // 视频文件：设了系统属性 standin.vod.hold 时先发前一半，其余等它清除后再发（下载停在进行中）
            int sent = reply.type.equals("video/mp4") && System.getProperty(HOLD) != null ? reply.body.length / 2 : 0;
            out.write(reply.body, 0, sent);
            out.flush();
            while (sent > 0 && System.getProperty(HOLD) != null) {
                LockSupport.parkNanos(50000000L);
            }
            out.write(reply.body, sent, reply.body.length - sent);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** a=1&b=2（查询串或 x-www-form-urlencoded 请求体），UTF-8 */
    private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * https（graph.qq.com 与后台各主机）的 TLS：密钥库即测试 JVM 的信任库（构建时 keytool 生成）。Robolectric 把 Conscrypt 放在
     * 首位，JDK 服务端 TLS 初次建立时会因它失败一次，所以建上下文和第一个 SSLEngine 时先把它拿开、之后放回。
     */
    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine().setUseClientMode(false);
            return context;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
    }
}
