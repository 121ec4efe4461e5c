/*
 * Exercises the four card-making calls of uexMJC against template folders under lmjc-template. The
 * template helper prepares each folder with one XML card and jpg files beside it. Each test calls
 * the plugin, parses the JSON argument of the last callback, and checks the status of each type
 * and the jcId built for the card. It also checks the files that land in the card's workspace
 * folder. The jcIds show how names are built: a prefix from the task, then the template folder's
 * name with the task's fleet in it.
 */
package org.sytavik.wbpalmstar.plugin.uexjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Test;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;

/** makeLocalCard, create, create1 and createCard from templates in lmjc-template. */
public class CardCreationTest extends JobTestBase {

    /**
     * Folder names carry a suffix such as _3 or -1 that later appears in jcIds. The XML is cardXml
     * with level A, so the created cards carry CK-LEVEL A.
     */
    private static void template(String folder, String file) throws Exception {
        write(new File(JCGlobal.LMJC_TEMPLATE_DIR, folder + "/" + file), cardXml("A"));
        write(new File(JCGlobal.LMJC_TEMPLATE_DIR, folder + "/W.jpg"), "jpg");
        // with ten images beside it, the template is seldom the folder's first file
        for (int i = 1; i < 10; i++) {
            write(new File(JCGlobal.LMJC_TEMPLATE_DIR, folder + "/FIG" + i + ".jpg"), "jpg");
        }
    }

    @Test
    public void makeLocalCardCreatesCardsFromTheFleetsTemplate() throws Exception {
        template("CEA-A320-PR_3", "CEA-A320-PR.xml");
        // The fleet is A321 but the only template is in the A320 folder. The PR card is still made
        // and keeps A321 in its id, while GGY has no template at all.
        mjc("makeLocalCard", "[{\"operators\":\"CEA\",\"operator\":\"CEA\",\"fleet\":\"A321\",\"workPackageNo\":\"WP1\","
                + "\"date\":\"2026-12-01\",\"tailNo\":\"B-1234\",\"station\":\"PVG\",\"exeUnit\":\"U1\",\"flightNo\":\"MU501\","
                + "\"typeSapIdJcId\":[{\"type\":\"PR\",\"sapId\":\"SAP1\"},{\"type\":\"GGY\",\"sapId\":\"SAP2\"}]}]");
        // Results come back per task, and each entry inside its typeSapIdJcId gets a status of 1
        // or 0.
        JSONArray items = JSON.parseArray(arg(host.last("cbMakeLocalCard")))
                .getJSONObject(0).getJSONArray("typeSapIdJcId");
        assertEquals(1, items.getJSONObject(0).getIntValue("status"));
        // The jcId is sapId, then workPackageNo, then the template folder name with the task's
        // fleet: SAP1_WP1_CEA-A321-PR_3.
        assertEquals("SAP1_WP1_CEA-A321-PR_3", items.getJSONObject(0).getString("jcId"));
        assertEquals(0, items.getJSONObject(1).getIntValue("status"));
        assertEquals("卡片模板不存在", items.getJSONObject(1).getString("messageText"));
        // The card folder holds readme.txt with the sapId, the template's W.jpg, a new track.xml,
        // and jc.xml filled with the task's station and flight.
        File dir = new File(JCGlobal.LMJC_WS_DIR, "SAP1_WP1_CEA-A321-PR_3");
        assertEquals("SAP1", read(new File(dir, "readme.txt")));
        assertTrue(new File(dir, "W.jpg").exists() && new File(dir, "track.xml").exists());
        String jc = read(new File(dir, "jc.xml"));
        assertTrue(jc, jc.contains("<JC-STATION>PVG</JC-STATION>") && jc.contains("<JC-FLIGHT-NO>MU501</JC-FLIGHT-NO>"));
    }

