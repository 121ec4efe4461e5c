/*
 * Covers the calls that change an opened card: update with its chunked input and tmp files,
 * cancelUpdate, the timing pair, close with its sign-off rules, delete and link. The open helper
 * writes jc.xml straight into the workspace and opens it, which creates track.xml. Several tests
 * then overwrite track.xml by hand with signoff entries, putting the card in a known signed state
 * before calling close or link. Results are read from the callback text and from jc.xml and
 * track.xml afterwards.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;

/** update and cancelUpdate, timing, close and delete, link, on the open card. */
public class CardWorkTest extends JobTestBase {

    /**
     * Lays down the style before open. Returns the card folder, where jc.xml, track.xml and any
     * tmp files live.
     */
    private File open(String jcId, String xml) throws Exception {
        style();
        File jc = write(new File(JCGlobal.LMJC_WS_DIR, jcId + "/jc.xml"), xml);
        mjc("open", jcId);
        return jc.getParentFile();
    }

    /**
     * Builds one track entry for a sign-off. The file attribute of each final element, MECH, INSP
     * and VERF, is left empty when that role has not signed.
     */
    private static String signoff(String id, String level, String mech, String insp, String verf) {
        return "<signoff CK-LEVEL=\"" + level + "\" id=\"" + id + "\" uid=\"" + id + "\"><handover/><history/>"
                + "<final userType=\"MECH\" file=\"" + mech + "\"/><final userType=\"INSP\" file=\"" + insp + "\"/>"
                + "<final userType=\"VERF\" file=\"" + verf + "\"/></signoff>";
    }

    @Test
    public void updateAppliesTheChunkedItemsAndCommitsTmpFiles() throws Exception {
        File dir = open("CEA-PR-A320-UPD-1", "<JC><TOPIC UID=\"T1\"><SIGNOFF UID=\"S1\" SIGNOFF-ID=\"S1\" CK-LEVEL=\"A\" MECH=\"old\"/>"
                + "<SIGNOFF UID=\"S2\" SIGNOFF-ID=\"S2\" CK-LEVEL=\"A\" STIME=\"1\"/><PARA UID=\"P1\"/></TOPIC></JC>");
        // The .tmp file is a pending attachment that a successful update commits by dropping the
        // suffix.
        write(new File(dir, "photo.jpg.tmp"), "jpg");
        String json = "{\"isReset\":\"true\",\"updateString\":{\"items\":["
                + "{\"id\":\"S1\",\"name\":\"SIGNOFF\",\"action\":\"ADD_ATT\",\"atts\":[{\"name\":\"INSP\",\"value\":\"u2\"}]},"
                + "{\"id\":\"P1\",\"name\":\"PARA\",\"action\":\"ADD_VALUE\",\"value\":\"checked\"},"
                + "{\"id\":\"M1\",\"parentId\":\"T1\",\"name\":\"MEMO\",\"action\":\"ADD\",\"value\":\"memo\"},"
                + "{\"id\":\"T1\",\"name\":\"TOPIC\",\"action\":\"ADD_ELEMENT\",\"elems\":[{\"name\":\"NOTE\",\"text\":\"n\",\"uid\":\"N1\"}]},"
                + "{\"id\":\"S2\",\"name\":\"STIME\",\"action\":\"REMOVE_ATT\"}]}}";
        // The JSON is split at character 40: getUpdateInfo takes the head and update takes the
        // rest. Neither part parses alone, so getUpdateInfo must come first.
        mjc("getUpdateInfo", json.substring(0, 40));
        // The second argument ends up as endTime in track.xml.
        mjc("update", json.substring(40), "2026-12-15T10:00");
        assertTrue(host.last("cbUpdate"), host.last("cbUpdate").contains("\"status\":\"1\"")
                && host.last("cbUpdate").contains("\"isReset\":\"true\""));
        String jc = read(new File(dir, "jc.xml"));
        // ADD_ATT on S1 listed only INSP, and S1 no longer carries MECH="old".
        assertFalse(jc, jc.contains("MECH=\"old\""));
        assertTrue(jc, jc.contains("INSP=\"u2\"") && jc.contains(">checked</PARA>"));
        // ADD put a MEMO with UID M1 under parentId T1, and ADD_ELEMENT added the NOTE from elems,
        // turning its uid into UID.
        assertTrue(jc, jc.contains("<MEMO UID=\"M1\">memo</MEMO>") && jc.contains("<NOTE UID=\"N1\">n</NOTE>"));
        // For REMOVE_ATT the name field is the attribute to drop, here STIME on S2.
        assertFalse(jc, jc.contains("STIME"));
        assertTrue(new File(dir, "photo.jpg").exists() && !new File(dir, "photo.jpg.tmp").exists());
        String track = read(new File(dir, "track.xml"));
        assertTrue(track, track.contains("endTime=\"2026-12-15T10:00\""));
    }

