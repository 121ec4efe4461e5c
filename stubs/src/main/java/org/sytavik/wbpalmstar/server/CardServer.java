/*
 * Stand-in for the template and card server, its SOAP template list and the debug-log server,
 * which this machine does not have. It serves what lies in a folder:
 *   templates/<jcNo>_<innerVer>/   one folder per template
 *   style/                         the card style (.xsl)
 *   cards/<jcId>/                  card instances, each with its card and a .txt holding its sapId
 *   logs/                          where posted debug logs are stored
 * Start: java -cp stubs/target/stubs-1.0.jar org.sytavik.wbpalmstar.server.CardServer PORT FOLDER
 */
package org.sytavik.wbpalmstar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CardServer {

    private static final Pattern JC_ID = Pattern.compile("\"jcID\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SAP_IDS = Pattern.compile("\"sapID\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private final File root;
    private final HttpServer server;

    public CardServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CardServer s = new CardServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + s.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        try {
            if (type.startsWith("application/octet-stream")) {
                File logs = new File(root, "logs");
                logs.mkdirs();
                Files.write(new File(logs, System.currentTimeMillis() + ".log").toPath(), body);
                reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (type.startsWith("text/xml")) {
                reply(ex, 200, "text/xml;charset=utf-8", templateList(text).getBytes(StandardCharsets.UTF_8));
            } else if (SAP_IDS.matcher(text).find()) {
                reply(ex, 200, "application/zip", cards(text));
            } else if (JC_ID.matcher(text).find()) {
                reply(ex, 200, "application/zip", templates(text));
            } else {
                reply(ex, 400, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private File[] list(String folder) {
        File[] fs = new File(root, folder).listFiles(File::isDirectory);
        return fs == null ? new File[0] : fs;
    }

    /** The SOAP reply naming every template held, with its number and inner version. */
    private String templateList(String request) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)").matcher(
                request.substring(request.indexOf("Body>") + 5));
        String method = m.find() ? m.group(1) : "reqLastJC";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response><return>");
        for (File t : list("templates")) {
            String name = t.getName();
            int i = name.lastIndexOf('_');
            sb.append("<item><jcNo>").append(i < 0 ? name : name.substring(0, i)).append("</jcNo><jcInnerVer>")
                    .append(i < 0 ? "0" : name.substring(i + 1)).append("</jcInnerVer></item>");
        }
        return sb.append("</return></").append(method).append("Response></soap:Body></soap:Envelope>").toString();
    }

    /** A zip with one folder per requested template, named by its number, and the style. */
    private byte[] templates(String request) throws IOException {
        List<String> ids = new ArrayList<String>();
        for (Matcher m = JC_ID.matcher(request); m.find(); ) {
            ids.add(m.group(1));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File t : list("templates")) {
                String name = t.getName();
                String jcNo = name.lastIndexOf('_') < 0 ? name : name.substring(0, name.lastIndexOf('_'));
                if (ids.contains(jcNo)) {
                    add(zip, t, jcNo);
                }
            }
            add(zip, new File(root, "style"), "style");
        }
        return bytes.toByteArray();
    }

    /** A zip of the card instances whose sapId was asked for, and the style. */
    private byte[] cards(String request) throws IOException {
        Matcher list = SAP_IDS.matcher(request);
        list.find();
        List<String> sapIds = new ArrayList<String>();
        for (Matcher m = QUOTED.matcher(list.group(1)); m.find(); ) {
            sapIds.add(m.group(1));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File card : list("cards")) {
                File[] txt = card.listFiles((d, n) -> n.endsWith(".txt"));
                if (txt != null && txt.length > 0
                        && sapIds.contains(new String(Files.readAllBytes(txt[0].toPath()), StandardCharsets.UTF_8).trim())) {
                    add(zip, card, card.getName());
                }
            }
            add(zip, new File(root, "style"), "style");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + "/" + f.getName());
            } else {
                zip.putNextEntry(new ZipEntry(prefix + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
