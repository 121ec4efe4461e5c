/*
 * Base class for the uexMJC tests. Each test runs under Robolectric with a fresh Host on which
 * init has been called with "1", and with every folder under JCGlobal's root emptied before the
 * test body. Helpers write and read UTF-8 files, pull the quoted argument out of a callback URL,
 * build a jc.xml with one SIGNOFF per level, and write an XSL style that emits one div per
 * SIGNOFF-ID.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;
import org.sytavik.wbpalmstar.start.Host;

/** Starts the host with uexMJC initialised, and writes the cards and styles a test needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Host host;

    @Before
    public void startHost() throws Exception {
        // debug logs go to this machine, never to the address the code names
        System.setProperty("mjc.report.url", "http://127.0.0.1:9/log");
        // Each test gets a new Host, so callbacks from an earlier test never reach host.last.
        host = new Host();
        // init runs before the clearing loop. That loop needs LMJC_DIR to exist, because listFiles
        // returns null for a missing folder.
        mjc("init", "1");
        // JCGlobal's folders outlive a test: each test starts with them empty
        for (File dir : new File(JCGlobal.LMJC_DIR).listFiles()) {
            Utils.clearDir(dir);
        }
    }

    protected void mjc(String method, String... args) throws Exception {
        // The call goes through Host.call, which invokes the method by reflection and then idles
        // the main looper.
        host.call("uexMJC", method, args);
    }

    protected static File write(File file, String text) throws IOException {
        // Missing parent folders are created first, so a test can write deep paths in one step.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The quoted argument of a callback such as {@code javascript:if(f){f('...');}}. */
    protected static String arg(String cb) {
        // Takes the text between the first "('" and the last "')" and turns \x27 back into a
        // quote. For example, f('null','') gives null',' so for a two-argument callback the
        // separator stays in the result.
        return cb.substring(cb.indexOf("('") + 2, cb.lastIndexOf("')")).replace("\\x27", "'");
    }

    /** A card in the workspace with one SIGNOFF per level given, ids S1, S2, ... */
    protected static File wsCard(String jcId, String... levels) throws IOException {
        return write(new File(JCGlobal.LMJC_WS_DIR, jcId + "/jc.xml"), cardXml(levels));
    }

    protected static String cardXml(String... levels) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JC>"
                + "<LMJC-HEADER><JC-OPERATORS><JC-OPERATOR>CEA</JC-OPERATOR></JC-OPERATORS><JC-FLIGHT-NO/></LMJC-HEADER><TOPIC UID=\"T1\">");
        for (int i = 0; i < levels.length; i++) {
            // Ids count from S1 in the order the levels are given: wsCard("X", "A", "B") gives S1
            // at A and S2 at B.
            String id = "S" + (i + 1);
            sb.append("<SIGNOFF UID=\"").append(id).append("\" SIGNOFF-ID=\"").append(id)
                    .append("\" CK-LEVEL=\"").append(levels[i]).append("\"/>");
        }
        return sb.append("</TOPIC></JC>").toString();
    }

    /** A style that lists the card's SIGNOFF ids. */
    protected static void style() throws IOException {
        // Each SIGNOFF becomes a div whose id is its SIGNOFF-ID, so an opened card's jc.html shows
        // which signoffs the style saw.
        write(new File(JCGlobal.LMJC_STYLE_DIR, "jc-1.xsl"),
                "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><html><body><xsl:for-each select=\"//SIGNOFF\">"
                + "<div id=\"{@SIGNOFF-ID}\"/></xsl:for-each></body></html></xsl:template></xsl:stylesheet>");
    }
}