    @Test
    public void updateWithABlankActionFailsAndCancelUpdateDropsTmpFiles() throws Exception {
        File dir = open("CEA-PR-A320-UPD-2", cardXml("A"));
        String before = read(new File(dir, "jc.xml"));
        // An action of a single space counts as blank and fails the whole update with status 0.
        mjc("update", "{\"isReset\":\"false\",\"updateString\":{\"items\":[{\"id\":\"S1\",\"name\":\"SIGNOFF\",\"action\":\" \"}]}}", "");
        assertTrue(host.last("cbUpdate"), host.last("cbUpdate").contains("\"status\":\"0\""));
        write(new File(dir, "photo.jpg.tmp"), "jpg");
        mjc("cancelUpdate");
        // cancelUpdate deletes pending .tmp files instead of committing them.
        assertFalse(new File(dir, "photo.jpg.tmp").exists());
        // The failed update left jc.xml exactly as it was.
        assertEquals(before, read(new File(dir, "jc.xml")));
    }

    @Test
    public void timingKeepsTheFirstBeginAndWritesTheSignoffsTimes() throws Exception {
        File dir = open("CEA-PR-A320-TIME-1", "<JC><SIGNOFF UID=\"TOPIC_1__STEP_1__SIGNOFF_1\" SIGNOFF-ID=\"X\" CK-LEVEL=\"A\"/></JC>");
        // The second beginTiming keeps firstBeginTime at t1 and sets both lastBeginTime and
        // beginTime to t2; endTiming then sets endTime to t3.
        mjc("beginTiming", "CEA-PR-A320-TIME-1", "t1");
        mjc("beginTiming", "CEA-PR-A320-TIME-1", "t2");
        mjc("endTiming", "CEA-PR-A320-TIME-1", "t3");
        String track = read(new File(dir, "track.xml"));
        assertTrue(track, track.contains("firstBeginTime=\"t1\"") && track.contains("lastBeginTime=\"t2\""));
        assertTrue(track, track.contains("beginTime=\"t2\"") && track.contains("endTime=\"t3\""));
    }

    @Test
    public void closeNeedsEverySignoffSignedAtItsLevel() throws Exception {
        // The header and CEP are both present, and the one RECORD value, 2.5, later shows up as
        // JC-AC-MANHOUR.
        File dir = open("CEA-PR-A320-CLOSE-1", "<JC><LMJC-HEADER/><CEP/><TOPIC><STEP><RECORD-LINE><RECORD>2.5</RECORD>"
                + "</RECORD-LINE></STEP></TOPIC></JC>");
        // S1 at level B has only MECH signed, so close gives 0. S2 at level C passes with MECH and
        // VERF and no INSP.
        write(new File(dir, "track.xml"), "<track>" + signoff("S1", "B", "a.en", "", "")
                + signoff("S2", "C", "c.en", "", "d.en") + "</track>");
        mjc("close");
        assertTrue(host.last("cbClose").contains("cbClose('0')"));
        // The only change is an INSP file on S1, and close now gives 1.
        write(new File(dir, "track.xml"), "<track>" + signoff("S1", "B", "a.en", "b.en", "")
                + signoff("S2", "C", "c.en", "", "d.en") + "</track>");
        mjc("close");
        assertTrue(host.last("cbClose").contains("cbClose('1')"));
        // After a successful close, track-full.xml stands in place of track.xml and jc.xml is
        // marked closed Y.
        assertTrue(new File(dir, "track-full.xml").exists() && !new File(dir, "track.xml").exists());
        String jc = read(new File(dir, "jc.xml"));
        assertTrue(jc, jc.contains("closed=\"Y\"") && jc.contains("<JC-AC-MANHOUR>2.5</JC-AC-MANHOUR>"));

        // a card without CEP is not closed
        dir = open("CEA-PR-A320-CLOSE-2", cardXml("A"));
        write(new File(dir, "track.xml"), "<track>" + signoff("S1", "A", "a.en", "", "") + "</track>");
        mjc("close");
        assertTrue(host.last("cbClose").contains("cbClose('0')"));
    }

