/*
 * Serves both listeners from one Handler, which picks a route by request path: cover and stream
 * URLs are answered with generated bytes only when MusicApi confirms the item and the key, other
 * /ws/ paths are passed to MusicApi.call as JSON, and the token and me.json paths read the session
 * state that MusicApi keeps. start must run first, and it runs only once because the started flag
 * is kept in the JVM-wide system properties. sendBytes answers a single byte range with 206, or
 * with 416 when the start lies past the end. Generated PNGs are cached per key and size, and the
 * silent audio is built once. Any exception gives a 500, and each exchange is closed in a finally
 * block.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for tests, not the real service: a small working stand-in of the music web API
 * (api.example/ws/, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443) and a plain stand-in of the
 * sign-in (OAuth) service (auth.musicservice.example). Data comes from stubs/catalog.json; sessions,
 * users' playlists and stats are kept in memory (see MusicApi). Covers and audio are generated.
 * Files are read from the folder given by -Dstubs.dir (default "stubs", relative to the working
 * directory).
 */
public class StubServer {

    /** Base of the cover URLs put in JSON (absolute, as the client needs). */
    static final String COVER_BASE = "http://api.example/ws/cover/";
    /** Base of the stream URLs put in JSON. */
    static final String STREAM_BASE = "https://api.example/ws/stream/";

    // Robolectric loads its own copy of this class, so the started flag and the subscribers live
    // in the JVM-wide system properties, shared by every copy.
    private static final String KEY_STARTED = "stubserver.started";
    private static final String KEY_SUBSCRIBERS = "stubserver.subscribers";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern COVER = Pattern.compile("/ws/cover/(album|artist|playlist)/(\\w+)_audiocoverart_(90x90|480x480)\\.png");
    private static final Pattern STREAM = Pattern.compile("/ws/stream/(\\w+)\\.mp3");
    private static final Map<String, byte[]> sImages = new ConcurrentHashMap<>();
    private static byte[] sAudio;

    /** Starts both servers once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void start() {
        Properties lProps = System.getProperties();
        synchronized (lProps) {
            if (lProps.containsKey(KEY_STARTED)) {
                return;
            }
            try {
                Path lDir = Paths.get(System.getProperty("stubs.dir", "stubs"));
                MusicApi lApi = new MusicApi(new String(Files.readAllBytes(lDir.resolve("catalog.json")), StandardCharsets.UTF_8));
                HttpHandler lHandler = new Handler(lApi);
                InetAddress lLoopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});

                HttpServer lHttp = HttpServer.create(new InetSocketAddress(lLoopback, 80), 0);
                HttpsServer lHttps = HttpsServer.create(new InetSocketAddress(lLoopback, 443), 0);
                lHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext(lDir.resolve("stub.p12"))));
                for (HttpServer lServer : new HttpServer[] {lHttp, lHttps}) {
                    lServer.createContext("/", lHandler);
                    lServer.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread lThread = new Thread(r, "stubserver");
                        lThread.setDaemon(true);
                        return lThread;
                    }));
                    lServer.start();
                }
                lProps.put(KEY_STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
    }

    /** For tests only: gives the buddy a running subscription, so its tracks become streamable. */
    public static void makeSubscriber(String buddyId) {
        subscribers().putIfAbsent(buddyId, System.currentTimeMillis());
    }

    /** Buddy id to the time (ms) the subscription started. */
    @SuppressWarnings("unchecked")
    static Map<String, Long> subscribers() {
        Properties lProps = System.getProperties();
        synchronized (lProps) {
            Object lMap = lProps.get(KEY_SUBSCRIBERS);
            if (lMap == null) {
                lMap = new ConcurrentHashMap<String, Long>();
                lProps.put(KEY_SUBSCRIBERS, lMap);
            }
            return (Map<String, Long>) lMap;
        }
    }

    /** Runs the server on its own (needs the rights to bind ports 80 and 443). */
    public static void main(String[] args) {
        start();
        System.out.println("stub server listening on 127.0.0.1:80 and :443");
    }

    private static SSLContext sslContext(Path pKeyStore) throws Exception {
        char[] lPassword = "changeit".toCharArray();
        KeyStore lStore = KeyStore.getInstance("PKCS12");
        try (InputStream lIn = new FileInputStream(pKeyStore.toFile())) {
            lStore.load(lIn, lPassword);
        }
        KeyManagerFactory lKmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        lKmf.init(lStore, lPassword);
        SSLContext lContext = SSLContext.getInstance("TLS");
        lContext.init(lKmf.getKeyManagers(), null, null);
        return lContext;
    }

    /** One handler for both hosts and both schemes. */
    private static class Handler implements HttpHandler {
        private final MusicApi mApi;

