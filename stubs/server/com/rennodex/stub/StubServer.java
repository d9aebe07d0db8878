// Stand-in for the app's HTTP server (HttpUtil.baseUrl + each TaskIdEnum nameSpace) and for
// WeChat's sign-in API (api.weixin.qq.com over HTTPS), which can't be had here. It keeps users,
// hot focuses, stories, votes and feedback in memory, seeded from stubs/server/data.json, and
// serves the files its data links (made with ffmpeg on first request; the APK is the app's own
// package). Answers are URL-encoded JSON, as HttpUtil decodes them.
package com.rennodex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final int PAGE = 3;

    /** The app's base URL (HttpUtil.baseUrl); linked files are served beside it. */
    public final String baseUrl;
    private final String fileUrl;
    private final String version;
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> hotFocuses = new ArrayList<>();
    public final List<JSONObject> stories = new ArrayList<>();
    public final List<JSONObject> votes = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    private final Map<String, Boolean> voted = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wechatTokens = new ConcurrentHashMap<>();
    private final String apk;
    private final File files = new File("target/stub-files");
    private final HttpServer http;
    private HttpsServer https;

    /** Starts on loopback; httpsPort (for WeChat's API) is skipped when 0. */
    public static StubServer start(int port, int httpsPort) throws Exception {
        return new StubServer(port, httpsPort);
    }

    private StubServer(int port, int httpsPort) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fileUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
        version = System.getProperty("stub.version", data.getString("version"));
        apk = data.getString("apk");
        users.addAll(list(data, "users"));
        hotFocuses.addAll(list(data, "hotFocuses"));
        stories.addAll(list(data, "stories"));
        votes.addAll(list(data, "votes"));
        http.createContext("/", this::handle);
        http.start();
        if (httpsPort != 0) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            char[] password = "stubstub".toCharArray();
            try (FileInputStream in = new FileInputStream("target/stub-wechat.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.start();
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    private static List<JSONObject> list(JSONObject data, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : data.getJSONArray(key)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // most of the app's nameSpaces start with "/" after a base URL that ends with one
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/app/", "/");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                File file = file(path.substring(7));
                if (file == null) {
                    status = 404;
                    body = new byte[0];
                } else {
                    body = Files.readAllBytes(file.toPath());
                }
            } else if (path.startsWith("/sns/")) {
                JSONObject answer = wechat(path, q);
                status = answer == null ? 404 : 200;
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject answer;
                synchronized (this) {
                    answer = answer(path, q);
                }
                status = answer == null ? 404 : 200;
                body = URLEncoder.encode(String.valueOf(answer), "UTF-8").getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | InterruptedException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** One answer of the app's API, or null for an unknown path. */
    JSONObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "/checkUpdate":
                return ok().fluentPut("version", version).fluentPut("apkurl", fileUrl + apk);
            case "/user/login": {
                JSONObject user = find(users, "weixinid", q.get("weixinid"));
                if (user == null) {
                    return fail(4001, "用户不存在");
                }
                return user.getBooleanValue("disabled") ? fail(4009, "账号已停用") : result("user", user(user));
            }
            case "/user/regist": {
                if (q.get("weixinid") == null || find(users, "weixinid", q.get("weixinid")) != null) {
                    return fail(4002, "用户已存在");
                }
                JSONObject user = new JSONObject().fluentPut("userId", users.size() + 1)
                        .fluentPut("weixinid", q.get("weixinid")).fluentPut("nickName", q.get("nickName"))
                        .fluentPut("wxtoken", q.get("wxtoken")).fluentPut("picture", q.get("picture"))
                        .fluentPut("token", UUID.randomUUID().toString());
                users.add(user);
                return result("user", user(user));
            }
            case "/getHotFocusList": {
                JSONArray list = new JSONArray();
                for (JSONObject focus : hotFocuses) {
                    list.add(hotFocus(focus).fluentPut("story", storyList(byFocus(focus.getIntValue("hotFocusId"), 0, 1), 1)));
                }
                return result("hotFocus", new JSONObject().fluentPut("hotFocusTotal", list.size()).fluentPut("hotFocusList", list));
            }
            case "/getStorysByHotFocus": {
                int focus = Integer.parseInt(q.get("hotFocusId"));
                List<JSONObject> page = byFocus(focus, q.containsKey("localId") ? Integer.parseInt(q.get("localId")) : 0, PAGE);
                return result("story", storyList(page, byFocus(focus, 0, Integer.MAX_VALUE).size()));
            }
            default:
                break;
        }
        JSONObject user = find(users, "token", q.get("token"));
        if (user == null) {
            return fail(4003, "登录已过期，请重新登录");
        }
        int userId = user.getIntValue("userId");
        switch (path) {
            case "/user/getMyStory": {
                List<JSONObject> mine = new ArrayList<>();
                int before = q.containsKey("localId") ? Integer.parseInt(q.get("localId")) : Integer.MAX_VALUE;
                for (JSONObject story : stories) {
                    if (story.getIntValue("userId") == userId && story.getIntValue("storyId") < before) {
                        mine.add(story);
                    }
                }
                int total = mine.size();
                mine.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("storyId")).reversed());
                return result("story", storyList(mine.subList(0, Math.min(PAGE, mine.size())), total));
            }
            case "/user/feedback": {
                feedback.add(q.get("content"));
                return ok();
            }
            case "/updateMyStory":
            case "/deleteMyStory": {
                JSONObject story = find(stories, "storyId", q.get("storyId"));
                if (story == null || story.getIntValue("userId") != userId) {
                    return fail(4004, "故事不存在");
                }
                if (path.equals("/deleteMyStory")) {
                    stories.remove(story);
                } else if (find(hotFocuses, "hotFocusId", q.get("hotFocusId")) == null) {
                    return fail(4006, "热点不存在");
                } else {
                    story.put("hotFocusId", Integer.parseInt(q.get("hotFocusId")));
                }
                return result("story", story(story));
            }
            case "/refreshVote": {
                JSONObject vote = find(votes, "hotFocusId", q.get("hotFocusId"));
                if (vote == null) {
                    return fail(4007, "没有投票");
                }
                return result("voteName", vote(vote, userId));
            }
            case "/vote": {
                JSONObject vote = find(votes, "voteNameId", q.get("voteNameId"));
                String chose = q.get("chose");
                if (vote == null || !("1".equals(chose) || "2".equals(chose))) {
                    return fail(4007, "没有投票");
                }
                if (voted.putIfAbsent(userId + ":" + vote.getIntValue("voteNameId"), true) != null) {
                    return fail(4008, "已经投过票了");
                }
                String count = "1".equals(chose) ? "firstPartyCount" : "secondPartyCount";
                vote.put(count, vote.getIntValue(count) + 1);
                return ok();
            }
            default:
                return null;
        }
    }

    /** WeChat's two sign-in calls: code to access_token and openid, then the user's profile. */
    JSONObject wechat(String path, Map<String, String> q) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            // Only the code is checked here. The appid, secret and grant_type that WeChat requires
            // are not read, and a code is refused for reuse or for lacking a colon but never for
            // age, whereas WeChat lets codes lapse after five minutes.
            if (code == null || !code.contains(":") || wechatCodes.putIfAbsent(code, "") != null) {
                return new JSONObject().fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
            }
            String account = code.substring(0, code.indexOf(':'));
            String token = UUID.randomUUID().toString();
            wechatTokens.put(token, account);
            // WeChat's answer also carries refresh_token and scope; here expires_in is sent, but
            // the token never lapses.
            return new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200)
                    .fluentPut("openid", "o-" + account);
        }
        if (path.equals("/sns/userinfo")) {
            String account = wechatTokens.get(String.valueOf(q.get("access_token")));
            if (account == null || !("o-" + account).equals(q.get("openid"))) {
                return new JSONObject().fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential");
            }
            // WeChat's profile also has sex, province, city, country and privilege; only these
            // three fields are given here, and lang is not read.
            return new JSONObject().fluentPut("openid", "o-" + account).fluentPut("nickname", account)
                    .fluentPut("headimgurl", baseUrl + "files/avatar.png");
        }
        return null;
    }

    private List<JSONObject> byFocus(int hotFocusId, int after, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject story : stories) {
            if (story.getIntValue("hotFocusId") == hotFocusId && story.getIntValue("storyId") > after) {
                out.add(story);
            }
        }
        out.sort(Comparator.comparingInt(s -> s.getIntValue("storyId")));
        return out.subList(0, Math.min(limit, out.size()));
    }

    private JSONObject storyList(List<JSONObject> page, int total) {
        JSONObject list = new JSONObject().fluentPut("storyTotal", total);
        if (!page.isEmpty()) {
            JSONArray items = new JSONArray();
            for (JSONObject story : page) {
                items.add(story(story));
            }
            list.put("storyList", items);
        }
        return list;
    }

    private JSONObject story(JSONObject story) {
        return new JSONObject().fluentPut("storyId", story.get("storyId"))
                .fluentPut("url", fileUrl + story.getString("video"))
                .fluentPut("thumbnailurl", fileUrl + story.getString("cover"))
                .fluentPut("time", story.get("time")).fluentPut("viewCount", story.get("viewCount"))
                .fluentPut("hotFocus", hotFocus(find(hotFocuses, "hotFocusId", story.getString("hotFocusId"))));
    }

    private JSONObject hotFocus(JSONObject focus) {
        return ((JSONObject) focus.clone()).fluentPut("hotFocusPicture", fileUrl + focus.getString("hotFocusPicture"));
    }

    private JSONObject user(JSONObject user) {
        String picture = user.getString("picture");
        return new JSONObject().fluentPut("userId", user.get("userId")).fluentPut("nickName", user.get("nickName"))
                .fluentPut("picture", picture != null && !picture.contains("/") ? fileUrl + picture : picture)
                .fluentPut("token", user.get("token"));
    }

    private JSONObject vote(JSONObject vote, int userId) {
        boolean isVote = voted.containsKey(userId + ":" + vote.getIntValue("voteNameId"));
        return ((JSONObject) vote.clone()).fluentPut("isVote", isVote ? 1 : 0);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (value != null && value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("resultCode", 0).fluentPut("resultMessage", "ok");
    }

    private static JSONObject fail(int code, String message) {
        return new JSONObject().fluentPut("resultCode", code).fluentPut("resultMessage", message);
    }

    private static JSONObject result(String key, Object value) {
        return ok().fluentPut("result", new JSONObject().fluentPut(key, value));
    }

    /** A linked file: the app's own package as the APK; covers and clips made with ffmpeg. */
    private File file(String name) throws IOException, InterruptedException {
        if (name.equals(apk)) {
            return new File("target/resources.ap_");
        }
        if (!name.matches("[a-z0-9]+\\.(png|mp4)")) {
            return null;
        }
        File file = new File(files, name);
        synchronized (this) {
            if (!file.exists()) {
                files.mkdirs();
                String colour = String.format("0x%06x", name.hashCode() & 0xffffff);
                ProcessBuilder ffmpeg = name.endsWith(".png")
                        ? new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=96x96",
                                "-frames:v", "1", file.getPath())
                        : new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=2:s=320x240:r=25",
                                "-pix_fmt", "yuv420p", file.getPath());
                if (ffmpeg.inheritIO().start().waitFor() != 0) {
                    return null;
                }
            }
        }
        return file;
    }
}
