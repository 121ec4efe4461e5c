/*
 * Runs the card-viewing and value calls of uexMJC through the JobTestBase host. Each test checks
 * both the callback text and the files left in the card's workspace folder. Most tests first lay
 * down a style and a card and call open, then make calls such as canHalfSign, setValue and
 * getValue that act on the opened card without naming it. setValue stamps times from the local
 * clock, so that test moves the default time zone and restores it in a finally block.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.start.Host;

/** init, log, getSdcard; open, openNew, getVersion, canHalfSign, getImageInfo; setValue, getValue. */
public class CardViewTest extends JobTestBase {

    @Test
    public void initMakesTheFoldersAndGetSdcardReportsExternalStorage() throws Exception {
        // No call in this test creates these six folders, so they must already exist when the test
        // starts.
        for (String dir : new String[] {JCGlobal.LMJC_WS_DIR, JCGlobal.LMJC_STYLE_DIR,
                JCGlobal.LMJC_TEMPLATE_DIR, JCGlobal.LMJC_SEND, JCGlobal.LMJC_RECEIVE, JCGlobal.LMJC_DOWN}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The whole lmjc tree lives under the Host's sdcard folder.
        assertTrue(JCGlobal.LMJC_DIR.startsWith(Host.sdcard().getAbsolutePath()));
        mjc("log", "a message");
        mjc("getSdcard");
        // getSdcard answers with the absolute sdcard path, wrapped in the guarded JavaScript call
        // form used by every callback.
        assertEquals("javascript:if(uexMJC.cbGetSdcard){uexMJC.cbGetSdcard('"
                + Host.sdcard().getAbsolutePath() + "');}", host.last("cbGetSdcard"));
    }

    @Test
    public void openTransformsTheCardAndMakesItsTrack() throws Exception {
        style();
        // The card is given levels A and B. open writes jc.html beside jc.xml, holding an element
        // with id S2, and a track.xml naming S1.
        wsCard("CEA-PR-A320-OPEN-1", "A", "B");
        mjc("open", "CEA-PR-A320-OPEN-1");
        File dir = new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-OPEN-1");
        assertTrue(host.last("cbOpen").contains("file://" + new File(dir, "jc.html").getAbsolutePath()));
        assertTrue(read(new File(dir, "jc.html")).contains("id=\"S2\""));
        String track = read(new File(dir, "track.xml"));
        // Either attribute form is accepted for the sign-off id in the track.
        assertTrue(track, track.contains("SIGNOFF-ID=\"S1\"") || track.contains("id=\"S1\""));
        assertTrue(track.contains("userType=\"VERF\"") && track.contains("<history"));
        mjc("canHalfSign");
        // canHalfSign answers for the card opened last; compare the header-less card below, which
        // gives 0.
        assertTrue(host.last("cbCanHalfSign").contains("cbCanHalfSign(1)"));
    }

    @Test
    public void openCopiesAnInstanceCardAndRefusesIdsOutsideTheWorkspace() throws Exception {
        style();
        // The card exists only among the instances, as card.xml; open copies it into the workspace
        // as jc.xml.
        write(new File(JCGlobal.LMJC_INSTANCES_DIR, "CEA-PR-A320-INST-1/card.xml"), cardXml("A"));
        mjc("open", "CEA-PR-A320-INST-1");
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-INST-1/jc.xml").exists());
        assertTrue(host.last("cbOpen").contains("jc.html"));
        // An id with ../ is refused, and cbOpen gets the text null instead of a path.
        mjc("open", "../CEA-PR-A320-INST-1");
        assertTrue(host.last("cbOpen").contains("cbOpen('null')"));
    }

    @Test
    public void openNewOpensAnHtmlCard() throws Exception {
        // openNew serves the html as it is and builds track.xml from the input named signOff, here
        // S1.
        File html = write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-HTML-1/card.html"),
                "<html><body><input name=\"signOff\" id=\"S1\" ck-level=\"A\"/></body></html>");
        mjc("openNew", "CEA-PR-A320-HTML-1");
        assertTrue(host.last("cbOpen").contains("file://" + html.getAbsolutePath()));
        assertTrue(read(new File(html.getParentFile(), "track.xml")).contains("id=\"S1\""));
    }

    @Test
    public void getVersionReadsTheVersionFileOrTheIdSuffix() throws Exception {
        // With no version file, the number after the underscore in the id is the version: VER_4
        // gives 4.
        wsCard("CEA-PR-A320-VER_4", "A");
        mjc("getVersion", "CEA-PR-A320-VER_4");
        assertTrue(host.last("cbGetVersion").contains("cbGetVersion('4')"));
        // A version file wins over the id, and its trailing newline is dropped: 7 followed by a
        // newline gives 7.
        write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-VER_4/version"), "7\n");
        mjc("getVersion", "CEA-PR-A320-VER_4");
        assertTrue(host.last("cbGetVersion").contains("cbGetVersion('7')"));
    }

