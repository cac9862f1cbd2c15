// Stand-in for the Obleno ad servers that the SDK (com.obleno) reaches: the zero-config server
// (GET /sdk/<name>.xml answers stubs/data/zc/<name>.xml; point the SDK here with
// SdkSettings.zcBaseUrl = "http://127.0.0.1:18081/sdk/"), the VAST/DAAST/DFP ad server, the AIS stream and metadata
// server, the afr.php banners, the metrics updater, the podcast server and the sonar, each answering from the data in
// stubs/data (see stubs/data/README.md). Every request is recorded (StandInServer).
// Start: new AdServer(AdServer.PORT).start() ... stop(); or java server.AdServer [port] [dataDir].
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer extends StandInServer {

    public static final int PORT = 18081;

    public AdServer(int port) {
        this(port, new File("stubs/data"));
    }

    public AdServer(int port, File dataDir) {
        super(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        new AdServer(port, dataDir).start();
        System.out.println("AdServer on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if ("GET".equals(request.method) && request.path.matches("/sdk/[^/]+\\.xml")) {
            File file = dataFile("zc/" + request.path.substring("/sdk/".length()));
            return file == null ? notFound(request) : new Response(200, "text/xml; charset=utf-8", readText(file));
        }
        if ("GET".equals(request.method) && request.path.matches("/www/delivery/swfIndex\\.php|/daastIndex|/vast/.+|/gampad/ads")) {
            return vast(request);
        }
        if ("GET".equals(request.method) && (request.path.startsWith("/ais/") || "/www/delivery/afr.php".equals(request.path)
                || "/metrics/sdk_update".equals(request.path) || "/metadata".equals(request.path) && "json".equals(request.param("type")))) {
            return ais(request);
        }
        if (request.path.startsWith("/podcast/") || "/metadata".equals(request.path)) {
            return podcast(request);
        }
        if ("POST".equals(request.method) && request.path.startsWith("/sonar/")) {
            return sonar(request);
        }
        // pages of the interactive ads (the shake-detection page of the web-view detector), from interactive/
        if ("GET".equals(request.method) && request.path.matches("/interactive/[^/]+\\.html")) {
            File file = dataFile(request.path.substring(1));
            return file == null ? notFound(request) : new Response(200, "text/html; charset=utf-8", readText(file));
        }
        return notFound(request);
    }

    // Podcast server (AIS): GET /podcast/<name>.mp3?<decorations> opens a listening session and redirects (302) to
    // /podcast/audio/<file>?listeningSessionID=<id> with the cookie AISSessionId=<id>; GET /metadata?reporting=true
    // with listeningSessionID=<id> or that cookie answers the VAST of the session's podcast, built from
    // podcast/podcasts.json (each ad: its Position and Duration, Impression and Tracking URLs, an optional
    // companion image); GET /podcast/img/<file> serves an image; GET /podcast/track/<event> is a tracker that
    // answers 200, or 503 to the first <fail> requests of the same URL when the query holds fail=<n>.
    private final Map<String, String> podcastSessions = new ConcurrentHashMap<>();

    private Response podcast(Request request) throws IOException {
        if (!"GET".equals(request.method)) {
            return notFound(request);
        }
        String host = "http://" + request.headers.get("host");
        String[] p = request.path.split("/");
        if (request.path.matches("/podcast/[^/]+\\.mp3")) {
            String name = p[2].substring(0, p[2].length() - 4);
            Map<String, Object> podcast = dataEntry("podcast/podcasts.json", name);
            if (podcast == null) {
                return notFound(request);
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            podcastSessions.put(sessionId, name);
            return new Response(302, null, new byte[0])
                    .header("Location", host + "/podcast/audio/" + podcast.get("audio") + "?listeningSessionID=" + sessionId)
                    .header("Set-Cookie", "AISSessionId=" + sessionId + "; Path=/");
        }
        if (request.path.matches("/podcast/(audio|img)/[^/]+")) {
            File file = dataFile(p[2] + "/" + p[3]);
            return file == null ? notFound(request)
                    : new Response(200, p[2].equals("img") ? "image/png" : "audio/mpeg", Files.readAllBytes(file.toPath()));
        }
        if (request.path.startsWith("/podcast/track/")) {
            int fail = request.param("fail") == null ? 0 : Integer.parseInt(request.param("fail"));
            int count = 0;
            for (Request earlier : getRequests(request.path)) {
                count += earlier.query.equals(request.query) ? 1 : 0;
            }
            return count <= fail ? text(503, "tracker failing") : new Response(200, null, new byte[0]);
        }
        if ("/metadata".equals(request.path)) {
            String sessionId = request.param("listeningSessionID");
            String cookie = request.headers.get("cookie");
            if (sessionId == null && cookie != null && cookie.matches(".*AISSessionId=\\w+.*")) {
                sessionId = cookie.replaceAll(".*AISSessionId=(\\w+).*", "$1");
            }
            String name = sessionId == null ? null : podcastSessions.get(sessionId);
            return name == null ? notFound(request) : new Response(200, "text/xml; charset=utf-8", podcastVast(host, name, sessionId));
        }
        return notFound(request);
    }

    /** The entry {@code name} of the JSON object in the data file {@code path}, or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> dataEntry(String path, String name) throws IOException {
        File file = dataFile(path);
        return file == null ? null : (Map<String, Object>) ((Map<String, Object>) Json.parse(readText(file))).get(name);
    }

    @SuppressWarnings("unchecked")
    private String podcastVast(String host, String name, String sessionId) throws IOException {
        StringBuilder vast = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n");
        for (Map<String, Object> ad : (List<Map<String, Object>>) dataEntry("podcast/podcasts.json", name).get("ads")) {
            String track = host + "/podcast/track/%s?podcast=" + name + "&ad=" + ad.get("id") + "&session=" + sessionId;
            vast.append("<Ad id=\"").append(ad.get("id")).append("\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>")
                    .append(ad.get("title")).append("</AdTitle>\n<Impression><![CDATA[")
                    .append(String.format(track, "impression")).append("]]></Impression>\n<Creatives><Creative><Linear><Duration>")
                    .append(hhmmss((Long) ad.get("duration"))).append("</Duration><TrackingEvents>\n");
            for (String event : (List<String>) ad.get("events")) {
                vast.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(String.format(track, event))
                        .append("]]></Tracking>\n");
            }
            vast.append("</TrackingEvents></Linear></Creative>\n");
            Map<String, Object> companion = (Map<String, Object>) ad.get("companion");
            if (companion != null) {
                vast.append("<Creative><CompanionAds><Companion width=\"").append(companion.get("width")).append("\" height=\"")
                        .append(companion.get("height")).append("\"><StaticResource creativeType=\"image/png\"><![CDATA[")
                        .append(host).append("/podcast/img/").append(companion.get("image"))
                        .append("]]></StaticResource><TrackingEvents><Tracking event=\"creativeView\"><![CDATA[")
                        .append(String.format(track, "creativeView")).append("]]></Tracking></TrackingEvents>")
                        .append("</Companion></CompanionAds></Creative>\n");
            }
            vast.append("</Creatives><Extensions><Extension type=\"AdServer\"><Position>").append(hhmmss((Long) ad.get("position")))
                    .append("</Position></Extension></Extensions></InLine></Ad>\n");
        }
        return vast.append("</VAST>\n").toString();
    }

    private static String hhmmss(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // Sonar (SonarManager.sendRequest): JSON POSTs to <sdk-sonar-base-url>/<endpoint>, the base URL pointed at
    // /sonar. /profile answers the profile of the body's ListenerID from sonar/profiles.json ("default" for others);
    // /dynamic, /pooling, /tracking and /train take their JSON upload (400 when it is not a JSON object).
    @SuppressWarnings("unchecked")
    private Response sonar(Request request) throws IOException {
        Object body;
        try {
            body = Json.parse(request.body);
        } catch (RuntimeException e) {
            return text(400, "not JSON: " + e.getMessage());
        }
        if (!(body instanceof Map)) {
            return text(400, "not a JSON object");
        }
        switch (request.path) {
            case "/sonar/profile":
                File file = dataFile("sonar/profiles.json");
                Map<String, Object> profiles = (Map<String, Object>) Json.parse(readText(file));
                Object profile = profiles.get(String.valueOf(((Map<String, Object>) body).get("ListenerID")));
                return new Response(200, "application/json", Json.write(profile != null ? profile : profiles.get("default")));
            case "/sonar/dynamic":
            case "/sonar/pooling":
            case "/sonar/tracking":
            case "/sonar/train":
                return new Response(200, "application/json", "{}");
            default:
                return notFound(request);
        }
    }

    // Server-side ad insertion (AIS) streams, from ais/streams.json: GET /ais/<name>.mp3?<decorations> serves the
    // stream's audio and opens a session (cookie AISSessionId=<id>). GET /metadata?type=json&longPolling=true with
    // that cookie answers {"metadata-list": [{"start": "<ms>", "metadata": twice URL-encoded "StreamTitle='<title>';"
    // plus, for an ad break, "adwData=<base64 of the item's adBreak JSON>"}], "live-reporting": <base64 of the stream's
    // live-reporting VAST, with liveReporting=true>, <the details, with details=1>} and an ETag; the list holds the
    // items up to 1 s ahead of the time since the session opened. Asked with the If-None-Match of an unchanged answer,
    // it holds the poll (longPolling=true) for up to a second, then answers 304. GET /ais/track/<event> is a tracker
    // (200), /ais/img/<file> an image of img/, /ais/click a landing page.
    // Companion banners: GET /www/delivery/afr.php?aw_0_1st.zoneid=<zone>[&aw_0_1st.context=<ctx>] answers the page
    // afr/<zone>.html ({host}, {context} filled in). Metrics: GET /metrics/sdk_update?<stream query> answers 302 to the
    // same URL plus listeningSessionID=<new id>; with a listeningSessionID it answers 200.
    private final Map<String, String> aisSessions = new ConcurrentHashMap<>();
    private final Map<String, Long> aisSessionStarts = new ConcurrentHashMap<>();

    private Response ais(Request request) throws Exception {
        String host = "http://" + request.headers.get("host");
        String[] p = request.path.split("/");
        if (request.path.matches("/ais/[^/]+\\.mp3")) {
            String name = p[2].substring(0, p[2].length() - 4);
            Map<String, Object> stream = dataEntry("ais/streams.json", name);
            File audio = stream == null ? null : dataFile("audio/" + stream.get("audio"));
            if (audio == null) {
                return notFound(request);
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            aisSessions.put(sessionId, name);
            aisSessionStarts.put(sessionId, System.currentTimeMillis());
            return new Response(200, "audio/mpeg", Files.readAllBytes(audio.toPath()))
                    .header("Set-Cookie", "AISSessionId=" + sessionId + "; Path=/");
        }
        if ("/metadata".equals(request.path)) {
            String cookie = request.headers.get("cookie");
            String sessionId = cookie != null && cookie.matches(".*AISSessionId=\\w+.*") ? cookie.replaceAll(".*AISSessionId=(\\w+).*", "$1") : null;
            String name = sessionId == null ? null : aisSessions.get(sessionId);
            if (name == null) {
                return text(403, "no AIS session");
            }
            String body = aisMetadata(request, host, name, sessionId);
            for (int i = 0; i < 10 && "true".equals(request.param("longPolling")) && eTag(body).equals(request.headers.get("if-none-match")); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break; // the server stops
                }
                body = aisMetadata(request, host, name, sessionId);
            }
            if (eTag(body).equals(request.headers.get("if-none-match"))) {
                return new Response(304, null, new byte[0]).header("ETag", eTag(body));
            }
            return new Response(200, "application/json; charset=utf-8", body).header("ETag", eTag(body));
        }
        if (request.path.startsWith("/ais/track/")) {
            return new Response(200, null, new byte[0]);
        }
        if (request.path.matches("/ais/img/[^/]+")) {
            File file = dataFile("img/" + p[3]);
            return file == null ? notFound(request) : new Response(200, "image/png", Files.readAllBytes(file.toPath()));
        }
        if ("/ais/click".equals(request.path)) {
            return new Response(200, "text/html; charset=utf-8", "<html><body>Stand-in landing page, zone " + request.param("zone") + "</body></html>");
        }
        if ("/www/delivery/afr.php".equals(request.path)) {
            File page = request.param("aw_0_1st.zoneid") == null ? null : dataFile("afr/" + request.param("aw_0_1st.zoneid") + ".html");
            String context = request.param("aw_0_1st.context");
            return page == null ? notFound(request) : new Response(200, "text/html; charset=utf-8",
                    readText(page).replace("{host}", host).replace("{context}", context == null ? "" : context));
        }
        if ("/metrics/sdk_update".equals(request.path)) {
            return request.param("listeningSessionID") != null ? new Response(200, null, new byte[0])
                    : new Response(302, null, new byte[0]).header("Location", host + request.path + "?" + request.query
                            + "&listeningSessionID=" + UUID.randomUUID().toString().replace("-", ""));
        }
        return notFound(request);
    }

    @SuppressWarnings("unchecked")
    private String aisMetadata(Request request, String host, String name, String sessionId) throws IOException {
        Map<String, Object> stream = dataEntry("ais/streams.json", name);
        List<Map<String, Object>> list = new ArrayList<>();
        long sent = System.currentTimeMillis() - aisSessionStarts.get(sessionId) + 1000;
        for (Map<String, Object> item : (List<Map<String, Object>>) stream.get("metadata")) {
            if ((Long) item.get("start") > sent) {
                continue;
            }
            String metadata = "StreamTitle='" + item.get("title") + "';";
            if (item.get("adBreak") != null) {
                metadata += "adwData=" + Base64.getEncoder().encodeToString(Json.write(item.get("adBreak")).getBytes(StandardCharsets.UTF_8));
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("start", String.valueOf(item.get("start")));
            entry.put("metadata", URLEncoder.encode(URLEncoder.encode(metadata, "UTF-8"), "UTF-8"));
            list.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("metadata-list", list);
        if ("true".equals(request.param("liveReporting")) && stream.get("liveReporting") != null) {
            String vast = readText(dataFile((String) stream.get("liveReporting"))).replace("{host}", host).replace("{session}", sessionId);
            answer.put("live-reporting", Base64.getEncoder().encodeToString(vast.getBytes(StandardCharsets.UTF_8)));
        }
        if ("1".equals(request.param("details"))) {
            answer.putAll((Map<String, Object>) stream.get("details"));
        }
        return Json.write(answer);
    }

    private static String eTag(String body) {
        return "\"" + Integer.toHexString(body.hashCode()) + "\"";
    }

    // Client-side ad server (AdRequestLoader.fetchAds, DFPAdRequestParameters): builds a VAST (or DAAST) answer from
    // vast/zones.json (each zone: id, alias, DFP adUnit and the ids of its ads) and vast/ads.json (each ad: title,
    // duration in s, media file of vast/media/, click-through, context, optional companion image of img/ and
    // AdParameters; or "wrapper": the zone whose first ad it wraps). GET /www/delivery/swfIndex.php (VAST of
    // aw_0_1st.protocolversion 3.0 or 4.0, else 2.0), GET /daastIndex (DAAST 1.0) and GET /vast/4.0/request[/<zone id>]
    // (VAST 4.0) take the zones from aw_0_1st.zoneid (an id or the JSON list of AdQueryComponents), aw_0_1st.zonealias
    // or aw_0_1st.adEvents, and the number of ads from a component's maxAds or aw_0_1st.maxads (else all the zone's
    // ads); GET /gampad/ads (DFP) the zone from its ad unit iu=, the version from output=xml_vast<n>, the number from
    // pmad=. More than one ad is a pod; an unknown zone answers 404, a zone without ads an empty VAST.
    // GET /vast/track/<event>?ad=<id> is a tracker (200); GET /vast/media/<file> and /vast/img/<file> serve files.
    @SuppressWarnings("unchecked")
    private Response vast(Request request) throws IOException {
        String host = "http://" + request.headers.get("host");
        String[] p = request.path.split("/");
        if (request.path.startsWith("/vast/track/")) {
            return new Response(200, null, new byte[0]);
        }
        if (request.path.matches("/vast/(media|img)/[^/]+")) {
            File file = dataFile(("media".equals(p[2]) ? "vast/media/" : "img/") + p[3]);
            return file == null ? notFound(request) : new Response(200, mediaType(p[3]), Files.readAllBytes(file.toPath()));
        }
        String root = "VAST";
        String version = "2.0";
        String zoneParam = request.param("aw_0_1st.zoneid") != null ? request.param("aw_0_1st.zoneid") : request.param("aw_0_1st.zonealias");
        String maxAds = request.param("aw_0_1st.maxads");
        if ("/daastIndex".equals(request.path)) {
            root = "DAAST";
            version = "1.0";
        } else if (request.path.matches("/vast/4\\.0/request(/[^/]+)?")) {
            version = "4.0";
            zoneParam = p.length > 4 ? p[4] : request.param("aw_0_1st.adEvents");
        } else if ("/gampad/ads".equals(request.path)) {
            version = request.param("output") != null && request.param("output").matches("xml_vast[234]") ? request.param("output").charAt(8) + ".0" : "2.0";
            zoneParam = request.param("iu");
            maxAds = request.param("pmad");
        } else if ("/www/delivery/swfIndex.php".equals(request.path)) {
            version = "3.0".equals(request.param("aw_0_1st.protocolversion")) || "4.0".equals(request.param("aw_0_1st.protocolversion"))
                    ? request.param("aw_0_1st.protocolversion") : "2.0";
        } else {
            return notFound(request);
        }
        if (zoneParam == null) {
            return notFound(request);
        }
        List<Object> components = zoneParam.startsWith("[") ? (List<Object>) Json.parse(zoneParam) : new ArrayList<>();
        if (components.isEmpty()) {
            Map<String, Object> component = new LinkedHashMap<>();
            component.put("zoneId", zoneParam);
            components.add(component);
        }
        List<Map<String, Object>> zones = (List<Map<String, Object>>) Json.parse(readText(dataFile("vast/zones.json")));
        List<Map<String, Object>> ads = (List<Map<String, Object>>) Json.parse(readText(dataFile("vast/ads.json")));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " version=\"" + version + "\">\n");
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Object c : components) {
            Map<String, Object> component = (Map<String, Object>) c;
            String key = String.valueOf(component.get("zoneId") != null ? component.get("zoneId") : component.get("zoneAlias"));
            Map<String, Object> zone = null;
            for (Map<String, Object> z : zones) {
                zone = key.equals(String.valueOf(z.get("id"))) || key.equals(z.get("alias")) || key.equals(z.get("adUnit")) ? z : zone;
            }
            if (zone == null) {
                return notFound(request);
            }
            long max = component.get("maxAds") != null ? (Long) component.get("maxAds") : maxAds != null ? Long.parseLong(maxAds) : 0;
            List<String> ids = (List<String>) zone.get("ads");
            for (String id : ids.subList(0, max > 0 ? (int) Math.min(max, ids.size()) : ids.size())) {
                for (Map<String, Object> ad : ads) {
                    if (id.equals(ad.get("id"))) {
                        answer.add(ad);
                    }
                }
            }
        }
        for (int i = 0; i < answer.size(); i++) {
            xml.append(vastAd(host, root, version, answer.get(i), answer.size() > 1 ? i + 1 : 0));
        }
        return new Response(200, "text/xml; charset=utf-8", xml.append("</").append(root).append(">\n").toString());
    }

    @SuppressWarnings("unchecked")
    private static String vastAd(String host, String root, String version, Map<String, Object> ad, int sequence) throws IOException {
        String track = host + "/vast/track/%s?ad=" + ad.get("id");
        boolean wrapper = ad.get("wrapper") != null;
        StringBuilder xml = new StringBuilder("<Ad id=\"").append(ad.get("id")).append(sequence > 0 ? "\" sequence=\"" + sequence : "")
                .append("\">").append(wrapper ? "<Wrapper>" : "<InLine>").append("<AdSystem>StandIn</AdSystem>");
        if (wrapper) {
            String inner = "DAAST".equals(root) ? "/daastIndex?aw_0_1st.protocolversion=1.0" : "/www/delivery/swfIndex.php?aw_0_1st.protocolversion=" + version;
            xml.append("<").append(root).append("AdTagURI><![CDATA[").append(host).append(inner).append("&aw_0_1st.zoneid=")
                    .append(ad.get("wrapper")).append("&aw_0_1st.maxads=1]]></").append(root).append("AdTagURI>");
        } else {
            xml.append("<AdTitle>").append(ad.get("title")).append("</AdTitle>");
        }
        xml.append("<Impression><![CDATA[").append(String.format(track, "impression")).append("]]></Impression>\n<Creatives><Creative id=\"")
                .append(ad.get("id")).append("-linear\">")
                .append("4.0".equals(version) ? "<UniversalAdId idRegistry=\"stand-in\">" + ad.get("id") + "</UniversalAdId>" : "").append("<Linear>");
        if (!wrapper) {
            xml.append("<Duration>").append(hhmmss((Long) ad.get("duration"))).append("</Duration>");
        }
        xml.append("<TrackingEvents>");
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(String.format(track, event)).append("]]></Tracking>");
        }
        xml.append("</TrackingEvents>\n");
        if (ad.get("adParameters") != null) {
            // a string, or an interactive EventList as JSON whose URLs may start with {host}
            Object parameters = ad.get("adParameters");
            String text = (parameters instanceof String ? (String) parameters : Json.write(parameters)).replace("{host}", host);
            xml.append("<AdParameters><![CDATA[").append(URLEncoder.encode(text, "UTF-8")).append("]]></AdParameters>");
        }
        String clicks = "DAAST".equals(root) ? "AudioInteractions" : "VideoClicks";
        xml.append("<").append(clicks).append(">").append(wrapper ? "" : "<ClickThrough><![CDATA[" + ad.get("clickThrough") + "]]></ClickThrough>")
                .append("<ClickTracking id=\"click\"><![CDATA[").append(String.format(track, "click")).append("]]></ClickTracking></").append(clicks).append(">");
        if (!wrapper) {
            xml.append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"").append(mediaType((String) ad.get("media"))).append("\" bitrate=\"")
                    .append(ad.get("bitrate")).append("\" width=\"0\" height=\"0\"><![CDATA[").append(host).append("/vast/media/")
                    .append(ad.get("media")).append("]]></MediaFile></MediaFiles>");
        }
        xml.append("</Linear></Creative>\n");
        Map<String, Object> companion = (Map<String, Object>) ad.get("companion");
        if (companion != null) {
            xml.append("<Creative id=\"").append(ad.get("id")).append("-companion\"><CompanionAds><Companion width=\"").append(companion.get("width"))
                    .append("\" height=\"").append(companion.get("height"))
                    .append("\"><StaticResource creativeType=\"").append(mediaType((String) companion.get("image"))).append("\"><![CDATA[").append(host)
                    .append("/vast/img/").append(companion.get("image")).append("]]></StaticResource><TrackingEvents><Tracking event=\"creativeView\"><![CDATA[")
                    .append(String.format(track, "companionView")).append("]]></Tracking></TrackingEvents><CompanionClickThrough><![CDATA[")
                    .append(ad.get("clickThrough")).append("]]></CompanionClickThrough></Companion></CompanionAds></Creative>\n");
        }
        xml.append("</Creatives>");
        if (!wrapper) {
            xml.append("<Extensions><Extension type=\"AdServer\"><AdContext>").append(ad.get("context")).append("</AdContext></Extension></Extensions>");
        }
        return xml.append(wrapper ? "</Wrapper>" : "</InLine>").append("</Ad>\n").toString();
    }

    private static String mediaType(String file) {
        return file.endsWith(".png") ? "image/png" : "audio/mpeg";
    }
}
