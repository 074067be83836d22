/*
 * Stand-in for the app's three outside servers, on one port of this machine:
 * - the report server (/prg/lsmelite.php, /prg/lsme.php): an astrology engine that can't be had here;
 *   it answers a plain report made from the request's birth data, LZMA-compressed and Base64-encoded;
 * - the API server (subscriptionapi.php, greetingsapi.php, checkstatus.php): keeps the records it is sent;
 * - the update server (chkupdate.php): hands out its pages, scripts and styles to a client below its version.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lzma.sdk.lzma.Encoder;

public class StubServer {
    private final ServerSocket socket;
    private final File updateFolder;
    private final int updateVersion;
    /** What the API server was sent: purchase records, cancellations and greetings. */
    public final List<Map<String, String>> purchases = new ArrayList<>();
    public final List<Map<String, String>> cancellations = new ArrayList<>();
    public final List<Map<String, String>> greetings = new ArrayList<>();

    /** Serves on a free port of 127.0.0.1; the update server hands out updateFolder's pages as updateVersion. */
    public StubServer(File updateFolder, int updateVersion) throws IOException {
        this.updateFolder = updateFolder;
        this.updateVersion = updateVersion;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            int length = 0;
            // Only a Content-Length header sizes the body. An HTTP/1.1 server must also accept a
            // chunked body, but one sent that way is read here as empty, and its parameters are
            // lost.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            // The app sends some XML unencoded in the query, spaces and all: the target is everything
            // between the method and the protocol.
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Map<String, String> params = parse(query < 0 ? "" : target.substring(query + 1));
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            String answer = answer(path, params);
            byte[] bytes = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
            OutputStream out = c.getOutputStream();
            out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // an unencoded value is taken as it stands
                }
                params.put(pair.substring(0, eq), value);
            }
        }
        return params;
    }

    synchronized String answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/prg/lsmelite.php":
            case "/prg/lsme.php":
                return report(params.getOrDefault("xml", ""));
            case "/avonline/lsme_lite/subscriptionapi.php":
                return subscription(params);
            case "/avonline/lsme_lite/greetingsapi.php":
                return status(filled(params, "greeting_name", "greeting_address", "greeting_contact") && greetings.add(params), "INVALID");
            case "/avonline/lsme_lite/checkstatus.php":
                return checkStatus(params.getOrDefault("purchaseData", ""));
            case "/avonline/lsme_lite/chkupdate.php":
                return update(params.getOrDefault("data", ""));
            default:
                return null;
        }
    }

    private static boolean filled(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (params.getOrDefault(key, "").trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String status(boolean accepted, String refusal) {
        return "{\"status\":\"" + (accepted ? "SHQTY" : refusal) + "\"}";
    }

    private String subscription(Map<String, String> params) {
        if ("cancel".equals(params.get("action"))) {
            return status(filled(params, "email", "sub_type") && cancellations.add(params), "INVALID");
        }
        return status(filled(params, "email", "sub_type", "transactionid", "purchaseData") && purchases.add(params), "INVALID");
    }

    /** SHQTY only for a purchase recorded here whose subscription was not cancelled since. */
    private String checkStatus(String purchaseData) throws Exception {
        String orderId = new JSONObject(purchaseData.isEmpty() ? "{}" : purchaseData).optString("orderId");
        for (int i = purchases.size() - 1; i >= 0 && !orderId.isEmpty(); i--) {
            Map<String, String> record = purchases.get(i);
            if (orderId.equals(record.get("transactionid"))) {
                for (Map<String, String> cancel : cancellations) {
                    if (cancel.get("email").equals(record.get("email")) && cancel.get("sub_type").equals(record.get("sub_type"))) {
                        return status(false, "CANCELLED");
                    }
                }
                return status(true, "");
            }
        }
        return status(false, "NOTFOUND");
    }

    private String update(String data) throws Exception {
        int clientVersion = Integer.parseInt(new JSONObject(data).optString("version", "0"));
        JSONObject out = new JSONObject();
        boolean newer = updateVersion > clientVersion;
        out.put("version", String.valueOf(newer ? updateVersion : 0));
        out.put("dataentry_content", newer ? encodeFile(new File(updateFolder, "dataentry.html")) : "");
        out.put("getquote_content", newer ? encodeFile(new File(updateFolder, "getquote.html")) : "");
        for (String kind : new String[]{"js", "css"}) {
            JSONArray names = new JSONArray(), contents = new JSONArray();
            File[] files = new File(updateFolder, kind).listFiles();
            for (int i = 0; newer && files != null && i < files.length; i++) {
                names.put(files[i].getName());
                contents.put(encodeFile(files[i]));
            }
            out.put(kind + "_names", names);
            out.put(kind + "_content", contents);
        }
        return out.toString();
    }

    private static String encodeFile(File file) throws IOException {
        return URLEncoder.encode(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())), "UTF-8");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static final String[] SIGNS = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
            "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** A plain report of the birth data; [WINDOW_LOCATION] stays for the app to put the section in. */
    String report(String xml) throws Exception {
        String name = tag(xml, "NAME");
        int day, month, year;
        try {
            day = Integer.parseInt(tag(xml, "DAY"));
            month = Integer.parseInt(tag(xml, "MONTH"));
            year = Integer.parseInt(tag(xml, "YEAR"));
        } catch (NumberFormatException e) {
            day = month = year = 0;
        }
        if (name.isEmpty() || month < 1 || month > 12 || day < 1 || day > 31) {
            return "{\"status\":\"0\",\"msg\":\"The request holds no readable birth data.\"}";
        }
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        String sign = SIGNS[day < SIGN_STARTS[month - 1] ? month - 1 : month];
        String html = "<html><head><title>Horoscope of " + name + "</title></head><body>"
                + "<h1>Horoscope of " + name + "</h1>"
                + "<p>" + tag(xml, "SEX") + ", born on " + DAYS[date.get(Calendar.DAY_OF_WEEK) - 1]
                + ", " + day + "/" + month + "/" + year + " at " + tag(xml, "TIME24HR") + " in " + tag(xml, "PLACE") + "</p>"
                + "<p>Longitude " + tag(xml, "LONG") + " " + tag(xml, "LONGDIR") + ", latitude " + tag(xml, "LAT") + " "
                + tag(xml, "LATDIR") + ", time zone " + tag(xml, "TZONE") + " " + tag(xml, "TZONEDIR") + "</p>"
                + "<p>Sun sign: " + sign + ". Language " + tag(xml, "LANGUAGE") + ", chart style " + tag(xml, "CHARTSTYLE") + ".</p>"
                + "<h2 id=\"section\">Section [WINDOW_LOCATION]</h2></body></html>";
        ByteArrayOutputStream lzma = new ByteArrayOutputStream();
        Encoder encoder = new Encoder();
        encoder.setEndMarkerMode(true);
        encoder.writeCoderProperties(lzma);
        encoder.code(new ByteArrayInputStream(URLEncoder.encode(html, "UTF-8").getBytes(StandardCharsets.UTF_8)), lzma, -1, -1, null);
        return new JSONObject().put("status", "1").put("msg", Base64.getEncoder().encodeToString(lzma.toByteArray())).toString();
    }
}