    @Test
    public void canHalfSignIsZeroWithoutAnLmjcHeader() throws Exception {
        style();
        write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-NOHDR-1/jc.xml"),
                "<JC><SIGNOFF SIGNOFF-ID=\"S1\" CK-LEVEL=\"A\"/></JC>");
        mjc("open", "CEA-PR-A320-NOHDR-1");
        mjc("canHalfSign");
        assertTrue(host.last("cbCanHalfSign").contains("cbCanHalfSign(0)"));
    }

    @Test
    public void getImageInfoNamesTheSheetsAsJpg() throws Exception {
        // Each SHEET of graphic G1 names a tif file, and getImageInfo reports it under a jpg name.
        write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-IMG-1/jc.xml"),
                "<JC><GRAPHIC KEY=\"G1\"><SHEET KEY=\"G1-1\" GNBR=\"W.tif\"/><SHEET KEY=\"G1-2\" GNBR=\"X.tif\"/></GRAPHIC></JC>");
        File jpg = write(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-IMG-1/W.jpg"), "jpg");
        mjc("getImageInfo", "CEA-PR-A320-IMG-1", "G1");
        String cb = host.last("cbGetImageInfo");
        assertTrue(cb, cb.contains("\"name\":\"W.jpg\"") && cb.contains(jpg.getAbsolutePath()));
        // X.jpg is not in the folder, so its path is empty, while W.jpg gets its absolute path.
        assertTrue(cb, cb.contains("\"name\":\"X.jpg\",\"path\":\"\""));
    }

    @Test
    public void setValueWithoutSignInfoSavesTheValueAndGetValueReturnsIt() throws Exception {
        style();
        wsCard("CEA-PR-A320-VAL-1", "A");
        mjc("open", "CEA-PR-A320-VAL-1");
        // The Java literal a\\\\b is a\\b in the JSON text, so the memo holds two backslashes. The
        // empty sign info saves the value without stamping anyone.
        mjc("setValue", "{\"signOffs\":[{\"id\":\"S1\",\"memo\":\"a\\\\b\"}]}", "");
        assertTrue(host.last("cbSetValue").contains("cbSetValue('success')"));
        File value = new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-VAL-1/jc-value.txt");
        // each of the two backslashes of the JSON text is saved as four
        assertEquals("{\"signOffs\":[{\"id\":\"S1\",\"memo\":\"a" + "\\".repeat(8) + "b\"}]}", read(value));
        mjc("getValue");
        // getValue returns the saved text of the opened card.
        assertTrue(host.last("cbGetValue").contains(read(value)));

        // Chinese text whose characters straddle the 1024-byte reads comes back whole
        String memo = "{\"signOffs\":[{\"id\":\"S1\",\"memo\":\"" + "检查".repeat(200) + "\"}]}";
        write(value, memo);
        mjc("getValue");
        assertEquals(memo, arg(host.last("cbGetValue")));
    }

    @Test
    public void setValueWithSignInfoStampsOperatedSignOffsAndInvalidatesResigned() throws Exception {
        style();
        wsCard("CEA-PR-A320-VAL-2", "A", "B");
        mjc("open", "CEA-PR-A320-VAL-2");
        // a zone where it is now three in the afternoon
        TimeZone zone = TimeZone.getDefault();
        // The shift makes the local hour 15. At UTC hour 3, floorMod(23, 24) - 11 gives +12; at
        // UTC hour 20, floorMod(6, 24) - 11 gives -5. The result always lies within -11 to +12.
        int offset = Math.floorMod(15 - Instant.now().atZone(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        // %+03d always prints a sign and two digits, so the zone id reads like GMT+12:00 or
        // GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            mjc("setValue", "{\"signOffs\":[{\"id\":\"S1\",\"operated\":\"Y\"},"
                    + "{\"id\":\"S2\",\"rs\":\"Y\",\"mechName\":\"Li\",\"signOffInvalidMemos\":[{\"id\":\"S2_invalid_1\"}]}]}",
                    "{\"mechId\":\"m1\",\"mechName\":\"Wang\",\"inspId\":\"\"}");
        } finally {
            // The default zone is global to the JVM, so it is put back even if setValue throws.
            TimeZone.setDefault(zone);
        }
        assertTrue(host.last("cbSetValue").contains("success"));
        String value = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-VAL-2/jc-value.txt"));
        assertTrue(value, value.contains("\"mech\":\"m1\"") && value.contains("\"mechName\":\"Wang\""));
        // S1, sent with operated Y, is saved as operated N with realSign Y, stamped with the mech
        // id and name from the sign info.
        assertTrue(value, value.contains("\"operated\":\"N\"") && value.contains("\"realSign\":\"Y\""));
        // An empty inspId adds no insp key at all.
        assertFalse(value, value.contains("\"insp\""));
        // S2, resigned with rs Y, gets a second invalid memo, S2_invalid_2. It names Wang from the
        // sign info, not the Li on the sign-off.
        assertTrue(value, value.contains("S2_invalid_2") && value.contains("[Wang]"));
        // the invalidation time is written on the 24-hour clock
        assertTrue(value, value.matches("(?s).*\\[Wang\\]于\\[\\d{4}-\\d{2}-\\d{2} 1[56]:\\d{2}:\\d{2}\\].*"));
    }
}
