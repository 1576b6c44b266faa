/*
 * Serves canned answers from a catalog. start loads webservices.txt once and binds a server on a
 * free loopback port. answer then picks a reply by the Host header and path, building Atom or lfm
 * XML through match, page and head, or a PNG for an image URL the catalog named. Unlike the real
 * services, every image is a flat 48-pixel PNG, even at .jpg URLs, whose single colour comes from
 * colour(url).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the web services the app calls, which can't be reached here: the video feed API
 * at gdata.youtube.com (video search, a playlist's videos and playlist search, as Atom feeds),
 * the album-info API at ws.audioscrobbler.com (album.getinfo, artist.getinfo) and the images
 * their answers name (plain PNGs of one colour each). One HTTP server on 127.0.0.1 that the JVM
 * uses as its HTTP proxy, so the app's URLs stay as they are. Its answers are built from the
 * catalog webservices.txt beside this class: feeds filtered by q and paged by start-index and
 * max-results; an unknown album or artist gets an answer without images.
 */
public final class WebServices {
    private static final String[][] SIZES = { { "small", "34s" }, { "medium", "64s" }, { "large", "174s" },
            { "extralarge", "300x300" } };
    private static final List<String[]> videos = new ArrayList<>(), playlists = new ArrayList<>(),
            albums = new ArrayList<>(), artists = new ArrayList<>();
    private static final Set<String> images = new HashSet<>();
    private static int port;

