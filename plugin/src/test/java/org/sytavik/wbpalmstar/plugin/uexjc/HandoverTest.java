/*
 * Exercises the uexMJC handover chain end to end through the shared Host. Cards are written into
 * the workspace with signedCard, packed by makeUploadFiles, handover or handover1, unpacked on the
 * receiving side by getTask, and brought back into the workspace by merge, merge1, handleConflict
 * or changeStatus. Each step's result is read from the last matching javascript callback, whose
 * quoted argument is parsed as JSON. A receiving test hands a card over as u1, deletes or alters
 * the local copy, then merges as u2, so the zip on disk is the only link between the two sides.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;
import org.sytavik.wbpalmstar.start.Host;

/** makeUploadFiles, handover and handover1, getTask, merge, merge1, handleConflict, changeStatus. */
public class HandoverTest extends JobTestBase {

    /** A workspace card whose S1 (level A) carries user's signature file {@code enFile}. */
    private static File signedCard(String jcId, String enFile, boolean realSign) throws Exception {
        // The card folder is named by jcId under the workspace root. Writing the same jcId twice
        // replaces jc.xml and track.xml but leaves the other files in that folder as they were.
        File dir = new File(JCGlobal.LMJC_WS_DIR, jcId);
        // The card has a single SIGNOFF, S1, at level A. REAL-SIGN="Y" is added only when realSign
        // is true, and makeUploadFiles refuses a card without it, as the CEA-UP-2 case shows.
        write(new File(dir, "jc.xml"), "<JC><CEP/><SIGNOFF UID=\"S1\" SIGNOFF-ID=\"S1\" CK-LEVEL=\"A\""
                + (realSign ? " REAL-SIGN=\"Y\"" : "") + "/><CEP/></JC>");
        // Only the MECH final element names a signature file; INSP and VERF keep empty file
        // attributes. The card therefore counts as signed exactly when enFile is non-empty.
        write(new File(dir, "track.xml"), "<track sap_id=\"SAP1\" woNo=\"W\"><signoff CK-LEVEL=\"A\" id=\"S1\" uid=\"S1\">"
                + "<handover/><history/><final userType=\"MECH\" file=\"" + enFile + "\"/><final userType=\"INSP\" file=\"\"/>"
                + "<final userType=\"VERF\" file=\"\"/></signoff></track>");
        // An empty enFile writes no signature file, which gives the card that handover skips with
        // status "0".
        if (!enFile.isEmpty()) {
            write(new File(dir, enFile), "cipher " + enFile);
        }
        return dir;
    }

