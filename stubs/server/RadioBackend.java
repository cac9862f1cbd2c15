// Stand-in for the radio app's backend: the API whose URLs helpers/ApiUrlHelper builds on the bases of
// src/main/resources/radioUrls.properties and endpoints.properties (http://127.0.0.1:18080, /v2, /v1, /img).
// It answers each request from the JSON files in stubs/data (channels, categories, contents, settings, ads,
// timeline), doing what the request names (the stations of the app, the relations asked for in "with", the
// categories of a station, the contents of a category, the items with the ids asked for, the timeline window),
// keeps registered clients and votes in memory, scales the images of stubs/data/img to the size asked for and
// serves the audio of stubs/data/audio (with byte ranges). A time written "now", "now-30m" or "now+2h" in a data
// file is served as UTC "yyyy-MM-dd HH:mm:ss" relative to the request.
// Start: new RadioBackend(RadioBackend.PORT).start() ... stop(); or java server.RadioBackend [port] [dataDir].
package server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RadioBackend extends StandInServer {

    public static final int PORT = 18080;
    /** Audio bytes between two ICY metadata blocks of a live stream. */
    private static final int ICY_METAINT = 4096;
    /** Bytes of a live stream (the file repeated): 4 MB, about 17 minutes at 32 kbit/s. */
    private static final int LIVE_LENGTH = 4 << 20;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter WINDOW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
    private static final List<String> CHANNEL_RELATIONS = Arrays.asList("currentprogram", "currentsong", "livestream", "image");
    private static final List<String> CHANNEL_SUMMARY = Arrays.asList("id", "name", "logo", "app_progressbar_color",
            "app_playerbar_color", "app_gradient_top", "app_gradient_bottom");

    private final AtomicLong nextId = new AtomicLong(1001);
    /** Registered clients by id. */
    private final Map<String, Map<String, Object>> clients = new ConcurrentHashMap<>();
    /** client id -> song id -> "up" or "down". */
    private final Map<String, Map<String, String>> votes = new ConcurrentHashMap<>();
    /** client id -> benchmark id -> liked. */
    private final Map<String, Map<String, Boolean>> likes = new ConcurrentHashMap<>();

    public RadioBackend(int port) {
        this(port, new File("stubs/data"));
    }

    public RadioBackend(int port, File dataDir) {
        super(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        new RadioBackend(port, dataDir).start();
        System.out.println("RadioBackend on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        String path = request.path;
        String[] p = path.split("/");
        boolean get = "GET".equals(request.method);
        boolean post = "POST".equals(request.method);
        if (get && path.equals("/v2/channel")) {
            return channels(request);
        } else if (get && path.matches("/v2/song/current/[^/]+")) {
            return currentSong(p[4]);
        } else if (post && path.matches("/v2/song/[^/]+/vote")) {
            return vote(request, p[3]);
        } else if (get && path.equals("/v2/category")) {
            return categories(request);
        } else if (get && path.matches("/v2/category/[^/]+")) {
            return category(request, p[3]);
        } else if (get && path.equals("/v2/content")) {
            return contents(request);
        } else if (get && path.equals("/v2/appsetting")) {
            return settings(request);
        } else if (get && path.equals("/v2/ad")) {
            return ads(request);
        } else if (get && path.equals("/v2/timeline")) {
            return timeline(request);
        } else if (post && path.matches("/v2/benchmark/[^/]+/(like|dislike)")) {
            return like(request, p[3], p[4].equals("like"));
        } else if (post && path.equals("/v1/client")) {
            return registerClient(request);
        } else if (get && path.matches("/v1/client/[^/]+")) {
            Map<String, Object> client = clients.get(p[3]);
            return client == null ? notFound(request) : json(200, client);
        } else if (post && path.matches("/v1/client/[^/]+/device")) {
            return addDevice(request, p[3]);
        } else if (get && path.matches("/img/\\d+x\\d+/[^/]+")) {
            return image(request, p[2], p[3]);
        } else if (get && path.matches("/audio/[^/]+")) {
            return audio(request, p[2]);
        }
        return notFound(request);
    }

    // stations: ?[updated=]&app=&with=currentprogram,currentsong,livestream,image&[cache=]&format=
    private Response channels(Request request) throws IOException {
        List<String> with = with(request);
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> channel : rows("channels.json")) {
            List<?> apps = (List<?>) channel.remove("apps");
            if (apps != null && !apps.contains(request.param("app"))) {
                continue;
            }
            for (String relation : CHANNEL_RELATIONS) {
                if (!with.contains(relation)) {
                    channel.remove(relation);
                }
            }
            result.add(channel);
        }
        return json(200, result);
    }

    // the current song of a channel, as JSONP
    private Response currentSong(String channelId) throws IOException {
        for (Map<String, Object> channel : rows("channels.json")) {
            if (same(channel.get("id"), channelId) && channel.get("currentsong") != null) {
                Map<String, Object> song = map(map(channel.get("currentsong")).get("song"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("artist", song.get("artist_name"));
                result.put("title", song.get("title"));
                result.put("channel_id", channel.get("id"));
                result.put("cover_art", song.get("cover_art"));
                return new Response(200, "application/javascript; charset=utf-8", "callback(" + Json.write(result) + ")");
            }
        }
        return text(404, "no current song for channel " + channelId);
    }

    // programmes: ?channel_id=&with=categories,channel&parent=0 or ?with=channel,categories&limit=&order=title&parent=0
    private Response categories(Request request) throws IOException {
        Data data = new Data();
        List<String> with = with(request);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> category : data.categories) {
            if ((request.param("channel_id") == null || same(category.get("channel_id"), request.param("channel_id")))
                    && (request.param("parent") == null || same(category.get("parent"), request.param("parent")))) {
                found.add(category);
            }
        }
        if ("title".equals(request.param("order"))) {
            found.sort(Comparator.comparing(category -> String.valueOf(category.get("title"))));
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> category : limit(found, request)) {
            result.add(categoryRow(category, data, with, false));
        }
        return json(200, result);
    }

    // one programme by id or slug: ?with=categories,contents,channel[,mediafile,podcast_metadata]&limit=&[sort_order=publishdate]
    private Response category(Request request, String idOrSlug) throws IOException {
        Data data = new Data();
        List<String> with = with(request);
        for (Map<String, Object> category : data.categories) {
            if (same(category.get("id"), idOrSlug) || same(category.get("slug"), idOrSlug)) {
                Map<String, Object> row = categoryRow(category, data, with, false);
                if (with.contains("contents")) {
                    List<Map<String, Object>> found = new ArrayList<>();
                    for (Map<String, Object> content : data.contents) {
                        if (same(content.get("category_id"), category.get("id"))) {
                            found.add(content);
                        }
                    }
                    if ("publishdate".equals(request.param("sort_order"))) {
                        found.sort(Comparator.comparing((Map<String, Object> content) -> String.valueOf(content.get("publishdate"))).reversed());
                    }
                    List<Object> contents = new ArrayList<>();
                    for (Map<String, Object> content : limit(found, request)) {
                        contents.add(contentRow(content, data, with, false));
                    }
                    row.put("contents", contents);
                }
                return json(200, row);
            }
        }
        return notFound(request);
    }

    // episodes by id: ?with=mediafile,categories,channel&ids=1,2,3,&cache=  (without ids: all, newest first)
    private Response contents(Request request) throws IOException {
        Data data = new Data();
        List<String> with = with(request);
        List<String> ids = request.param("ids") == null ? null : Arrays.asList(request.param("ids").split(","));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> content : data.contents) {
            if (ids == null || ids.contains(String.valueOf(content.get("id")))) {
                found.add(content);
            }
        }
        if (ids == null) {
            found.sort(Comparator.comparing((Map<String, Object> content) -> String.valueOf(content.get("publishdate"))).reversed());
        }
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> content : found) {
            result.add(contentRow(content, data, with, true));
        }
        return json(200, result);
    }

    // ?app=&platform=android&version=&locale=
    private Response settings(Request request) throws IOException {
        Object settings = map(load("settings.json")).get(request.param("app"));
        if (settings == null) {
            return text(404, "no settings for app " + request.param("app"));
        }
        map(settings).put("server_time", System.currentTimeMillis() / 1000);
        return json(200, settings);
    }

    // ?with=ad_sites&platform=android&version=
    private Response ads(Request request) throws IOException {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> ad : rows("ads.json")) {
            if (!with(request).contains("ad_sites")) {
                ad.remove("ad_sites");
            }
            result.add(ad);
        }
        return json(200, result);
    }

    // ?[from=&to=]&channel_id=&client_id=&format=&app=&locale=  or  ?channel_id=&recent=<Base64 of "Artist - Title">
    private Response timeline(Request request) throws IOException {
        String recent = request.param("recent");
        String songTitle = recent == null ? null : new String(Base64.getMimeDecoder().decode(recent), StandardCharsets.UTF_8).trim();
        Instant now = Instant.now();
        Instant from = request.param("from") == null ? now.minusSeconds(3600) : windowTime(request.param("from"));
        Instant to = request.param("to") == null ? now : windowTime(request.param("to"));
        String clientId = request.param("client_id");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> block : rows("timeline.json")) {
            if (request.param("channel_id") != null && !same(block.get("channel_id"), request.param("channel_id"))) {
                continue;
            }
            if (songTitle != null) {
                Map<String, Object> song = map(block.get("song"));
                if (song == null || !songTitle.equalsIgnoreCase(song.get("artist_name") + " - " + song.get("title"))) {
                    continue;
                }
            } else {
                Instant published = dateTime(String.valueOf(block.get("published_at")));
                if (published.isBefore(from) || published.isAfter(to)) {
                    continue;
                }
            }
            if (clientId != null && "song".equals(block.get("block_type"))) {
                Map<String, Object> song = map(block.get("song"));
                String direction = votes.getOrDefault(clientId, Collections.emptyMap()).get(String.valueOf(song.get("id")));
                if (direction != null) {
                    song.put("vote", Collections.singletonMap("direction", direction));
                }
            }
            if (clientId != null && "benchmark".equals(block.get("block_type"))) {
                Map<String, Object> benchmark = map(block.get("benchmark"));
                Boolean liked = likes.getOrDefault(clientId, Collections.emptyMap()).get(String.valueOf(benchmark.get("id")));
                if (liked != null) {
                    benchmark.put("like", String.valueOf(liked));
                }
            }
            found.add(block);
        }
        found.sort(Comparator.comparing((Map<String, Object> block) -> String.valueOf(block.get("published_at"))).reversed());
        return json(200, found);
    }

    // body {"client_id","direction":"up"|"down","platform","channel_id"}
    private Response vote(Request request, String songId) throws IOException {
        Map<String, Object> body = map(Json.parse(request.body));
        String clientId = String.valueOf(body.get("client_id"));
        String direction = String.valueOf(body.get("direction"));
        if (!clients.containsKey(clientId)) {
            return text(403, "unknown client " + clientId);
        }
        if (!direction.equals("up") && !direction.equals("down")) {
            return text(400, "direction must be up or down");
        }
        if (findInTimeline("song", songId) == null) {
            return notFound(request);
        }
        votes.computeIfAbsent(clientId, id -> new ConcurrentHashMap<>()).put(songId, direction);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("song_id", songId);
        result.put("client_id", clientId);
        result.put("channel_id", body.get("channel_id"));
        result.put("direction", direction);
        return json(200, result);
    }

    // body {"client_id","platform","channel_id"}
    private Response like(Request request, String benchmarkId, boolean like) throws IOException {
        Map<String, Object> body = map(Json.parse(request.body));
        String clientId = String.valueOf(body.get("client_id"));
        if (!clients.containsKey(clientId)) {
            return text(403, "unknown client " + clientId);
        }
        if (findInTimeline("benchmark", benchmarkId) == null) {
            return notFound(request);
        }
        likes.computeIfAbsent(clientId, id -> new ConcurrentHashMap<>()).put(benchmarkId, like);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("benchmark_id", benchmarkId);
        result.put("client_id", clientId);
        result.put("channel_id", body.get("channel_id"));
        result.put("like", like);
        return json(200, result);
    }

    // body {"name","devices":[{"platform","device","name","device_id"}]}
    private Response registerClient(Request request) {
        Map<String, Object> body = map(Json.parse(request.body));
        Map<String, Object> client = new LinkedHashMap<>();
        String id = String.valueOf(nextId.getAndIncrement());
        client.put("id", id);
        client.put("name", body.get("name"));
        List<Object> devices = new ArrayList<>();
        if (body.get("devices") != null) {
            for (Object device : (List<?>) body.get("devices")) {
                devices.add(withId(map(device)));
            }
        }
        client.put("devices", devices);
        clients.put(id, client);
        return json(200, client);
    }

    // body {"platform","device","name","device_id"}
    @SuppressWarnings("unchecked")
    private Response addDevice(Request request, String clientId) {
        Map<String, Object> client = clients.get(clientId);
        if (client == null) {
            return notFound(request);
        }
        Map<String, Object> device = withId(map(Json.parse(request.body)));
        ((List<Object>) client.get("devices")).add(device);
        return json(200, device);
    }

    private Response image(Request request, String size, String name) throws IOException {
        File file = dataFile("img/" + name);
        if (file == null) {
            return notFound(request);
        }
        String[] wh = size.split("x");
        BufferedImage scaled = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(ImageIO.read(file), 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return new Response(200, "image/png", out.toByteArray());
    }

    // the file, or the byte range asked for ("Range: bytes=<first>-[<last>]")
    private Response audio(Request request, String name) throws IOException {
        File file = dataFile("audio/" + name);
        if (file == null) {
            return notFound(request);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".aac") ? "audio/aac" : "audio/wav";
        File live = dataFile("live.json");
        Object title = live == null ? null : map(Json.parse(readText(live))).get(name);
        if (title != null) {
            return liveStream(bytes, type, String.valueOf(title), "1".equals(request.headers.get("icy-metadata")));
        }
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new Response(200, type, bytes).header("Accept-Ranges", "bytes");
        }
        String[] firstLast = range.substring(6).split("-", 2);
        int first = Integer.parseInt(firstLast[0]);
        int last = firstLast[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(firstLast[1]), bytes.length - 1);
        if (first >= bytes.length) {
            return text(416, "range not satisfiable").header("Content-Range", "bytes */" + bytes.length);
        }
        return new Response(206, type, Arrays.copyOfRange(bytes, first, last + 1))
                .header("Accept-Ranges", "bytes").header("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
    }

    // the file as a Shoutcast live stream: repeated up to LIVE_LENGTH bytes, without length or ranges; for a player
    // that asks for metadata, after every ICY_METAINT bytes of audio a metadata block (a length byte in 16-byte units,
    // then the padded text), the title in the first one
    private static Response liveStream(byte[] audio, String type, String title, boolean icy) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        while (stream.size() < LIVE_LENGTH) {
            stream.write(audio, 0, audio.length);
        }
        if (!icy) {
            return new Response(200, type, stream.toByteArray());
        }
        byte[] live = stream.toByteArray();
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < live.length; offset += ICY_METAINT) {
            out.write(live, offset, Math.min(ICY_METAINT, live.length - offset));
            if (offset + ICY_METAINT <= live.length) {
                out.write(offset == 0 ? block.length / 16 : 0);
                out.write(block, 0, offset == 0 ? block.length : 0);
            }
        }
        return new Response(200, type, out.toByteArray()).header("icy-metaint", String.valueOf(ICY_METAINT));
    }

    /** A category as the API gives it: its row plus children and audio_amount, and the relations asked for. */
    private Map<String, Object> categoryRow(Map<String, Object> category, Data data, List<String> with, boolean nested) {
        Map<String, Object> row = new LinkedHashMap<>(category);
        row.remove("podcast_metadata");
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> child : data.categories) {
            if (same(child.get("parent"), category.get("id"))) {
                children.add(nested ? child : categoryRow(child, data, with, true));
            }
        }
        int audioAmount = 0;
        for (Map<String, Object> content : data.contents) {
            if (same(content.get("category_id"), category.get("id"))) {
                audioAmount++;
            }
        }
        row.put("children", children.size());
        row.put("audio_amount", audioAmount);
        if (with.contains("categories") && !nested) {
            row.put("categories", children);
        }
        if (with.contains("channel")) {
            row.put("channel", data.channelSummary(category.get("channel_id")));
        }
        if (with.contains("podcast_metadata")) {
            row.put("podcast_metadata", category.get("podcast_metadata"));
        }
        return row;
    }

    /** A content (episode) as the API gives it, with the relations asked for. */
    private Map<String, Object> contentRow(Map<String, Object> content, Data data, List<String> with, boolean withCategories) {
        Map<String, Object> row = new LinkedHashMap<>(content);
        Object categoryId = row.remove("category_id");
        if (!with.contains("mediafile")) {
            row.remove("mediafile");
        }
        if (!with.contains("podcast_metadata")) {
            row.remove("podcast_metadata");
        }
        if (withCategories && with.contains("categories")) {
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> category : data.categories) {
                if (same(category.get("id"), categoryId)) {
                    categories.add(categoryRow(category, data, with, true));
                }
            }
            row.put("categories", categories);
        }
        return row;
    }

    private Map<String, Object> findInTimeline(String blockType, String id) throws IOException {
        for (Map<String, Object> block : rows("timeline.json")) {
            if (blockType.equals(block.get("block_type")) && same(map(block.get(blockType)).get("id"), id)) {
                return block;
            }
        }
        return null;
    }

    private Map<String, Object> withId(Map<String, Object> item) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", String.valueOf(nextId.getAndIncrement()));
        result.putAll(item);
        return result;
    }

    /** The data files that categories and contents are joined from, read once per request. */
    private class Data {
        final List<Map<String, Object>> channels = rows("channels.json");
        final List<Map<String, Object>> categories = rows("categories.json");
        final List<Map<String, Object>> contents = rows("contents.json");

        Data() throws IOException {
        }

        Map<String, Object> channelSummary(Object channelId) {
            for (Map<String, Object> channel : channels) {
                if (same(channel.get("id"), channelId)) {
                    Map<String, Object> summary = new LinkedHashMap<>();
                    for (String key : CHANNEL_SUMMARY) {
                        summary.put(key, channel.get(key));
                    }
                    return summary;
                }
            }
            return null;
        }
    }

    /** A data file, with its relative times made absolute. */
    private Object load(String name) throws IOException {
        return resolveTimes(Json.parse(readText(new File(dataDir, name))), Instant.now());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String name) throws IOException {
        return (List<Map<String, Object>>) load(name);
    }

    @SuppressWarnings("unchecked")
    private static Object resolveTimes(Object value, Instant now) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                entry.setValue(resolveTimes(entry.getValue(), now));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolveTimes(list.get(i), now));
            }
        } else if (value instanceof String) {
            Matcher m = RELATIVE_TIME.matcher((String) value);
            if (m.matches()) {
                long seconds = m.group(1) == null ? 0 : Long.parseLong(m.group(1))
                        * (m.group(2).equals("s") ? 1 : m.group(2).equals("m") ? 60 : m.group(2).equals("h") ? 3600 : 86400);
                return DATE_TIME.format(LocalDateTime.ofInstant(now.plusSeconds(seconds), ZoneOffset.UTC));
            }
        }
        return value;
    }

    private static Instant dateTime(String utc) {
        return LocalDateTime.parse(utc, DATE_TIME).toInstant(ZoneOffset.UTC);
    }

    private static Instant windowTime(String utc) {
        return LocalDateTime.parse(utc, WINDOW_TIME).toInstant(ZoneOffset.UTC);
    }

    private static List<String> with(Request request) {
        return request.param("with") == null ? Collections.emptyList() : Arrays.asList(request.param("with").split(","));
    }

    private static List<Map<String, Object>> limit(List<Map<String, Object>> list, Request request) {
        int limit = request.param("limit") == null ? list.size() : Integer.parseInt(request.param("limit"));
        return list.subList(0, Math.min(limit, list.size()));
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8", Json.write(value));
    }
}