    @Test
    public void deleteRemovesTheCardsButNoFolderOutsideThem() throws Exception {
        wsCard("CEA-PR-A320-DEL-1", "A");
        write(new File(JCGlobal.LMJC_INSTANCES_DIR, "CEA-PR-A320-DEL-1/a.xml"), "<JC/>");
        File outside = write(new File(JCGlobal.LMJC_DIR, "keep/x.txt"), "x");
        // The ../keep entry points at a folder under lmjc outside the workspace, which must
        // survive.
        mjc("delete", "[{\"jcId\":\"CEA-PR-A320-DEL-1\"},{\"jcId\":\"../keep\"}]");
        String cb = host.last("cbDelete");
        // A good id loses both its workspace and its instance folders and is reported with status
        // 1.
        assertTrue(cb, cb.contains("{\"jcId\":\"CEA-PR-A320-DEL-1\",\"status\":\"1\"}"));
        assertFalse(new File(JCGlobal.LMJC_WS_DIR, "CEA-PR-A320-DEL-1").exists());
        assertFalse(new File(JCGlobal.LMJC_INSTANCES_DIR, "CEA-PR-A320-DEL-1").exists());
        assertTrue(outside.exists());
    }

    @Test
    public void linkWritesTheIdsOrSaysTheCardIsMissing() throws Exception {
        File dir = open("CEA-PR-A320-LINK-1", cardXml("A"));
        // A jcId with no card in the workspace gives linkStatus 0 and the card-missing message.
        mjc("link", "{\"sapId\":\"SAP9\",\"zrevnr\":\"WP9\",\"jcIdList\":[{\"jcId\":\"CEA-PR-A320-NONE\"}]}");
        String cb = host.last("cbLink");
        assertTrue(cb, cb.contains("\"linkStatus\":\"0\"") && cb.contains("卡片不存在"));

        String track = read(new File(dir, "track.xml"));
        // the track holds a work order number once the card is signed
        write(new File(dir, "track.xml"), track.replaceFirst("woNo=\"[^\"]*\"", "woNo=\"WO1\""));
        mjc("link", "{\"sapId\":\"SAP9\",\"zrevnr\":\"WP9\",\"jcIdList\":[{\"jcId\":\"CEA-PR-A320-LINK-1\","
                + "\"jcInstanceId\":\"I9\",\"operator\":\"SHA\"}]}");
        cb = host.last("cbLink");
        // Linking keeps the same id as newJcId. It writes jcInstanceId and sap_id into the track
        // and the operator into jc.xml.
        assertTrue(cb, cb.contains("\"linkStatus\":\"1\"") && cb.contains("\"newJcId\":\"CEA-PR-A320-LINK-1\""));
        track = read(new File(dir, "track.xml"));
        assertTrue(track, track.contains("jcInstanceId=\"I9\"") && track.contains("sap_id=\"SAP9\""));
        assertTrue(read(new File(dir, "jc.xml")).contains("<JC-OPERATOR>SHA</JC-OPERATOR>"));
    }
}