    /**
     * Returns the zip's entry names in sorted order, so the assertions can compare against a fixed
     * string whatever order the packer used.
     */
    private static List<String> entries(String zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void makeUploadFilesZipsSignedCardsAndRefusesOnesNotRealSigned() throws Exception {
        File dir = signedCard("CEA-UP-1", "S1-A-u1-1.en", true);
        write(new File(dir, "readme.txt"), "SAP1");
        write(new File(dir, "W.jpg"), "jpg");
        // jcIds is a JSON array of objects. userId is the user whose name goes into both the zip
        // name and track.xml.
        mjc("makeUploadFiles", "{\"userId\":\"u1\",\"jcIds\":[{\"jcId\":\"CEA-UP-1\"}]}");
        JSONObject item = JSON.parseObject(arg(host.last("cbMakeUploadFiles"))).getJSONArray("jcIds").getJSONObject(0);
        String zip = item.getString("jcPath");
        // The zip name is jcId, then userId, then a number, and the zip is written inside the
        // card's own folder.
        assertTrue(zip, new File(zip).getName().matches("CEA-UP-1_u1_\\d+\\.zip") && zip.startsWith(dir.getPath()));
        assertEquals("SAP1", item.getString("sapId"));
        // String sort puts capitals before lower case, which gives this order. W.jpg, named after
        // the track's woNo, is packed, while readme.txt is left out.
        assertEquals("[S1-A-u1-1.en, W.jpg, jc.xml, track.xml]", entries(zip).toString());
        // The uploading user is written into track.xml as well as into the zip name.
        assertTrue(read(new File(dir, "track.xml")).contains("userId=\"u1\""));

        signedCard("CEA-UP-2", "S1-A-u1-1.en", false);
        mjc("makeUploadFiles", "{\"userId\":\"u1\",\"jcIds\":[{\"jcId\":\"CEA-UP-2\"}]}");
        item = JSON.parseObject(arg(host.last("cbMakeUploadFiles"))).getJSONArray("jcIds").getJSONObject(0);
        // A card without REAL-SIGN is reported with jcPath set to the string "0" instead of a zip
        // path.
        assertEquals("0", item.getString("jcPath"));
    }

    @Test
    public void handoverPacksTheSignedCardsOnly() throws Exception {
        signedCard("CEA-HO-1", "S1-A-u1-1.en", true);
        signedCard("CEA-HO-2", "", true);
        // Here jcTask is an array. Each entry comes back with a status: "1" if it was packed, "0"
        // for the card with no signature file.
        mjc("handover", "{\"userId\":\"u1\",\"jcTask\":[{\"jcId\":\"CEA-HO-1\"},{\"jcId\":\"CEA-HO-2\"}]}");
        JSONObject result = JSON.parseObject(arg(host.last("cbHandover")));
        JSONArray tasks = result.getJSONArray("jcTask");
        assertEquals("1", tasks.getJSONObject(0).getString("status"));
        assertEquals("0", tasks.getJSONObject(1).getString("status"));
        String zip = result.getString("path");
        // The package goes to the send folder, and its name starts with mjc~ followed by the user
        // id.
        assertTrue(zip, zip.startsWith(JCGlobal.LMJC_SEND + File.separator + "mjc~u1~") && zip.endsWith(".zip"));
        // Entries sit under a folder named jcId~userId. The skipped card CEA-HO-2 adds no entries
        // at all.
        assertEquals("[CEA-HO-1~u1/S1-A-u1-1.en, CEA-HO-1~u1/jc.xml, CEA-HO-1~u1/track.xml]", entries(zip).toString());
    }

    @Test
    public void handover1PacksTheTaskFileWithTheCards() throws Exception {
        signedCard("CEA-HO1-1", "S1-A-u1-1.en", true);
        // handover1 takes jcTask as an object with arbitrary keys and reports the status under the
        // same key.
        mjc("handover1", "{\"userId\":\"u1\",\"jcTask\":{\"k1\":{\"jcId\":\"CEA-HO1-1\"}}}");
        JSONObject result = JSON.parseObject(arg(host.last("cbHandover")));
        assertEquals("1", result.getJSONObject("jcTask").getJSONObject("k1").getString("status"));
        List<String> names = entries(result.getString("path"));
        // Besides the cards, the package holds the task list as lmjc-task~u1/jcTask.json.
        assertTrue(names.toString(), names.contains("CEA-HO1-1~u1/jc.xml") && names.contains("lmjc-task~u1/jcTask.json"));
    }

    /** Hands the card over from u1 and returns the items getTask lists on the receiving side. */
    private JSONArray handOverAndReceive(String jcId, String enFile) throws Exception {
        signedCard(jcId, enFile, true);
        mjc("handover", "{\"userId\":\"u1\",\"jcTask\":[{\"jcId\":\"" + jcId + "\"}]}");
        String zip = JSON.parseObject(arg(host.last("cbHandover"))).getString("path");
        // Deleting the workspace copy makes the received card count as new when it is merged.
        Utils.delete(new File(JCGlobal.LMJC_WS_DIR, jcId));
        mjc("getTask", zip);
        // getTask consumes the package: the zip is gone once its items are listed.
        assertFalse(new File(zip).exists());
        return JSON.parseArray(arg(host.last("cbGetTask")));
    }

    @Test
    public void getTaskAndMergeBringANewCardIntoTheWorkspace() throws Exception {
        JSONArray items = handOverAndReceive("CEA-MG-1", "S1-A-u1-1.en");
        JSONObject item = items.getJSONObject(0);
        assertEquals("CEA-MG-1", item.getString("jcId"));
        assertEquals("SAP1", item.getString("sapId"));
        // Items are unpacked under the receive folder in a folder named jcId~fromUser.
        assertEquals(new File(JCGlobal.LMJC_RECEIVE, "CEA-MG-1~u1").getPath(), item.getString("path"));
        // isExist 1 accepts the item for merging; with 0 the item is discarded, as
        // mergeDeletesACardNotAccepted shows.
        item.put("isExist", 1);
        // The third argument is the receiving user, which appears as to="u2" in the track's
        // handover record.
        mjc("merge", items.toJSONString(), "u2");
        JSONObject merged = JSON.parseArray(arg(host.last("cbMerge"))).getJSONObject(0);
        assertEquals("1", merged.getString("mergeStatus"));
        assertEquals("u1", merged.getString("fromUser"));
        String track = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-MG-1/track.xml"));
        assertTrue(track, track.contains("from=\"u1\"") && track.contains("to=\"u2\""));
        // The signature file travels with the card into the workspace.
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, "CEA-MG-1/S1-A-u1-1.en").exists());
    }

    @Test
    public void mergeIntoALocalCardWithoutATrackMakesTheTrackFirst() throws Exception {
        File local = signedCard("CEA-MG-3", "S1-A-u1-1.en", true);
        mjc("handover", "{\"userId\":\"u1\",\"jcTask\":[{\"jcId\":\"CEA-MG-3\"}]}");
        String zip = JSON.parseObject(arg(host.last("cbHandover"))).getString("path");
        // jc.xml stays but track.xml and the signature go, so merge meets a local card without a
        // track. It must build the track before it can record the handover.
        new File(local, "track.xml").delete();
        new File(local, "S1-A-u1-1.en").delete();
        mjc("getTask", zip);
        JSONArray items = JSON.parseArray(arg(host.last("cbGetTask")));
        items.getJSONObject(0).put("isExist", 1);
        mjc("merge", items.toJSONString(), "u2");
        assertEquals("1", JSON.parseArray(arg(host.last("cbMerge"))).getJSONObject(0).getString("mergeStatus"));
        String track = read(new File(local, "track.xml"));
        assertTrue(track, track.contains("file=\"S1-A-u1-1.en\"") && track.contains("from=\"u1\""));
    }

    @Test
    public void mergeDeletesACardNotAccepted() throws Exception {
        JSONArray items = handOverAndReceive("CEA-MG-2", "S1-A-u1-1.en");
        items.getJSONObject(0).put("isExist", 0);
        mjc("merge", items.toJSONString(), "u2");
        assertEquals("0", JSON.parseArray(arg(host.last("cbMerge"))).getJSONObject(0).getString("mergeStatus"));
        // Refusing an item removes both the unpacked folder and the workspace folder of that card.
        assertFalse(new File(JCGlobal.LMJC_RECEIVE, "CEA-MG-2~u1").exists());
        assertFalse(new File(JCGlobal.LMJC_WS_DIR, "CEA-MG-2").exists());
    }

    @Test
    public void signaturesBothSidesHoldAreConflictsThatHandleConflictSettles() throws Exception {
        JSONArray items = handOverAndReceive("CEA-CF-1", "S1-A-u1-1.en");
        // After receiving, a local copy is written with u2's signature on the same signoff, S1.
        // Now both sides hold a signature for S1.
        File local = signedCard("CEA-CF-1", "S1-A-u2-2.en", true);
        items.getJSONObject(0).put("isExist", 1);
        mjc("merge", items.toJSONString(), "u2");
        JSONObject merged = JSON.parseArray(arg(host.last("cbMerge"))).getJSONObject(0);
        // The merge stops with status "0" and lists the ids of the conflicting signoffs.
        assertEquals("0", merged.getString("mergeStatus"));
        assertEquals("[\"S1\"]", merged.getJSONArray("conflictList").toJSONString());

        // selectUser u1 keeps the incoming signature for S1. path is the unpacked folder that
        // merge reported.
        mjc("handleConflict", "{\"fromUser\":\"u1\",\"toUser\":\"u2\",\"jcId\":\"CEA-CF-1\",\"path\":\""
                + merged.getString("path") + "\",\"signList\":[{\"signId\":\"S1\",\"selectUser\":\"u1\"}]}");
        assertEquals(1, JSON.parseObject(arg(host.last("cbHandleConflict"))).getIntValue("mergeStatus"));
        // u2's signature file is removed, and the track now names u1's file.
        assertFalse(new File(local, "S1-A-u2-2.en").exists());
        assertTrue(read(new File(local, "track.xml")).contains("S1-A-u1-1.en"));
        // settled: the recorded debug log is deleted unsent
        String[] logs = new File(Host.sdcard(), "widgetone/log/DHJW_Logs/MJC").list();
        // Either the log folder was never created or it is empty.
        assertTrue(logs == null || logs.length == 0);
    }

    @Test
    public void changeStatusWritesTheHandoverAndDeletesTheSendPackage() throws Exception {
        File dir = signedCard("CEA-CS-1", "S1-A-u1-1.en", true);
        File sent = write(new File(JCGlobal.LMJC_SEND, "mjc~u1~1.zip"), "zip");
        // zipPath points at another folder, yet the package of that file name in the send folder
        // is deleted.
        mjc("changeStatus", "[{\"jcId\":\"CEA-CS-1\",\"fromUser\":\"u1\",\"toUser\":\"u2\",\"zipPath\":\"/other/mjc~u1~1.zip\"}]");
        assertEquals("1", JSON.parseArray(arg(host.last("cbChangeStatus"))).getJSONObject(0).getString("mergeStatus"));
        assertFalse(sent.exists());
        String track = read(new File(dir, "track.xml"));
        assertTrue(track, track.contains("from=\"u1\"") && track.contains("to=\"u2\""));
    }

    @Test
    public void merge1MergesAPackageDirectly() throws Exception {
        signedCard("CEA-M1-1", "S1-A-u1-1.en", true);
        mjc("handover", "{\"userId\":\"u1\",\"jcTask\":[{\"jcId\":\"CEA-M1-1\"}]}");
        String zip = JSON.parseObject(arg(host.last("cbHandover"))).getString("path");
        Utils.delete(new File(JCGlobal.LMJC_WS_DIR, "CEA-M1-1"));
        // merge1 takes the package path and the receiving user directly, with no getTask step and
        // no isExist choice.
        mjc("merge1", zip, "u2");
        String track = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-M1-1/track.xml"));
        assertTrue(track, track.contains("from=\"u1\"") && track.contains("to=\"u2\""));
        // merge1 sends no cbMerge callback. last returns null when no callback matches.
        assertNull(host.last("cbMerge"));
    }
}
