/*
 * Stand-in for the app's server (handler.php, getwall.php, heartbeat.php), which can't be had.
 * It listens on 127.0.0.1 (port 80 by default, as the app's URLs name none) and keeps its data in
 * memory while it runs. Each request body is the hex of the MCrypt-encrypted JSON the client
 * builds; each answer is encrypted the same way, with the key, IV and password of the calling
 * class. A request with another password gets an answer the client can't decrypt.
 * Start: java -cp <app classes and gson> server.AppServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quameria.bedchampslib.Session;
import com.quameria.lib.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class AppServer {

    private static final String API_KEY = "YOUR_SECRET_KEY_";
    private static final String API_IV = "YOUR_INIT_VECTOR";
    private static final String API_PWD = "YOUR_API_PWD";
    private static final String BEAT_KEY = "YOUR_SECRET_KEY_";
    private static final String BEAT_IV = "YOUR_IV_16_BYTES";
    private static final String BEAT_PWD = "YOUR_PASSWORD";

    /** A session as the client posts it (SessionComparator's request). */
    static class PostedSession {
        String pwd, age, sex, timeZone, aid, nickname;
        int points, sound, activity, soundMax, activityMax;
        long duration, startTime;
        boolean publish;
    }

    /** The wall entry the client reads into its Champion class. */
    static class Champion {
        String nickname, startTime, location, rank;
        int activity, noise, points;
        long duration;
    }

    private final Gson gson = new Gson();
    private final List<PostedSession> sessions = new ArrayList<PostedSession>();
    private final List<JsonObject> heartbeats = new ArrayList<JsonObject>();
    private final HttpServer http;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/handler.php", new Api(API_KEY, API_IV, API_PWD) {
            String answer(JsonObject request) {
                return compare(gson.fromJson(request, PostedSession.class));
            }
        });
        http.createContext("/api/getwall.php", new Api(API_KEY, API_IV, API_PWD) {
            String answer(JsonObject request) {
                return wall(request.has("orderBy") ? request.get("orderBy").getAsInt() : 1);
            }
        });
        http.createContext("/api/heartbeat.php", new Api(BEAT_KEY, BEAT_IV, BEAT_PWD) {
            String answer(JsonObject request) {
                synchronized (heartbeats) {
                    heartbeats.add(request);
                }
                return "{\"status\":\"ok\"}";
            }
        });
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        server.start();
        System.out.println("App server stand-in listening on 127.0.0.1:" + server.http.getAddress().getPort());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getHeartbeatCount() {
        synchronized (heartbeats) {
            return heartbeats.size();
        }
    }

    private abstract class Api implements HttpHandler {
        private final String key, iv, pwd;

        Api(String key, String iv, String pwd) {
            this.key = key;
            this.iv = iv;
            this.pwd = pwd;
        }

        abstract String answer(JsonObject request);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String reply;
            int status = 200;
            try {
                MCrypt mcrypt = new MCrypt(key, iv);
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
                JsonObject request = gson.fromJson(new String(mcrypt.decrypt(body), "UTF-8").trim(), JsonObject.class);
                if (request == null || !request.has("pwd") || !pwd.equals(request.get("pwd").getAsString())) {
                    reply = "wrong password";
                    status = 403;
                } else {
                    reply = MCrypt.bytesToHex(mcrypt.encrypt(answer(request)));
                }
            } catch (Exception e) {
                reply = "bad request";
                status = 400;
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Ten-year band start of an age, or -1 when no age is given. */
    private static int ageBand(String age) {
        try {
            int years = Integer.parseInt(age.trim());
            return years > 0 ? years / 10 * 10 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean hasSex(String sex) {
        return sex != null && !sex.isEmpty();
    }

    /** Stores the session and compares it with all stored sessions of its sex and age band. */
    private String compare(PostedSession posted) {
        int band = ageBand(posted.age);
        boolean bySex = hasSex(posted.sex);
        boolean all = band < 0 || !bySex;
        List<PostedSession> group = new ArrayList<PostedSession>();
        synchronized (sessions) {
            sessions.add(posted);
            for (PostedSession s : sessions) {
                if (all || (ageBand(s.age) == band && posted.sex.equals(s.sex))) {
                    group.add(s);
                }
            }
        }
        Map<String, Object> resp = new LinkedHashMap<String, Object>();
        resp.put("age", band < 0 ? "" : posted.age);
        resp.put("sex", bySex ? posted.sex : "");
        resp.put("ageCategory", all ? "all ages" : band + "-" + (band + 9));
        resp.put("sexCategory", all ? "all" : posted.sex);
        resp.put("count", group.size());
        long[] activity = minAvgMax(group, 0), sound = minAvgMax(group, 1), duration = minAvgMax(group, 2);
        String[] names = { "min", "avg", "max" };
        for (int i = 0; i < 3; i++) {
            resp.put(names[i] + "Activity", activity[i]);
            resp.put(names[i] + "Sound", sound[i]);
            resp.put(names[i] + "Duration", duration[i]);
        }
        return gson.toJson(resp);
    }

    private static long[] minAvgMax(List<PostedSession> group, int field) {
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        for (PostedSession s : group) {
            long v = field == 0 ? s.activity : field == 1 ? s.sound : s.duration;
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
        }
        return group.isEmpty() ? new long[3] : new long[] { min, sum / group.size(), max };
    }

    /** Published sessions as champions, in the order of the app's wall_list_order_by array. */
    private String wall(int orderBy) {
        List<PostedSession> published = new ArrayList<PostedSession>();
        synchronized (sessions) {
            for (PostedSession s : sessions) {
                if (s.publish) {
                    published.add(s);
                }
            }
        }
        Comparator<PostedSession> order;
        switch (orderBy) {
            case 2: order = Comparator.comparingLong(s -> s.startTime); break;
            case 3: order = Comparator.comparingLong(s -> s.duration); break;
            case 4: order = Comparator.comparingInt(s -> s.activity); break;
            case 5: order = Comparator.comparingInt(s -> s.sound); break;
            default: order = Comparator.comparingInt(s -> s.points); break;
        }
        published.sort(order.reversed());

        List<Champion> champions = new ArrayList<Champion>();
        for (PostedSession s : published) {
            Champion c = new Champion();
            c.nickname = s.nickname;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(TimeZone.getTimeZone(s.timeZone == null ? "UTC" : s.timeZone));
            c.startTime = format.format(new Date(s.startTime * 1000L));
            String zone = s.timeZone == null ? "" : s.timeZone;
            c.location = zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' ');
            c.activity = s.activity;
            c.noise = s.sound;
            c.duration = s.duration;
            c.points = s.points;
            c.rank = Session.getRankFromPoints(s.points);
            champions.add(c);
        }
        return gson.toJson(champions);
    }
}