        Handler(MusicApi pApi) {
            mApi = pApi;
        }

        @Override
        public void handle(HttpExchange pExchange) throws IOException {
            try {
                String lPath = pExchange.getRequestURI().getPath();
                Map<String, String> lQuery = parseQuery(pExchange.getRequestURI().getRawQuery());
                Matcher lCover = COVER.matcher(lPath);
                Matcher lStream = STREAM.matcher(lPath);
                if (lCover.matches() && mApi.hasCover(lCover.group(1), lCover.group(2))) {
                    sendBytes(pExchange, image(lCover.group(1) + lCover.group(2), lCover.group(3).equals("90x90") ? 90 : 480), "image/png");
                } else if (lStream.matches() && mApi.canStream(lStream.group(1), lQuery.get("key"))) {
                    sendBytes(pExchange, audio(), "audio/mpeg");
                } else if (lPath.startsWith("/ws/") && !lPath.startsWith("/ws/cover/") && !lPath.startsWith("/ws/stream/")) {
                    sendJson(pExchange, 200, mApi.call(lPath.substring(4), lQuery));
                } else if (lPath.equals("/oauth/v2/token")) {
                    token(pExchange, lQuery);
                } else if (lPath.equals("/api/me.json")) {
                    String lUserId = mApi.userForAccessToken(lQuery.get("access_token"));
                    if (lUserId == null) {
                        sendJson(pExchange, 401, oauthError("invalid_token", "The access token provided is invalid."));
                    } else {
                        JsonObject lMe = new JsonObject();
                        lMe.addProperty("id", Long.parseLong(lUserId));
                        lMe.addProperty("email", mApi.user(lUserId).get("email").getAsString());
                        sendJson(pExchange, 200, lMe);
                    }
                } else {
                    pExchange.sendResponseHeaders(404, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    pExchange.sendResponseHeaders(500, -1);
                } catch (IOException e2) {
                    // Headers were already sent.
                }
            } finally {
                pExchange.close();
            }
        }

        // GET /oauth/v2/token?client_id=..&grant_type=password&username=..&password=..
        private void token(HttpExchange pExchange, Map<String, String> pQuery) throws IOException {
            if (pQuery.get("client_id") == null || pQuery.get("client_id").isEmpty()) {
                sendJson(pExchange, 400, oauthError("invalid_client", "The client credentials are invalid"));
            } else if (!"password".equals(pQuery.get("grant_type"))) {
                sendJson(pExchange, 400, oauthError("unsupported_grant_type", "Only the password grant is supported"));
            } else {
                String lToken = mApi.issueAccessToken(pQuery.get("username"), pQuery.get("password"));
                if (lToken == null) {
                    sendJson(pExchange, 400, oauthError("invalid_grant", "Invalid username and password combination"));
                } else {
                    JsonObject lAnswer = new JsonObject();
                    lAnswer.addProperty("access_token", lToken);
                    lAnswer.addProperty("expires_in", 3600);
                    lAnswer.addProperty("token_type", "bearer");
                    sendJson(pExchange, 200, lAnswer);
                }
            }
        }
    }

    private static JsonObject oauthError(String pError, String pDescription) {
        JsonObject lError = new JsonObject();
        lError.addProperty("error", pError);
        lError.addProperty("error_description", pDescription);
        return lError;
    }

    /** Splits a raw query and URL-decodes each value (the SDK encodes tokened calls only). */
    static Map<String, String> parseQuery(String pRawQuery) {
        Map<String, String> lQuery = new HashMap<>();
        if (pRawQuery == null) {
            return lQuery;
        }
        for (String lPair : pRawQuery.split("&")) {
            int lEq = lPair.indexOf('=');
            if (lEq > 0) {
                lQuery.put(decode(lPair.substring(0, lEq)), decode(lPair.substring(lEq + 1)));
            }
        }
        return lQuery;
    }

    private static String decode(String pValue) {
        try {
            return URLDecoder.decode(pValue, "UTF-8");
        } catch (Exception e) {
            // A stray '%' in an unencoded value: keep it as sent.
            return pValue;
        }
    }

    private static void sendJson(HttpExchange pExchange, int pStatus, JsonObject pBody) throws IOException {
        byte[] lBytes = GSON.toJson(pBody).getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        pExchange.sendResponseHeaders(pStatus, lBytes.length);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(lBytes);
        }
    }