    @Test
    public void createMakesOneCardPerTypeOrSaysWhatIsMissing() throws Exception {
        template("CEA-B777-TR_2", "CEA-B777-TR.xml");
        // The task text is left without its closing brace, so each call can append a different
        // typeList and close it.
        String task = "{\"operators\":\"CEA\",\"fleet\":\"B777\",\"flightNo\":\"MU5\",\"tailNo\":\"B-2\",\"date\":\"20261201\","
                + "\"executionUnit\":\"U\",\"station\":\"PVG\"";
        mjc("create", task + ",\"typeList\":[{\"type\":\"TR\"}]}");
        JSONObject result = JSON.parseObject(arg(host.last("cbCreate")));
        JSONObject item = result.getJSONArray("typeList").getJSONObject(0);
        assertEquals(1, item.getIntValue("status"));
        // Here the prefix is flightNo-tailNo-date, MU5-B-2-20261201, written twice and joined by
        // underscores, then the template folder name.
        assertEquals("MU5-B-2-20261201_MU5-B-2-20261201_CEA-B777-TR_2", item.getString("jcId"));
        assertTrue(new File(JCGlobal.LMJC_WS_DIR, item.getString("jcId") + "/jc.xml").exists());
        // The overall status is also 1 when every requested type succeeds.
        assertEquals(1, result.getIntValue("status"));

        mjc("create", task + ",\"typeList\":[]}");
        result = JSON.parseObject(arg(host.last("cbCreate")));
        // An empty typeList fails the whole call with status 0 and a message of its own.
        assertEquals(0, result.getIntValue("status"));
        assertEquals("未选择卡片类型", result.getString("message"));

        mjc("create", task + ",\"typeList\":[{\"type\":\"TR\"},{\"type\":\"VIP\"}]}");
        result = JSON.parseObject(arg(host.last("cbCreate")));
        // One type without a template puts the missing-template message on the whole result, even
        // though TR has a template.
        assertEquals("卡片模板不存在", result.getString("message"));
    }

    @Test
    public void create1MakesTheCardOfTheTask() throws Exception {
        template("CEA-A330-PO_5", "CEA-A330-PO.xml");
        // create1 takes a single type and answers on cbCreate too. With F, T and D the jcId is
        // F-T-D_F-T-D_CEA-A330-PO_5.
        mjc("create1", "{\"operators\":\"CEA\",\"fleet\":\"A330\",\"type\":\"PO\",\"flightNo\":\"F\",\"tailNo\":\"T\","
                + "\"date\":\"D\"}");
        JSONObject result = JSON.parseObject(arg(host.last("cbCreate")));
        assertEquals(1, result.getIntValue("status"));
        assertEquals("F-T-D_F-T-D_CEA-A330-PO_5", result.getString("jcId"));
    }

    @Test
    public void createCardWritesTheCardsFromThePrefixedTemplateNotItsImages() throws Exception {
        // The template folder uses the CES-LMJC prefix and a file named CES-A320-TR.xml, placed
        // among ten jpgs.
        template("CES-LMJC-A320-TR-1", "CES-A320-TR.xml");
        // Each id has nine dash-separated fields. The card folder keeps the first six and drops
        // ZH-PVG-U1, and the fourth field becomes JC-AIR-REG-NO.
        mjc("createCard", "[\"CEA-A320-MU501-B1234-20261201-TR-ZH-PVG-U1\",\"CEA-A320-MU502-B5678-20261202-TR-ZH-PVG-U1\"]");
        File jc = new File(JCGlobal.LMJC_WS_DIR, "CEA-A320-MU501-B1234-20261201-TR/jc.xml");
        // Index 0 of the callback is the absolute path of the first id's jc.xml.
        assertEquals(jc.getAbsolutePath(), JSON.parseArray(arg(host.last("cbCreate"))).getString(0));
        assertTrue(read(jc).contains("<JC-AIR-REG-NO>B1234</JC-AIR-REG-NO>") && read(jc).contains("CK-LEVEL=\"A\""));
        String second = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-A320-MU502-B5678-20261202-TR/jc.xml"));
        assertTrue(second, second.contains("<JC-AIR-REG-NO>B5678</JC-AIR-REG-NO>") && second.contains("CK-LEVEL=\"A\""));

        // a template whose header has no JC-OPERATORS gets one
        write(new File(JCGlobal.LMJC_TEMPLATE_DIR, "CES-LMJC-A330-TR-1/CES-A330-TR.xml"), "<JC><LMJC-HEADER/></JC>");
        mjc("createCard", "[\"CEA-A330-MU503-B9012-20261203-TR-ZH-PVG-U1\"]");
        String third = read(new File(JCGlobal.LMJC_WS_DIR, "CEA-A330-MU503-B9012-20261203-TR/jc.xml"));
        assertTrue(third, third.contains("<JC-OPERATOR>CEA</JC-OPERATOR>"));
    }
}
