/*
 * Runs the template, style and card download jobs of uexMJC against a CardServer that serves files
 * from a new temporary folder. Each test stages under that folder the files the server should
 * offer, then calls the plug-in with the server's URL. The report property points at the same
 * server's log path, so debug logs sent by the plug-in land in its logs folder. One test uses a
 * raw ServerSocket instead, which answers a single request with a cut-off body.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.server.CardServer;

/** updateModel, updateModel1, download and the debug-log report, against the server stand-in. */
public class ServerJobsTest extends JobTestBase {

    private File served;
    private CardServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // A new temporary folder for each test, so served files never carry over from one test to
        // the next.
        served = Files.createTempDirectory("served").toFile();
        // Port 0 lets the server pick its port, which getPort then reports for the URL.
        server = new CardServer(0, served);
        url = "http://127.0.0.1:" + server.getPort() + "/";
        // JUnit 4 runs the base class's @Before first, so this replaces the report address set in
        // startHost.
        System.setProperty("mjc.report.url", url + "log");
        write(new File(served, "style/jc-2.xsl"), "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><html><body>style 2</body></html></xsl:template></xsl:stylesheet>");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void updateModelInstallsTheChangedTemplatesAndTheNewestStyleOpensCards() throws Exception {
        // style() installs jc-1.xsl locally, while the server offers jc-2.xsl. The card opened
        // below must show "style 2".
        style();
        // Served under templates/jcNo_jcInnerVer/, the same layout the template folder has after
        // install.
        write(new File(served, "templates/CEA-A320-PR_3/CEA-A320-PR.xml"), cardXml("A"));
        // the template folder is emptied first, loose files too
        File loose = write(new File(JCGlobal.LMJC_TEMPLATE_DIR, "CEA-A320-PR.xml"), cardXml("A"));
        String list = "[{\"customerCode\":\"CEA\",\"jcNo\":\"CEA-A320-PR\",\"fleet\":\"A320\",\"jcType\":\"PR\",\"jcInnerVer\":\"3\"}]";
        // The list is cut at character 30: the first part goes to getTemplateInfo and the rest to
        // updateModel. Success therefore depends on the plug-in joining the two parts.
        mjc("getTemplateInfo", list.substring(0, 30));
        mjc("updateModel", list.substring(30), url);
        assertEquals("javascript:if(uexMJC.cbUpdateModel){uexMJC.cbUpdateModel('{\"status\":\"1\"}');}", host.last("cbUpdateModel"));
        assertTrue(new File(JCGlobal.LMJC_TEMPLATE_DIR, "CEA-A320-PR_3/CEA-A320-PR.xml").exists());
        // Installing empties the template folder, so the loose file in its root is gone.
        assertFalse(loose.exists());
        wsCard("CEA-PR-A320-NEW-1", "A");
        mjc("open", "CEA-PR-A320-NEW-1");
        assertTrue(host.last("cbOpen").contains("jc.html"));
        assertTrue(read(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-NEW-1/jc.html")).contains("style 2"));

        server.stop();
        // With the server stopped, the same full list fails with status "0".
        mjc("updateModel", list, url);
        assertTrue(host.last("cbUpdateModel").contains("{\"status\":\"0\"}"));
    }

    @Test
    public void aDownloadCutShortFailsUpdateModelAndKeepsTheTemplates() throws Exception {
        File kept = write(new File(JCGlobal.LMJC_TEMPLATE_DIR, "CEA-A320-PR_2/CEA-A320-PR.xml"), cardXml("A"));
        try (ServerSocket cutting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread reply = new Thread(() -> {
                try (Socket s = cutting.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    int length = 0;
                    // Reads the request headers up to the blank line and keeps Content-Length, so
                    // the request body can be consumed before the reply is written.
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:".
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    in.read(new char[length]);
                    // a zip of 1000 bytes is announced and the connection drops after 4
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nPK\3\4".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            reply.start();
            // The list entry carries only jcNo and jcInnerVer.
            mjc("updateModel", "[{\"jcNo\":\"CEA-A320-PR\",\"jcInnerVer\":\"3\"}]", "http://127.0.0.1:" + cutting.getLocalPort() + "/");
            // join waits until the reply is written before the try block closes the server socket.
            reply.join();
        }
        assertTrue(host.last("cbUpdateModel").contains("{\"status\":\"0\"}"));
        // The version _2 folder that was already installed is left in place.
        assertTrue(kept.exists());
    }

    @Test
    public void updateModel1InstallsTheTemplatesTheSoapListNames() throws Exception {
        write(new File(served, "templates/CEA-A330-PO_5/CEA-A330-PO.xml"), cardXml("A"));
        // No list is passed: the templates come from the server's ws path and the files from its
        // down path. The style jc-2.xsl is installed with them.
        mjc("updateModel1", url + "ws", "http://example.org/ns", "reqLastJC", url + "down");
        assertTrue(new File(JCGlobal.LMJC_TEMPLATE_DIR, "CEA-A330-PO_5/CEA-A330-PO.xml").exists());
        assertTrue(new File(JCGlobal.LMJC_STYLE_DIR, "jc-2.xsl").exists());
        String[] left = new File(JCGlobal.LMJC_DOWN).list();
        // After installing, nothing is left in the download folder.
        assertEquals(0, left.length);
    }

    @Test
    public void downloadBringsTheRequestedCardsAndTheStyleSoTheyOpen() throws Exception {
        // Each served card folder has a sap.txt. Only CEA-DL-1 and CEA-DL-2 match the requested
        // sapID values, so CEA-DL-3 is not in the end list.
        write(new File(served, "cards/CEA-DL-1/card.xml"), cardXml("A"));
        write(new File(served, "cards/CEA-DL-1/sap.txt"), "SAP7");
        write(new File(served, "cards/CEA-DL-2/card.html"), "<html><body><input name=\"signOff\" id=\"S1\" ck-level=\"A\"/></body></html>");
        write(new File(served, "cards/CEA-DL-2/page.js"), "");
        write(new File(served, "cards/CEA-DL-2/sap.txt"), "SAP8");
        write(new File(served, "cards/CEA-DL-3/sap.txt"), "OTHER");
        // The arguments are the server URL, the request with styleVer 0 and the SAP ids, the
        // download folder and MU9. MU9 is later found in the card's JC-FLIGHT-NO.
        mjc("download", url, "{\"styleVer\":\"0\",\"sapID\":[\"SAP7\",\"SAP8\"]}", JCGlobal.LMJC_DOWN, "MU9");
        // The parenthesis keeps this from matching cbDownloadEnd, since last matches by substring.
        assertTrue(host.last("cbDownload(") != null);
        JSONArray end = JSON.parseArray(arg(host.last("cbDownloadEnd")));
        assertEquals(2, end.size());
        assertTrue(end.toJSONString(), end.toJSONString().contains("{\"jcId\":\"CEA-DL-1\",\"sapId\":\"SAP7\",\"status\":1}"));
        // An xml card is kept as an instance as well as in the workspace.
        assertTrue(new File(JCGlobal.LMJC_INSTANCES_DIR, "CEA-DL-1/jc.xml").exists());
        String jc = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-DL-1/jc.xml"));
        assertTrue(jc, jc.contains("<JC-FLIGHT-NO>MU9</JC-FLIGHT-NO>"));
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, "CEA-DL-1/track.xml").exists());
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, "CEA-DL-2/jc.html").exists());
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, "CEA-DL-2/track.xml").exists());
        // The downloaded style is not left as a style folder inside the workspace.
        assertTrue(!new File(JCGlobal.LMJC_WS_DIR, "style").exists());
        mjc("open", "CEA-DL-1");
        assertTrue(read(new File(JCGlobal.LMJC_WS_DIR, "CEA-DL-1/jc.html")).contains("style 2"));
    }

    @Test
    public void aFailingHandleConflictReportsTheRecordedLog() throws Exception {
        // There is no card CEA-CF-9 and no path, so handleConflict fails with mergeStatus 0.
        mjc("handleConflict", "{\"fromUser\":\"u1\",\"toUser\":\"u2\",\"jcId\":\"CEA-CF-9\",\"signList\":[]}");
        assertEquals(0, JSON.parseObject(arg(host.last("cbHandleConflict")))
                .getIntValue("mergeStatus"));
        File logs = new File(served, "logs");
        // The log arrives asynchronously, so this polls up to 100 times at 100 ms, about ten
        // seconds, until the logs folder holds a file.
        for (int i = 0; i < 100 && (logs.list() == null || logs.list().length == 0); i++) {
            Thread.sleep(100);
        }
        String log = read(logs.listFiles()[0]);
        assertTrue(log, log.contains("handleConflict: STATUS_FAILED"));
    }
}