    /** Sends bytes with an exact Content-Length, honouring a single "Range: bytes=a-b". */
    private static void sendBytes(HttpExchange pExchange, byte[] pData, String pType) throws IOException {
        int lFrom = 0;
        int lTo = pData.length - 1;
        int lStatus = 200;
        pExchange.getResponseHeaders().set("Content-Type", pType);
        pExchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String lRange = pExchange.getRequestHeaders().getFirst("Range");
        if (lRange != null && lRange.matches("bytes=\\d*-\\d*") && !lRange.equals("bytes=-")) {
            String[] lParts = lRange.substring(6).split("-", -1);
            if (lParts[0].isEmpty()) {
                lFrom = Math.max(0, pData.length - Integer.parseInt(lParts[1]));
            } else {
                lFrom = Integer.parseInt(lParts[0]);
                if (!lParts[1].isEmpty()) {
                    lTo = Math.min(lTo, Integer.parseInt(lParts[1]));
                }
            }
            if (lFrom > lTo) {
                pExchange.getResponseHeaders().set("Content-Range", "bytes */" + pData.length);
                pExchange.sendResponseHeaders(416, -1);
                return;
            }
            lStatus = 206;
            pExchange.getResponseHeaders().set("Content-Range", "bytes " + lFrom + "-" + lTo + "/" + pData.length);
        }
        int lLength = lTo - lFrom + 1;
        if (pExchange.getRequestMethod().equals("HEAD")) {
            pExchange.getResponseHeaders().set("Content-Length", String.valueOf(lLength));
            pExchange.sendResponseHeaders(lStatus, -1);
            return;
        }
        pExchange.sendResponseHeaders(lStatus, lLength);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(pData, lFrom, lLength);
        }
    }

    /** A square PNG in two colours derived from the key (RGB, 8 bits, unfiltered rows). */
    private static byte[] image(String pKey, int pSize) {
        return sImages.computeIfAbsent(pKey + "/" + pSize, k -> {
            int lHash = pKey.hashCode();
            int[] lLight = {96 + (lHash & 0x7f), 96 + ((lHash >> 8) & 0x7f), 96 + ((lHash >> 16) & 0x7f)};
            ByteArrayOutputStream lRaw = new ByteArrayOutputStream();
            for (int y = 0; y < pSize; y++) {
                lRaw.write(0);
                for (int x = 0; x < pSize; x++) {
                    // A darker band across the diagonal tells the covers apart at a glance.
                    boolean lDark = Math.abs(x - y) < pSize / 6;
                    for (int c : lLight) {
                        lRaw.write(lDark ? c / 3 : c);
                    }
                }
            }
            Deflater lDeflater = new Deflater();
            lDeflater.setInput(lRaw.toByteArray());
            lDeflater.finish();
            ByteArrayOutputStream lZip = new ByteArrayOutputStream();
            byte[] lBuf = new byte[8192];
            while (!lDeflater.finished()) {
                lZip.write(lBuf, 0, lDeflater.deflate(lBuf));
            }
            lDeflater.end();

            ByteArrayOutputStream lPng = new ByteArrayOutputStream();
            lPng.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] lHeader = new byte[13];
            putInt(lHeader, 0, pSize);
            putInt(lHeader, 4, pSize);
            lHeader[8] = 8; // bit depth
            lHeader[9] = 2; // colour type RGB
            chunk(lPng, "IHDR", lHeader);
            chunk(lPng, "IDAT", lZip.toByteArray());
            chunk(lPng, "IEND", new byte[0]);
            return lPng.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream pOut, String pType, byte[] pData) {
        byte[] lHead = new byte[8];
        putInt(lHead, 0, pData.length);
        System.arraycopy(pType.getBytes(StandardCharsets.US_ASCII), 0, lHead, 4, 4);
        CRC32 lCrc = new CRC32();
        lCrc.update(lHead, 4, 4);
        lCrc.update(pData);
        byte[] lTail = new byte[4];
        putInt(lTail, 0, (int) lCrc.getValue());
        pOut.writeBytes(lHead);
        pOut.writeBytes(pData);
        pOut.writeBytes(lTail);
    }

    private static void putInt(byte[] pBuf, int pOffset, int pValue) {
        pBuf[pOffset] = (byte) (pValue >>> 24);
        pBuf[pOffset + 1] = (byte) (pValue >>> 16);
        pBuf[pOffset + 2] = (byte) (pValue >>> 8);
        pBuf[pOffset + 3] = (byte) pValue;
    }

    /** About two seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static synchronized byte[] audio() {
        if (sAudio == null) {
            int lFrameSize = 144 * 128000 / 44100; // 417 bytes, no padding
            byte[] lData = new byte[lFrameSize * 77];
            for (int i = 0; i < 77; i++) {
                // Header only; zero side info and main data decode as silence.
                lData[i * lFrameSize] = (byte) 0xFF;
                lData[i * lFrameSize + 1] = (byte) 0xFB;
                lData[i * lFrameSize + 2] = (byte) 0x90;
                lData[i * lFrameSize + 3] = (byte) 0xC4;
            }
            sAudio = lData;
        }
        return sAudio;
    }
}