    /** Starts the server (once) and makes it the JVM's HTTP proxy. */
    public static synchronized void start() throws IOException {
        if (port == 0) {
            load();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", WebServices::answer);
            server.start();
            port = server.getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The colour of the image served at this URL. */
    public static int colour(String url) {
        return 0xFF000000 | url.hashCode() & 0xFFFFFF;
    }

    private static void load() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                WebServices.class.getResourceAsStream("webservices.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.split("\\|");
            if (f[0].equals("video")) {
                videos.add(f);
                images.add(thumb(f[1], "default"));
                images.add(thumb(f[1], "hqdefault"));
            } else if (f[0].equals("playlist")) {
                playlists.add(f);
            } else if (f[0].equals("album") || f[0].equals("artist")) {
                (f[0].equals("album") ? albums : artists).add(f);
                for (String[] size : SIZES)
                    images.add(image(size[1], f[f.length - 1]));
            }
        }
        in.close();
    }

    private static String thumb(String video, String name) {
        return "http://i.ytimg.com/vi/" + video + "/" + name + ".jpg";
    }

    private static String image(String size, String name) {
        return "http://userserve-ak.last.fm/serve/" + size + "/" + name;
    }

    private static void answer(HttpExchange x) throws IOException {
        String host = x.getRequestHeaders().getFirst("Host"), path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String xml = null;
        byte[] body = null;
        if ("gdata.youtube.com".equals(host) && path.equals("/feeds/api/videos")) {
            // Only q, start-index and max-results are read. Other parameters the real feed API
            // honours, such as orderby, are ignored.
            xml = videoFeed(match(videos, q.get("q"), 2, 3), q);
        } else if ("gdata.youtube.com".equals(host) && path.equals("/feeds/api/playlists/snippets")) {
            List<String[]> found = match(playlists, q.get("q"), 2, 3);
            StringBuilder sb = head(found.size(), q);
            for (String[] p : page(found, q))
                sb.append("<entry><id>tag:youtube.com,2008:playlist:").append(p[1]).append("</id><title>").append(esc(p[2]))
                        .append("</title><author><name>").append(esc(p[3])).append("</name></author><yt:countHint>")
                        .append(p[4].split(",").length).append("</yt:countHint><media:group>")
                        .append(thumbs(p[4].split(",")[0])).append("</media:group><yt:playlistId>").append(p[1])
                        .append("</yt:playlistId></entry>");
            xml = sb.append("</feed>").toString();
        } else if ("gdata.youtube.com".equals(host) && path.startsWith("/feeds/api/playlists/")) {
            for (String[] p : playlists)
                if (p[1].equals(path.substring("/feeds/api/playlists/".length()))) {
                    List<String[]> items = new ArrayList<>();
                    for (String id : p[4].split(","))
                        for (String[] v : videos)
                            if (v[1].equals(id))
                                items.add(v);
                    xml = videoFeed(items, q);
                }
        } else if ("ws.audioscrobbler.com".equals(host) && path.equals("/2.0/")) {
            xml = info(q);
        } else if (images.contains("http://" + host + path)) {
            BufferedImage png = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++)
                png.setRGB(i % 48, i / 48, colour("http://" + host + path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(png, "png", out);
            body = out.toByteArray();
            x.getResponseHeaders().set("Content-Type", "image/png");
        }
        if (xml != null) {
            body = ("<?xml version='1.0' encoding='UTF-8'?>" + xml).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        }
        int status = body == null ? 404 : 200;
        if (body == null)
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The rows whose given fields hold every word of the search text (all rows for none). */
    private static List<String[]> match(List<String[]> rows, String search, int... fields) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            String text = "";
            for (int f : fields)
                text += " " + row[f].toLowerCase();
            boolean all = true;
            for (String word : (search == null ? "" : search.toLowerCase()).trim().split("\\s+"))
                all &= text.contains(word);
            if (all)
                found.add(row);
        }
        return found;
    }

    private static List<String[]> page(List<String[]> found, Map<String, String> q) {
        int start = Math.max(1, number(q.get("start-index"), 1)), max = Math.min(50, number(q.get("max-results"), 25));
        return found.subList(Math.min(found.size(), start - 1), Math.min(found.size(), start - 1 + max));
    }

    private static int number(String s, int none) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return none;
        }
    }

    private static StringBuilder head(int total, Map<String, String> q) {
        return new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
                + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
                + "<title>" + esc(q.getOrDefault("q", "")) + "</title><openSearch:totalResults>" + total
                + "</openSearch:totalResults><openSearch:startIndex>" + number(q.get("start-index"), 1)
                + "</openSearch:startIndex>");
    }

    private static String videoFeed(List<String[]> found, Map<String, String> q) {
        StringBuilder sb = head(found.size(), q);
        for (String[] v : page(found, q))
            sb.append("<entry><id>tag:youtube.com,2008:video:").append(v[1]).append("</id><published>").append(v[4])
                    .append("</published><title>").append(esc(v[2])).append("</title><author><name>").append(esc(v[3]))
                    .append("</name></author><media:group><media:content url='").append(esc(v[6]))
                    .append("' type='video/3gpp' medium='video' duration='").append(v[5]).append("' yt:format='6'/>")
                    .append(thumbs(v[1])).append("<yt:videoid>").append(v[1]).append("</yt:videoid></media:group></entry>");
        return sb.append("</feed>").toString();
    }

    private static String thumbs(String video) {
        return "<media:thumbnail url='" + thumb(video, "default") + "' height='90' width='120' yt:name='default'/>"
                + "<media:thumbnail url='" + thumb(video, "hqdefault") + "' height='360' width='480' yt:name='hqdefault'/>";
    }

    /** album.getinfo (artist, album) and artist.getinfo (artist), as the album-info API answers. */
    private static String info(Map<String, String> q) {
        boolean album = "album.getinfo".equals(q.get("method"));
        if (!album && !"artist.getinfo".equals(q.get("method")))
            return "<lfm status='failed'><error code='3'>Invalid Method</error></lfm>";
        for (String[] a : album ? albums : artists)
            if (a[1].equalsIgnoreCase(q.getOrDefault("artist", ""))
                    && (!album || a[2].equalsIgnoreCase(q.getOrDefault("album", "")))) {
                String tag = album ? "album" : "artist";
                // This answer is far leaner than the real album-info replies, which also carry
                // fields such as url. Here it holds only the name, the album's artist and the four
                // image sizes.
                StringBuilder sb = new StringBuilder("<lfm status='ok'><" + tag + "><name>" + esc(a[album ? 2 : 1]) + "</name>");
                if (album)
                    sb.append("<artist>").append(esc(a[1])).append("</artist>");
                for (String[] size : SIZES)
                    sb.append("<image size='").append(size[0]).append("'>").append(image(size[1], a[a.length - 1])).append("</image>");
                return sb.append("</").append(tag).append("></lfm>").toString();
            }
        return "<lfm status='failed'><error code='6'>" + (album ? "Album" : "Artist") + " not found</error></lfm>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }
}
